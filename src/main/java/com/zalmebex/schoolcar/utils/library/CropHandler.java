package com.zalmebex.schoolcar.utils.library;

import android.content.Intent;
import android.net.Uri;

/**
 * Receives the outcome of a photo crop: the cropped Uri, a compressed Uri, a cancellation or a
 * failure message.
 */
public interface CropHandler {

    /**
     * 拍照后返回的Intent处理
     * @param intent
     * @param requestCode
     */
    void handleIntent(Intent intent, int requestCode);

    /**
     *  裁剪配置
     * @return
     */
    CropParams getCropParams();

    /**
     *  裁剪完成。返回裁剪后的Uri
     * @param uri
     */
    void onPhotoCropped(Uri uri);


    void onCompressed(Uri uri);

    /**
     * 裁剪取消
     */
    void onCancel();

    void onFailed(String message);
}
