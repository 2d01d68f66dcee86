/*
 * Declares the call that posts a JSON body, such as an AuthInfoRequest carrying rawdata, with the
 * Authorization header. It returns a Call of AuthInfoSuccess that does nothing until it is
 * executed or enqueued.
 */
package www.tongli.com.gasstation.Interface;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import www.tongli.com.gasstation.Model.AuthInfoSuccess;

public interface AuthInfo_Interface {
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/wechat-getWechatAuthInfo")
    Call<AuthInfoSuccess> query(@Header("Authorization") String authorization,@Body RequestBody body);
}
