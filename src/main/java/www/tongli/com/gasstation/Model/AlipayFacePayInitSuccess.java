/*
 * Read-only holder that Gson fills by field name; code and msg give the status, and zimId and
 * zimInitClientData hold the two values returned by initialization.
 */
package www.tongli.com.gasstation.Model;

/**
 * Reply of /app/api/alipay-alipayFacePayInitialize.
 */
public class AlipayFacePayInitSuccess {
    private String code;
    private String msg;
    private String zimId;
    private String zimInitClientData;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getZimId() {
        return zimId;
    }

    public String getZimInitClientData() {
        return zimInitClientData;
    }
}
