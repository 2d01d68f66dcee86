package www.tongli.com.gasstation.Model;

/**
 * Activation body for /app/api/deviceInit: the device and the scanned payment code.
 */
public class DeviceInitRequest {
    private String device;
    private String code;

    public DeviceInitRequest(String device, String code) {
        this.device = device;
        this.code = code;
    }
}
