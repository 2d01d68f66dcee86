/*
 * Wraps the device id, sent as the clock-in body's only field.
 */
package www.tongli.com.gasstation.Model;

/**
 * Clock-in body for /app/api/workClock.
 */
public class WorkClockRequest {
    private String device;

    public WorkClockRequest(String device) {
        this.device = device;
    }
}
