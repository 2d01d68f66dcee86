package www.tongli.com.gasstation.Model;

/**
 * Login body; the field names are the JSON keys sent to /app/api/login.
 */
public class LoginRequest {
    private String merchant;
    private String employee;
    private String password;
    private String device;

    public LoginRequest(String merchant, String employee, String password, String device) {
        this.merchant = merchant;
        this.employee = employee;
        this.password = password;
        this.device = device;
    }
}
