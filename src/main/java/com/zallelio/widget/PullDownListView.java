package com.zallelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelio.asphinx.R;

/**
 * A list that reloads when it is pulled down at its top and, while setMore(true), shows a "more"
 * row at its end that asks for the next page. mListView holds one header row, at position 0.
 */
public class PullDownListView extends LinearLayout {

    public interface OnRefreshListioner {
        void onRefresh();

        void onLoadMore();
    }

    /** How far, in dp, a pull down at the top of the list must go to reload it. */
    private static final int PULL_DISTANCE_DP = 60;

    public ListView mListView;
    private final TextView mHeaderView;
    private final TextView mMoreView;
    private OnRefreshListioner mRefreshListioner;
    private float mDownY = -1;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setPadding(0, padding, 0, padding);
        mHeaderView.setText(R.string.gsPullDownRefresh);
        mMoreView = new TextView(context);
        mMoreView.setGravity(Gravity.CENTER);
        mMoreView.setPadding(0, padding, 0, padding);
        mMoreView.setText(R.string.gsMore);
        mMoreView.setVisibility(GONE);
        mMoreView.setOnClickListener(v -> {
            if (!mLoadingMore && mRefreshListioner != null) {
                mLoadingMore = true;
                mMoreView.setText(R.string.loading);
                mRefreshListioner.onLoadMore();
            }
        });
        mListView = new ListView(context);
        mListView.addHeaderView(mHeaderView, null, false);
        mListView.addFooterView(mMoreView, null, false);
        mListView.setOnTouchListener(this::onListTouch);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private boolean onListTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mListView.getFirstVisiblePosition() == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (mDownY >= 0 && event.getY() - mDownY > pullDistance && !mRefreshing
                        && mRefreshListioner != null) {
                    mRefreshing = true;
                    mHeaderView.setText(R.string.loading);
                    mRefreshListioner.onRefresh();
                }
                mDownY = -1;
                break;
        }
        return false;
    }

    public void setRefreshListioner(OnRefreshListioner refreshListioner) {
        mRefreshListioner = refreshListioner;
    }

    /** Shows the "more" row at the end of the list, or hides it. */
    public void setMore(boolean more) {
        mMoreView.setVisibility(more ? VISIBLE : GONE);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeaderView.setText(R.string.gsPullDownRefresh);
    }

    public void onLoadMoreComplete() {
        mLoadingMore = false;
        mMoreView.setText(R.string.gsMore);
    }
}
