// Stand-in for the Alipay SDK (com.alipay.sdk.app): only the members this app calls.
// There is no payment here: every payment answers "6001" (cancelled by the user), never "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity mActivity;

    public PayTask(Activity activity) {
        this.mActivity = activity;
    }

    /** Always the unpaid answer: resultStatus "6001", memo "用户中途取消", result "". */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
