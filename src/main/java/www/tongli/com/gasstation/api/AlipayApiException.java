/*
 * Throwable subtype built from an Exception; the constructor stores nothing from it.
 */
package www.tongli.com.gasstation.api;

public class AlipayApiException extends Throwable {
    public AlipayApiException(Exception e) {
    }
}
