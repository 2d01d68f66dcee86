package www.tongli.com.gasstation.Model;

/**
 * Scanner pay body for /app/api/scannerPay. num is the Huabei period count, null for plain scanner
 * pay (Gson then leaves it out).
 */
public class QRPayRequest {
    private String amount;
    private String product;
    private String code;
    private String num;
    private String device;

    public QRPayRequest(String amount, String product, String code, String num, String device) {
        this.amount = amount;
        this.product = product;
        this.code = code;
        this.num = num;
        this.device = device;
    }
}
