/*
 * Gson fills every field by name from the query reply; the payment screen reads code and state to
 * decide what to do, and passes the whole object on as an Intent extra. All fields are strings, so
 * state is matched as text such as "2", and payTime must be parsed as a long before use.
 */
package www.tongli.com.gasstation.Model;

import java.io.Serializable;

/**
 * Reply of /app/api/query. state "1" paying, "2" paid, "3" failed; payTime is epoch milliseconds.
 * Serializable because it travels in an Intent.
 */
public class OrderSuccess implements Serializable {
    /**
     * Fixed, so an instance serialized into an Intent reads back as this class after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    private String code;
    private String msg;
    private String state;
    private String amount;
    private String freeAmount;
    private String storeName;
    private String account;
    private String employee;
    private String product;
    private String payTime;
    private String type;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getState() {
        return state;
    }

    public String getAmount() {
        return amount;
    }

    public String getFreeAmount() {
        return freeAmount;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getAccount() {
        return account;
    }

    public String getEmployee() {
        return employee;
    }

    public String getProduct() {
        return product;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getType() {
        return type;
    }
}
