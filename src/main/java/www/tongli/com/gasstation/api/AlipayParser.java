/*
 * Turns a raw response body string into the response type T and exposes that type's class;
 * encryptSourceData takes the old and new encryption settings and biz content and returns a
 * string.
 */
package www.tongli.com.gasstation.api;

public interface AlipayParser<T extends AlipayResponse> {
    T parse(String rspBody);

    String encryptSourceData(AlipayRequest<?> request, String oldEncryptType, String oldEncryptKey, String newEncrypt, String newSignType, String bizContent);

    Class<T> getResponseClass();
}
