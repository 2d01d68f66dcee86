/*
 * Gson fills the private fields from the JSON reply, matching each key to the field of the same
 * name; there are only getters, so an instance stays as parsed. code and msg carry the server
 * status, and any field whose key is absent stays null.
 */
package www.tongli.com.gasstation.Model;

/**
 * Reply of /app/api/alipay-getAlipayAccountInfo: the values for the Zoloz meta info.
 */
public class AlipayAccountInfoSuccess {
    private String code;
    private String msg;
    private String merchantId;
    private String partnerId;
    private String appId;
    private String deviceNum;
    private String storeCode;
    private String alipayStoreCode;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getAlipayStoreCode() {
        return alipayStoreCode;
    }
}
