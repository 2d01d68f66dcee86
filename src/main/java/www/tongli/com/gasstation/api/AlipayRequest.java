/*
 * Describes one API call: its method name, version, terminal and product fields, notify and return
 * URLs, an encryption flag, an optional biz model and extra text parameters. The response class
 * ties the request's T to the matching AlipayParser and to the result of AlipayClient.execute.
 */
package www.tongli.com.gasstation.api;

import java.util.Map;

public interface AlipayRequest<T extends AlipayResponse> {

    String getApiVersion();

    void setApiVersion(String apiVersion);

    String getTerminalType();

    String getTerminalInfo();

    void setTerminalType(String terminalType);

    void setTerminalInfo(String terminalInfo);

    String getProdCode();

    void setProdCode(String prodCode);

    String getNotifyUrl();

    void setNotifyUrl(String notifyUrl);

    String getReturnUrl();

    boolean isNeedEncrypt();

    void setReturnUrl(String returnUrl);

    void setNeedEncrypt(boolean needEncrypt);

    AlipayObject getBizModel();

    void setBizModel(AlipayObject bizModel) ;

    String getApiMethodName() ;

    Map<String, String> getTextParams();

    Class<T> getResponseClass();
}
