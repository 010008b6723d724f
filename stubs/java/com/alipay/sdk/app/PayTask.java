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
     * Result keys as in the real SDK: resultStatus ("9000" is paid, "6001" is not), result and
     * memo. This stand-in always answers "6001".
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "未安装支付宝客户端");
        return result;
    }
}
