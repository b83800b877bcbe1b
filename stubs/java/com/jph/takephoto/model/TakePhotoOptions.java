// Replaces the TakePhoto library (com.jph.takephoto.model): the picking settings.
package com.jph.takephoto.model;

/**
 * withOwnGallery: pick from the images of the media store (ACTION_PICK). The app always asks for
 * it, and TakePhotoImpl always picks that way, so the setting is not kept.
 */
public class TakePhotoOptions {

    private TakePhotoOptions() {
    }

    public static class Builder {
        public Builder setWithOwnGallery(boolean withOwnGallery) {
            return this;
        }

        public TakePhotoOptions create() {
            return new TakePhotoOptions();
        }
    }
}
