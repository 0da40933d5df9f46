/*
 * Tests the slice seek bar, the quick action popup and three formatting helpers. bar() hooks a
 * listener that appends every change as "left,right" to calls, and the slider tests compare that
 * log or its last entry. Touch tests lay the bar out 1000 px wide and use x() to turn a value on a
 * 0–1000 scale into the pixel where its thumb sits. The remaining tests check popup click
 * reporting and fixed worked examples of time and size text.
 */
package meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.MatrixCursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import meldavo.app.allmodel.VideoSliceSeekBar;
import meldavo.audiocutter.videocutter.meldavo.ConvertedAudioConvert;
import meldavo.audiocutter.videocutter.meldavo.VideoaudioConvert;
import meldavo.officehive.viewpopmenu.ActionItem;
import meldavo.officehive.viewpopmenu.QuickAction;
import meldavo.pkg.allUtils.ContentUtill;
import meldavo.videocon.officehive.fragemnt.ConFragementAudio;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * A fresh list for each test, since JUnit builds a new instance per test method.
     */
    private final List<String> calls = new ArrayList<>();

    private VideoSliceSeekBar bar(int max) {
        VideoSliceSeekBar bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication());
        bar.setSeekBarChangeListener((l, r) -> calls.add(l + "," + r));
        // Set after the listener is attached; the first callbacks then report the right thumb at
        // this max.
        bar.setMaxValue(max);
        return bar;
    }

    private String last() {
        return calls.get(calls.size() - 1);
    }

    /** Lays the bar out 1000 px wide; returns the thumb radius (10dp) in px. */
    private static float layOut(VideoSliceSeekBar bar) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        // For example, at a density of 2 the radius is 20 px.
        return 10 * bar.getResources().getDisplayMetrics().density;
    }

    /**
     * Thumb centres run from radius to 1000 - radius; with radius 10, value 100 maps to 10 + 980 *
     * 100 / 1000 = 108. Assumes a max of 1000.
     */
    private static float x(float radius, int value) {
        return radius + (1000 - 2 * radius) * value / 1000;
    }

    private static boolean touch(View v, int action, float x) {
        // y = 50 is the vertical middle of the 100 px tall bar.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, 50, 0);
        return v.dispatchTouchEvent(e);
    }

    @Test
    public void settingThumbsByCodeClampsAndReportsBothValues() {
        VideoSliceSeekBar bar = bar(1000);
        bar.setProgressMinDiff(100);
        bar.setLeftProgress(-50);
        bar.setRightProgress(50);   // may not come closer than minDiff to left
        bar.setLeftProgress(500);   // may not pass right - minDiff
        bar.setRightProgress(5000); // may not pass max
        bar.setLeftProgress(950);
        // Traced: -50 clamps to 0; right 50 is pushed to left + 100; left 500 cannot pass right -
        // 100 = 0, so it stays at 0 and reports again; right 5000 clamps to 1000; left 950 stops
        // at 1000 - 100 = 900.
        assertEquals(List.of("0,1000", "0,100", "0,100", "0,1000", "900,1000"), calls);
    }

    @Test
    public void firstCallbackAfterSetMaxValueReportsNewEndAsRight() {
        VideoSliceSeekBar bar = bar(125400);
        bar.setLeftProgress(0);
        assertEquals(List.of("0,125400"), calls);
        bar.setRightProgress(60000);
        // After a new max, the next callback reports the right thumb at 200000 rather than 60000.
        bar.setMaxValue(200000); // right thumb jumps to the new end, not kept at 60000
        bar.setLeftProgress(0);
        assertEquals("0,200000", last());
    }

    @Test
    public void draggingThumbsSelectsThemAndStaysClamped() {
        VideoSliceSeekBar bar = bar(1000);
        bar.setProgressMinDiff(50);
        bar.setLeftProgress(100);
        bar.setRightProgress(800);
        float r = layOut(bar);
        calls.clear();

        // A down on the left thumb's centre is consumed and selects thumb 1.
        assertTrue(touch(bar, MotionEvent.ACTION_DOWN, x(r, 100)));
        assertEquals(1, bar.getSelectedThumb());
        touch(bar, MotionEvent.ACTION_MOVE, x(r, 300));
        assertEquals("300,800", last());
        touch(bar, MotionEvent.ACTION_MOVE, 990); // past the right thumb
        // 990 px is past the right thumb, so left stops at 800 - 50 = 750 and the selection stays.
        assertEquals("750,800", last());
        assertEquals(1, bar.getSelectedThumb());
        touch(bar, MotionEvent.ACTION_UP, 990);
        assertEquals(0, bar.getSelectedThumb());

        assertTrue(touch(bar, MotionEvent.ACTION_DOWN, x(r, 800)));
        assertEquals(2, bar.getSelectedThumb());
        touch(bar, MotionEvent.ACTION_MOVE, 5000); // beyond the end
        // Far past the end, right clamps to the max of 1000.
        assertEquals("750,1000", last());
        touch(bar, MotionEvent.ACTION_MOVE, 0);    // back over the left thumb
        // Dragged to x = 0, right cannot come closer than left + 50 = 800.
        assertEquals("750,800", last());
        assertEquals(2, bar.getSelectedThumb());
        touch(bar, MotionEvent.ACTION_UP, 0);
        assertEquals(0, bar.getSelectedThumb());
    }

    @Test
    public void playingProgressBlocksDraggingUntilUnblocked() {
        VideoSliceSeekBar bar = bar(1000);
        bar.setLeftProgress(200);
        float r = layOut(bar);
        float left = x(r, 200);
        touch(bar, MotionEvent.ACTION_DOWN, left);
        assertEquals(1, bar.getSelectedThumb());
        calls.clear();

        // Playback progress drops the current selection and blocks dragging: a down is then
        // refused, a move selects nothing, and no callback fires.
        bar.videoPlayingProgress(200); // playback starts mid-drag
        assertEquals(0, bar.getSelectedThumb());
        assertFalse(touch(bar, MotionEvent.ACTION_DOWN, left));
        touch(bar, MotionEvent.ACTION_MOVE, x(r, 600));
        assertEquals(0, bar.getSelectedThumb());
        assertTrue(calls.isEmpty());
        assertEquals(200, bar.getLeftProgress());

        // After unblocking, the same down selects the left thumb again; the right stays at 1000
        // from setMaxValue.
        bar.setSliceBlocked(false);
        assertTrue(touch(bar, MotionEvent.ACTION_DOWN, left));
        assertEquals(1, bar.getSelectedThumb());
        touch(bar, MotionEvent.ACTION_MOVE, x(r, 600));
        assertEquals(List.of("600,1000"), calls);
    }

    @Test
    public void clickingQuickActionItemReportsPositionAndIdAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TextView anchor = new TextView(activity);
        root.addView(anchor);
        activity.setContentView(root);

        QuickAction qa = new QuickAction(activity, 1);
        String[] titles = {"AVI", "MPG", "MOV", "MKV"};
        int[] ids = {2, 3, 4, 8};
        // Ids differ from positions, so the click can show which of the two the listener receives.
        for (int i = 0; i < ids.length; i++) qa.addActionItem(new ActionItem(ids[i], titles[i], null));
        List<String> clicks = new ArrayList<>();
        qa.setOnActionItemClickListener((src, pos, id) -> clicks.add(pos + ":" + id));
        qa.show(anchor);

        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(find(popup.getContentView(), "MOV").performClick());
        // MOV is third, so it reports position 2 with its id 4.
        assertEquals(List.of("2:4"), clicks);
        assertFalse(popup.isShowing());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void cursorDurationFormatsAsTotalMinutesAndSeconds() {
        try (MatrixCursor c = new MatrixCursor(new String[] {"duration"})) {
            // 125000 ms is 125 s, giving 02:05; 3725000 ms is 3725 s, which stays as 62 minutes
            // rather than rolling into hours.
            c.addRow(new Object[] {125000});
            c.addRow(new Object[] {3725000});
            assertTrue(c.moveToFirst());
            assertEquals("02:05", ContentUtill.getTime(c, "duration"));
            assertTrue(c.moveToNext());
            assertEquals("62:05", ContentUtill.getTime(c, "duration"));
        }
    }

    @Test
    public void sizeAndTrackTimeFormatsFollowWorkedExamples() {
        // With SI units 1000 bytes make a kB; otherwise 1024 make a KiB, so 1536 gives 1.5 KiB
        // while 1023 stays in bytes.
        assertEquals("1.5 kB", ConFragementAudio.humanReadableByteCount(1500, true));
        assertEquals("3.4 MB", ConFragementAudio.humanReadableByteCount(3400000, true));
        assertEquals("1.5 KiB", ConFragementAudio.humanReadableByteCount(1536, false));
        assertEquals("999 B", ConFragementAudio.humanReadableByteCount(999, true));
        assertEquals("1023 B", ConFragementAudio.humanReadableByteCount(1023, false));

        // 65000 ms is 0 h 1 min 5 s; the padded form pads every field to two digits, the other
        // pads seconds only.
        assertEquals("00:01:05", ConvertedAudioConvert.getTimeForTrackFormat(65000, true));
        assertEquals("0:1:05", ConvertedAudioConvert.getTimeForTrackFormat(65000, false));
        assertEquals("01:02:05", ConvertedAudioConvert.getTimeForTrackFormat(3725000, true));
        assertEquals("01:02:05", VideoaudioConvert.getTimeForTrackFormat(3725000, true));
        assertEquals("1:2:05", VideoaudioConvert.getTimeForTrackFormat(3725000, false));
        // 36000000 ms is exactly ten hours, so every lower field is zero.
        assertEquals("10:00:00", VideoaudioConvert.getTimeForTrackFormat(36000000, true));
    }
}
