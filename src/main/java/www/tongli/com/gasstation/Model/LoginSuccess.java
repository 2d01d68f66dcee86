package www.tongli.com.gasstation.Model;

/**
 * Reply of /app/api/login: code "0" carries the token and the store name.
 */
public class LoginSuccess {
    private String code;
    private String msg;
    private String token;
    private String storeName;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public String getStoreName() {
        return storeName;
    }
}
