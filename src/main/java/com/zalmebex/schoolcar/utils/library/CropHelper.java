/*
 * Drives capturing or picking an image and then processing it. The host starts the camera or
 * gallery intent with REQUEST_CAMERA or REQUEST_GALLERY and forwards the result to handleResult.
 * handleResult then either asks the handler to start the system crop, compresses the image into a
 * new cache file, or hands the Uri back. The crop result returns through handleResult again.
 * Temporary files live in one folder on external storage, which clearCacheDir empties.
 */
package com.zalmebex.schoolcar.utils.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照, 相册选图, 裁剪, 压缩. 结果经 CropHandler 交回:
 * 裁剪(enable)时先交 handleIntent 打开裁剪, 再 onPhotoCropped; 压缩(compress)时只交压缩后的副本 onCompressed.
 */
public class CropHelper {

    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;
    public static final int REQUEST_GALLERY = 129;

    private static final String CROP_CACHE_FOLDER = "XFKJ/crop";
    /**
     * A counter added to file names so that two Uris made in the same millisecond still differ.
     * generateUri is synchronized, which guards it.
     */
    private static int sCount;

    private static File cacheDir() {
        return new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FOLDER);
    }

    /** 每次一个新的图片文件 */
    public static synchronized Uri generateUri() {
        File dir = cacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = "crop_" + System.currentTimeMillis() + "_" + (sCount++) + ".jpg";
        return Uri.fromFile(new File(dir, name));
    }

    /** 拍照, 照片存到 params.uri */
    public static Intent buildCameraIntent(CropParams params) {
        // The camera writes its photo to params.uri, which handleResult later reads as the source
        // for REQUEST_CAMERA.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /** 从相册选图 */
    public static Intent buildGalleryIntent(CropParams params) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType(params.type);
    }

    private static Intent buildCropIntent(Uri source, CropParams params) {
        // The crop output also goes to params.uri. After a camera shot, the crop therefore reads
        // and writes the same file, and the REQUEST_CROP result is read back from there.
        return new Intent("com.android.camera.action.CROP")
                .setDataAndType(source, params.type)
                .putExtra("crop", params.crop)
                .putExtra("scale", params.scale)
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("return-data", params.returnData)
                .putExtra("outputFormat", params.outputFormat)
                .putExtra("noFaceDetection", params.noFaceDetection)
                .putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        // 只处理这里的三个请求码, 别的结果(宿主转发来的)不管
        if (handler == null || requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA
                && requestCode != REQUEST_GALLERY) {
            return;
        }
        // Any result other than OK, including a user cancel, goes to onCancel.
        if (resultCode != Activity.RESULT_OK) {
            handler.onCancel();
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onFailed("裁剪参数不能为空");
            return;
        }
        // 相册给的是所选图片; 拍照和裁剪的结果在 params.uri
        Uri source = requestCode == REQUEST_GALLERY ? (data == null ? null : data.getData()) : params.uri;
        if (source == null) {
            handler.onFailed("没有获取到图片");
            return;
        }
        // Only a camera or gallery result is sent on to crop, and a crop result falls through, so
        // cropping happens at most once per pick. When both options are on, compression then
        // applies to the cropped file.
        if (requestCode != REQUEST_CROP && params.enable) {
            handler.handleIntent(buildCropIntent(source, params), REQUEST_CROP);
        } else if (params.compress) {
            Uri compressed = compress(params, source);
            if (compressed == null) {
                handler.onFailed("压缩图片失败");
            } else {
                handler.onCompressed(compressed);
            }
        } else {
            handler.onPhotoCropped(source);
        }
    }

    /** 缩到 compressWidth x compressHeight 以内, 按 compressQuality 存成新的JPEG */
    private static Uri compress(CropParams params, Uri source) {
        Context context = params.context;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, source, options);
            int sample = 1;
            // Picks the largest power-of-two sample that keeps both sides at or above the target.
            // Example: a 4000x3000 image with an 800x600 target tries 2, then 4, and stops before
            // 8 because 500 < 800, giving about 1000x750. If the image cannot be read, outWidth
            // and outHeight are -1, the loop never runs and the decode below returns null.
            while (options.outWidth / (sample * 2) >= params.compressWidth
                    && options.outHeight / (sample * 2) >= params.compressHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = decode(context, source, options);
            if (bitmap == null) {
                return null;
            }
            // Taking the smaller ratio keeps the aspect ratio and fits both bounds. For 1000x750
            // into 800x600 the scale is 0.8, giving 800x600. Images already inside the bounds are
            // not enlarged.
            float scale = Math.min((float) params.compressWidth / bitmap.getWidth(),
                    (float) params.compressHeight / bitmap.getHeight());
            if (scale < 1f) {
                // Math.max keeps each side at least one pixel for very thin images.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            Uri out = generateUri();
            OutputStream os = new FileOutputStream(out.getPath());
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, os);
            } finally {
                os.close();
            }
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** 删除拍照, 裁剪, 压缩留下的临时图片 */
    public static void clearCacheDir() {
        // listFiles returns null when the folder is missing. File.delete does not remove a folder
        // that still has content.
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
