// Replaces the TakePhoto library (com.jph.takephoto.model): the picking settings.
package com.jph.takephoto.model;

/**
 * withOwnGallery: pick from the images of the media store (ACTION_PICK) rather than through the
 * document chooser (ACTION_GET_CONTENT).
 */
public class TakePhotoOptions {
    private boolean withOwnGallery;

    private TakePhotoOptions() {
    }

    public boolean isWithOwnGallery() {
        return withOwnGallery;
    }

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setWithOwnGallery(boolean withOwnGallery) {
            options.withOwnGallery = withOwnGallery;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
