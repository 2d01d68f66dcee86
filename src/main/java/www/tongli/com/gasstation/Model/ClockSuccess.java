/*
 * Status-only reply: Gson fills code and msg by field name; each is null when absent.
 */
package www.tongli.com.gasstation.Model;

/**
 * Reply of /app/api/workClock and /app/api/restClock.
 */
public class ClockSuccess {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
