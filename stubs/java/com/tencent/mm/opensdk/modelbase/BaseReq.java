// Stands in for BaseReq of WeChat's OpenSDK (package com.tencent.mm.opensdk.modelbase), the base
// of the requests IWXAPI.sendReq takes. WeChat's SDK is not served by any registry here.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
