package www.tongli.com.gasstation.Model;

import java.util.List;

/**
 * Reply of /app/api/goodsList. Its code is a number, unlike the other replies; group 0 is gasoline,
 * group 1 diesel.
 */
public class GoodsListSuccess {
    private int code;
    private String msg;
    private List<GoodListBean> goodList;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<GoodListBean> getGoodList() {
        return goodList;
    }

    public static class GoodListBean {
        private List<GoodsBean> goods;

        public List<GoodsBean> getGoods() {
            return goods;
        }

        public static class GoodsBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
