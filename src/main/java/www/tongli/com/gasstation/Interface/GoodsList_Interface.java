/*
 * Declares a POST without a body that sends only the Authorization header and returns the goods
 * list as GoodsListSuccess.
 */
package www.tongli.com.gasstation.Interface;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import www.tongli.com.gasstation.Model.GoodsListSuccess;

public interface GoodsList_Interface {
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("/app/api/goodsList")
    Call<GoodsListSuccess> getGoodsList(@Header("Authorization") String authorization);
}
