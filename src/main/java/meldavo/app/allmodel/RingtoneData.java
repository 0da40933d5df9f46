package meldavo.app.allmodel;

import android.net.Uri;

/**
 * A converted video in the home screen list; its thumbnail is loaded from its own uri.
 */
public class RingtoneData extends MusicData {

    public RingtoneData(String name, String path, String duration, String size, Uri uri, Long albumId) {
        super(name, path, duration, size, uri, albumId);
    }

    public Uri getURI() {
        return uri;
    }
}
