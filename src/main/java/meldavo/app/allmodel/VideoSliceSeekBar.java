/*
 * A range slider that picks the slice of a clip. Setters and drags go through the same clamping
 * code, so a thumb can never cross the other or leave the range. On touch down the nearer thumb
 * within reach is chosen. Each move turns x into a value and calls that thumb's setter, and up or
 * cancel releases the thumb. Values and pixels are converted with an inset of one thumb radius at
 * each end. Once videoPlayingProgress is called, touches are ignored until setSliceBlocked(false).
 */
package meldavo.app.allmodel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A range seek bar over 0..max with a left and a right thumb, plus an optional status mark that
 * shows the playing position. Values are kept so that 0 <= left <= right - minDiff and
 * right <= max; every thumb change, by code or by drag, is reported to the listener.
 */
public class VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    private static final int THUMB_NONE = 0;
    public static final int THUMB_LEFT = 1;
    private static final int THUMB_RIGHT = 2;

    private int maxValue = 100;
    private int leftProgress = 0;
    private int rightProgress = 100;
    private int progressMinDiff = 0;
    /**
     * Set on ACTION_DOWN and cleared on up, cancel or blocking; move events only change the thumb
     * named here.
     */
    private int selectedThumb = THUMB_NONE;

    /**
     * While true, onTouchEvent returns false at once, so no drag can start.
     */
    private boolean sliceBlocked = false;
    private boolean showStatus = false;
    private int statusProgress = 0;

    private SeekBarChangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint leftThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rightThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * These sizes are in pixels, converted from dp in init, and are used both for drawing and for
     * hit testing.
     */
    private float thumbRadius;
    private float trackHeight;
    private float statusWidth;
    private float touchRange;
    private int defaultHeight;

    public VideoSliceSeekBar(Context context) {
        super(context);
        init();
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this; dp() needs the view's resources, so it cannot run in field
     * initialisers.
     */
    private void init() {
        thumbRadius = dp(10);
        trackHeight = dp(4);
        statusWidth = dp(3);
        touchRange = dp(32);
        defaultHeight = Math.round(dp(48));

        trackPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(Color.rgb(33, 150, 243));
        leftThumbPaint.setColor(Color.rgb(76, 175, 80));
        rightThumbPaint.setColor(Color.rgb(244, 67, 54));
        statusPaint.setColor(Color.rgb(255, 193, 7));
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the range end and moves the right thumb to it; the left thumb is clamped. */
    public void setMaxValue(int max) {
        // Negative values become 0. Unlike the thumb setters, this does not call the listener.
        // Example: left 80, minDiff 10, max 50 gives right 50 and left 40.
        maxValue = Math.max(0, max);
        rightProgress = maxValue;
        leftProgress = clamp(leftProgress, 0, Math.max(0, rightProgress - progressMinDiff));
        invalidate();
    }

    public void setLeftProgress(int progress) {
        // The max(0, …) keeps the upper bound from going negative when minDiff is larger than
        // right. Example: right 3000, minDiff 500 and a request for 2800 give 2500.
        leftProgress = clamp(progress, 0, Math.max(0, rightProgress - progressMinDiff));
        invalidate();
        notifyListener();
    }

    public void setRightProgress(int progress) {
        // The lower bound is capped at max so the clamp range never inverts. Example: max 5000,
        // left 4800, minDiff 500 gives a bound of min(5000, 5300) = 5000, so a request for 4000
        // gives right 5000 and then left 4500.
        rightProgress = clamp(progress, Math.min(maxValue, leftProgress + progressMinDiff), maxValue);
        // Only when minDiff cannot fit beside the left thumb does the left thumb have to give way.
        leftProgress = clamp(leftProgress, 0, Math.max(0, rightProgress - progressMinDiff));
        invalidate();
        notifyListener();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setProgressMinDiff(int minDiff) {
        // Only the left thumb is adjusted to the new gap; right stays where it is.
        progressMinDiff = Math.max(0, minDiff);
        leftProgress = clamp(leftProgress, 0, Math.max(0, rightProgress - progressMinDiff));
        invalidate();
    }

    /** 1 while the left thumb is dragged, 2 while the right one is, 0 otherwise. */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
        if (blocked) {
            // Dropping the selection ends a drag that is in progress, so a later unblock does not
            // resume it.
            selectedThumb = THUMB_NONE;
        }
    }

    /** Shows the playing position mark and blocks dragging until setSliceBlocked(false). */
    public void videoPlayingProgress(int progress) {
        // Clamped to 0..max so the mark stays on the track. Blocking the thumbs is part of this
        // call.
        statusProgress = clamp(progress, 0, maxValue);
        showStatus = true;
        setSliceBlocked(true);
        invalidate();
    }

    public void removeVideoStatusThumb() {
        showStatus = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Width follows the parent's spec; height asks for 48 dp unless the spec forces another
        // size.
        int wanted = Math.max(defaultHeight, getSuggestedMinimumHeight());
        int height = resolveSize(wanted, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float start = valueToX(0);
        float end = valueToX(maxValue);
        float leftX = valueToX(leftProgress);
        float rightX = valueToX(rightProgress);
        float halfTrack = trackHeight / 2f;

        // Drawn in this order so the range covers the track, and the status mark and then the
        // thumbs sit on top.
        canvas.drawRect(start, centerY - halfTrack, end, centerY + halfTrack, trackPaint);
        canvas.drawRect(leftX, centerY - halfTrack, rightX, centerY + halfTrack, rangePaint);

        if (showStatus) {
            float statusX = valueToX(statusProgress);
            canvas.drawRect(statusX - statusWidth / 2f, centerY - thumbRadius,
                    statusX + statusWidth / 2f, centerY + thumbRadius, statusPaint);
        }

        canvas.drawCircle(leftX, centerY, thumbRadius, leftThumbPaint);
        canvas.drawCircle(rightX, centerY, thumbRadius, rightThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch fall through to other views.
        if (sliceBlocked || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selectedThumb = pickThumb(x);
                if (selectedThumb == THUMB_NONE) {
                    // A down event away from both thumbs is declined, so the rest of that gesture
                    // goes elsewhere.
                    return false;
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the horizontal drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == THUMB_LEFT) {
                    // The setter clamps the value, so dragging past the other thumb stops at the
                    // gap; it also notifies the listener on every move.
                    setLeftProgress(xToValue(x));
                } else if (selectedThumb == THUMB_RIGHT) {
                    setRightProgress(xToValue(x));
                }
                return selectedThumb != THUMB_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = selectedThumb != THUMB_NONE;
                selectedThumb = THUMB_NONE;
                return wasDragging;
            default:
                // Other actions, such as extra pointers, are consumed only while a thumb is held.
                return selectedThumb != THUMB_NONE;
        }
    }

    /** Picks the nearer thumb within touch range; ties go by the side of the touch. */
    private int pickThumb(float x) {
        float leftX = valueToX(leftProgress);
        float rightX = valueToX(rightProgress);
        float leftDist = Math.abs(x - leftX);
        float rightDist = Math.abs(x - rightX);
        // Example: with touchRange 32 dp, a tap 40 dp from both thumbs selects none.
        if (Math.min(leftDist, rightDist) > touchRange) {
            return THUMB_NONE;
        }
        if (leftDist < rightDist) {
            return THUMB_LEFT;
        }
        if (rightDist < leftDist) {
            return THUMB_RIGHT;
        }
        // The thumbs overlap: take the one that can move towards the touch.
        if (x < leftX) {
            return THUMB_LEFT;
        }
        if (x > rightX) {
            return THUMB_RIGHT;
        }
        // Both thumbs are at the same x and the touch lands on it: right is chosen unless it is
        // already at max, where only the left one can move. Example: left = right = max = 100
        // gives left.
        return rightProgress < maxValue ? THUMB_RIGHT : THUMB_LEFT;
    }

    private float usableWidth() {
        // One thumb radius is kept free at each end so a thumb at 0 or max is drawn fully; a view
        // narrower than two radii has usable width 0.
        return Math.max(0f, getWidth() - 2 * thumbRadius);
    }

    private float valueToX(int value) {
        // With max 0 every value sits at the left inset, which also avoids dividing by zero.
        if (maxValue <= 0) {
            return thumbRadius;
        }
        // Example: width 220 px and radius 10 px give usable 200; value 25 of max 100 gives x = 10
        // + 200 × 0.25 = 60.
        return thumbRadius + usableWidth() * ((float) value / maxValue);
    }

    private int xToValue(float x) {
        float usable = usableWidth();
        if (usable <= 0f || maxValue <= 0) {
            return 0;
        }
        // This is the inverse of valueToX: x 60 gives (60 − 10) / 200 = 0.25, so value 25. Touches
        // beyond either end clamp to 0 or max.
        float fraction = (x - thumbRadius) / usable;
        fraction = Math.max(0f, Math.min(1f, fraction));
        return Math.round(fraction * maxValue);
    }

    private void notifyListener() {
        if (listener != null) {
            // Both values are always sent, even when only one thumb moved or nothing changed.
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private float dp(float value) {
        // Converts dp to pixels using the display density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
