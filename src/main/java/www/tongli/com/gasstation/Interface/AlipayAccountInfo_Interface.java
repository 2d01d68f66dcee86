/*
 * Declares a Retrofit endpoint that posts only an Authorization header and no body. The Gson
 * converter turns the reply into AlipayAccountInfoSuccess.
 */
package www.tongli.com.gasstation.Interface;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import www.tongli.com.gasstation.Model.AlipayAccountInfoSuccess;

public interface AlipayAccountInfo_Interface {
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/alipay-getAlipayAccountInfo")
    Call<AlipayAccountInfoSuccess> getAlipayInfo(@Header("Authorization") String authorization);
}
