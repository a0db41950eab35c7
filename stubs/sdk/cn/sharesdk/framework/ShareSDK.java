// Stand-in for ShareSDK's ShareSDK (the share service is not rebuilt): starting and stopping do nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
