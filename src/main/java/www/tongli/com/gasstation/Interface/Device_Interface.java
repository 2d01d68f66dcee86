/*
 * Declares two Retrofit calls, and each posts the Authorization header plus a JSON body:
 * deviceInit returns DeviceInitSuccess and deviceState returns DeviceStateSuccess.
 */
package www.tongli.com.gasstation.Interface;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import www.tongli.com.gasstation.Model.DeviceInitSuccess;
import www.tongli.com.gasstation.Model.DeviceStateSuccess;

public interface Device_Interface {
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/deviceInit")
    Call<DeviceInitSuccess> deviceInit(@Header("Authorization") String authorization, @Body RequestBody body);

    /**
     * Shares the header and body shape of deviceInit, so a caller builds both bodies the same way.
     * Only the path and the reply type change.
     */
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/deviceState")
    Call<DeviceStateSuccess> deviceState(@Header("Authorization") String authorization, @Body RequestBody body);
}
