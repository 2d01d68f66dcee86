// Stand-in for the WeChat face-pay device SDK's IWxPayfaceCallback: the answer of each WxPayFace
// call arrives as one map through response().
package com.tencent.wxpayface;

import android.os.RemoteException;

import java.util.Map;

public abstract class IWxPayfaceCallback {

    public abstract void response(Map info) throws RemoteException;
}
