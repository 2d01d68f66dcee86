/*
 * Retrofit declaration of a JSON POST to the native-pay endpoint. Callers pass the Authorization
 * header value and a prebuilt RequestBody, and the response is read as AlilpayNativePaySuccess.
 */
package www.tongli.com.gasstation.api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import www.tongli.com.gasstation.Model.AlilpayNativePaySuccess;

public interface AlilpayNativePay_Interface {
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("/app/api/alipay-alilpayNativePay")
    Call<AlilpayNativePaySuccess>
    AlilpayNativePay(@Header("Authorization") String Authorization, @Body RequestBody body);
}
