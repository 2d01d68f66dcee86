// Stand-in for the WeChat face-pay device SDK's WxPayFace: a simulated face device. It must be
// initialised before it hands out rawdata or face codes; answers come back synchronously on the
// caller's thread as maps with return_code "SUCCESS" or "FAIL".
package com.tencent.wxpayface;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class WxPayFace {

    private static final String TAG = "WxPayFace";
    private static final String[] CODE_KEYS =
            {"appid", "mch_id", "store_id", "out_trade_no", "total_fee", "authinfo"};
    private static WxPayFace instance;

    private final SecureRandom random = new SecureRandom();
    // The person standing in front of this device; openids are derived from it per appid.
    private final String faceId = randomHex(16);
    private boolean initialised;

    private WxPayFace() {
    }

    public static synchronized WxPayFace getInstance() {
        if (instance == null) {
            instance = new WxPayFace();
        }
        return instance;
    }

    /**
     * Context and info are ignored, and init always answers SUCCESS here, whereas the real SDK
     * passes them to the device's face-pay service.
     */
    public void initWxpayface(Context context, Map info, IWxPayfaceCallback callback) {
        initialised = true;
        Map<String, String> answer = new HashMap<>();
        answer.put("return_code", "SUCCESS");
        answer.put("return_msg", "init ok");
        answer(callback, answer);
    }

    public void getWxpayfaceRawdata(IWxPayfaceCallback callback) {
        Map<String, String> answer = new HashMap<>();
        if (initialised) {
            answer.put("return_code", "SUCCESS");
            answer.put("return_msg", "");
            answer.put("rawdata", randomHex(32));
        } else {
            answer.put("return_code", "FAIL");
            answer.put("return_msg", "not initialised");
            answer.put("rawdata", "");
        }
        answer(callback, answer);
    }

    public void getWxpayfaceCode(Map info, IWxPayfaceCallback callback) {
        Map<String, String> answer = new HashMap<>();
        String missing = null;
        if (!initialised) {
            missing = "not initialised";
        } else if (info == null) {
            missing = "no parameters";
        } else {
            for (String key : CODE_KEYS) {
                Object value = info.get(key);
                if (value == null || value.toString().isEmpty()) {
                    missing = "missing " + key;
                    break;
                }
            }
        }
        if (missing == null) {
            answer.put("return_code", "SUCCESS");
            answer.put("return_msg", "");
            answer.put("face_code", randomHex(16));
            // The openid is made locally from the appid and this instance's random faceId, so it
            // stays the same for one appid during a run; the real SDK gets the openid from WeChat
            // after recognising a face.
            answer.put("openid", "o" + hash(info.get("appid") + "|" + faceId).substring(0, 27));
        } else {
            answer.put("return_code", "FAIL");
            answer.put("return_msg", missing);
        }
        answer(callback, answer);
    }

    private void answer(IWxPayfaceCallback callback, Map<String, String> answer) {
        if (callback == null) {
            return;
        }
        try {
            callback.response(answer);
        } catch (RemoteException e) {
            Log.w(TAG, "callback failed", e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String hash(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return toHex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
