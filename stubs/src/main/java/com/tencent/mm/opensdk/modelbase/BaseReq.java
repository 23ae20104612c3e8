// Stand-in for the WeChat OpenSDK: the base of every request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
