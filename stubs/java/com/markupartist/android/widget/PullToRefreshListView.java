// Small replacement of the project's modified copy of PullToRefreshListView: a ListView whose header asks for a refresh when pulled down.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * With refresh enabled the list has one header row. Dragging down from the top of the list by more
 * than the header's height and letting go calls onRefresh; further pulls are ignored until
 * onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final String PULL_LABEL = "Pull down to refresh";
    private static final String RELEASE_LABEL = "Release to refresh";
    private static final String REFRESHING_LABEL = "Loading...";

    private TextView mHeader;
    private boolean mRefreshEnabled;
    private boolean mRefreshing;
    /** Y where the current pull began, or -1 when no pull is going on. */
    private float mPullStartY = -1;
    private OnRefreshListener mOnRefreshListener;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the refresh header when refreshEnabled. */
    public void init(Context context, boolean refreshEnabled) {
        mRefreshEnabled = refreshEnabled;
        if (refreshEnabled && mHeader == null) {
            mHeader = new TextView(context);
            mHeader.setGravity(Gravity.CENTER);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            mHeader.setPadding(0, padding, 0, padding);
            mHeader.setText(PULL_LABEL);
            addHeaderView(mHeader, null, false);
        }
    }

    public boolean isRefreshEnabled() {
        return mRefreshEnabled;
    }

    /** Removes the header and turns refresh off. */
    public void hideRefreshView() {
        if (mHeader != null) {
            removeHeaderView(mHeader);
            mHeader = null;
        }
        mRefreshEnabled = false;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /** Ends the refresh in progress, so the list can be pulled again. */
    public void onRefreshComplete() {
        mRefreshing = false;
        if (mHeader != null) {
            mHeader.setText(PULL_LABEL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mRefreshEnabled && !mRefreshing) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullStartY < 0 && isAtTop()) {
                    mPullStartY = ev.getY();
                }
                if (mPullStartY >= 0) {
                    mHeader.setText(isPulledPastHeader(ev) ? RELEASE_LABEL : PULL_LABEL);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPullStartY >= 0 && isPulledPastHeader(ev)) {
                    mRefreshing = true;
                    mHeader.setText(REFRESHING_LABEL);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                }
                mPullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPullStartY = -1;
                mHeader.setText(PULL_LABEL);
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The first row is shown whole at the top. */
    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private boolean isPulledPastHeader(MotionEvent ev) {
        return ev.getY() - mPullStartY > mHeader.getHeight();
    }
}
