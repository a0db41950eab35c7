/*
 * Decodes the whole image behind a content or file Uri into a Bitmap, with no down-sampling.
 */
package com.zalmebex.schoolcar.utils.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /** 读出图片; 读不到时返回 null */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                // BitmapFactory returns null for data it cannot decode, so an unreadable image
                // also gives null. The stream is closed either way.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
