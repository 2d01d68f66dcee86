/*
 * Contract for executing a typed request, with a callback for its result.
 */
package www.tongli.com.gasstation.api;

public interface AlipayClient {
    <T extends AlipayResponse> void execute(AlipayRequest<T> mSource,AlipayCallBack callBack);
}
