// Stand-in for the Alipay face-pay (Zoloz smile-to-pay) SDK's ZolozCallback: the answer of each
// Zoloz call arrives as one map.
package com.alipay.zoloz.smile2pay.service;

import java.util.Map;

public interface ZolozCallback {

    void response(Map map);
}
