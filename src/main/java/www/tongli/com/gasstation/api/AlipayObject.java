/*
 * Serializable abstract base for the business model objects a request carries through setBizModel.
 */
package www.tongli.com.gasstation.api;

import java.io.Serializable;

public abstract class AlipayObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
