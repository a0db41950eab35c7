/*
 * Checks CropHelper.handleResult for a camera result with cropping off and compression on. Results
 * with other request codes must reach no callback, and code 128 must produce one onCompressed with
 * a new, smaller JPEG. The Handler stub records callbacks in order and keeps the compressed URI
 * for the size checks.
 */
package com.zalmebex.schoolcar.utils.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropHelperTest {

    /** Records each callback as "name uri". */
    private static class Handler implements CropHandler {
        /**
         * params.uri is where the test writes the fake camera photo, so this same CropParams is
         * what CropHelper reads back through getCropParams.
         */
        final CropParams params = new CropParams(RuntimeEnvironment.getApplication());
        final List<String> calls = new ArrayList<String>();
        Uri compressed;

        public void handleIntent(Intent intent, int requestCode) { calls.add("handleIntent " + requestCode); }
        public CropParams getCropParams() { return params; }
        public void onPhotoCropped(Uri uri) { calls.add("onPhotoCropped"); }
        public void onCompressed(Uri uri) { calls.add("onCompressed"); compressed = uri; }
        public void onCancel() { calls.add("onCancel"); }
        public void onFailed(String message) { calls.add("onFailed " + message); }
    }

    @Test
    public void cameraResultInCompressModeGivesSmallerCopyAndForeignCodesAreIgnored() throws Exception {
        Handler handler = new Handler();
        handler.params.enable = false;
        handler.params.compress = true;
        // the camera app wrote a large photo to params.uri
        FileOutputStream out = new FileOutputStream(handler.params.uri.getPath());
        Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        // OwnerMainActivity forwards every result: the fragment-mangled code and other screens' codes
        CropHelper.handleResult(handler, (1 << 16) + 128, Activity.RESULT_OK, null);
        CropHelper.handleResult(handler, 2, Activity.RESULT_OK, new Intent());
        // Neither 65664, which is (1 << 16) + 128 with 128 in its low 16 bits, nor 2 may reach the
        // handler, so no call is recorded.
        assertTrue(handler.calls.isEmpty());

        // Only 128 is acted on. With enable false no crop step runs, and the single callback is
        // onCompressed.
        CropHelper.handleResult(handler, 128, Activity.RESULT_OK, null);
        assertEquals("[onCompressed]", handler.calls.toString());
        // The compressed copy goes to a different URI, so the original photo at params.uri is not
        // overwritten.
        assertNotEquals(handler.params.uri, handler.compressed);
        File file = new File(handler.compressed.getPath());
        assertTrue(file.length() > 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the JPEG's size into outWidth and outHeight without
        // decoding pixels. The 1200 x 1600 source must come out no larger than 307 x 400.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        assertTrue(options.outWidth <= 307 && options.outHeight <= 400 && options.outWidth > 0);
    }
}
