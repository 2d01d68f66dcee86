package www.tongli.com.gasstation.Model;

/**
 * Reply of /app/api/scannerPay; order is the number to poll.
 */
public class QRPaySuccess {
    private String code;
    private String msg;
    private String order;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrder() {
        return order;
    }
}
