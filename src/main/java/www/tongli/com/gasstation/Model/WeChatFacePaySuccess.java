/*
 * Read-only face-pay reply holding code, msg and state; no constructor or setter assigns them, so
 * only deserialization fills them.
 */
package www.tongli.com.gasstation.Model;

/**
 * Reply of /app/api/wechat-facePay; state "2" paid, "3" failed.
 */
public class WeChatFacePaySuccess {
    private String code;
    private String msg;
    private String state;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getState() {
        return state;
    }
}
