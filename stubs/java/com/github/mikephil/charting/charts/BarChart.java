// Replaces MPAndroidChart (com.github.mikephil.charting): the bar chart view.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws BarData: the bars of each data set against its y axis (left or right), the values over
 * them through the data's value formatter, the x axis with labels through its value formatter,
 * both y axes with grid lines, and the legend in a row above the content. A pinch zooms both
 * directions alike, one finger moves the zoomed chart.
 */
public class BarChart extends View {
    private static final String NO_DATA_TEXT = "No chart data available";
    // spaces in dp
    private static final float AXIS_LABEL_SPACE = 5f;
    private static final float SIDE_SPACE = 5f;
    private static final float LEGEND_X_OFFSET = 5f;
    private static final float LEGEND_Y_OFFSET = 3f;
    private static final float LEGEND_FORM_SIZE = 8f;
    private static final float LEGEND_FORM_TO_TEXT = 3f;
    private static final float LEGEND_ENTRY_SPACE = 6f;
    private static final float VALUE_OFFSET = 4.5f;

    private BarData mData;
    /**
     * Nothing in this stub draws the description; MPAndroidChart, by contrast, draws an enabled
     * description's text at the lower right corner of the chart.
     */
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();

    private float mExtraTopOffset = 0f;
    private float mExtraBottomOffset = 0f;
    // share of each data set's entries drawn while animateX runs
    private float mPhaseX = 1f;
    private ValueAnimator mAnimator;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    // legend rows laid out by calculateOffsets, each a list of data set indexes
    private final List<List<Integer>> mLegendRows = new ArrayList<>();

    private final ScaleGestureDetector mScaleDetector;
    private float mLastTouchX;
    private float mLastTouchY;
    private boolean mMoved;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                mViewPortHandler.zoom(scale, scale, detector.getFocusX(), detector.getFocusY());
                mMoved = true;
                keepTouch();
                invalidate();
                return true;
            }
        });
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * The app turns pinch zoom on: a pinch zooms both directions by the same factor, as it always
     * does here.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Extra room (dp) above the content.
     */
    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    /**
     * Extra room (dp) below the content.
     */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public void setData(BarData data) {
        mData = data;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public BarData getBarData() {
        return mData;
    }

    /**
     * Takes changed data in: ranges are worked out again and the chart redrawn.
     */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    /**
     * Groups the bars of the data sets side by side from fromX (see BarData.groupBars).
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        mData.groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }

    /**
     * Shows the entries one after another, from the first to the last, over the given time.
     */
    public void animateX(int durationMillis) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mPhaseX = 0f;
        // With no interpolator set, ValueAnimator uses Android's default accelerate-decelerate
        // curve, so bars appear slowly at the start and end; MPAndroidChart's animateX(int)
        // advances the phase linearly.
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMillis);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // a view taken off the screen shows all its entries
        if (mAnimator != null) {
            mAnimator.end();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        if (mData == null || mData.getDataSetCount() == 0) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        calcAxisRanges();
        calculateOffsets();
        RectF content = mViewPortHandler.getContentRect();
        // label values for the part of each axis that is on screen
        mXAxis.computeAxisValues(pixelToX(content.left), pixelToX(content.right));
        mAxisLeft.computeAxisValues(pixelToY(content.bottom, mAxisLeft), pixelToY(content.top, mAxisLeft));
        mAxisRight.computeAxisValues(pixelToY(content.bottom, mAxisRight), pixelToY(content.top, mAxisRight));

        drawGridLines(canvas, content);
        canvas.save();
        canvas.clipRect(content);
        drawBars(canvas, content);
        canvas.restore();
        drawValues(canvas, content);
        drawXAxis(canvas, content);
        drawYAxis(canvas, content, mAxisLeft);
        drawYAxis(canvas, content, mAxisRight);
        drawLegend(canvas);
    }

    private void calcAxisRanges() {
        float half = mData.getBarWidth() / 2f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        calcYRange(mAxisLeft);
        calcYRange(mAxisRight);
    }

    private void calcYRange(YAxis axis) {
        float min = mData.getYMin(axis.getAxisDependency());
        float max = mData.getYMax(axis.getAxisDependency());
        // a tenth of the range is kept free beyond the highest (and lowest negative) bar
        float space = (max - min) * 0.1f;
        axis.calculate(min < 0 ? min - space : min, max + space);
    }

    /**
     * Keeps room for the y labels at the sides, the x labels below and the legend above, and sets
     * the content rectangle.
     */
    private void calculateOffsets() {
        float left = getPaddingLeft() + dp(SIDE_SPACE);
        float right = getPaddingRight() + dp(SIDE_SPACE);
        float top = getPaddingTop();
        float bottom = getPaddingBottom();
        float yLabelHalf = 0f;

        float leftWidth = yLabelsWidth(mAxisLeft);
        if (leftWidth > 0) {
            left += leftWidth + dp(AXIS_LABEL_SPACE);
            yLabelHalf = textHeight(mAxisLeft.getTextSize()) / 2f;
        }
        float rightWidth = yLabelsWidth(mAxisRight);
        if (rightWidth > 0) {
            right += rightWidth + dp(AXIS_LABEL_SPACE);
            yLabelHalf = Math.max(yLabelHalf, textHeight(mAxisRight.getTextSize()) / 2f);
        }

        // The legend takes room above the content here, while MPAndroidChart by default draws a
        // horizontal legend below the chart, aligned left.
        float legendHeight = layoutLegend(getWidth() - getPaddingLeft() - getPaddingRight() - 2 * dp(LEGEND_X_OFFSET));
        if (legendHeight > 0) {
            top += legendHeight + 2 * dp(LEGEND_Y_OFFSET);
        }
        top += dp(mExtraTopOffset);
        bottom += dp(mExtraBottomOffset);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            bottom += textHeight(mXAxis.getTextSize()) + dp(AXIS_LABEL_SPACE);
        }
        // the top and bottom y labels stand half out of the content
        top = Math.max(top, getPaddingTop() + yLabelHalf);
        bottom = Math.max(bottom, getPaddingBottom() + yLabelHalf);
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    private float yLabelsWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        axis.computeAxisValues(axis.getAxisMinimum(), axis.getAxisMaximum());
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (int i = 0; i < axis.getEntryCount(); i++) {
            width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(i)));
        }
        return width;
    }

    /**
     * Lays the legend entries out in rows no wider than maxWidth; returns the legend's height.
     */
    private float layoutLegend(float maxWidth) {
        mLegendRows.clear();
        if (!mLegend.isEnabled()) {
            return 0f;
        }
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        List<Integer> row = new ArrayList<>();
        float rowWidth = 0f;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            float width = legendEntryWidth(mData.getDataSetByIndex(i));
            if (!row.isEmpty() && rowWidth + dp(LEGEND_ENTRY_SPACE) + width > maxWidth) {
                mLegendRows.add(row);
                row = new ArrayList<>();
                rowWidth = 0f;
            }
            rowWidth += (row.isEmpty() ? 0f : dp(LEGEND_ENTRY_SPACE)) + width;
            row.add(i);
        }
        if (!row.isEmpty()) {
            mLegendRows.add(row);
        }
        return mLegendRows.size() * legendRowHeight();
    }

    private float legendEntryWidth(IBarDataSet set) {
        return dp(LEGEND_FORM_SIZE) + dp(LEGEND_FORM_TO_TEXT) + mTextPaint.measureText(labelOf(set));
    }

    private float legendRowHeight() {
        return Math.max(textHeight(mLegend.getTextSize()), dp(LEGEND_FORM_SIZE));
    }

    private static String labelOf(IBarDataSet set) {
        return set.getLabel() == null ? "" : set.getLabel();
    }

    private void drawGridLines(Canvas canvas, RectF content) {
        mLinePaint.setStrokeWidth(dp(0.7f));
        mLinePaint.setColor(Color.GRAY);
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i < mXAxis.getEntryCount(); i++) {
                float px = xToPixel(mXAxis.getEntry(i));
                if (px >= content.left && px <= content.right) {
                    canvas.drawLine(px, content.top, px, content.bottom, mLinePaint);
                }
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                for (int i = 0; i < axis.getEntryCount(); i++) {
                    float py = yToPixel(axis.getEntry(i), axis);
                    if (py >= content.top && py <= content.bottom) {
                        canvas.drawLine(content.left, py, content.right, py, mLinePaint);
                    }
                }
            }
        }
    }

    private void drawBars(Canvas canvas, RectF content) {
        float half = mData.getBarWidth() / 2f;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            YAxis axis = axisOf(set);
            float base = Math.max(axis.getAxisMinimum(), Math.min(axis.getAxisMaximum(), 0f));
            mBarPaint.setColor(set.getColor());
            int shown = shownCount(set);
            for (int j = 0; j < shown; j++) {
                BarEntry e = set.getEntryForIndex(j);
                float left = xToPixel(e.getX() - half);
                float right = xToPixel(e.getX() + half);
                if (right < content.left || left > content.right) {
                    continue;
                }
                float top = yToPixel(Math.max(e.getY(), base), axis);
                float bottom = yToPixel(Math.min(e.getY(), base), axis);
                canvas.drawRect(left, top, right, bottom, mBarPaint);
            }
        }
    }

    private void drawValues(Canvas canvas, RectF content) {
        IValueFormatter formatter = mData.getValueFormatter();
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.BLACK);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float offset = dp(VALUE_OFFSET);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            YAxis axis = axisOf(set);
            int shown = shownCount(set);
            for (int j = 0; j < shown; j++) {
                BarEntry e = set.getEntryForIndex(j);
                float cx = xToPixel(e.getX());
                if (cx < content.left || cx > content.right) {
                    continue;
                }
                float py = yToPixel(e.getY(), axis);
                String text = formatter != null
                        ? formatter.getFormattedValue(e.getY(), e, i, mViewPortHandler)
                        : String.format(Locale.US, "%.1f", e.getY());
                if (e.getY() >= 0) {
                    if (py > content.bottom) {
                        continue;
                    }
                    canvas.drawText(text, cx, Math.max(py, content.top) - offset - fm.descent, mTextPaint);
                } else {
                    if (py < content.top) {
                        continue;
                    }
                    canvas.drawText(text, cx, Math.min(py, content.bottom) + offset - fm.ascent, mTextPaint);
                }
            }
        }
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(dp(1f));
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mLinePaint);
        if (!mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = content.bottom + dp(AXIS_LABEL_SPACE) - mTextPaint.getFontMetrics().ascent;
        for (int i = 0; i < mXAxis.getEntryCount(); i++) {
            float px = xToPixel(mXAxis.getLabelPosition(i));
            if (px < content.left - 1 || px > content.right + 1) {
                continue;
            }
            canvas.drawText(mXAxis.getFormattedLabel(i), px, baseline, mTextPaint);
        }
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float lineX = left ? content.left : content.right;
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(dp(1f));
        canvas.drawLine(lineX, content.top, lineX, content.bottom, mLinePaint);
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float x = left ? lineX - dp(AXIS_LABEL_SPACE) : lineX + dp(AXIS_LABEL_SPACE);
        for (int i = 0; i < axis.getEntryCount(); i++) {
            float py = yToPixel(axis.getLabelPosition(i), axis);
            if (py < content.top - 1 || py > content.bottom + 1) {
                continue;
            }
            canvas.drawText(axis.getFormattedLabel(i), x, py - (fm.ascent + fm.descent) / 2f, mTextPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        if (mLegendRows.isEmpty()) {
            return;
        }
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float rowHeight = legendRowHeight();
        float formSize = dp(LEGEND_FORM_SIZE);
        float startX = getPaddingLeft() + dp(LEGEND_X_OFFSET);
        float y = getPaddingTop() + dp(LEGEND_Y_OFFSET);
        for (List<Integer> row : mLegendRows) {
            float x = startX;
            float centreY = y + rowHeight / 2f;
            for (int index : row) {
                IBarDataSet set = mData.getDataSetByIndex(index);
                mBarPaint.setColor(set.getColor());
                canvas.drawRect(x, centreY - formSize / 2f, x + formSize, centreY + formSize / 2f, mBarPaint);
                x += formSize + dp(LEGEND_FORM_TO_TEXT);
                String label = labelOf(set);
                canvas.drawText(label, x, centreY - (fm.ascent + fm.descent) / 2f, mTextPaint);
                x += mTextPaint.measureText(label) + dp(LEGEND_ENTRY_SPACE);
            }
            y += rowHeight;
        }
    }

    private YAxis axisOf(IBarDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    private int shownCount(IBarDataSet set) {
        int count = set.getEntryCount();
        return Math.max(0, Math.min(count, (int) Math.ceil(count * mPhaseX)));
    }

    private float xToPixel(float x) {
        RectF c = mViewPortHandler.getContentRect();
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        return c.left + (x - mXAxis.getAxisMinimum()) / range * c.width() * mViewPortHandler.getScaleX()
                + mViewPortHandler.getTransX();
    }

    private float pixelToX(float px) {
        RectF c = mViewPortHandler.getContentRect();
        if (c.width() <= 0) {
            return mXAxis.getAxisMinimum();
        }
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        return mXAxis.getAxisMinimum()
                + (px - c.left - mViewPortHandler.getTransX()) / (c.width() * mViewPortHandler.getScaleX()) * range;
    }

    private float yToPixel(float y, YAxis axis) {
        RectF c = mViewPortHandler.getContentRect();
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return c.top + (1f - (y - axis.getAxisMinimum()) / range) * c.height() * mViewPortHandler.getScaleY()
                + mViewPortHandler.getTransY();
    }

    private float pixelToY(float py, YAxis axis) {
        RectF c = mViewPortHandler.getContentRect();
        if (c.height() <= 0) {
            return axis.getAxisMinimum();
        }
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return axis.getAxisMinimum()
                + (1f - (py - c.top - mViewPortHandler.getTransY()) / (c.height() * mViewPortHandler.getScaleY())) * range;
    }

    private float textHeight(float sizeDp) {
        mTextPaint.setTextSize(dp(sizeDp));
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float dp(float value) {
        return value * mDensity;
    }

    private void keepTouch() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                // moving goes on from the first finger that stays down
                int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                mLastTouchX = event.getX(keep);
                mLastTouchY = event.getY(keep);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX(0);
                float y = event.getY(0);
                // A one-finger move stops as soon as the finger lifts, while MPAndroidChart by
                // default keeps the chart gliding for a while after a fling.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && mViewPortHandler.isZoomed()) {
                    mViewPortHandler.translate(x - mLastTouchX, y - mLastTouchY);
                    mMoved = true;
                    keepTouch();
                    invalidate();
                }
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }
            // A tap only performs a click here, while MPAndroidChart by default also highlights
            // the bar under a tap and zooms in on a double tap.
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
