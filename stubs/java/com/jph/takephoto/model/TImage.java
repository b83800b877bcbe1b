// Replaces the TakePhoto library (com.jph.takephoto.model): one picked image.
package com.jph.takephoto.model;

/**
 * originalPath: the file taken or picked (after cropping, when cropped); compressPath: the
 * compressed copy.
 */
public class TImage {
    private final String originalPath;
    private String compressPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
