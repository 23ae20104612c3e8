// Stand-in for the WeChat OpenSDK: the base of every answer from WeChat (errCode 0 = ok, -1 = error, -2 = user cancelled).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
