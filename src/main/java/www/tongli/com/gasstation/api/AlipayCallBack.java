/*
 * Callback that receives a typed response and returns one of the same type.
 */
package www.tongli.com.gasstation.api;

public interface AlipayCallBack {
    <T extends AlipayResponse> T onResponse(T response);
}
