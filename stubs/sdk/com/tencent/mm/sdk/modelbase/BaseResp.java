// Stand-in for the WeChat SDK's BaseResp: WeChat's answer (errCode 0 = ok, -1 = failed, -2 = user cancelled).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
