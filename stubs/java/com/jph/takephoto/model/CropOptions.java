// Replaces the TakePhoto library (com.jph.takephoto.model): the crop settings.
package com.jph.takephoto.model;

/**
 * The size of the cropped image: the centre of the picture, in the outputX:outputY proportion,
 * scaled to outputX x outputY. Cropping is always done in-process here (there is no other
 * cropper), which is what withOwnCrop asks for.
 */
public class CropOptions {
    private int outputX;
    private int outputY;
    private boolean withOwnCrop;

    private CropOptions() {
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
