// Replaces the Baidu map SDK's MapViewLayoutParams: places a child view of TextureMapView with its
// top-left corner at a view pixel.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;

public final class MapViewLayoutParams extends ViewGroup.LayoutParams {
    final Point point;

    private MapViewLayoutParams(int width, int height, Point point) {
        super(width, height);
        this.point = point;
    }

    /**
     * Unlike the SDK's builder, this one has no layout mode, LatLng position or alignment, so the
     * point is always the child's top-left corner.
     */
    public static final class Builder {
        private Point point = new Point(0, 0);
        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;

        public Builder point(Point point) {
            if (point != null) {
                this.point = new Point(point);
            }
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(width, height, point);
        }
    }
}
