/*
 * Carries the six string fields of a face payment. Gson serializes them under their field names,
 * so renaming a field changes the JSON key the server receives.
 */
package www.tongli.com.gasstation.Model;

public class AlipayFacePayRequest {
    private String subMchId;
    private String order;
    /**
     * amount is a String, so its exact text, for example 12.50, goes into the JSON as a quoted
     * string and not as a number.
     */
    private String amount;
    private String product;
    private String ftoken;
    private String device;

    /**
     * All six arguments are Strings passed by position, so swapping two of them still compiles.
     * Keep the order subMchId, order, amount, product, ftoken, device.
     */
    public AlipayFacePayRequest(String subMchId, String order, String amount, String product, String ftoken, String device) {
        this.subMchId = subMchId;
        this.order = order;
        this.amount = amount;
        this.product = product;
        this.ftoken = ftoken;
        this.device = device;
    }

    public String getSubMchId() {
        return subMchId;
    }

    public void setSubMchId(String subMchId) {
        this.subMchId = subMchId;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getFtoken() {
        return ftoken;
    }

    public void setFtoken(String ftoken) {
        this.ftoken = ftoken;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

}
