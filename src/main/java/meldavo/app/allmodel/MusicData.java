package meldavo.app.allmodel;

import android.net.Uri;

/**
 * One converted file as a home screen list shows it: name, path, "mm:ss" duration, size text,
 * its media store uri and album id.
 */
public class MusicData {
    public Uri uri;
    public String Audiopath;
    String name, duration, size;
    Long albumId;

    public MusicData(String name, String path, String duration, String size, Uri uri, Long albumId) {
        this.name = name;
        this.Audiopath = path;
        this.duration = duration;
        this.size = size;
        this.uri = uri;
        this.albumId = albumId;
    }

    public String getAudioName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    public Long getAlbumid() {
        return albumId;
    }
}
