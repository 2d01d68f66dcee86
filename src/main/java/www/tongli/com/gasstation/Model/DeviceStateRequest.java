/*
 * Gson writes it as a one-key JSON object named device.
 */
package www.tongli.com.gasstation.Model;

/**
 * Body for /app/api/deviceState.
 */
public class DeviceStateRequest {
    private String device;

    public DeviceStateRequest(String device) {
        this.device = device;
    }
}
