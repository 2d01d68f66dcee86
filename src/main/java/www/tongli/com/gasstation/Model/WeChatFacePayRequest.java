/*
 * Gson writes each constructor argument under its field name, so subMchId, order, amount, product,
 * authCode, openid and device are the JSON keys; all are strings, so amount must be formatted
 * before it is passed in.
 */
package www.tongli.com.gasstation.Model;

/**
 * Body for /app/api/wechat-facePay.
 */
public class WeChatFacePayRequest {
    private String subMchId;
    private String order;
    private String amount;
    private String product;
    private String authCode;
    private String openid;
    private String device;

    public WeChatFacePayRequest(String subMchId, String order, String amount, String product, String authCode, String openid, String device) {
        this.subMchId = subMchId;
        this.order = order;
        this.amount = amount;
        this.product = product;
        this.authCode = authCode;
        this.openid = openid;
        this.device = device;
    }
}
