// Replaces the Baidu map SDK's TextureMapView with a plain view that keeps the map's state in its
// BaiduMap and draws it: a land-coloured background with the 256 px tile grid, the markers' icons
// at their points, the my-location dot, the scale bar, the compass and the zoom buttons. A tap
// goes to the marker under it or to the map-click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

/**
 * Unlike the SDK's view, this one draws no map tiles, roads or labels. Its base map is only a
 * plain land colour with a 256 px grid.
 */
public class TextureMapView extends ViewGroup {
    private static final int LAND_COLOR = 0xFFF3F1EC;
    private static final int GRID_COLOR = 0xFFE3DFD6;
    private static final int DOT_COLOR = 0xFF3385FF;
    private static final int TEXT_COLOR = 0xFF333333;
    private static final double EARTH_RADIUS = 6378137.0;
    /** Distances in metres the scale bar may show. */
    private static final int[] SCALE_STEPS = {2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000,
            20000, 50000, 100000, 200000, 500000, 1000000, 2000000, 5000000};
    private static final int SCALE_MAX_DP = 40;
    private static final int MARGIN_DP = 10;

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private final LinearLayout zoomControls;
    private Point zoomControlsPosition;
    private Point scaleControlPosition;
    private boolean scaleShown = true;
    private boolean paused;
    private boolean destroyed;
    private float downX;
    private float downY;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context app = context.getApplicationContext();
        BitmapDescriptorFactory.context = app != null ? app : context;
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        map = new BaiduMap(this);
        zoomControls = createZoomControls(context);
        addView(zoomControls);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleShown = show;
        invalidate();
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Top-left corner of the scale bar's box (label above, bar below) in view pixels.
     */
    public void setScaleControlPosition(Point point) {
        scaleControlPosition = point == null ? null : new Point(point);
        invalidate();
    }

    /**
     * Top-left corner of the zoom buttons in view pixels; bottom-right of the map by default.
     */
    public void setZoomControlsPosition(Point point) {
        zoomControlsPosition = point == null ? null : new Point(point);
        requestLayout();
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    /**
     * While paused the map takes no touches.
     */
    public void onPause() {
        // Only touches stop here, and drawing carries on, whereas the SDK's view pauses its
        // rendering.
        paused = true;
    }

    /**
     * Drops the markers, the location dot, the listeners and pending reports; the view then shows
     * only its background and takes no touches.
     */
    public void onDestroy() {
        destroyed = true;
        map.destroy();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int x = 0;
            int y = 0;
            if (child == zoomControls) {
                if (zoomControlsPosition != null) {
                    x = zoomControlsPosition.x;
                    y = zoomControlsPosition.y;
                } else {
                    x = width - childWidth - dp(MARGIN_DP);
                    y = height - childHeight - dp(MARGIN_DP);
                }
            } else if (child.getLayoutParams() instanceof MapViewLayoutParams) {
                Point point = ((MapViewLayoutParams) child.getLayoutParams()).point;
                x = point.x;
                y = point.y;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
        }
        if (width > 0 && height > 0) {
            map.onLaidOut();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(LAND_COLOR);
        int width = getWidth();
        int height = getHeight();
        if (destroyed || width == 0 || height == 0) {
            return;
        }
        Projection projection = map.getProjection();
        drawGrid(canvas, projection, width, height);
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers()) {
            canvas.drawBitmap(marker.icon.bitmap, marker.left(projection), marker.top(projection), paint);
        }
        drawMyLocation(canvas, projection);
        if (scaleShown) {
            drawScale(canvas, height);
        }
        if (map.compassPosition() != null) {
            drawCompass(canvas, map.compassPosition());
        }
    }

    /**
     * A touch that ends within the touch slop of where it went down is a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (paused || destroyed) {
            return false;
        }
        // Only down and up are handled, so unlike the SDK's view, a drag does not pan the map and
        // a pinch does not zoom it. Only taps and the zoom buttons act on the map.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
                    map.tap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private LinearLayout createZoomControls(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.addView(zoomButton(context, "+", 1f));
        box.addView(zoomButton(context, "\u2212", -1f));
        return box;
    }

    private TextView zoomButton(Context context, String label, final float delta) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(20);
        button.setTextColor(TEXT_COLOR);
        int size = dp(36);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.zoomBy(delta);
            }
        });
        return button;
    }

    private void drawGrid(Canvas canvas, Projection projection, int width, int height) {
        paint.setColor(GRID_COLOR);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        float startX = (float) (-mod(projection.leftWorldX(), 256));
        for (float x = startX; x < width; x += 256) {
            canvas.drawLine(x, 0, x, height, paint);
        }
        float startY = (float) (-mod(projection.topWorldY(), 256));
        for (float y = startY; y < height; y += 256) {
            canvas.drawLine(0, y, width, y, paint);
        }
    }

    private void drawMyLocation(Canvas canvas, Projection projection) {
        MyLocationData data = map.myLocationShown();
        if (data == null) {
            return;
        }
        LatLng point = new LatLng(data.latitude, data.longitude);
        float x = (float) projection.screenX(point);
        float y = (float) projection.screenY(point);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x333385FF);
        canvas.drawCircle(x, y, dp(14), paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, dp(7), paint);
        paint.setColor(DOT_COLOR);
        canvas.drawCircle(x, y, dp(5), paint);
    }

    private void drawScale(Canvas canvas, int height) {
        MapStatus status = map.getMapStatus();
        double metresPerPixel = Math.cos(Math.toRadians(status.target.latitude)) * 2 * Math.PI * EARTH_RADIUS
                / Projection.worldSize(status.zoom);
        int metres = SCALE_STEPS[0];
        for (int step : SCALE_STEPS) {
            if (step / metresPerPixel <= dp(SCALE_MAX_DP)) {
                metres = step;
            }
        }
        float length = (float) (metres / metresPerPixel);
        String label = metres >= 1000 ? (metres / 1000) + "公里" : metres + "米";
        float textSize = 10 * density;
        float left;
        float top;
        if (scaleControlPosition != null) {
            left = scaleControlPosition.x;
            top = scaleControlPosition.y;
        } else {
            left = dp(MARGIN_DP);
            top = height - dp(MARGIN_DP) - textSize - dp(6);
        }
        float barY = top + textSize + dp(4);
        paint.setColor(TEXT_COLOR);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        canvas.drawText(label, left, top + textSize, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(left, barY, left + length, barY, paint);
        canvas.drawLine(left, barY - dp(3), left, barY, paint);
        canvas.drawLine(left + length, barY - dp(3), left + length, barY, paint);
    }

    private void drawCompass(Canvas canvas, Point centre) {
        float radius = dp(12);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(centre.x, centre.y, radius, paint);
        Path north = new Path();
        north.moveTo(centre.x, centre.y - radius * 0.8f);
        north.lineTo(centre.x - radius * 0.35f, centre.y);
        north.lineTo(centre.x + radius * 0.35f, centre.y);
        north.close();
        paint.setColor(Color.RED);
        canvas.drawPath(north, paint);
        Path south = new Path();
        south.moveTo(centre.x, centre.y + radius * 0.8f);
        south.lineTo(centre.x - radius * 0.35f, centre.y);
        south.lineTo(centre.x + radius * 0.35f, centre.y);
        south.close();
        paint.setColor(Color.GRAY);
        canvas.drawPath(south, paint);
    }

    private int dp(int value) {
        return Math.round(value * density);
    }

    private static double mod(double value, double size) {
        double m = value % size;
        return m < 0 ? m + size : m;
    }
}
