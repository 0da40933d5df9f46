// Stand-in for the phone's media store: a ContentProvider for authority "media" keeping
// audio, video and images rows in SQLite, reached by content://media/external/<kind>/media[/<id>].
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Maps each uri through the matcher to a table; for an /<id> uri it adds an _id condition whose
 * value is the uri's last segment. The query, insert, delete or update then runs on one SQLite
 * database, and observers are notified when rows change.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final String[] KINDS = {"audio", "video", "images"};

    // Column names as in MediaStore's constants.
    private static final String COLUMNS =
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "_data TEXT, _display_name TEXT, title TEXT, _size INTEGER, mime_type TEXT, "
            + "date_added INTEGER, datetaken INTEGER, duration INTEGER, "
            + "album TEXT, album_id INTEGER, artist TEXT, "
            + "is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER";

    // Match codes: kind index * 2 for the table, + 1 for a single row.
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // One store for every volume name: MediaStore names a path outside /storage/ (as
        // Robolectric's external storage is) to the "internal" volume.
        for (int i = 0; i < KINDS.length; i++) {
            MATCHER.addURI(AUTHORITY, "*/" + KINDS[i] + "/media", i * 2);
            MATCHER.addURI(AUTHORITY, "*/" + KINDS[i] + "/media/#", i * 2 + 1);
        }
    }

    private SQLiteOpenHelper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "media.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String kind : KINDS) {
                db.execSQL("CREATE TABLE " + kind + " (" + COLUMNS + ")");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return code;
    }

    private static String table(int code) {
        return KINDS[code / 2];
    }

    private static Uri baseUri(int code) {
        return Uri.parse("content://" + AUTHORITY + "/external/" + table(code) + "/media");
    }

    // Adds "_id=?" for an /<id> uri, with the id as the first parameter.
    private static String where(int code, String selection) {
        if (code % 2 == 0) {
            return selection;
        }
        if (selection == null || selection.isEmpty()) {
            return "_id=?";
        }
        return "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, int code, String[] selectionArgs) {
        if (code % 2 == 0) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        for (int i = 0; i < n; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        Cursor cursor = helper.getReadableDatabase().query(table(code), projection,
                where(code, selection), whereArgs(uri, code, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any uri, while the real media store names one.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        long rowId = helper.getWritableDatabase().insert(table(code), null, values);
        if (rowId < 0) {
            return null;
        }
        // The returned uri always names the external volume, whatever volume the request used.
        Uri row = ContentUris.withAppendedId(baseUri(code), rowId);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = helper.getWritableDatabase().delete(table(code),
                where(code, selection), whereArgs(uri, code, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = helper.getWritableDatabase().update(table(code), values,
                where(code, selection), whereArgs(uri, code, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
