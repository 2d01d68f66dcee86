/*
 * Same shape as the deviceInit reply; Gson fills it by field name, and deviceState stays a string,
 * null when the key is absent.
 */
package www.tongli.com.gasstation.Model;

/**
 * Reply of /app/api/deviceState; deviceState "1" is active.
 */
public class DeviceStateSuccess {
    private String code;
    private String msg;
    private String deviceState;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getDeviceState() {
        return deviceState;
    }
}
