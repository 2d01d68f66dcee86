/*
 * Gson fills these fields by name from the reply, and the same names become the keys when it is
 * written back to JSON for the settings; renaming a field changes both the parsed key and the
 * stored one.
 */
package www.tongli.com.gasstation.Model;

/**
 * Reply of /app/api/wechat-getWechatAuthInfo. Also kept as JSON in the settings as "authInfo".
 */
public class AuthInfoSuccess {
    private String code;
    private String msg;
    private String appid;
    private String mch_id;
    private String sub_mch_id;
    private String store_id;
    private String authinfo;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getSub_mch_id() {
        return sub_mch_id;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getAuthinfo() {
        return authinfo;
    }
}
