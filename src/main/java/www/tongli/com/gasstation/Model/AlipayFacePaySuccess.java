/*
 * Gson fills it by field name; code has no getter, so only msg and state can be read.
 */
package www.tongli.com.gasstation.Model;

/**
 * Reply of /app/api/alipay-alipayFacePay; state "2" paid.
 */
public class AlipayFacePaySuccess {
    private String code;
    private String msg;
    private String state;

    public String getMsg() {
        return msg;
    }

    public String getState() {
        return state;
    }
}
