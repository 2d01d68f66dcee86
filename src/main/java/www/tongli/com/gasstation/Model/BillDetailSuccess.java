/*
 * Gson maps the reply's code, msg and bill array onto these fields by name, building one BillBean
 * per array element. BillBean has no no-argument constructor, so Gson creates those rows without
 * running the 5-argument one, and fields missing from the JSON stay null. The getters only read;
 * getBill returns the parsed list itself, null when the key is absent.
 */
package www.tongli.com.gasstation.Model;

import java.util.List;

/**
 * Reply of /app/api/employeeBillDetail: one row of totals per pay type.
 */
public class BillDetailSuccess {
    private String code;
    private String msg;
    /**
     * Rows keep the order of the JSON array.
     */
    private List<BillBean> bill;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<BillBean> getBill() {
        return bill;
    }

    /**
     * The 5-argument constructor builds the header row of the table; Gson fills the others.
     */
    public static class BillBean {
        private String type;
        private String orderCount;
        private String amount;
        private String count_refund;
        private String amount_refund;

        public BillBean(String type, String orderCount, String amount, String count_refund, String amount_refund) {
            this.type = type;
            this.orderCount = orderCount;
            this.amount = amount;
            this.count_refund = count_refund;
            this.amount_refund = amount_refund;
        }

        public String getType() {
            return type;
        }

        public String getOrderCount() {
            return orderCount;
        }

        public String getAmount() {
            return amount;
        }

        public String getCount_refund() {
            return count_refund;
        }

        public String getAmount_refund() {
            return amount_refund;
        }
    }
}
