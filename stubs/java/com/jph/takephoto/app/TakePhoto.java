// Replaces the TakePhoto library (com.jph.takephoto.app): taking a photo or picking one, with
// cropping and compression.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

/**
 * The outcome reaches the TakeResultListener on the main thread.
 */
public interface TakePhoto {

    /**
     * Opens the camera app, which writes the photo into the file of outPutUri (a file Uri); the
     * photo is then cropped into the same file.
     */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /**
     * Opens a picker for one image.
     */
    void onPickFromGallery();

    /**
     * Compresses every taken image with config; showCompressDialog shows a progress dialog
     * meanwhile.
     */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void setTakePhotoOptions(TakePhotoOptions options);

    /**
     * To be called from the activity's onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Keep and restore a take in progress across the activity being recreated.
     */
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
