package www.tongli.com.gasstation.Model;

/**
 * Reply of /app/api/getPayType; payType is a comma separated list.
 */
public class GetPayTypeSuccess {
    private String code;
    private String msg;
    private String payType;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getPayType() {
        return payType;
    }
}
