package www.tongli.com.gasstation.Model;

/**
 * Reply of /app/api/alipay-alilpayNativePay. Nothing reads it.
 */
public class AlilpayNativePaySuccess {
}
