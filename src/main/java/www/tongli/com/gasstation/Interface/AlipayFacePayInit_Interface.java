/*
 * Declares the Retrofit call that starts a face-pay session. The caller passes the Authorization
 * token and a JSON RequestBody, for example one MyRetrofit builds from an
 * AlipayFacePayInitRequest.
 */
package www.tongli.com.gasstation.Interface;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import www.tongli.com.gasstation.Model.AlipayFacePayInitSuccess;

public interface AlipayFacePayInit_Interface {
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/alipay-alipayFacePayInitialize")
    Call<AlipayFacePayInitSuccess> getAlipayFacePayInit(@Header("Authorization") String Authorization, @Body RequestBody body);
}
