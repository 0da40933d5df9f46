/*
 * A media store audio entry for the select list, adding a selected flag that stays false unless
 * package code sets it.
 */
package meldavo.app.allmodel;

import android.net.Uri;

/**
 * A device audio file offered for conversion.
 */
public class AudioData extends MusicData {
    boolean selected;

    public AudioData(String name, String path, String duration, String size, Uri uri, Long albumId) {
        super(name, path, duration, size, uri, albumId);
    }

    public boolean isSelected() {
        return selected;
    }
}
