// Stands in for WXAPIFactory of WeChat's OpenSDK (package com.tencent.mm.opensdk.openapi). WeChat's
// SDK is not served by any registry here, so the API it makes behaves as on a device without the
// WeChat app: no request is sent, so no payment is ever made.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NoWeChatApi();
    }

    private static class NoWeChatApi implements IWXAPI {

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
