/*
 * Declares the Retrofit call that submits a face payment. A JSON body, such as one serialized from
 * AlipayFacePayRequest, goes with the Authorization header, and the reply becomes
 * AlipayFacePaySuccess.
 */
package www.tongli.com.gasstation.Interface;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import www.tongli.com.gasstation.Model.AlipayFacePaySuccess;

public interface AlipayFacePay_Interface {
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/alipay-alipayFacePay")
    Call<AlipayFacePaySuccess> AlipayFacePay(@Header("Authorization") String Authorization, @Body RequestBody body);
}
