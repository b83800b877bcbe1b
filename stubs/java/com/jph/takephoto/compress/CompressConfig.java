// Replaces the TakePhoto library (com.jph.takephoto.compress): the compression settings.
package com.jph.takephoto.compress;

/**
 * maxSize: the most bytes the compressed JPEG may have; maxPixel: the most pixels its longer
 * side may have; reserveRaw: whether the uncompressed file is kept.
 */
public class CompressConfig {
    private int maxSize = 100 * 1024;
    private int maxPixel = 1200;
    private boolean reserveRaw = true;

    private CompressConfig() {
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public boolean isReserveRaw() {
        return reserveRaw;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public Builder enableReserveRaw(boolean reserveRaw) {
            config.reserveRaw = reserveRaw;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
