/*
 * One list row: the content fills the width, and the menu buttons sit just past its right edge,
 * revealed by scrolling this view horizontally. ExListView drives it: startSwipe on down, swipe
 * while dragging, endSwipe on release. smoothOpenMenu and smoothCloseMenu animate through a
 * Scroller that computeScroll advances each frame. The open flag records the target state, not
 * whether the animation has finished.
 */
package info.mivirel.kcdhrss.controls;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A row of ExListView: the adapter's view (content) with the swipe menu laid out to its right.
 * The menu is shown by scrolling this layout to the left.
 */
public class SwipeMenuLayout extends ViewGroup {
    private View contentView;
    private LinearLayout menuView;
    /**
     * The sum of the item widths, which is also the furthest the row can scroll.
     */
    private int menuWidth;
    private boolean open;
    /**
     * The scroll offset at the start of the current drag; swipe works from it.
     */
    private int swipeStart;
    private Scroller scroller;
    private ExListView listView;
    /**
     * The data position of the row, written by ExListView's adapter on every getView.
     */
    int position;

    public SwipeMenuLayout(View contentView, final SwipeMenu menu, ExListView listView) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.listView = listView;
        menuView = new LinearLayout(getContext());
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(getContext());
            button.setBackground(item.getBackground());
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setGravity(Gravity.CENTER);
            // The loop index is copied into a final local so each listener reports its own button.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwipeMenuLayout.this.listView.menuItemClick(SwipeMenuLayout.this, menu, index);
                }
            });
            // The height fills the menu, which onMeasure sizes to the content's height.
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        addView(contentView);
        addView(menuView);
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isOpen() {
        return open;
    }

    boolean hasMenu() {
        return menuWidth > 0;
    }

    public void smoothOpenMenu() {
        open = true;
        scroller = new Scroller(getContext());
        // Scrolls from the current offset to menuWidth in 350 ms. Half open at 60 of a 160 px
        // menu, it scrolls the remaining 100.
        scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0, 350);
        invalidate();
    }

    public void smoothCloseMenu() {
        open = false;
        // A new Scroller replaces any running one, so a close interrupts an open and starts from
        // where it reached.
        scroller = new Scroller(getContext(), listView.closeInterpolator);
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 350);
        invalidate();
    }

    /**
     * Closes with no animation; ExListView uses this when it reuses a wrapper for another row.
     */
    public void closeMenu() {
        open = false;
        scroller = null;
        scrollTo(0, 0);
    }

    void startSwipe() {
        scroller = null;
        swipeStart = getScrollX();
    }

    void swipe(float dx) {
        // The offset is clamped between 0 and menuWidth. With a 160 px menu, a start of 0 and dx
        // -200, 200 becomes 160; with dx +50, -50 becomes 0.
        scrollTo(Math.max(0, Math.min(menuWidth, swipeStart - (int) dx)), 0);
    }

    void endSwipe() {
        // Snaps by the halfway point: with a 160 px menu, more than 80 opens it and 80 or less
        // closes it.
        if (getScrollX() > menuWidth / 2) {
            smoothOpenMenu();
        } else {
            smoothCloseMenu();
        }
    }

    @Override
    public void computeScroll() {
        // Advances one frame per draw until the Scroller finishes. A null scroller, as set by
        // startSwipe or closeMenu, stops the animation.
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The content gets exactly the offered width, and its own height rule measured against the
        // parent's spec.
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, contentView.getLayoutParams().height));
        int height = contentView.getMeasuredHeight();
        // The menu is exactly menuWidth wide and as tall as the content, so the buttons match the
        // row.
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The measured width leaves out the menu, so the menu lies outside the bounds and shows
        // only when scrolled.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        contentView.layout(0, 0, width, b - t);
        // The menu starts at x = width, directly right of the content.
        menuView.layout(width, 0, width + menuWidth, b - t);
    }
}
