/*
 * Gson fills the summary fields and the bill list by name. Every value, amounts and counts
 * included, stays a string, so callers parse them before any arithmetic. The inner BillBean has
 * only getters and no constructor, unlike the detail reply's row, and Gson creates one from each
 * element of the bill array.
 */
package www.tongli.com.gasstation.Model;

import java.util.List;

/**
 * Reply of /app/api/employeeAccountBill: the shift summary; times are epoch milliseconds, the last
 * bill row is the total.
 */
public class EmployeeAccountBillSuccess {
    private String code;
    private String msg;
    private String beginTime;
    private String endTime;
    private String storeName;
    private String employee;
    private String subMchId;
    private List<BillBean> bill;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getEmployee() {
        return employee;
    }

    public String getSubMchId() {
        return subMchId;
    }

    public List<BillBean> getBill() {
        return bill;
    }

    public static class BillBean {
        private String type;
        private String orderCount;
        private String amount;

        public String getType() {
            return type;
        }

        public String getOrderCount() {
            return orderCount;
        }

        public String getAmount() {
            return amount;
        }
    }
}
