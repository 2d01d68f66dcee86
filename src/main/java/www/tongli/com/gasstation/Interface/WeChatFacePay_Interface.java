/*
 * Declares two authorized calls. The face-pay POST carries a JSON body and returns
 * WeChatFacePaySuccess, and a POST without a body returns GetPayTypeSuccess.
 */
package www.tongli.com.gasstation.Interface;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import www.tongli.com.gasstation.Model.GetPayTypeSuccess;
import www.tongli.com.gasstation.Model.WeChatFacePaySuccess;

public interface WeChatFacePay_Interface {
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/wechat-facePay")
    Call<WeChatFacePaySuccess> pay(@Header("Authorization") String authorization, @Body RequestBody body);

    /**
     * Sends only the token, and Retrofit still issues the POST with an empty body.
     */
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/getPayType")
    Call<GetPayTypeSuccess> getPayTypr(@Header("Authorization") String authorization);
}
