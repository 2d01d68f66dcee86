/*
 * Gson writes the single field under the JSON key device; a default Gson leaves a null device out.
 */
package www.tongli.com.gasstation.Model;

/**
 * Body for /app/api/employeeAccountBill and /app/api/restClock.
 */
public class EmployeeAccountBillRequest {
    private String device;

    public EmployeeAccountBillRequest(String device) {
        this.device = device;
    }
}
