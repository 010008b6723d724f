// Stands in for PayTask of the Alipay SDK (package com.alipay.sdk.app), only the members the app
// calls. The Alipay SDK is not served by any registry here, so it behaves as on a device without
// the Alipay app: every payment ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * resultStatus "9000" is paid; this stand-in always answers "6001" (not paid) with a memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "未安装支付宝客户端");
        return result;
    }
}
