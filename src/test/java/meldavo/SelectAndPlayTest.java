/*
 * Tests the select screens and the players. Setup generates a one-second AAC tone under Music and
 * a one-second H.264 clip under DCIM and scans both, so each select screen has exactly one file of
 * its kind. pick() builds a select screen, checks its single row and taps it, returning the
 * started intent; play() opens a player on a file, prepares its video view with a 1000 ms
 * duration, checks autoplay, pause and back, and returns the screen so its started intent can be
 * read.
 */
package meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import meldavo.audiocutter.videocutter.meldavo.AndroidHomeConverter;
import meldavo.audiocutter.videocutter.meldavo.AudioViewPlay;
import meldavo.audiocutter.videocutter.meldavo.ConvertedAudioConvert;
import meldavo.audiocutter.videocutter.meldavo.ConvertedSelectAudio;
import meldavo.audiocutter.videocutter.meldavo.ConvertedSelectVideo;
import meldavo.audiocutter.videocutter.meldavo.ConvertedVideoViewPlay;
import meldavo.audiocutter.videocutter.meldavo.R;
import meldavo.audiocutter.videocutter.meldavo.VideoaudioConvert;

/** The select screens that start a conversion and the players that show its result. */
@RunWith(RobolectricTestRunner.class)
public class SelectAndPlayTest {
    /**
     * Regenerated with ffmpeg in every setup rather than shared between tests.
     */
    File audio, video;

    @Before
    public void setUp() throws Exception {
        Phone.boot();
        audio = Phone.put(Phone.ffmpeg("tone.m4a", "-f", "lavfi", "-i", "sine=d=1", "-c:a", "aac"), "Music/tone.m4a");
        video = Phone.put(Phone.ffmpeg("clip.mp4", "-f", "lavfi", "-i", "testsrc=d=1:s=64x48:r=10", "-c:v", "libx264"),
                "DCIM/clip.mp4");
    }

    /** Opens the select screen first of all, checks it lists only the given file, taps it. */
    private static Intent pick(Class<? extends Activity> select, File only) {
        // The image loader is a process-wide singleton left initialised by an earlier screen;
        // destroying it lets this screen set it up as on a first launch.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        Activity screen = Robolectric.buildActivity(select).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // Only one row is allowed, so the audio screen must skip the clip and the video screen
        // must skip the tone.
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(only.getName(), ((TextView) row.findViewById(R.id.tv_videoName)).getText().toString());
        // Both generated files last one second, hence 00:01.
        assertEquals("Time : 00:01", ((TextView) row.findViewById(R.id.fileduration)).getText().toString());
        row.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void selectScreensListTheirKindAndOpenItsConvertScreen() {
        Intent convert = pick(ConvertedSelectAudio.class, audio);
        assertEquals(ConvertedAudioConvert.class.getName(), convert.getComponent().getClassName());
        assertEquals(audio.getPath(), convert.getStringExtra("videopath"));

        convert = pick(ConvertedSelectVideo.class, video);
        assertEquals(VideoaudioConvert.class.getName(), convert.getComponent().getClassName());
        assertEquals(video.getPath(), convert.getStringExtra("videopath"));
    }

    /**
     * The "way" extra chooses what back does: the test passes 1 for the video player, which then
     * starts home, and 0 for the audio player, which starts nothing.
     */
    private static Activity play(Class<? extends Activity> player, File file, int way) throws Exception {
        Activity screen = Robolectric.buildActivity(player,
                new Intent().putExtra("song", file.getPath()).putExtra("way", way)).setup().get();
        assertEquals(file.getName(), ((TextView) screen.findViewById(R.id.txt_filename)).getText().toString());
        VideoView view = screen.findViewById(R.id.videoView);
        assertEquals(file.getPath(), shadowOf(view).getVideoPath());
        // Hands the view a prepared player for a 1000 ms clip; the screen is expected to start
        // playing from its prepared listener.
        Phone.prepare(view, 1000);
        assertTrue(view.isPlaying());
        // The play button toggles, so one click after autoplay pauses.
        screen.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(!view.isPlaying());
        // Back must finish the screen in both ways; only the activity it starts differs.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void playersPlayTheirSongAndBackAfterAConversionGoesHome() throws Exception {
        Intent home = shadowOf(play(ConvertedVideoViewPlay.class, video, 1)).getNextStartedActivity();
        assertEquals(AndroidHomeConverter.class.getName(), home.getComponent().getClassName());
        assertNull(shadowOf(play(AudioViewPlay.class, audio, 0)).getNextStartedActivity());
    }
}
