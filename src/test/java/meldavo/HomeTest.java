/*
 * Robolectric tests of the home activity's two tabs, driven through the fragments' static list
 * views. Each setup places media under the app's folder and elsewhere, starts the activity and
 * runs its background loads to the end. Tests read rows by building adapter views, open a row's
 * popup through its button, pick an item by title, answer the confirmation dialog, and then check
 * the file on disk, its media store row and the list together. Helpers that read the next started
 * intent take them in the order the actions fired them.
 */
package meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import meldavo.audiocutter.videocutter.meldavo.AndroidHomeConverter;
import meldavo.audiocutter.videocutter.meldavo.AudioViewPlay;
import meldavo.audiocutter.videocutter.meldavo.ConvertedAudioConvert;
import meldavo.audiocutter.videocutter.meldavo.ConvertedVideoViewPlay;
import meldavo.audiocutter.videocutter.meldavo.R;
import meldavo.audiocutter.videocutter.meldavo.VideoaudioConvert;
import meldavo.videocon.officehive.fragemnt.ConFragementAudio;
import meldavo.videocon.officehive.fragemnt.ConFragmentVideo;
import meldavo.videocon.officehive.fragemnt.Universal;

/** The home screen: the two tabs' rows and what their popup and row taps do. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Used both to look up a file's media store id and to build the share stream URI the test
     * expects.
     */
    static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Static, so the null check in setup generates these with ffmpeg once and later setups reuse
     * the same temporary files.
     */
    static File sine, clip;

    Application app;
    File song, tune, movie;
    AndroidHomeConverter home;

    @Before
    public void phone() throws Exception {
        app = Phone.boot();
        // Only generating is guarded; each setup still copies the files onto external storage and
        // has them scanned.
        if (sine == null) {
            sine = Phone.ffmpeg("a.m4a", "-f", "lavfi", "-i", "sine=d=2");
            clip = Phone.ffmpeg("v.mp4", "-f", "lavfi", "-i", "testsrc=d=1:s=64x48:r=10");
        }
        // Every listed file sits in the Audio or Video subfolder of this resource-named folder.
        String folder = app.getString(R.string.folder_name);
        song = Phone.put(sine, folder + "/Audio/song.m4a");
        tune = Phone.put(sine, folder + "/Audio/tune.m4a");
        movie = Phone.put(clip, folder + "/Video/movie.mp4");
        // A tone in the Video folder, a clip in the Audio folder, and two files outside the
        // folder: none of them appear in the expected rows, so each tab shows only its own kind
        // from its own subfolder.
        Phone.put(sine, folder + "/Video/track.m4a");
        Phone.put(clip, folder + "/Audio/clip.mp4");
        Phone.put(sine, "Music/outside.m4a");
        Phone.put(clip, "Movies/outside.mp4");
        // setup() runs the activity to resumed, and settle() then runs the queued list loads
        // before any row is read.
        home = Robolectric.buildActivity(AndroidHomeConverter.class).setup().get();
        Phone.settle();
    }

    @Test
    public void eachTabListsItsOwnFolderWithTimeAndSize() {
        // Sorted because the test does not fix the order the store returns; the 00:02 matches the
        // two-second tone, and sizes go through si(), so a 1500-byte file would be expected as
        // "1.5 kB".
        assertEquals(List.of("song.m4a | Time : 00:02 | Size : " + si(song.length()),
                        "tune.m4a | Time : 00:02 | Size : " + si(tune.length())),
                rows(ConFragementAudio.listview).stream().map(HomeTest::line).sorted().toList());
        assertEquals(List.of("movie.mp4 | Time : 00:01 | Size : " + si(movie.length())),
                rows(ConFragmentVideo.listview).stream().map(HomeTest::line).toList());
    }

    @Test
    public void leavingBeforeTheListsLoadEndsTheirLoadsQuietly() {
        // A second activity is destroyed before its queued loads run; the test passes as long as
        // settle() throws nothing.
        Robolectric.buildActivity(AndroidHomeConverter.class).setup().pause().stop().destroy();
        Phone.settle();
    }

    @Test
    public void audioDeleteAsksThenRemovesFileStoreRowAndListRow() {
        choose(row(ConFragementAudio.listview, "song.m4a"), "Delete");
        // The negative button must leave the file, its store row and both list rows in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(song.exists());
        assertNotNull(id(AUDIO, song));
        assertEquals(2, rows(ConFragementAudio.listview).size());

        choose(row(ConFragementAudio.listview, "song.m4a"), "Delete");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(song.exists());
        assertNull(id(AUDIO, song));
        // Only the chosen row goes, and the other audio file keeps both its file and its store
        // row.
        assertEquals(List.of("tune.m4a"), names(ConFragementAudio.listview));
        assertTrue(tune.exists());
        assertNotNull(id(AUDIO, tune));
    }

    @Test
    public void videoDeleteRemovesFileStoreRowAndListRow() {
        // Moves the pager to the video page before using that page's list, as a user would.
        Universal.viewPager.setCurrentItem(1);
        choose(row(ConFragmentVideo.listview, "movie.mp4"), "Delete");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(movie.exists());
        assertNull(id(VIDEO, movie));
        assertEquals(List.of(), names(ConFragmentVideo.listview));
    }

    @Test
    public void rowsEditShareAndPlayAsTheirKind() {
        editSharePlay(ConFragementAudio.listview, tune, AUDIO, "audio/*", ConvertedAudioConvert.class, AudioViewPlay.class);
        Universal.viewPager.setCurrentItem(1);
        editSharePlay(ConFragmentVideo.listview, movie, VIDEO, "video/*", VideoaudioConvert.class, ConvertedVideoViewPlay.class);
    }

    /**
     * Fires Edit, Share and a row tap in this order; each started() call takes the next intent, so
     * the checks must follow the same order.
     */
    private void editSharePlay(ListView list, File file, Uri table, String type, Class<?> convert, Class<?> player) {
        View row = row(list, file.getName());
        choose(row, "Edit");
        Intent edit = started();
        assertEquals(convert.getName(), edit.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), edit.getStringExtra("videopath"));

        choose(row, "Share");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        // The expected stream is the table URI with the file's store id appended, so the file must
        // still have a store row here.
        assertEquals(ContentUris.withAppendedId(table, id(table, file)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A play is started by a click on the row's background layout, not on the row view itself.
        row.findViewById(R.id.ll_background).performClick();
        Intent play = started();
        assertEquals(player.getName(), play.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), play.getStringExtra("song"));
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through
        // started activities one by one.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** Opens the row's popup with its button and clicks the item with this title. */
    private void choose(View row, String title) {
        // The row's button shows the popup; its menu is found by searching the latest popup
        // window's content for a ListView.
        row.findViewById(R.id.chkbox).performClick();
        ListView menu = list(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                // Clicks with no view, passing the index as both position and id, then idles the
                // main looper so posted work such as the dialog runs.
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no menu item's title matches exactly.
        fail("no popup item " + title);
    }

    /**
     * Depth-first search returning the first ListView found, or null when the tree has none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void answer(int button) {
        // Presses the button on the most recently shown alert dialog, then idles so the delete and
        // list refresh finish before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the store's _data column against the absolute path; returns null, not an exception,
     * when no row matches.
     */
    private Long id(Uri table, File file) {
        try (Cursor c = app.getContentResolver().query(table, new String[]{"_id"}, "_data=?",
                new String[]{file.getAbsolutePath()}, null)) {
            return c.moveToFirst() ? c.getLong(0) : null;
        }
    }

    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        // Each row is built fresh with no view to reuse, so reading it never depends on what is
        // drawn on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    private static View row(ListView list, String name) {
        for (View row : rows(list)) if (text(row, R.id.tv_videoName).equals(name)) return row;
        // The failure message lists the names present, to show what the list held instead.
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    private static List<String> names(ListView list) {
        return rows(list).stream().map(r -> text(r, R.id.tv_videoName)).toList();
    }

    private static String line(View row) {
        return text(row, R.id.tv_videoName) + " | " + text(row, R.id.fileduration) + " | " + text(row, R.id.filesize);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Bytes in SI units as the phone shows them, for files under 1 MB. */
    private static String si(long bytes) {
        // Below 1000 the count stays in bytes, as in "999 B"; otherwise it divides by 1000 with
        // one decimal and a US locale, so 1500 gives "1.5 kB".
        return bytes < 1000 ? bytes + " B" : String.format(Locale.US, "%.1f kB", bytes / 1000.0);
    }
}
