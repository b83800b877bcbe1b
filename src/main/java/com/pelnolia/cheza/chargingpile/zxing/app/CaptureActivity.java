package com.pelnolia.cheza.chargingpile.zxing.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码: takes a photo with the camera app, which hands it back in the "data" extra, and reads the
 * QR code in it. The text goes back with RESULT_OK under "SCAN_RESULT". A photo without a readable
 * code also returns RESULT_OK, with an empty "SCAN_RESULT", which the map treats as a failed scan.
 * A cancelled camera returns RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity {

    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final int TAKE_PHOTO = 1;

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
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PHOTO) return;
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        String text = photo == null ? null : decode(photo);
        Intent result = new Intent();
        result.putExtra(SCAN_RESULT, text == null ? "" : text);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The QR code's text, or null when none is found.
     */
    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
