/*
 * Receives WeChat Pay results: onStart and onNewIntent pass the current intent to the SDK API
 * object held by the application, and the SDK then calls back onReq or onResp. A pay response
 * records its error code, shows a toast and finishes the activity. On success (code 0) it also
 * sets the app-wide VIP flag and posts OpenVipEvent, OrderRecordEvent, MainEvent and MyEvent so
 * subscribers can refresh. Key presses are swallowed, so the layout's back button is the way out.
 */
package com.example.yinleme.zhuanzhuandashi.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;
import com.example.yinleme.zhuanzhuandashi.event.MainEvent;
import com.example.yinleme.zhuanzhuandashi.event.MyEvent;
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent;
import com.example.yinleme.zhuanzhuandashi.event.OrderRecordEvent;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends BaseActivity<BasePresent> implements IWXAPIEventHandler {

    private IWXAPI api;
    ImageView pay_result_back;
    /**
     * Starts at -3 and is overwritten with the error code of each pay response.
     */
    private int StatusCode = -3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        pay_result_back = findViewById(R.id.pay_result_back);
        pay_result_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The API is fetched here rather than in onCreate, so onNewIntent depends on an earlier
        // onStart having set it.
        api = mApp.getMsgApi();
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes a later onStart handle this new intent instead of the
        // original launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other command type skip this block, so the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            StatusCode = resp.errCode;
            if (resp.errCode == 0) {
                MyToastUtils.showToast("支付成功");
                // The VIP flag is set before the events are posted, so subscribers that read it
                // see the new value.
                App.isVip = "1";
                EventBus.getDefault().post(new OpenVipEvent("exit"));
                EventBus.getDefault().post(new OrderRecordEvent("pay"));
                EventBus.getDefault().post(new MainEvent("updata"));
                EventBus.getDefault().post(new MyEvent("pay"));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                MyToastUtils.showToast("取消支付");
            } else {
                MyToastUtils.showToast("取消支付!");
            }
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 禁止 手机返回键
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
