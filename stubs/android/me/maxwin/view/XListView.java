// Stand-in for the XListView library: a ListView with a pull-down header (refresh) and a footer
// (load more), both plain TextViews. The header is always the first list position.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final TextView footer;
    private final int threshold;
    private IXListViewListener listener;
    private boolean refreshEnabled = true;
    private boolean loadEnabled = true;
    private boolean refreshing;
    private boolean loading;
    private String refreshTime;
    private float lastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);

        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        header.setHeight(0);
        addHeaderView(header, null, false);

        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinHeight(threshold);
        footer.setText("Load more");
        addFooterView(footer, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Starts loading as soon as the last row comes into view; the XListView library
                // instead loads when the list is pulled up past the footer or the footer is
                // tapped.
                if (loadEnabled && !loading && listener != null
                        && total > getHeaderViewsCount() + getFooterViewsCount()
                        && first + visible >= total) {
                    loading = true;
                    footer.setText("Loading...");
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        if (!enable) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        loading = false;
        footer.setText("Load more");
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footer.setText("Load more");
        }
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        updateHeaderText();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (header.getLayoutParams().height > 0 || dy > 0)) {
                    setHeaderHeight(header.getLayoutParams().height + (int) (dy / 2));
                    setSelection(0);
                }
                break;
            default:
                lastY = -1;
                if (refreshEnabled && !refreshing) {
                    if (header.getLayoutParams().height >= threshold && listener != null) {
                        refreshing = true;
                        setHeaderHeight(threshold);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = Math.max(0, height);
        header.setHeight(header.getLayoutParams().height); // a list measures a 0 layout height as wrap-content
        updateHeaderText();
    }

    private void updateHeaderText() {
        String text;
        if (refreshing) {
            text = "Refreshing...";
        } else if (header.getLayoutParams().height >= threshold) {
            text = "Release to refresh";
        } else {
            text = "Pull to refresh";
        }
        header.setText(refreshTime == null ? text : text + "\n" + refreshTime);
    }
}
