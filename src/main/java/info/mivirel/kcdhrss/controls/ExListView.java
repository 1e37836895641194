/*
 * Extends ListView with three gestures that share one touch stream. Pulling down at the top
 * reveals a header and calls OnRefreshListener. Reaching the end calls OnLoadListener for the next
 * page. Sideways drags open a per-row menu. setAdapter wraps every adapter view in a
 * SwipeMenuLayout whose SwipeMenu is filled by SwipeMenuCreator; its buttons report back through
 * menuItemClick. Callers end refreshes with onRefreshComplete and loads with onLoadComplete, and
 * report each page through setResultSize, which is the only thing that re-enables loading.
 */
package info.mivirel.kcdhrss.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.configs.AppConfig;

import java.util.Date;

/**
 * ListView with a pull-to-refresh header, a load-more footer (pages of 20) and a swipe menu
 * behind every row. Every row is a SwipeMenuLayout around the caller's view. List positions
 * count the header; menu and swipe callbacks get the data position.
 */
public class ExListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * Page size used to decide from a result count whether more pages may exist.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Touch modes are reset on every down and chosen at most once per gesture, on the first move
     * beyond the touch slop.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_PULL = 2;
    private static final int TOUCH_SCROLL = 3;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private SwipeMenuCreator menuCreator;
    /**
     * Package-private so that SwipeMenuLayout can use it when closing a menu; left null, the
     * Scroller uses its default interpolator.
     */
    Interpolator closeInterpolator;

    private View header;
    private TextView tip;
    private TextView lastUpdate;
    private View refreshing;
    /**
     * Measured once. The header is hidden by giving it a top padding of minus this height, and
     * revealed by raising that padding.
     */
    private int headerHeight;
    private boolean isRefreshing;
    /**
     * Set during a pull once the header has been pulled fully out; it decides on release whether a
     * refresh starts.
     */
    private boolean releaseToRefresh;

    private View footer;
    private View loading;
    private View more;
    private View loadFull;
    private View noData;
    private boolean isLoading;
    /**
     * Starts true, so no load can begin until setResultSize reports a full page.
     */
    private boolean isLoadFull = true;

    private int touchSlop;
    private int touchMode;
    private float downX;
    private float downY;
    /**
     * The row under the latest down, or the row opened by openSwipMenu; a new touch or open closes
     * it first, so only one menu stays open.
     */
    private SwipeMenuLayout touchView;

    public ExListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);

        header = inflater.inflate(R.layout.mivirel_listview_header, this, false);
        tip = (TextView) header.findViewById(R.id.tip);
        lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
        refreshing = header.findViewById(R.id.refreshing);
        // The header is not attached yet, so it is measured with unspecified specs to get its
        // natural height.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        setHeaderPadding(-headerHeight);
        // Not selectable. As the first list item, it shifts list positions one above data
        // positions.
        addHeaderView(header, null, false);

        footer = inflater.inflate(R.layout.mivirel_listview_footer, this, false);
        loading = footer.findViewById(R.id.loading);
        more = footer.findViewById(R.id.more);
        loadFull = footer.findViewById(R.id.loadFull);
        noData = footer.findViewById(R.id.noData);
        addFooterView(footer);
        // null matches no footer state, so every footer part starts hidden.
        showFooter(null);

        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setCloseInterpolator(Interpolator closeInterpolator) {
        this.closeInterpolator = closeInterpolator;
    }

    /**
     * Ends a refresh: hides the header and shows the time of this update.
     */
    public void onRefreshComplete() {
        // Clears the refreshing flag so new pulls and loads are accepted again, and puts the
        // header back to its hidden padding.
        isRefreshing = false;
        refreshing.setVisibility(View.GONE);
        tip.setText("下拉刷新");
        lastUpdate.setText("最近更新：" + AppConfig.dateTimeFormat.format(new Date()));
        setHeaderPadding(-headerHeight);
    }

    public void onLoadComplete() {
        isLoading = false;
        loading.setVisibility(View.GONE);
    }

    /**
     * Size of the latest page: 0 shows "no data", fewer than 20 means all is loaded, 20 or
     * more means another page may follow.
     */
    public void setResultSize(int resultSize) {
        // A 20-row page shows "more" and allows another load, 7 rows shows the load-full state,
        // and 0 shows "no data". Both of the last two block further loads.
        isLoadFull = resultSize < PAGE_SIZE;
        showFooter(resultSize == 0 ? noData : isLoadFull ? loadFull : more);
    }

    /**
     * Opens the swipe menu of the row at this list position (header included).
     */
    public void openSwipMenu(int position) {
        // Only visible rows exist as children. For a position off screen, getChildAt returns null,
        // the instanceof test fails and nothing opens.
        View view = getChildAt(position - getFirstVisiblePosition());
        if (view instanceof SwipeMenuLayout) {
            if (touchView != null && touchView != view && touchView.isOpen()) {
                touchView.smoothCloseMenu();
            }
            touchView = (SwipeMenuLayout) view;
            touchView.smoothOpenMenu();
        }
    }

    /**
     * Called by the buttons in SwipeMenuLayout. The listener gets the row's data position and the
     * button's index, and the menu closes after the listener returns.
     */
    void menuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(layout.position, menu, index);
        }
        layout.smoothCloseMenu();
    }

    /**
     * Wraps the caller's adapter: its views become the content of SwipeMenuLayout rows and its
     * notifyDataSetChanged reaches this list.
     */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        // The observers go to the caller's adapter, so its notifyDataSetChanged refreshes this
        // list even though the list only holds the wrapper.
        super.setAdapter(adapter == null ? null : new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // For a recycled row, the caller's adapter receives the wrapped inner view as
                // convertView, never the SwipeMenuLayout itself.
                View oldContent = convertView instanceof SwipeMenuLayout ? ((SwipeMenuLayout) convertView).getContentView() : null;
                View content = adapter.getView(position, oldContent, parent);
                SwipeMenuLayout layout;
                // If the adapter reused that content, the wrapper is kept and closed at once, so a
                // recycled row never shows the previous row's open menu. Otherwise a new wrapper
                // and menu are built, the only point where SwipeMenuCreator runs.
                if (oldContent != null && oldContent == content) {
                    layout = (SwipeMenuLayout) convertView;
                    layout.closeMenu();
                } else {
                    SwipeMenu menu = new SwipeMenu(getContext());
                    if (menuCreator != null) {
                        menuCreator.create(menu);
                    }
                    layout = new SwipeMenuLayout(content, menu, ExListView.this);
                }
                // Set on every getView, because recycled wrappers move between data positions.
                layout.position = position;
                return layout;
            }
        });
    }

    // A tap on the footer loads the next page; it never reaches the caller's item listener.
    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Footer taps start a load through the same guard as scrolling, so a tap during a load or
        // after the last page does nothing.
        if (view == footer) {
            startLoad();
            return true;
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer has come into view: the list is at its end.
        if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // startLoad rejects repeats itself, so firing on every scroll callback while at the
            // end starts only one load.
            startLoad();
        }
    }

    private void startLoad() {
        // Guards against overlapping loads, loads after the last page, loads during a refresh, and
        // the absence of a listener.
        if (isLoading || isLoadFull || isRefreshing || onLoadListener == null) {
            return;
        }
        isLoading = true;
        // The "more" row stays visible with the loading indicator on top of it until
        // onLoadComplete hides the indicator.
        showFooter(more);
        loading.setVisibility(View.VISIBLE);
        onLoadListener.onLoad();
    }

    /**
     * Shows at most one of more, loadFull and noData. The loading indicator is always hidden here;
     * startLoad shows it again afterwards.
     */
    private void showFooter(View shown) {
        loading.setVisibility(View.GONE);
        more.setVisibility(shown == more ? View.VISIBLE : View.GONE);
        loadFull.setVisibility(shown == loadFull ? View.VISIBLE : View.GONE);
        noData.setVisibility(shown == noData ? View.VISIBLE : View.GONE);
    }

    // The hidden header has no height, so the first row at the top also means the top.
    private boolean isAtTop() {
        // With no children the list counts as at the top, so an empty list can still be pulled to
        // refresh.
        return getChildCount() == 0 || getFirstVisiblePosition() <= getHeaderViewsCount() && getChildAt(0).getTop() >= 0;
    }

    /**
     * Only the top padding changes: minus headerHeight hides the header, 0 shows all of it, and
     * larger values stretch it.
     */
    private void setHeaderPadding(int top) {
        header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
    }

    /**
     * Both touch methods call this on a down, so running it twice for one gesture must give the
     * same result, and it does.
     */
    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchMode = TOUCH_NONE;
        // Off any row, pointToPosition gives an invalid position and getChildAt returns null, so
        // touchView becomes null.
        View view = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
        // A touch on any other row, or on no row, closes the menu that is open.
        if (touchView != null && touchView != view && touchView.isOpen()) {
            touchView.smoothCloseMenu();
        }
        touchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
        if (touchView != null) {
            // Stops any running menu animation and records the current scroll, so a drag on an
            // open or half-open menu continues from where it is.
            touchView.startSwipe();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchView != null && touchView.hasMenu()) {
            float dx = Math.abs(ev.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_NONE) {
                    // A horizontal swipe is checked first, then a downward pull at the top, and
                    // otherwise a scroll. With a slop of 8, dx 20 and dy 5 give a swipe, while dx
                    // 3 and dy 30 at the top give a pull.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && touchView != null && touchView.hasMenu()) {
                        touchMode = TOUCH_SWIPE;
                        if (onSwipeListener != null) {
                            onSwipeListener.onSwipeStart(touchView.position);
                        }
                        // Cancels the ListView's own handling of this gesture, so it stops
                        // scrolling or pressing the row while the swipe runs.
                        cancelSuper(ev);
                    } else if (dy > touchSlop && dy > Math.abs(dx) && isAtTop() && onRefreshListener != null && !isRefreshing) {
                        touchMode = TOUCH_PULL;
                        cancelSuper(ev);
                    } else if (Math.abs(dy) > touchSlop) {
                        // Once the gesture is a scroll, it stays with ListView until release;
                        // neither a swipe nor a pull can start.
                        touchMode = TOUCH_SCROLL;
                    }
                }
                if (touchMode == TOUCH_SWIPE) {
                    // dx is measured from the down point, so dragging left (negative dx) scrolls
                    // the row right and reveals the menu.
                    touchView.swipe(dx);
                    return true;
                }
                if (touchMode == TOUCH_PULL) {
                    // The header moves at half the finger's distance. A 300 px pull with a 120 px
                    // header gives 150 ≥ 120, so the tip changes to release-to-refresh and the
                    // padding becomes 30.
                    int pull = (int) (dy / 2);
                    releaseToRefresh = pull >= headerHeight;
                    tip.setText(releaseToRefresh ? "松开刷新" : "下拉刷新");
                    setHeaderPadding(pull - headerHeight);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == TOUCH_SWIPE) {
                    touchMode = TOUCH_NONE;
                    // On release or cancel, endSwipe snaps the menu open or shut depending on how
                    // far it was dragged.
                    touchView.endSwipe();
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchView.position);
                    }
                    return true;
                }
                if (touchMode == TOUCH_PULL) {
                    touchMode = TOUCH_NONE;
                    if (releaseToRefresh) {
                        isRefreshing = true;
                        tip.setText("正在刷新...");
                        refreshing.setVisibility(View.VISIBLE);
                        // Padding 0 keeps the full header visible while refreshing, until
                        // onRefreshComplete hides it again.
                        setHeaderPadding(0);
                        onRefreshListener.onRefresh();
                    } else {
                        setHeaderPadding(-headerHeight);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void cancelSuper(MotionEvent ev) {
        // A copy of the event is cancelled and recycled, so the caller's event itself is left
        // unchanged.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
