// Replaces SwipeToLoadLayout (com.aspsine.swipetoloadlayout): pull to refresh, push to load more.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Its content is its first child (the list). A drag down, begun while the content can't scroll
 * up, starts a refresh; a drag up, begun while it can't scroll down, starts loading more (when
 * enabled). One of the two runs at a time, until the app ends it; meanwhile "刷新中" shows at the
 * top edge, or "加载中" at the bottom edge.
 */
public class SwipeToLoadLayout extends FrameLayout {
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnabled = true;
    private int mStatus = STATUS_DEFAULT;

    private final int mTouchSlop;
    private float mDownY;
    // true from a finger's down until its drag has passed the touch slop
    private boolean mTracking;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBackRect = new RectF();
    private final float mDensity;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(12 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mBackPaint.setColor(Color.argb(153, 0, 0, 0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /**
     * true starts a refresh (calling onRefresh) unless one is running or more is loading; false
     * ends a running refresh.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (mStatus != STATUS_DEFAULT) {
                return;
            }
            mStatus = STATUS_REFRESHING;
            invalidate();
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        } else if (mStatus == STATUS_REFRESHING) {
            mStatus = STATUS_DEFAULT;
            invalidate();
        }
    }

    /**
     * true starts loading more (calling onLoadMore) when it is enabled and nothing runs; false ends
     * it.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (!mLoadMoreEnabled || mStatus != STATUS_DEFAULT) {
                return;
            }
            mStatus = STATUS_LOADING_MORE;
            invalidate();
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore();
            }
        } else if (mStatus == STATUS_LOADING_MORE) {
            mStatus = STATUS_DEFAULT;
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return followDrag(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        followDrag(event);
        // keeps the gesture when nothing below took it
        return true;
    }

    /**
     * Watches a drag; once it passes the touch slop it starts a refresh or loading more where the
     * content allows it. Returns true when it started one (the layout then takes the gesture).
     */
    private boolean followDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mTracking = true;
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (!mTracking) {
                    return false;
                }
                float dy = event.getY() - mDownY;
                if (Math.abs(dy) <= mTouchSlop) {
                    return false;
                }
                mTracking = false;
                if (mStatus != STATUS_DEFAULT) {
                    return false;
                }
                View content = getChildAt(0);
                if (dy > 0 && (content == null || !content.canScrollVertically(-1))) {
                    setRefreshing(true);
                    return true;
                }
                if (dy < 0 && mLoadMoreEnabled && (content == null || !content.canScrollVertically(1))) {
                    setLoadingMore(true);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                return false;
            default:
                return false;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mStatus == STATUS_DEFAULT) {
            return;
        }
        String text = mStatus == STATUS_REFRESHING ? "刷新中" : "加载中";
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float margin = 8 * mDensity;
        float padH = 12 * mDensity;
        float padV = 4 * mDensity;
        float halfWidth = mTextPaint.measureText(text) / 2f + padH;
        float height = fm.descent - fm.ascent + 2 * padV;
        float centreX = getWidth() / 2f;
        float top = mStatus == STATUS_REFRESHING ? margin : getHeight() - margin - height;
        mBackRect.set(centreX - halfWidth, top, centreX + halfWidth, top + height);
        canvas.drawRoundRect(mBackRect, height / 2f, height / 2f, mBackPaint);
        canvas.drawText(text, centreX, top + padV - fm.ascent, mTextPaint);
    }
}
