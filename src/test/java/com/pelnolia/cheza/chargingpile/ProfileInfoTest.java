/*
 * Exercises PersionActivity's avatar and nickname flows with native graphics, so bitmaps are
 * really encoded and decoded. Each avatar step opens the dialog through pick, writes a JPEG where
 * the picker would, and hands the activity the result. awaitUpload then waits for the stored
 * headImg to change and checks that the server agrees. It also downloads the image from that URL
 * so its byte size and pixel dimensions can be asserted. The camera test goes on to follow
 * NikeNameActivity until the name reaches the label, the store and the server.
 */
package com.pelnolia.cheza.chargingpile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.pelnolia.cheza.chargingpile.active.MineActivity;
import com.pelnolia.cheza.chargingpile.active.NikeNameActivity;
import com.pelnolia.cheza.chargingpile.active.PersionActivity;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.vo.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal info (avatar from camera or gallery, nickname). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileInfoTest {
    /**
     * The logged-in user from setUp, needed for the phone number and for serverUser's credentials.
     */
    private Login login;

    @Before
    public void setUp() {
        TestSupport.server();
        login = TestSupport.login(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    private PersionActivity openPersion() {
        MineActivity mine = TestSupport.open(MineActivity.class, new Intent());
        mine.findViewById(R.id.ac_mine_header).performClick();
        return TestSupport.next(mine, PersionActivity.class);
    }

    /** Clicks an entry of the avatar dialog and returns the intent it started for a result. */
    private ShadowActivity.IntentForResult pick(PersionActivity persion, int entry) {
        persion.findViewById(R.id.ll_ac_persion).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(entry).performClick();
        // Clicking the entry must also dismiss the dialog.
        assertTrue(!dialog.isShowing());
        // The returned IntentForResult is later handed back through receiveResult, so the result
        // matches the request the activity made.
        return shadowOf(persion).getNextStartedActivityForResult();
    }

    /** A noisy red JPEG, as a camera or gallery app would leave it. */
    private static void writePhoto(File file, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[w * h];
        // Seed 7 makes the noise, and so the JPEG size, the same on every run.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // Red starts at 0xc0, and the 0x3f3f3f mask adds at most 63 per channel, so red runs
            // from 192 to 255 and green and blue from 0 to 63. The noise keeps the JPEG from
            // compressing to almost nothing.
            pixels[i] = 0xffc00000 | (random.nextInt(0x400000) & 0x3f3f3f);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        // Creates the directory when it is missing, for example the gallery folder under the cache
        // directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** Waits for the upload of this pick and returns the server's copy of the avatar. */
    private byte[] awaitUpload(final String before) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both callers pass the empty string, so this waits until any headImg is stored.
                return !SharePreUtil.getUserInfo(RuntimeEnvironment.getApplication()).getUser().getHeadImg().equals(before);
            }
        });
        String imgUrl = SharePreUtil.getUserInfo(RuntimeEnvironment.getApplication()).getUser().getHeadImg();
        // The stored URL must equal the one on the server's user.
        assertEquals(imgUrl, serverUser().getString("headImg"));
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(imgUrl).build()).execute()) {
            return response.body().bytes();
        }
    }

    private com.alibaba.fastjson.JSONObject serverUser() {
        return TestSupport.call("oauth/token",
                TestSupport.credentials("Basic", login.getUser().getPhone(), TestSupport.PASSWORD)).getJSONObject("user");
    }

    private static int[] size(byte[] image) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: decodeStream returns no bitmap but fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        try (InputStream in = new java.io.ByteArrayInputStream(image)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void avatarFromCameraIsCroppedUploadedAndShownAndNicknameIsSaved() throws Exception {
        final PersionActivity persion = openPersion();
        String phone = login.getUser().getPhone();
        // Masking keeps the first 3 and the last 4 digits.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                ((TextView) persion.findViewById(R.id.tv_ac_persion_phone)).getText().toString());
        final ImageView icon = persion.findViewById(R.id.riv_ac_persion_icon);

        ShadowActivity.IntentForResult camera = pick(persion, R.id.tv_paizhao);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera app and writes the photo to the EXTRA_OUTPUT path the activity
        // chose.
        writePhoto(new File(output.getPath()), 1600, 1200);
        shadowOf(persion).receiveResult(camera.intent, Activity.RESULT_OK, null);
        byte[] avatar = awaitUpload("");
        assertTrue("avatar of " + avatar.length + " bytes", avatar.length <= 100 * 1024);
        int[] size = size(avatar);
        // The 1600 by 1200 photo comes back as an 800 by 800 square, so the camera path crops as
        // well as scales.
        assertEquals(800, size[0]);
        assertEquals(800, size[1]);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled until the icon's drawable becomes a RoundedDrawable, the form the checks
                // below read the bitmap from.
                return icon.getDrawable() instanceof RoundedDrawable;
            }
        });
        // the red photo, not the default avatar
        Bitmap bitmap = ((RoundedDrawable) icon.getDrawable()).getSourceBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The centre pixel must stay within the noise range drawn by writePhoto: red above 150,
        // green and blue below 100.
        assertTrue(Color.red(pixel) > 150 && Color.green(pixel) < 100 && Color.blue(pixel) < 100);

        // 昵称: an empty name is refused, a name reaches the server, the store and the label
        persion.findViewById(R.id.ll_ac_persion_name).performClick();
        NikeNameActivity nike = TestSupport.next(persion, NikeNameActivity.class);
        nike.findViewById(R.id.right_text).performClick();
        // An empty name is refused with a toast, and the screen stays open.
        TestSupport.waitForToast("输入不能为空");
        assertTrue(!nike.isFinishing());
        ((EditText) nike.findViewById(R.id.et_ac_name)).setText("  小明 ");
        nike.findViewById(R.id.right_text).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nike.isFinishing();
            }
        });
        TestSupport.returnResult(persion, nike);
        assertEquals("小明", ((TextView) persion.findViewById(R.id.tv_ac_persion_name)).getText().toString());
        assertEquals("小明", SharePreUtil.getUserInfo(persion).getUser().getNickname());
        assertEquals("小明", serverUser().getString("nickname"));
    }

    @Test
    public void avatarFromGalleryIsScaledToAtMost800Pixels() throws Exception {
        PersionActivity persion = openPersion();
        ShadowActivity.IntentForResult gallery = pick(persion, R.id.tv_xiangce);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(persion.getCacheDir(), "gallery/picked.jpg");
        writePhoto(picked, 1600, 900);
        shadowOf(persion).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        byte[] avatar = awaitUpload("");
        assertTrue(avatar.length <= 100 * 1024);
        int[] size = size(avatar);
        // The gallery path only scales: 1600 by 900 halves to 800 by 450, keeping the aspect
        // ratio.
        assertEquals(800, size[0]);
        assertEquals(450, size[1]);
        assertTrue("the picked file is kept", picked.exists());

        // a cancelled pick uploads nothing
        String first = SharePreUtil.getUserInfo(persion).getUser().getHeadImg();
        gallery = pick(persion, R.id.tv_xiangce);
        // A cancelled result carries no data, and headImg stays as it was both locally and on the
        // server.
        shadowOf(persion).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertEquals(first, SharePreUtil.getUserInfo(persion).getUser().getHeadImg());
        assertEquals(first, serverUser().getString("headImg"));
    }
}
