package www.tongli.com.gasstation.api;

import java.io.Serializable;

/**
 * The response type the api interfaces are bound to. Nothing reads its members.
 */
public abstract class AlipayResponse implements Serializable {
    private static final long serialVersionUID = 1L;
}
