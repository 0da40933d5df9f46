/*
 * Robolectric tests that run the convert screens end to end on real media built with ffmpeg
 * arguments. Each test puts a source file on storage and opens a screen with it under "videopath",
 * as the select lists do, and prepares its VideoView with a duration. It then presses convert. The
 * result of settleToExit is read as success or failure, and the test checks the started player,
 * the output folder and name, and media store rows. Other tests check typed second limits, the
 * format popup and cover photo picking.
 */
package meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import meldavo.app.allmodel.VideoSliceSeekBar;
import meldavo.audiocutter.videocutter.meldavo.AndroidHomeConverter;
import meldavo.audiocutter.videocutter.meldavo.AudioViewPlay;
import meldavo.audiocutter.videocutter.meldavo.ConvertedAudioConvert;
import meldavo.audiocutter.videocutter.meldavo.ConvertedVideoViewPlay;
import meldavo.audiocutter.videocutter.meldavo.R;
import meldavo.audiocutter.videocutter.meldavo.VideoaudioConvert;
import meldavo.pkg.allUtils.ArrayBundle;

/** The convert screens: slice, convert through ffmpeg, register and open the result. */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    File folder;

    @Before
    public void setUp() {
        // Phone.boot runs before any screen is built.
        Phone.boot();
        // The home screen makes the folders that the convert screens write to.
        Robolectric.buildActivity(AndroidHomeConverter.class).setup();
        // The same path that the home screen builds, used to check where the outputs land.
        folder = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.folder_name));
    }

    private static <T extends Activity> T open(Class<T> screen, File file, int duration) throws Exception {
        // setup() runs the screen through create, start and resume before the VideoView is
        // prepared.
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra("videopath", file.getPath())).setup().get();
        Phone.prepare((VideoView) activity.findViewById(R.id.videoView), duration);
        return activity;
    }

    private static Intent convert(Activity screen) {
        screen.findViewById(R.id.btn_convert).performClick();
        // A true result means the conversion finished and the screen moved on.
        assertTrue(Phone.settleToExit());
        // The started activity is the player opened for the new file.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void audioSliceIsConvertedRegisteredAndPlayed() throws Exception {
        // A 4-second AAC tone placed under Music.
        File song = Phone.put(Phone.ffmpeg("song.m4a", "-f", "lavfi", "-i", "sine=d=4", "-c:a", "aac"), "Music/song.m4a");
        ConvertedAudioConvert screen = open(ConvertedAudioConvert.class, song, 4000);
        VideoSliceSeekBar bar = screen.findViewById(R.id.seek_bar);
        // This sets a 1000..3000 ms slice, so the output should last about 2000 ms.
        bar.setLeftProgress(1000);
        bar.setRightProgress(3000);

        Intent player = convert(screen);
        assertEquals(AudioViewPlay.class.getName(), player.getComponent().getClassName());
        String out = player.getStringExtra("song");
        // "way" 1 makes back on the player return to the home screen.
        assertEquals(1, player.getIntExtra("way", 0));
        assertEquals(new File(folder, "Audio").getPath(), new File(out).getParent());
        // The name must begin with the source's base name and end in .mp3, with anything allowed
        // in between.
        assertTrue(out.startsWith(new File(folder, "Audio/song").getPath()) && out.endsWith(".mp3"));
        // MP3 data, with ffmpeg's ID3 header, not the source's AAC under an .mp3 name.
        assertEquals("ID3", new String(java.nio.file.Files.readAllBytes(new File(out).toPath()), 0, 3));
        // The media scanner recorded it with its duration as ffprobe reads it.
        android.database.Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{out}, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // The delta of 300 accepts any duration from 1700 to 2300 ms.
        assertEquals(2000, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)), 300);
    }

    @Test
    public void videoIsConvertedToMpgChosenFromTheFormatListWhichOffersAviInsteadOfMp4() throws Exception {
        File clip = Phone.put(Phone.ffmpeg("clip.mp4", "-f", "lavfi", "-i", "testsrc=d=3:s=64x48:r=10",
                "-f", "lavfi", "-i", "sine=d=3", "-shortest", "-c:v", "libx264", "-c:a", "aac"), "DCIM/clip.mp4");
        VideoaudioConvert screen = open(VideoaudioConvert.class, clip, 3000);
        // AVI is shown as the default before any choice is made.
        assertEquals("AVI", ((TextView) screen.findViewById(R.id.txt_selectformat)).getText().toString());
        screen.findViewById(R.id.rev_format).performClick();
        // The latest popup is the format list opened by the tap above.
        List<TextView> items = items(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        List<String> formats = items.stream().map(item -> item.getText().toString()).toList();
        assertTrue(formats.contains("AVI") && formats.contains("MKV"));
        assertFalse(formats.contains("MP4"));
        // Clicks MPG by finding its index among the collected items, which follow the list's
        // layout order.
        items.get(formats.indexOf("MPG")).performClick();
        assertEquals("MPG", ((TextView) screen.findViewById(R.id.txt_selectformat)).getText().toString());

        Intent player = convert(screen);
        assertEquals(ConvertedVideoViewPlay.class.getName(), player.getComponent().getClassName());
        String out = player.getStringExtra("song");
        assertEquals(new File(folder, "Video").getPath(), new File(out).getParent());
        assertTrue(out.endsWith(".mpg") && new File(out).length() > 0);
        // The output is registered as a video and not as audio.
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{out}, null).getCount());
        assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{out}, null).getCount());
    }

    @Test
    public void aFailedConversionIsShownAndNothingIsOpenedOrRegistered() throws Exception {
        // This video has no audio track, so converting it to audio has to fail.
        File silent = Phone.put(Phone.ffmpeg("silent.mp4", "-f", "lavfi", "-i", "testsrc=d=2:s=64x48:r=10",
                "-c:v", "libx264"), "DCIM/silent.mp4");
        ConvertedAudioConvert screen = open(ConvertedAudioConvert.class, silent, 2000);
        screen.findViewById(R.id.btn_convert).performClick();
        assertFalse(Phone.settleToExit());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Conversion Failed", ShadowToast.getTextOfLatestToast());
        // The LIKE pattern matches any output in an Audio folder whose name starts with "silent".
        assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data like ?", new String[]{"%/Audio/silent%"}, null).getCount());
    }

    private static List<TextView> items(PopupWindow popup) {
        List<TextView> items = new ArrayList<>();
        collect(popup.getContentView(), items);
        return items;
    }

    /**
     * Depth-first walk that gathers TextViews in layout order.
     */
    private static void collect(android.view.View view, List<TextView> items) {
        if (view instanceof TextView) items.add((TextView) view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), items);
            }
        }
    }

    /** Types text into the field and presses Done; returns the alert it raised, if any. */
    private static AlertDialog type(EditText field, String text) {
        // Cleared first, so a null result means this input raised no alert and an older dialog is
        // never returned.
        ShadowAlertDialog.reset();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void typedSecondsAreCheckedAgainstTheClip() throws Exception {
        File song = Phone.put(Phone.ffmpeg("five.m4a", "-f", "lavfi", "-i", "sine=d=5", "-c:a", "aac"), "Music/five.m4a");
        ConvertedAudioConvert screen = open(ConvertedAudioConvert.class, song, 5000);
        VideoSliceSeekBar bar = screen.findViewById(R.id.seek_bar);
        EditText start = screen.findViewById(R.id.starttext);
        EditText end = screen.findViewById(R.id.endtext);

        // An empty start raises an alert and resets the field to "0".
        assertTrue(type(start, "").isShowing());
        assertEquals("0", start.getText().toString());
        // A start equal to the clip's 5 seconds is refused and the left thumb stays at 0.
        assertTrue(type(start, "5").isShowing());
        assertEquals(0, bar.getLeftProgress());
        // An end of 0 is refused, and so is 6, which is past the clip; after 6 the field shows 5
        // and the right thumb sits at 5000.
        assertTrue(type(end, "0").isShowing());
        assertTrue(type(end, "6").isShowing());
        assertEquals("5", end.getText().toString());
        assertEquals(5000, bar.getRightProgress());

        // Valid input raises no alert and moves the thumb to seconds × 1000.
        assertNull(type(start, "1"));
        assertEquals(1000, bar.getLeftProgress());
        assertNull(type(end, "3"));
        assertEquals(3000, bar.getRightProgress());
    }

    @Test
    public void aSecondVideoScreenStillTakesItsClipsEnd() throws Exception {
        File clip = Phone.put(Phone.ffmpeg("short.mp4", "-f", "lavfi", "-i", "testsrc=d=3:s=64x48:r=10",
                "-c:v", "libx264"), "DCIM/short.mp4");
        // The first screen is closed before a second one opens on the same clip.
        open(VideoaudioConvert.class, clip, 3000).finish();
        VideoaudioConvert second = open(VideoaudioConvert.class, clip, 3000);
        // Typing 1 second is accepted only if the second screen knows its own clip end.
        assertNull(type((EditText) second.findViewById(R.id.starttext), "1"));
        assertEquals(1000, ((VideoSliceSeekBar) second.findViewById(R.id.seek_bar)).getLeftProgress());
    }

    @Test
    public void pickedPhotoShowsAndItsPathIsKept() throws Exception {
        // The photo is only added to the images store with its file path; it is not put through
        // Phone.put.
        File photo = Phone.ffmpeg("cover.png", "-f", "lavfi", "-i", "color=red:s=32x24", "-frames:v", "1");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, photo.getPath());
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File clip = Phone.put(Phone.ffmpeg("pic.mp4", "-f", "lavfi", "-i", "testsrc=d=2:s=64x48:r=10",
                "-c:v", "libx264"), "DCIM/pic.mp4");
        VideoaudioConvert screen = open(VideoaudioConvert.class, clip, 2000);

        // Called directly, as a photo picker returning this uri would.
        screen.onActivityResult(VideoaudioConvert.PICK_PHOTO_CODE, Activity.RESULT_OK, new Intent().setData(uri));
        // The path is resolved from the uri and kept in a static field for later use.
        assertEquals(photo.getPath(), ArrayBundle.Meta_File_path);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.meta_img)).getDrawable();
        // A width of 32 px matches the generated image, showing that the picked photo is the one
        // displayed.
        assertEquals(32, shown.getBitmap().getWidth());
    }
}
