package com.lanvonix.db.models;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import com.lanvonix.db.models.downloadedmusic.DownloadedSongModel;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.helpers.filedownloader.FileDownloaderTaskItem;
import com.lanvonix.utils.Broadcasters;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.ContainerSize;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import ro.ixnenia.filedownloader.fileprovider.FileProviderUtils;

import timber.log.Timber;

@SuppressWarnings("unused")
public class SongModel implements Parcelable {
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String artist;
    @Expose
    private int duration;
    @Expose
    private String url;
    @Expose
    private String imageUrl;
    @Expose
    private int isFavorite;
    /**
     * Size reported with the track data; used as the fallback whenever the on-disk length can't be
     * read or is not positive.
     */
    @Expose
    @SerializedName("filesize")
    private long fileSize;
    @Expose
    private String hash;
    /**
     * Cached by initMediaMetadataCompat; it takes part in equals and hashCode, so building it
     * changes equality with an otherwise identical instance.
     */
    private MediaMetadataCompat mediaMetadataCompat;
    private boolean isCurrentSong;
    private boolean isPlaying;
    /**
     * Boxed so an absent album id stays null; writeToParcel uses writeValue to keep that null
     * across a Parcel.
     */
    @Expose
    @SerializedName("album_id")
    private Integer albumId;
    @Expose
    @SerializedName("artist_id")
    private Integer artistId;
    /**
     * Raw flag; canDownload() treats only the value 1 as true.
     */
    @Expose
    private int canDownload;
    @Expose
    private int isPurchased;
    @Expose
    private int isPreview;
    private boolean isRadioLive;
    private boolean isRadio;
    //share
    @Expose
    private String shareUrl;
    @Expose
    private String shareText;

    public SongModel() {
    }

    /**
     * Copies every builder field through the setters, including the private ones, which this
     * constructor is the only in-class caller of besides Gson and Parcel filling fields directly.
     */
    private SongModel(Builder builder) {
        setId(builder.id);
        setName(builder.name);
        setArtist(builder.artist);
        setDuration(builder.duration);
        setUrl(builder.url);
        setImageUrl(builder.imageUrl);
        setIsFavorite(builder.isFavorite);
        setFileSize(builder.fileSize);
        setHash(builder.hash);
        setCurrentSong(builder.isCurrentSong);
        setPlaying(builder.isPlaying);
        setMediaMetadataCompat(builder.mediaMetadataCompat);
        setAlbumId(builder.albumId);
        setArtistId(builder.artistId);
        setCanDownload(builder.canDownload);
        setIsPurchased(builder.isPurchased);
        setIsPreview(builder.isPreview);
        setRadioLive(builder.isRadioLive);
        setRadio(builder.isRadio);
        setShareUrl(builder.shareUrl);
        setShareText(builder.shareText);
    }

    public int getId() {
        return id;
    }

    /**
     * Decimal string of the id, used as the media-session id; for example id 42 gives "42".
     */
    public String getMediaId() {
        return String.valueOf(getId());
    }

    private void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Percent-encodes the last path segment of the stored URL and writes the result back into the
     * url field, so equals, hashCode and writeToParcel see the encoded form after the first call.
     * Example: a URL ending in "my song.mp3" has that segment encoded by URLEncoder to
     * "my+song.mp3", then every "+" in the whole URL becomes "%20", giving "my%20song.mp3".
     * String.replace swaps every occurrence of the segment text, not only the last one. Any
     * exception, such as a null url reaching Uri.parse, makes the method return null without
     * logging.
     */
    public String getUrl() {
        try {
            Uri surl = Uri.parse(url);
            String fileName = surl.getLastPathSegment();
            if (fileName != null) {
                try {
                    url = url.replace(fileName, URLEncoder.encode(fileName, "UTF-8"))
                            .replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    // Logged only; the URL is still returned, unencoded.
                    Timber.e(e, null);
                }
            }
            return url;
        } catch (Exception ignored) {
            return null;
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Delegates sizing to CommonUtils.adjustPictureUrl with the container's width and height and
     * the default crop mode; the base URL comes from the plain getter above.
     */
    public String getImageUrl(ContainerSize containerSize) {
        return CommonUtils.adjustPictureUrl(getImageUrl(),
                containerSize.getWidth(),
                containerSize.getHeight(),
                Constants.DEFAULT_CROP_MODE);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Length of the downloaded file located by FileProviderUtils from this song's download task
     * item. A NullPointerException (for example when toFileDownloaderTaskItem returns null) falls
     * back silently to the reported size; any other exception is logged and falls back the same
     * way. File.length() gives 0 for a missing file, which is why callers check for a positive
     * value.
     */
    public long getFileSizeOnDisk(Context context) {
        try {
            return FileProviderUtils.getFile(context, toFileDownloaderTaskItem(context)).length();
        } catch (NullPointerException ignored) {
            return getFileSize();
        } catch (Exception e) {
            Timber.e(e, null);
            return getFileSize();
        }
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isCurrentSong() {
        return isCurrentSong;
    }

    public void setCurrentSong(boolean currentSong) {
        isCurrentSong = currentSong;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public MediaMetadataCompat getMediaMetadataCompat() {
        return mediaMetadataCompat;
    }

    public void setMediaMetadataCompat(MediaMetadataCompat mediaMetadataCompat) {
        this.mediaMetadataCompat = mediaMetadataCompat;
    }

    /**
     * Builds session metadata from the current fields, caches it in mediaMetadataCompat and
     * returns the cached copy. Duration is stored in seconds and converted to milliseconds, e.g.
     * 215 becomes 215000. The custom keys carry the playable URL, favorite flag and hash; reading
     * the URL through getUrl also rewrites the url field as described there.
     */
    public MediaMetadataCompat initMediaMetadataCompat() {
        final int duration = getDuration() * 1000; // duration in milliseconds
        MediaMetadataCompat mediaMetadataCompat = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, getMediaId())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getArtist())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, getImageUrl())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, getName())
                .putString("__SOURCE__", getUrl())
                .putLong("__IS_FAVORITE__", isFavorite())
                .putString("__HASH__", getHash())
                .build();
        setMediaMetadataCompat(mediaMetadataCompat);
        return getMediaMetadataCompat();
    }

    public Integer getAlbumId() {
        return albumId;
    }

    private void setAlbumId(Integer albumId) {
        this.albumId = albumId;
    }

    public Integer getArtistId() {
        return artistId;
    }

    private void setArtistId(Integer artistId) {
        this.artistId = artistId;
    }

    /**
     * Only 1 means downloadable; 0 or any other value is false.
     */
    public boolean canDownload() {
        return canDownload == 1;
    }

    private void setCanDownload(int canDownload) {
        this.canDownload = canDownload;
    }

    public int getIsPurchased() {
        return isPurchased;
    }

    /**
     * Only the value 1 counts as purchased.
     */
    public boolean isPurchased() {
        return getIsPurchased() == 1;
    }

    public void setIsPurchased(int isPurchased) {
        this.isPurchased = isPurchased;
    }

    public int getIsPreview() {
        return isPreview;
    }

    /**
     * Only the value 1 counts as a preview.
     */
    public boolean isPreview() {
        return getIsPreview() == 1;
    }

    public void setIsPreview(int isPreview) {
        this.isPreview = isPreview;
    }

    public boolean isRadioLive() {
        return isRadioLive;
    }

    public void setRadioLive(boolean radioLive) {
        isRadioLive = radioLive;
    }

    public boolean isRadio() {
        return isRadio;
    }

    public void setRadio(boolean radio) {
        isRadio = radio;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * Joins share text and share URL with a newline, leaving out whichever is null or empty. With
     * both set the result is the text, a newline, then the URL; with only the URL it is the URL
     * alone; with neither it is an empty string.
     */
    public String getShareData() {
        StringBuilder data = new StringBuilder();

        if (!TextUtils.isEmpty(getShareText())) {
            data.append(getShareText());
        }

        if (!TextUtils.isEmpty(getShareUrl())) {
            // The separator is added only when text is already present, so a URL-only result has
            // no leading newline.
            if (data.length() > 0) {
                data.append("\n");
            }
            data.append(getShareUrl());
        }

        return data.toString();
    }

    /**
     * Returns null when the task item constructor throws MalformedURLException, so callers must
     * handle null; getFileSizeOnDisk relies on its NullPointerException catch for this.
     */
    public FileDownloaderTaskItem toFileDownloaderTaskItem(Context context) {
        try {
            return new FileDownloaderTaskItem(context, this);
        } catch (MalformedURLException e) {
            Timber.e(e, null);
            return null;
        }
    }

    /**
     * Produces the stored copy of this song tied to the logged-in user's hash. Without a logged-in
     * user it broadcasts a logout with false and returns null instead. Playback state,
     * canDownload, isPreview and the radio flags are not copied.
     */
    public DownloadedSongModel toDownloadedSongModel(Context context) {
        if (!UserHelper.getInstance(context).userIsLogged()) {
            Broadcasters.Logout.broadcast(context, false);
            return null;
        }

        // Read before the builder chain so the positive check below and the stored value use the
        // same measurement.
        long fileSize = getFileSizeOnDisk(context);

        return new DownloadedSongModel.Builder()
                .songId(getId())
                .userHash(UserHelper.getInstance(context)
                        .getLoggedUser().getHash())
                .name(getName())
                .artist(getArtist())
                .duration(getDuration())
                .url(getUrl())
                .imageUrl(getImageUrl())
                .isFavorite(isFavorite())
                .hash(getHash())
                .albumId(getAlbumId())
                .artistId(getArtistId())
                .fileSize(fileSize > 0 ? fileSize : getFileSize())
                .isPurchased(getIsPurchased())
                .shareUrl(getShareUrl())
                .shareText(getShareText())
                .build();
    }

    /**
     * Compares every field, including playback state and cached metadata, so the same track with a
     * different isPlaying or isCurrentSong value is not equal. Each field checked here is also
     * folded into hashCode, keeping the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SongModel songModel = (SongModel) o;

        if (id != songModel.id) return false;
        if (duration != songModel.duration) return false;
        if (isFavorite != songModel.isFavorite) return false;
        if (fileSize != songModel.fileSize) return false;
        if (isCurrentSong != songModel.isCurrentSong) return false;
        if (isPlaying != songModel.isPlaying) return false;
        if (canDownload != songModel.canDownload) return false;
        if (isPurchased != songModel.isPurchased) return false;
        if (isPreview != songModel.isPreview) return false;
        if (name != null ? !name.equals(songModel.name) : songModel.name != null)
            return false;
        if (artist != null ? !artist.equals(songModel.artist) : songModel.artist != null)
            return false;
        if (url != null ? !url.equals(songModel.url) : songModel.url != null)
            return false;
        if (imageUrl != null ? !imageUrl.equals(songModel.imageUrl) : songModel.imageUrl != null)
            return false;
        if (hash != null ? !hash.equals(songModel.hash) : songModel.hash != null)
            return false;
        if (mediaMetadataCompat != null ? !mediaMetadataCompat.equals(songModel.mediaMetadataCompat)
                : songModel.mediaMetadataCompat != null) return false;
        if (isRadioLive != songModel.isRadioLive) return false;
        if (isRadio != songModel.isRadio) return false;
        if (albumId != null ? !albumId.equals(songModel.albumId) : songModel.albumId != null)
            return false;
        if (artistId != null ? !artistId.equals(songModel.artistId) : songModel.artistId != null)
            return false;
        if (shareUrl != null ? !shareUrl.equals(songModel.shareUrl) : songModel.shareUrl != null)
            return false;
        return shareText != null ? shareText.equals(songModel.shareText) : songModel.shareText == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold over the same fields equals compares; null references add 0
        // and booleans add 1 or 0.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (artist != null ? artist.hashCode() : 0);
        result = 31 * result + duration;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + isFavorite;
        // Folds the high and low 32 bits of the long together, the same value Long.hashCode gives.
        result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
        result = 31 * result + (hash != null ? hash.hashCode() : 0);
        result = 31 * result + (isCurrentSong ? 1 : 0);
        result = 31 * result + (isPlaying ? 1 : 0);
        result = 31 * result + (mediaMetadataCompat != null ? mediaMetadataCompat.hashCode() : 0);
        result = 31 * result + (albumId != null ? albumId.hashCode() : 0);
        result = 31 * result + (artistId != null ? artistId.hashCode() : 0);
        result = 31 * result + canDownload;
        result = 31 * result + isPurchased;
        result = 31 * result + isPreview;
        result = 31 * result + (isRadioLive ? 1 : 0);
        result = 31 * result + (isRadio ? 1 : 0);
        result = 31 * result + (shareUrl != null ? shareUrl.hashCode() : 0);
        result = 31 * result + (shareText != null ? shareText.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; Parcel has no field names, so
     * any reordering or insertion on one side only corrupts every later field. Booleans go as
     * single bytes, and the boxed ids use writeValue so null survives.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.artist);
        dest.writeInt(this.duration);
        dest.writeString(this.url);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.isFavorite);
        dest.writeLong(this.fileSize);
        dest.writeString(this.hash);
        dest.writeByte(this.isCurrentSong ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mediaMetadataCompat, flags);
        dest.writeValue(this.albumId);
        dest.writeValue(this.artistId);
        dest.writeInt(this.canDownload);
        dest.writeInt(this.isPurchased);
        dest.writeInt(this.isPreview);
        dest.writeByte(this.isRadioLive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRadio ? (byte) 1 : (byte) 0);
        dest.writeString(this.shareUrl);
        dest.writeString(this.shareText);
    }

    /**
     * Reads fields back in the same order writeToParcel wrote them.
     */
    protected SongModel(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.artist = in.readString();
        this.duration = in.readInt();
        this.url = in.readString();
        this.imageUrl = in.readString();
        this.isFavorite = in.readInt();
        this.fileSize = in.readLong();
        this.hash = in.readString();
        this.isCurrentSong = in.readByte() != 0;
        this.isPlaying = in.readByte() != 0;
        // Uses MediaMetadataCompat's class loader so the nested Parcelable can be recreated; it
        // comes back null if it was null when written.
        this.mediaMetadataCompat = in.readParcelable(MediaMetadataCompat.class.getClassLoader());
        // readValue returns null for a null written by writeValue, so the cast to Integer keeps a
        // missing album id as null.
        this.albumId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.artistId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.canDownload = in.readInt();
        this.isPurchased = in.readInt();
        this.isPreview = in.readInt();
        this.isRadioLive = in.readByte() != 0;
        this.isRadio = in.readByte() != 0;
        this.shareUrl = in.readString();
        this.shareText = in.readString();
    }

    public static final Parcelable.Creator<SongModel> CREATOR = new Parcelable.Creator<SongModel>() {
        @Override
        public SongModel createFromParcel(Parcel source) {
            return new SongModel(source);
        }

        @Override
        public SongModel[] newArray(int size) {
            return new SongModel[size];
        }
    };

    /**
     * Fields left unset keep Java defaults: 0, false or null. A song built without canDownload,
     * isPurchased or isPreview therefore reports false for each.
     */
    public static final class Builder {
        private int id;
        private String name;
        private String artist;
        private int duration;
        private String url;
        private String imageUrl;
        private int isFavorite;
        private long fileSize;
        private String hash;
        private MediaMetadataCompat mediaMetadataCompat;
        private boolean isCurrentSong;
        private boolean isPlaying;
        private Integer albumId;
        private Integer artistId;
        private int canDownload;
        private int isPurchased;
        private int isPreview;
        private boolean isRadioLive;
        private boolean isRadio;
        private String shareUrl;
        private String shareText;

        public Builder() {
        }

        public Builder id(int val) {
            id = val;
            return this;
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder artist(String val) {
            artist = val;
            return this;
        }

        public Builder duration(int val) {
            duration = val;
            return this;
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder imageUrl(String val) {
            imageUrl = val;
            return this;
        }

        public Builder isFavorite(int val) {
            isFavorite = val;
            return this;
        }

        public Builder fileSize(long val) {
            fileSize = val;
            return this;
        }

        public Builder hash(String val) {
            hash = val;
            return this;
        }

        public Builder isCurrentSong(boolean val) {
            isCurrentSong = val;
            return this;
        }

        public Builder isPlaying(boolean val) {
            isPlaying = val;
            return this;
        }

        public Builder mediaMetadataCompat(MediaMetadataCompat val) {
            mediaMetadataCompat = val;
            return this;
        }

        public Builder albumId(Integer val) {
            albumId = val;
            return this;
        }

        public Builder artistId(Integer val) {
            artistId = val;
            return this;
        }

        public Builder canDownload(int val) {
            canDownload = val;
            return this;
        }

        public Builder isPurchased(int val) {
            isPurchased = val;
            return this;
        }

        public Builder isPreview(int val) {
            isPreview = val;
            return this;
        }

        public Builder isRadioLive(boolean val) {
            isRadioLive = val;
            return this;
        }

        public Builder isRadio(boolean val) {
            isRadio = val;
            return this;
        }

        public Builder shareUrl(String val) {
            shareUrl = val;
            return this;
        }

        public Builder shareText(String val) {
            shareText = val;
            return this;
        }

        /**
         * Each call creates a new SongModel from the builder's current values, so one builder can
         * produce several instances.
         */
        public SongModel build() {
            return new SongModel(this);
        }
    }
}
