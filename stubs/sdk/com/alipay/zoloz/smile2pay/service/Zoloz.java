// Stand-in for the Alipay face-pay (Zoloz smile-to-pay) SDK's Zoloz: a simulated face device.
// zolozGetMetaInfo builds the meta info from the merchant fields it is given; zolozVerify answers
// with the code in verifyCode (tests set it to simulate a user leaving, a timeout...), and a fresh
// ftoken when that code is "1000". Callbacks run synchronously on the caller's thread.
package com.alipay.zoloz.smile2pay.service;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Zoloz {

    public static final String CODE_SUCCESS = "1000";

    /** Code the next verifications answer: "1000" success, "1003" user left, "1004" timeout... */
    public static String verifyCode = CODE_SUCCESS;

    private static final String KEY_INIT_RESP = "zim.init.resp";
    private static Zoloz instance;

    private final SecureRandom random = new SecureRandom();

    private Zoloz() {
    }

    public static synchronized Zoloz getInstance(Context context) {
        if (instance == null) {
            instance = new Zoloz();
        }
        return instance;
    }

    public void zolozGetMetaInfo(Map meta, ZolozCallback callback) {
        // Sorted so the same merchant fields always give the same string.
        Map<String, String> sorted = new TreeMap<>();
        if (meta != null) {
            for (Object key : meta.keySet()) {
                Object value = meta.get(key);
                sorted.put(String.valueOf(key), value == null ? null : value.toString());
            }
        }

        Map<String, String> answer = new HashMap<>();
        answer.put("code", CODE_SUCCESS);
        answer.put("metainfo", new GsonBuilder().serializeNulls().create().toJson(sorted));
        if (callback != null) {
            callback.response(answer);
        }
    }

    public void zolozVerify(String zimId, Map params, ZolozCallback callback) {
        Map<String, String> answer = new HashMap<>();
        Object initData = params == null ? null : params.get(KEY_INIT_RESP);
        if (zimId == null || zimId.isEmpty() || initData == null) {
            // Nothing to verify against: the device refuses, as a system error.
            answer.put("code", "1001");
            answer.put("subCode", "1001");
            answer.put("msg", "zimId or " + KEY_INIT_RESP + " missing");
        } else {
            String code = verifyCode;
            answer.put("code", code);
            if (CODE_SUCCESS.equals(code)) {
                answer.put("ftoken", randomHex(16));
                answer.put("msg", "success");
            } else {
                answer.put("subCode", code);
                answer.put("msg", message(code));
            }
        }
        if (callback != null) {
            callback.response(answer);
        }
    }

    private static String message(String code) {
        if ("1003".equals(code)) {
            return "user exit";
        } else if ("1004".equals(code)) {
            return "timeout";
        } else if ("1005".equals(code)) {
            return "user chose another way to pay";
        }
        return "verify failed";
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
