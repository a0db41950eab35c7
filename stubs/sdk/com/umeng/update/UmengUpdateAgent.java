// Stand-in for the Umeng update SDK's UmengUpdateAgent (the update service is not rebuilt): no update is ever found.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setDefault() {
    }

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void update(Context context) {
    }
}
