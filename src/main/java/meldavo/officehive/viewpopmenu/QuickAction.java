/*
 * Items are added in order before show() is called. Each show() builds a fresh popup of TextViews,
 * one per item, below the anchor. A tap reports the item's position and action id to the listener,
 * if one is set, and then dismisses the popup.
 */
package meldavo.officehive.viewpopmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain popup list of ActionItems shown below an anchor view. Orientation 1 stacks the items
 * vertically; any other value lays them out side by side.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public static final int VERTICAL = 1;

    private final Context context;
    private final int orientation;
    private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
    private OnActionItemClickListener listener;
    /**
     * Replaced on every show(); the click handlers dismiss whatever this field holds, which is the
     * popup from the latest show().
     */
    private PopupWindow popupWindow;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public void addActionItem(ActionItem action) {
        actionItems.add(action);
    }

    public ActionItem getActionItem(int pos) {
        return actionItems.get(pos);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // Passing true makes the popup focusable, so it takes key events such as back.
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < actionItems.size(); i++) {
            // Copied into finals so the anonymous click listener can capture them.
            final int pos = i;
            final ActionItem item = actionItems.get(i);
            TextView text = new TextView(context);
            text.setText(item.getTitle());
            text.setTextColor(Color.DKGRAY);
            text.setPadding(dp(16), dp(12), dp(16), dp(12));
            // A null icon leaves the item as text only.
            text.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(QuickAction.this, pos, item.getActionId());
                    }
                    popupWindow.dismiss();
                }
            });
            list.addView(text);
        }
        // With a background set and outside touches allowed, a tap outside closes the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    private int dp(float value) {
        // Rounded to whole pixels, since padding takes ints.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
