/*
 * Reads a whole InputStream into a byte array in one of three ways. It can grow a buffer block by
 * block when the length is unknown, fill an exactly sized buffer when the length is known, or
 * collect into a ByteArrayOutputStream while pushing whole-percent progress to a DownloadWorker
 * runnable. Each loop checks Thread.interrupted after every read and throws InterruptedException,
 * which also clears the interrupt flag, so a cancelled thread stops between reads.
 */
package ro.ixnenia.filedownloader.utils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import ro.ixnenia.filedownloader.workers.DownloadWorker;

import timber.log.Timber;

public final class StreamUtils {

    private StreamUtils() {}

    /**
     * Fills the free tail of byteBuffer before it grows the array by blockSize and copies the old
     * contents across. For example, with blockSize 4 and a 10-byte stream, the capacity goes 4, 8,
     * 12, and the end of the stream trims it to 10. The method expects a positive blockSize.
     */
    public static byte[] unknownContentLengthInputStreamToByteArray(InputStream inputStream, int blockSize) throws IOException, InterruptedException {

        int bufferIncrement;

        int bufferOffset = 0;

        int bufferAvailableOffset;

        byte[] byteBuffer = new byte[blockSize];

        bufferAvailableOffset = byteBuffer.length;

        while (true) {

            while (bufferAvailableOffset > 0) {

                int bytesRead = inputStream.read(byteBuffer, bufferOffset, bufferAvailableOffset);

                // read returns -1 only at the end of the stream. The filled prefix is then copied
                // into an exactly sized array, so an empty stream yields a zero-length array.
                if (bytesRead < 0) {

                    byte[] exactByteBuffer = new byte[bufferOffset];

                    java.lang.System.arraycopy(byteBuffer, 0, exactByteBuffer, 0, bufferOffset);

                    byteBuffer = exactByteBuffer;

                    return byteBuffer;

                } else {

                    bufferOffset += bytesRead;

                    bufferAvailableOffset -= bytesRead;

                    if (Thread.interrupted()) {

                        throw new InterruptedException();
                    }
                }
            }

            // This point is reached only when the buffer is full. Resetting the free count to
            // blockSize matches the space the extension below adds.
            bufferAvailableOffset = bufferIncrement = blockSize;

            byte[] extendedByteBuffer = new byte[byteBuffer.length + bufferIncrement];

            java.lang.System.arraycopy(byteBuffer, 0, extendedByteBuffer, 0, byteBuffer.length);

            byteBuffer = extendedByteBuffer;
        }
    }

    /**
     * Throws EOFException if the stream ends before contentLength bytes arrive, and leaves any
     * bytes past contentLength unread. A length of 0 returns an empty array without reading; a
     * negative length throws NegativeArraySizeException.
     */
    public static byte[] knownContentLengthInputStreamToByteArray(InputStream inputStream, int contentLength) throws IOException, InterruptedException {

        int bufferOffset, bufferAvailableOffset;

        byte[] byteBuffer = new byte[contentLength];

        bufferOffset = 0;
        bufferAvailableOffset = byteBuffer.length;

        while (bufferAvailableOffset > 0) {

            int bytesRead = inputStream.read(byteBuffer, bufferOffset, bufferAvailableOffset);

            if (bytesRead < 0) {

                // EOF encountered

                throw new EOFException();

            } else {

                bufferOffset += bytesRead;

                bufferAvailableOffset -= bytesRead;

                if (Thread.interrupted()) {

                    throw new InterruptedException();
                }
            }
        }

        return byteBuffer;
    }

    /**
     * contentLength drives progress only, and the whole stream is always read. A length of 0 or
     * less returns every byte but publishes no progress.
     */
    public static byte[] inputStreamToByteArrayWithProgress(InputStream inputStream, int contentLength, int blockSize, DownloadWorker.PublishProgressRunnable publishProgressRunnable) throws IOException, InterruptedException {

        double currentPartialValue;

        int currentProgress, bytesRead, oldProgress = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[blockSize];

        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {

            baos.write(buffer, 0, bytesRead);

            if (Thread.interrupted()) {

                throw new InterruptedException();
            }

            if (contentLength > 0 && null != publishProgressRunnable) {

                try {

                    currentPartialValue = (double) baos.size();

                    // Integer percent of the bytes read so far: for example, 2,500 of 10,000 gives
                    // 25. Double arithmetic avoids int overflow in size*100, and the value can
                    // pass 100 if the stream is longer than contentLength.
                    currentProgress = (int) ((currentPartialValue * 100) / contentLength);

                    // Report only on value change
                    if (currentProgress != oldProgress) {

                        // oldProgress starts at 0, so a 0% step is never published; the first
                        // report is 1 or higher.
                        oldProgress = currentProgress;

                        publishProgressRunnable.setProgress(oldProgress);

                        publishProgressRunnable.run();
                    }

                } catch (Exception other) {

                    // Exceptions from the progress callback are logged and swallowed, so reading
                    // continues.
                    Timber.e(other, null);
                }
            }

            // Catches an interrupt raised while progress was being published, before the next
            // blocking read.
            if (Thread.interrupted()) {

                throw new InterruptedException();
            }
        }

        baos.flush();

        return baos.toByteArray();
    }
}
