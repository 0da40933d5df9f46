/*
 * Reads MediaStore cursor columns at the current row, and fails with IllegalArgumentException when
 * a named column is absent.
 */
package meldavo.pkg.allUtils;

import android.database.Cursor;
import android.provider.MediaStore;

public class ContentUtill {


    /**
     * Returns the row's _ID as a decimal string (42 becomes "42"), ready to append to a content
     * URI.
     */
    public static String getLong(Cursor cursor) {
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
        return "" + cursor.getLong(columnIndex);
    }

    public static String getTime(Cursor cursor, String columnName) {
        int time = getInt(cursor, columnName);
        return TimeUtils.toFormattedTime(time);
    }

    public static int getInt(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getInt(columnIndex);
    }
}
