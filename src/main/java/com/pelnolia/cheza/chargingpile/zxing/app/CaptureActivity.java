package com.pelnolia.cheza.chargingpile.zxing.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码: takes a photo with the camera app and reads the QR code in it.
 * The text goes back with RESULT_OK under "SCAN_RESULT". A photo without a readable code also
 * returns RESULT_OK, with an empty "SCAN_RESULT", which the map treats as a failed scan. A
 * cancelled camera returns RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity {

    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final int TAKE_PHOTO = 1;
    /**
     * Photos are scaled down by powers of two until their longer side is at most this.
     */
    private static final int MAX_SIDE = 1600;

    /**
     * Where the camera app writes the photo; null when only the thumbnail comes back.
     */
    private String photoPath;
    /**
     * True once the camera app is started, so a recreated screen waits for its result instead of
     * starting it again.
     */
    private boolean cameraStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            cameraStarted = savedInstanceState.getBoolean("cameraStarted", false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putBoolean("cameraStarted", cameraStarted);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_capture);
        new MyNavigationBar.Builder(this).setLeftDefaloutIcon().setTitle("扫码充电").build();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        if (!cameraStarted) {
            takePhoto();
        }
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Starts the camera app with EXTRA_OUTPUT set to a new file in the cache folder.
     */
    private void takePhoto() {
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File photo = new File(dir, "scan_" + System.currentTimeMillis() + ".jpg");
        photoPath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        if (!startCamera(intent)) {
            // A system that refuses file Uris in intents: the camera then returns only its
            // thumbnail in the "data" extra.
            photoPath = null;
            intent.removeExtra(MediaStore.EXTRA_OUTPUT);
            if (!startCamera(intent)) {
                ToastUtil.showShortToast(mContext, "无法打开相机");
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * False when the intent could not be started (no camera app, or refused by the system).
     */
    private boolean startCamera(Intent intent) {
        try {
            startActivityForResult(intent, TAKE_PHOTO);
            cameraStarted = true;
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "startCamera: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PHOTO) return;
        if (resultCode != RESULT_OK) {
            deletePhoto();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap bitmap = null;
        if (photoPath != null) {
            File photo = new File(photoPath);
            if (photo.exists() && photo.length() > 0) {
                bitmap = loadPhoto(photoPath);
            }
        }
        // No file written: the camera app's thumbnail, if any.
        if (bitmap == null && data != null && data.getExtras() != null) {
            Object thumbnail = data.getExtras().get("data");
            if (thumbnail instanceof Bitmap) {
                bitmap = (Bitmap) thumbnail;
            }
        }
        String text = bitmap == null ? null : decode(bitmap);
        deletePhoto();
        Intent result = new Intent();
        result.putExtra(SCAN_RESULT, text == null ? "" : text);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Reads the photo scaled down so its longer side is at most MAX_SIDE.
     */
    private Bitmap loadPhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The QR code's text, or null when none is found. The hybrid binarizer is tried first, then
     * the global histogram one, which copes better with evenly lit codes.
     */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) return null;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            reader.reset();
        }
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void deletePhoto() {
        if (photoPath != null) {
            File photo = new File(photoPath);
            if (photo.exists() && !photo.delete()) {
                Log.e(TAG, "deletePhoto: " + photoPath);
            }
        }
    }
}
