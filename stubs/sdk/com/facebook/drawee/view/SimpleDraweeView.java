// Stand-in for Fresco's SimpleDraweeView (Fresco's native image pipeline can't run here): an
// ImageView whose setImageURI loads the image (http/https, file or content) off the main thread,
// decodes it with BitmapFactory and shows it on the main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** 最后一次请求的图片；旧的请求完成时若已被替换则丢弃 */
    private Uri current;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(final Uri uri) {
        current = uri;
        setImageDrawable(null);
        if (uri == null) {
            return;
        }
        // Unlike Fresco, which caches images in memory and on disk and runs its own executors,
        // this stub starts a new thread for each call and caches nothing, so the same URI is
        // fetched and decoded again every time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && uri.equals(current)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void setImageResource(int resId) {
        current = null;
        super.setImageResource(resId);
    }

    private Bitmap load(Uri uri) {
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                in = connection.getInputStream();
            } else {
                in = getContext().getContentResolver().openInputStream(uri);
            }
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
