// Stands in for PayReq of WeChat's OpenSDK (package com.tencent.mm.opensdk.modelpay): the fields of
// a WeChat Pay request. WeChat's SDK is not served by any registry here.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
