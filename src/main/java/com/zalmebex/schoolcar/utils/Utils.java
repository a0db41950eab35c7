/*
 * Gathers static helpers used across the app: screen size and density conversions, form checks
 * that show errors on a TextInputLayout, and square sizing of ImageViews in percent layouts. It
 * also reads and writes strings in private files, saves images to external storage, and pairs each
 * save or clear of user data in CONST with its login flag. The screen, file and keyboard helpers
 * read the static BaseApplication.mContext, so it must be set before they are called.
 */
package com.zalmebex.schoolcar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalmebex.schoolcar.app.BaseApplication;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Owner;
import com.zalmebex.schoolcar.model.User;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utils
 */
public class Utils {


    /**
     * 屏幕宽度
     */
    public static int getWinWidth() {
        // Goes through the application context, so no Activity is needed; the result is in pixels.
        WindowManager wm = (WindowManager) BaseApplication.mContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();

    }

    /**
     * 屏幕高度
     */
    public static int getWinHeight() {
        // Same lookup as getWinWidth, returning the default display's height in pixels.
        WindowManager wm = (WindowManager) BaseApplication.mContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();

    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits: a three-digit prefix from the listed groups followed by eight
        // digits, so "13812345678" matches while "12812345678" fails because no group starts with
        // 12.
        String telRegex = "^((13[0-9])|(17[0-9])|(18[0-9])|147|(15[0-9])|180|182|183|(18[5-9]))[0-9]{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        // matches() needs the whole string to fit, so leading or trailing spaces make it fail.
        return m.matches();
    }

    /**
     * TextInputLayout错误提示
     */
    public static boolean TextInputLayoutError(View view, String editTextValue, TextInputLayout layout, int mark) {
        // mark picks the rule: 1 phone number, 2 password, 3 confirmation against editTextValue, 4
        // verification code; any other mark keeps result true and turns the error off.
        boolean result = true;
        String content = "";
        String toast_content = "";
        // A view that is not an EditText leaves content empty, so marks 1, 2 and 4 report their
        // empty-field message.
        if (view instanceof EditText) {
            content = ((EditText) view).getText().toString().trim();
        }
        // Within each mark the checks run in order and the first failing one supplies the message.
        if (mark == 1) {
            if (content == null || "".equals(content)) {
                result = false;
                toast_content = "手机号码不能为空";
            } else if (!isMobileNO(content)) {
                result = false;
                toast_content = "手机号错误,请填写正确的手机号";
            } else if ((content.length() > 0 && content.length() < 11) || content.length() > 11) {
                result = false;
                toast_content = "手机号为11位数字";
            }
        } else if (mark == 2) {
            if (content == null || "".equals(content)) {
                result = false;
                toast_content = "密码不能为空";
            }
        } else if (mark == 3) {
            // The mismatch check comes first, so an empty confirmation against a non-empty first
            // password shows the mismatch message, not the empty one.
            if (!content.equals(editTextValue)) {
                result = false;
                toast_content = "两次输入的密码不一致";
            } else if (content == null || "".equals(content)) {
                result = false;
                toast_content = "密码不能为空";
            }
        } else if (mark == 4) {
            if (content == null || "".equals(content)) {
                result = false;
                toast_content = "验证码不能为空";
            }
        }
        // On failure the message is set and shown; on success the error area is turned off, which
        // clears a message left from an earlier check.
        if (!result) {
            layout.setError(toast_content);
            layout.setErrorEnabled(true);
        } else {
            layout.setErrorEnabled(false);
        }
        return result;
    }

    /**
     * 设置View的宽高(正方形)
     *
     * @param view
     * @param percent 百分比
     * @param mark    区分view
     */
    public static void setViewWH(View view, float percent, int mark) {
        // Only an ImageView with mark 1 is changed; any other view or mark leaves the layout as it
        // was.
        if (view instanceof ImageView) {
            if (mark == 1) {
                // The side is a share of screen width, truncated: a 1080 px screen with percent
                // 0.5 gives a 540 × 540 view centered in its parent.
                int width = (int) (getWinWidth() * percent);
                // New params replace the view's old ones, so earlier margins and rules are
                // dropped.
                PercentRelativeLayout.LayoutParams plp = new PercentRelativeLayout.LayoutParams(width, width);
                plp.addRule(RelativeLayout.CENTER_IN_PARENT);
                view.setLayoutParams(plp);
            }
        }
    }

    /**
     * 设置View的宽高(正方形)
     *
     * @param view
     * @param percent 百分比
     * @param mark    区分view
     * @param rID     RelativeLayout的ID
     */
    public static void setTopViewWH(View view, float percent, int mark, int rID) {
        if (view instanceof ImageView) {
            // Mark 1 places the square below the view with id rID, centered horizontally; mark 2
            // centers it in the parent.
            if (mark == 1) {
                int width = (int) (getWinWidth() * percent);
                PercentRelativeLayout.LayoutParams plp = new PercentRelativeLayout.LayoutParams(width, width);
                plp.setMargins(0, 20, 0, 0);//ImageView与title中间预留20px
                plp.addRule(RelativeLayout.BELOW, rID);//放在title的ID下
                plp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                view.setLayoutParams(plp);
            } else if (mark == 2) {
                int width = (int) (getWinWidth() * percent);
                PercentRelativeLayout.LayoutParams plp = new PercentRelativeLayout.LayoutParams(width, width);
                plp.setMargins(0, 20, 0, 0);//ImageView与title中间预留20px
                // The 20 px top margin also applies here, shifting the centered view down.
                plp.addRule(RelativeLayout.CENTER_IN_PARENT);
                view.setLayoutParams(plp);
            }
        }
    }




    /**
     * 保存字符串到私有文件
     */
    public static void saveStringData(String str, String filename) {
        FileOutputStream output = null;
        try {
            // MODE_PRIVATE overwrites any existing file of that name rather than appending.
            output = BaseApplication.mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, the same one getStringData decodes with,
            // so the two helpers pair up.
            output.write(str.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从私有文件读取字符串
     */
    public static String getStringData(String filename) {
        // Stays empty if the file can't be opened or read, so an absent file and an empty one give
        // the same result.
        String result = "";
        FileInputStream input = null;
        ByteArrayOutputStream descripe = null;
        try {
            input = BaseApplication.mContext.openFileInput(filename);
            byte[] buffer = new byte[1024];
            int len = 1024;
            descripe = new ByteArrayOutputStream();
            // read returns -1 at end of file; each chunk is copied with its real length, so a
            // 2500-byte file arrives as 1024, 1024 and 452 bytes.
            while ((len = input.read(buffer)) != -1) {
                descripe.write(buffer, 0, len);
            }
            result = descripe.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (descripe != null) {
                try {
                    descripe.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKey(View view) {
        // The token comes from the view, so it should be attached to a window; flag 0 sets no
        // extra hide conditions.
        InputMethodManager imm = (InputMethodManager) BaseApplication.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 保存图片到本地
     */
    public static void savePicToSD(String path, String savePath, String filename) {
        FileOutputStream out = null;
        // SD卡已挂载时才保存
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(savePath);
            file.mkdirs();// 创建文件夹
            // Other paths prefix the name with the owner id, e.g. "/x/" + 12 + "a.jpg" gives
            // "/x/12a.jpg", and only when owner info exists; headPath uses the plain file name.
            String fileName = "";
            if (CONST.getOwnerInfo() != null) {
                fileName = savePath + CONST.getOwnerInfo().getId() + filename;
            }
            // Runs after the owner check, so for headPath the plain name wins even when owner info
            // exists; if neither case applies, fileName stays empty, and opening it throws
            // FileNotFoundException, which is caught.
            if (CONST.headPath.equals(savePath)) {
                fileName = savePath + filename;
            }
            try {
                out = new FileOutputStream(fileName.trim());
                // Decodes the source image at path and re-encodes it as JPEG at quality 60 of 100,
                // so the saved copy is smaller but lossy.
                Bitmap bt = BitmapFactory.decodeFile(path);
                bt.compress(Bitmap.CompressFormat.JPEG, 60, out);// 压缩图片
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 保存裁剪之后的图片
     *
     * @param savePath
     * @param filename
     * @param mBitmap
     */
    public static void setPicToView(String savePath, String filename, Bitmap mBitmap) {
        // Names files like savePicToSD, but headPath, infoPath and sharePath all use the plain
        // file name, and the bitmap is written as PNG, where the quality value 100 has no effect
        // because PNG is lossless.
        FileOutputStream out = null;
        // SD卡已挂载时才保存
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(savePath);
            file.mkdirs();// 创建文件夹
            String fileName = "";
            if (CONST.getOwnerInfo() != null) {
                fileName = savePath + CONST.getOwnerInfo().getId() + filename;
            }
            if (CONST.headPath.equals(savePath)) {
                fileName = savePath + filename;
            }
            // Later checks override earlier ones, so a matching path always ends with the plain
            // name.
            if (CONST.infoPath.equals(savePath)) {
                fileName = savePath + filename;
            }
            if (CONST.sharePath.equals(savePath)) {
                fileName = savePath + filename;
            }
            try {
                out = new FileOutputStream(fileName.trim());
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 保存用户信息
     *
     * @param user
     */
    public static void saveUserInfo(User user) {
        // Stores the user through CONST and then raises the login flag; cleartUserInfo undoes both
        // in the same order.
        CONST.saveUserInfo(user);
        CONST.setUserIsLogin(true);
    }

    /**
     * 清空用户信息
     */
    public static void cleartUserInfo() {
        CONST.clearUserInfo();
        CONST.setUserIsLogin(false);
    }

    /**
     * 保存用车人信息
     *
     * @param owner
     */

    public static void saveOwnerInfo(Owner owner) {
        // Owner data has its own login flag, separate from the user flag set in saveUserInfo.
        CONST.saveOwnerInfo(owner);
        CONST.setOwnerUserIsLogin(true);
    }

    /**
     * 清空用车人信息
     */
    public static void clearOwnerInfo() {
        CONST.clearOwnerInfo();
        CONST.setOwnerUserIsLogin(false);
    }

    /**
     * 返回card的high
     *
     * @param no 偏移量
     * @return int
     */
    public static int getDmHeight(int no) {
        // Screen height in pixels minus no dp scaled by density: a 1920 px screen at density 3.0
        // with no = 50 gives 1920 - 150 = 1770.
        DisplayMetrics dm = BaseApplication.mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        return (int) (dm.heightPixels - no * density);

    }

    /**
     * pixels将转换成dp
     *
     * @param pxValue
     * @return float
     */
    public float convertPixelsToDp(Context ctx, float pxValue) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // densityDpi / 160 is the scale factor, so 90 px at 480 dpi gives 30 dp; unlike its
        // neighbours this method needs a Utils instance.
        return pxValue / (metrics.densityDpi / 160f);

    }

    /**
     * dp转pixels
     *
     * @param context
     * @param dp
     * @return int
     */
    public static int convertDpToPixelInt(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates: 10.3 dp at 320 dpi is 20.6 px, returned as 20.
        return (int) (dp * (metrics.densityDpi / 160f));
    }

    /**
     * dps转pixel
     *
     * @param context
     * @param dp
     * @return float
     */
    public static float convertDpToPixel(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Same scale as convertDpToPixelInt but keeps the fraction, so 10.3 dp at 320 dpi stays
        // 20.6.
        return dp * (metrics.densityDpi / 160f);
    }


}
