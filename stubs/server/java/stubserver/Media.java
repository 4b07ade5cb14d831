package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands for the backend's media storage: each song's audio file (a WAV tone made from the song id,
 * at 8 kHz/8 bit for the standard 128 bitrate or 16 kHz/16 bit for 320; a preview is the first
 * second only) and the artwork, a PNG of the requested size coloured from its path.
 */
final class Media {

    private static final Map<String, byte[]> AUDIO = new ConcurrentHashMap<>();
    private static final Map<String, String> HASHES = new ConcurrentHashMap<>();

    private Media() {}

    static byte[] audio(int songId, int bitrate, boolean preview) {
        return AUDIO.computeIfAbsent(songId + ":" + bitrate + ":" + preview, k -> wav(songId, bitrate, preview ? 1 : 3));
    }

    /** The bitrate a request asks for: "320" gets 320, anything else the standard 128. */
    static int bitrate(String value) { return "320".equals(value) ? 320 : 128; }

    private static byte[] wav(int seed, int bitrate, int seconds) {
        boolean high = bitrate >= 320;
        int rate = high ? 16000 : 8000, bytes = high ? 2 : 1, n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n * bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(36 + n * bytes).put(ascii("WAVE")).put(ascii("fmt ")).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * bytes)
                .putShort((short) bytes).putShort((short) (8 * bytes)).put(ascii("data")).putInt(n * bytes);
        double freq = 220 * Math.pow(2, (seed % 24) / 12.0);
        for (int i = 0; i < n; i++) {
            double v = 0.5 * Math.sin(2 * Math.PI * freq * i / rate) * Math.min(1, (n - i) / (rate / 10.0));
            if (high) b.putShort((short) (v * 32767)); else b.put((byte) (128 + v * 127));
        }
        return b.array();
    }

    /** MD5 of that audio, hex; the song's "hash". */
    static String hash(int songId, int bitrate, boolean preview) {
        return HASHES.computeIfAbsent(songId + ":" + bitrate + ":" + preview,
                k -> Api.digest("MD5", audio(songId, bitrate, preview)));
    }

    /** An RGB PNG, w x h, shaded from top to bottom in a colour taken from seed. */
    static byte[] png(int w, int h, String seed) {
        int c = seed.hashCode() | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 3 * w];
            for (int y = 0; y < h; y++) {
                double f = 1 - 0.6 * y / Math.max(1, h - 1);
                for (int x = 0; x < w; x++) {
                    for (int k = 0; k < 3; k++) row[1 + 3 * x + k] = (byte) (((c >> (16 - 8 * k)) & 0xff) * f);
                }
                z.write(row);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.writeBytes(ascii("PNG\r\n\u001a\n"));
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(ascii(type));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(ascii(type));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
