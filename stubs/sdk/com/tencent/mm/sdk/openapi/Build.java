// Stand-in for the WeChat SDK's Build: the lowest WeChat version that can pay.
package com.tencent.mm.sdk.openapi;

public final class Build {
    public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;
}
