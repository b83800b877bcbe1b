// Replaces MPAndroidChart (com.github.mikephil.charting): the chart's drawing area and zoom.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Holds the chart's size, the content rectangle the data is drawn in (the chart less the room of
 * the axes' labels and the legend) and the zoom: a scale per direction and a translation in
 * pixels, kept so that the zoomed content always covers the rectangle.
 */
public class ViewPortHandler {
    private static final float MAX_SCALE = 20f;

    private final RectF mContentRect = new RectF();
    private float mChartWidth = 0f;
    private float mChartHeight = 0f;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mTransX = 0f;
    private float mTransY = 0f;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    /**
     * Sets the content rectangle from the offsets kept free on each side.
     */
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop,
                Math.max(offsetLeft, mChartWidth - offsetRight),
                Math.max(offsetTop, mChartHeight - offsetBottom));
        limitTransAndScale();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    public boolean isZoomed() {
        return mScaleX > 1f || mScaleY > 1f;
    }

    /**
     * Multiplies the scales, keeping the content point under (focusX, focusY) in place.
     */
    public void zoom(float scaleX, float scaleY, float focusX, float focusY) {
        float fx = focusX - mContentRect.left;
        float fy = focusY - mContentRect.top;
        float newScaleX = Math.max(1f, Math.min(MAX_SCALE, mScaleX * scaleX));
        float newScaleY = Math.max(1f, Math.min(MAX_SCALE, mScaleY * scaleY));
        mTransX = fx - (fx - mTransX) * newScaleX / mScaleX;
        mTransY = fy - (fy - mTransY) * newScaleY / mScaleY;
        mScaleX = newScaleX;
        mScaleY = newScaleY;
        limitTransAndScale();
    }

    /**
     * Moves the zoomed content by dx, dy pixels.
     */
    public void translate(float dx, float dy) {
        mTransX += dx;
        mTransY += dy;
        limitTransAndScale();
    }

    private void limitTransAndScale() {
        float width = mContentRect.width();
        float height = mContentRect.height();
        mTransX = Math.min(0f, Math.max(width - width * mScaleX, mTransX));
        mTransY = Math.min(0f, Math.max(height - height * mScaleY, mTransY));
    }
}
