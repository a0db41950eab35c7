/*
 * Holds the settings for one photo crop and its optional compress step. The constructor fills
 * every field with a default and asks CropHelper for the output Uri. Fields are public, so callers
 * adjust them after creating the object.
 */
package com.zalmebex.schoolcar.utils.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class CropParams {

    public static final String CROP_TYPE = "image/*";
    /**
     * Enum toString gives the constant's name, so this is the string "JPEG".
     */
    public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG
            .toString();

    public static final int DEFAULT_COMPRESS_QUALITY = 70;
    /**
     * Default compressed size in pixels, as width by height.
     */
    public static final int DEFAULT_COMPRESS_WIDTH = 307;
    public static final int DEFAULT_COMPRESS_HEIGHT = 400;
    /**
     * An aspect of 1 on both axes gives a square crop frame, and the default output is 300 by 300.
     */
    public static final int DEFAULT_ASPECT = 1;
    public static final int DEFAULT_OUTPUT = 300;
    public int aspectX;  //拍照后裁剪框的宽
    public int aspectY;   //拍照后的裁剪高
    public boolean compress;  //是否压缩
    public int compressQuality;  //压缩质量
    public int compressWidth;  //压缩后图片的宽
    public int compressHeight; //压缩后图片的高

    public int outputX;  //返回图片的宽
    public int outputY;  //返回图片的高
    public Uri uri;  //返回图片的URI
    public Context context;

    /**
     * @param type
     *            输入数据类型
     */
    public String type;

    /**
     * @param outputFormat
     *           输出数据类型
     */
    public String outputFormat;

    /**
     * @param crop
     *            是否裁剪参数
     */
    public String crop;

    /**
     * @param scale
     *            是否显示黑边以及比例
     */
    public boolean scale;

    /**
     * @param returnData
     *            是否返回bitmap
     */
    public boolean returnData;

    /**
     * @param noFaceDetection
     *            是否人脸识别
     */
    public boolean noFaceDetection;

    /**
     * @param scaleUpIfNeeded
     *            是否放大图片
     */
    public boolean scaleUpIfNeeded;

    public boolean enable;

    /**
     * Off by default, as are compress and returnData.
     */
    public boolean rotateToCorrectDirection;

    /**
     * @param context
     *            上下文

     */
    public CropParams(Context context) {
        this.context = context;
        this.type = CROP_TYPE;
        this.outputFormat = OUTPUT_FORMAT;
        // Kept as the string "true", not as a boolean.
        this.crop = "true";
        this.scale = true;
        this.returnData = false;
        this.noFaceDetection = true;
        this.scaleUpIfNeeded = true;
        this.enable = true;
        this.rotateToCorrectDirection = false;
        this.compress = false;
        this.compressQuality = DEFAULT_COMPRESS_QUALITY;
        this.compressWidth = DEFAULT_COMPRESS_WIDTH;
        this.compressHeight = DEFAULT_COMPRESS_HEIGHT;
        this.aspectX = DEFAULT_ASPECT;
        this.aspectY = DEFAULT_ASPECT;
        this.outputX = DEFAULT_OUTPUT;
        this.outputY = DEFAULT_OUTPUT;
        // Runs last, so every new instance starts with a Uri from CropHelper.generateUri.
        refreshUri();
    }

    //重新拍照后更新uri
    public void refreshUri() {
        // Replaces the Uri outright; the previous one is not kept.
        uri = CropHelper.generateUri();
    }
}
