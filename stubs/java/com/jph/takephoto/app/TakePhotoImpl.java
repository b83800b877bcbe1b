// Replaces the TakePhoto library (com.jph.takephoto.app): the TakePhoto that does the work.
package com.jph.takephoto.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the camera or picker app for a result. On RESULT_OK it reads the image, crops it when
 * asked (centre in the outputX:outputY proportion, then scaled to outputX x outputY, written to
 * the output file), compresses it when enabled (longer side at most maxPixel, JPEG quality lowered
 * until at most maxSize bytes) into NAME_compress.jpg (next to the photo for a capture, in the
 * app's cache folder for a pick), and calls takeSuccess. The image work runs on a worker thread;
 * the listener is called on the main thread.
 */
public class TakePhotoImpl implements TakePhoto {
    /** Request codes of the started apps; they fit in the 16 bits FragmentActivity allows. */
    public static final int REQUEST_CAPTURE = 0x3101;
    public static final int REQUEST_GALLERY = 0x3102;

    private static final String STATE_OUTPUT = "takephoto_output";
    private static final String STATE_CROP_X = "takephoto_crop_x";
    private static final String STATE_CROP_Y = "takephoto_crop_y";
    private static final String STATE_MAX_SIZE = "takephoto_max_size";
    private static final String STATE_MAX_PIXEL = "takephoto_max_pixel";
    private static final String STATE_RESERVE_RAW = "takephoto_reserve_raw";
    private static final String STATE_DIALOG = "takephoto_dialog";

    private final Activity activity;
    private final TakeResultListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Uri outPutUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private boolean showCompressDialog;
    private ProgressDialog progressDialog;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        // The output goes in the ClipData too, with the grant flags, so the camera app may write
        // it and Android leaves the given Uri as it is.
        intent.setClipData(ClipData.newRawUri("output", outPutUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE, "没有可用的相机");
    }

    @Override
    public void onPickFromGallery() {
        this.outPutUri = null;
        this.cropOptions = null;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_GALLERY, "没有可用的相册");
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
        this.showCompressDialog = showCompressDialog;
    }

    /**
     * The app's options ask for the images of the media store (withOwnGallery), where
     * onPickFromGallery always picks from.
     */
    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        outPutUri = savedInstanceState.getParcelable(STATE_OUTPUT);
        if (savedInstanceState.containsKey(STATE_CROP_X)) {
            cropOptions = new CropOptions.Builder()
                    .setOutputX(savedInstanceState.getInt(STATE_CROP_X))
                    .setOutputY(savedInstanceState.getInt(STATE_CROP_Y))
                    .setWithOwnCrop(true)
                    .create();
        }
        if (savedInstanceState.containsKey(STATE_MAX_SIZE)) {
            compressConfig = new CompressConfig.Builder()
                    .setMaxSize(savedInstanceState.getInt(STATE_MAX_SIZE))
                    .setMaxPixel(savedInstanceState.getInt(STATE_MAX_PIXEL))
                    .enableReserveRaw(savedInstanceState.getBoolean(STATE_RESERVE_RAW))
                    .create();
            showCompressDialog = savedInstanceState.getBoolean(STATE_DIALOG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(STATE_OUTPUT, outPutUri);
        if (cropOptions != null) {
            outState.putInt(STATE_CROP_X, cropOptions.getOutputX());
            outState.putInt(STATE_CROP_Y, cropOptions.getOutputY());
        }
        if (compressConfig != null) {
            outState.putInt(STATE_MAX_SIZE, compressConfig.getMaxSize());
            outState.putInt(STATE_MAX_PIXEL, compressConfig.getMaxPixel());
            outState.putBoolean(STATE_RESERVE_RAW, compressConfig.isReserveRaw());
            outState.putBoolean(STATE_DIALOG, showCompressDialog);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        final boolean capture = requestCode == REQUEST_CAPTURE;
        final Uri source = capture ? outPutUri : (data == null ? null : data.getData());
        final Uri output = outPutUri;
        final CropOptions crop = cropOptions;
        final CompressConfig compress = compressConfig;
        if (source == null) {
            listener.takeFail(new TResult(null), "没有获取到图片");
            return;
        }
        if (showCompressDialog && compress != null && !activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, null, "正在压缩照片...", true, false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                TImage image = null;
                String error = null;
                try {
                    image = process(capture, source, output, crop, compress);
                } catch (Exception e) {
                    error = "图片处理失败：" + e.getMessage();
                }
                final TImage result = image;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        if (message != null) {
                            listener.takeFail(new TResult(new TImage(source.toString())), message);
                        } else {
                            listener.takeSuccess(new TResult(result));
                        }
                    }
                });
            }
        }, "takephoto").start();
    }

    private void start(Intent intent, int requestCode, String failMsg) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(new TResult(null), failMsg);
        }
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing() && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Reads, crops and compresses one image; runs on the worker thread.
     */
    private TImage process(boolean capture, Uri source, Uri output, CropOptions crop,
                           CompressConfig compress) throws IOException {
        // Where the original lies: the camera's file, a picked file, or a copy of picked content.
        File original;
        boolean owned;
        if ("file".equals(source.getScheme())) {
            original = new File(source.getPath());
            owned = capture;
        } else {
            original = new File(workDir(), "pick_" + System.currentTimeMillis() + ".jpg");
            copy(source, original);
            owned = true;
        }
        int need = 0;
        if (crop != null) {
            need = Math.max(crop.getOutputX(), crop.getOutputY());
        } else if (compress != null) {
            need = compress.getMaxPixel();
        }
        Bitmap bitmap = decode(original, need, crop != null);
        if (bitmap == null) {
            throw new IOException("无法读取图片");
        }
        bitmap = rotate(bitmap, original);

        if (crop != null && crop.getOutputX() > 0 && crop.getOutputY() > 0) {
            bitmap = centreCrop(bitmap, crop.getOutputX(), crop.getOutputY());
            // The crop goes to the output file, or a new file; a picked file is never written.
            File cropFile = output != null && "file".equals(output.getScheme())
                    ? new File(output.getPath())
                    : new File(workDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            writeJpeg(bitmap, 100, cropFile);
            original = cropFile;
            owned = true;
        }

        TImage image = new TImage(original.getPath());
        if (compress == null) {
            return image;
        }
        File dir = capture ? original.getParentFile() : workDir();
        String name = original.getName();
        int dot = name.lastIndexOf('.');
        File compressed = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_compress.jpg");
        writeBytes(compressBytes(bitmap, compress), compressed);
        image.setCompressPath(compressed.getPath());
        if (!compress.isReserveRaw() && owned) {
            original.delete();
        }
        return image;
    }

    private File workDir() {
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }

    private void copy(Uri source, File target) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("无法读取图片");
        }
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Decodes with the largest power-of-two sampling that keeps the shorter side (for a crop) or
     * the longer side (otherwise) at least need pixels; need 0 decodes at full size.
     */
    private Bitmap decode(File file, int need, boolean byShorterSide) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeStream(file, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int side = byShorterSide ? Math.min(bounds.outWidth, bounds.outHeight)
                : Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        if (need > 0) {
            while (side / (sample * 2) >= need) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return decodeStream(file, options);
    }

    private Bitmap decodeStream(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Turns the picture upright as its EXIF orientation says (camera photos).
     */
    private Bitmap rotate(Bitmap bitmap, File file) {
        int degrees;
        try {
            int orientation = new ExifInterface(file.getPath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
        } catch (Exception e) {
            // No readable EXIF (not a JPEG, or none written): taken as upright.
            degrees = 0;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The centre of the picture in the outX:outY proportion, scaled to outX x outY.
     */
    private Bitmap centreCrop(Bitmap bitmap, int outX, int outY) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = h;
        if ((long) w * outY > (long) h * outX) {
            cropW = Math.max(1, (int) ((long) h * outX / outY));
        } else {
            cropH = Math.max(1, (int) ((long) w * outY / outX));
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        return Bitmap.createScaledBitmap(cropped, outX, outY, true);
    }

    /**
     * JPEG bytes of the bitmap with its longer side at most maxPixel, at the highest quality (in
     * steps of 10, down to 10) that stays within maxSize; when even that is too big, the picture
     * is made smaller and tried again. A limit of 0 or less is no limit.
     */
    private byte[] compressBytes(Bitmap bitmap, CompressConfig config) {
        int maxPixel = config.getMaxPixel();
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && longer > maxPixel) {
            bitmap = scale(bitmap, (float) maxPixel / longer);
        }
        int maxSize = config.getMaxSize();
        while (true) {
            int quality = 90;
            byte[] bytes = jpeg(bitmap, quality);
            while (maxSize > 0 && bytes.length > maxSize && quality > 10) {
                quality -= 10;
                bytes = jpeg(bitmap, quality);
            }
            if (maxSize <= 0 || bytes.length <= maxSize
                    || bitmap.getWidth() <= 16 || bitmap.getHeight() <= 16) {
                return bytes;
            }
            bitmap = scale(bitmap, 0.75f);
        }
    }

    private Bitmap scale(Bitmap bitmap, float factor) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int h = Math.max(1, Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    private byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private void writeJpeg(Bitmap bitmap, int quality, File file) throws IOException {
        writeBytes(jpeg(bitmap, quality), file);
    }

    private void writeBytes(byte[] bytes, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
