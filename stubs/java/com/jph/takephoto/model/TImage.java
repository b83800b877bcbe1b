// Replaces the TakePhoto library (com.jph.takephoto.model): one picked image.
package com.jph.takephoto.model;

/**
 * originalPath: the file taken or picked (after cropping, when cropped); compressPath: the
 * compressed copy, set when compressed is true.
 */
public class TImage {
    private final String originalPath;
    private String compressPath;
    private boolean compressed;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
        this.compressed = compressPath != null;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
