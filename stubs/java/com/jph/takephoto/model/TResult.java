// Replaces the TakePhoto library (com.jph.takephoto.model): the outcome of one take.
package com.jph.takephoto.model;

import java.util.ArrayList;

/**
 * The images of one take; one image for a capture or a single pick.
 */
public class TResult {
    private final ArrayList<TImage> images = new ArrayList<>();

    public TResult(TImage image) {
        if (image != null) {
            images.add(image);
        }
    }

    public ArrayList<TImage> getImages() {
        return images;
    }
}
