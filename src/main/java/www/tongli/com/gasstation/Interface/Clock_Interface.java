/*
 * Groups three Retrofit calls that share the Authorization header. Two of them post a JSON body
 * and share the ClockSuccess reply type, while the state query sends no body and returns
 * ClockStateSuccess.
 */
package www.tongli.com.gasstation.Interface;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import www.tongli.com.gasstation.Model.ClockStateSuccess;
import www.tongli.com.gasstation.Model.ClockSuccess;

public interface Clock_Interface {
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/workClock")
    Call<ClockSuccess> workClock(@Header("Authorization") String authorization, @Body RequestBody body);

    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/restClock")
    Call<ClockSuccess> restClock(@Header("Authorization") String authorization, @Body RequestBody body);

    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/clockState")
    Call<ClockStateSuccess> ClockState(@Header("Authorization") String authorization);
}
