// Stands in for IWXAPI of WeChat's OpenSDK (package com.tencent.mm.opensdk.openapi), only the
// members the app calls. WeChat's SDK is not served by any registry here.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /** True when the request was handed to the WeChat app. */
    boolean sendReq(BaseReq req);
}
