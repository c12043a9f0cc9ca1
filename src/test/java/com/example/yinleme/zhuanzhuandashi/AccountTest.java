package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.BindPhoneActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FeedBackActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.IssueActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OrderRecordActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PersonalInforActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TuiJianActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.manager.CountDownManager;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.retrofitService.MyApi;
import com.example.yinleme.zhuanzhuandashi.wxapi.WXEntryActivity;
import com.example.yinleme.zhuanzhuandashi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.Map;
import java.util.TimeZone;


/** Sign-in, the My tab, profile, phone binding, orders, membership purchase and the WeChat callbacks. */
public class AccountTest extends AppTestBase {

    private static long nextMobile = 13900000000L + System.nanoTime() % 90_000_000L;

    @Before
    public void signedOut() {
        App.getApp().setToken("");
        App.getApp().setUserId("0");
        SPUtils.getInstance().put("token", "");
        SPUtils.getInstance().put("userid", "");
        CountDownManager.getInstance().stopCountDown();
    }

    private final List<ActivityController<?>> built = new ArrayList<>();

    @After
    public void leaveSignedOut() {
        for (ActivityController<?> controller : built) {
            controller.pause().stop().destroy();
        }
        signedOut();
    }

    /** Builds and starts an activity, and ends it after the test so that it takes no further events. */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.add(controller);
        return controller.get();
    }

    @Test
    public void phoneSignInFromTheLoginDialogShowsTheUserOnTheMyTab() {
        MainActivity main = myTab(launchToMain());
        main.findViewById(R.id.fragment_my_head_layout).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.dialog_login_phonelogin).performClick();
        String mobile = mobile();
        type(login, R.id.dialog_login_phonelogin_phone, mobile);
        login.findViewById(R.id.dialog_login_phonelogin_getcode).performClick();
        assertEquals("60秒后获取", text(login, R.id.dialog_login_phonelogin_getcode));
        waitFor("the SMS code", () -> server.smsCode(mobile) != null);

        // closed and reopened, the dialog resumes the countdown kept by CountDownManager
        login.findViewById(R.id.dialog_login_exit).performClick();
        idle();
        main.findViewById(R.id.fragment_my_head).performClick();
        waitFor("the resumed countdown", () -> text(login, R.id.dialog_login_phonelogin_getcode).matches("[1-5]\\d秒后获取"));

        login.findViewById(R.id.dialog_login_phonelogin).performClick();
        type(login, R.id.dialog_login_phonelogin_phone, mobile);
        type(login, R.id.dialog_login_phonelogin_code_text, server.smsCode(mobile));
        login.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        String name = "用户" + mobile.substring(7);
        waitFor("the user on the My tab", () -> name.equals(text(main, R.id.fragment_my_name)));
        waitFor("the welcome toast", () -> "登录成功!".equals(latestToast()));
        assertFalse(login.isShowing());
        assertEquals(SPUtils.getInstance().getString("token"), App.getApp().getToken());
        assertFalse(App.getApp().getToken().isEmpty());
        assertEquals(SPUtils.getInstance().getString("userid"), App.getApp().getLoginUserId());
        assertFalse("0".equals(App.getApp().getLoginUserId()) || App.getApp().getLoginUserId().isEmpty());
        assertEquals(mobile, App.mobile);
        assertEquals("开通会员", text(main, R.id.fragment_my_vip));
        assertEquals("您尚不是会员", text(main, R.id.fragment_my_time));
    }

    @Test
    public void myTabGoneBeforeItsAnswersArriveTakesNoAnswer() {
        signIn(mobile());
        assertEquals(new ArrayList<>(), withHeldRequests(io -> {
            MainActivity main = myTab(start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MyFragment) {
                    main.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
                }
            }
            io.triggerActions();                    // the profile and the version check
            idle();
        }));
    }

    @Test
    public void theLoginDialogRefusesAWrongPhoneAnEmptyCodeAndAWrongCode() {
        MainActivity main = launchToMain();
        main.showloginDialog();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.dialog_login_phonelogin).performClick();
        type(login, R.id.dialog_login_phonelogin_phone, "1380000000");
        login.findViewById(R.id.dialog_login_phonelogin_getcode).performClick();
        waitFor("the wrong phone toast", () -> "请输入正确的手机号!".equals(latestToast()));
        assertEquals("发送验证码", text(login, R.id.dialog_login_phonelogin_getcode));

        String mobile = mobile();
        type(login, R.id.dialog_login_phonelogin_phone, mobile);
        login.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        waitFor("the empty code toast", () -> "请输入验证码!".equals(latestToast()));

        type(login, R.id.dialog_login_phonelogin_code_text, "0000x");
        login.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        waitFor("the server's refusal", () -> "验证码不正确".equals(latestToast()));
        assertEquals("", App.getApp().getToken());
        assertTrue(login.isShowing());
    }

    @Test
    public void weChatSignInIsFinishedByWXEntryActivity() {
        MainActivity main = myTab(launchToMain());
        main.findViewById(R.id.fragment_my_head_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_weixinlogin).performClick();
        waitFor("the not installed toast", () -> "您还未安装微信客户端!".equals(latestToast()));

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.code = "wx-cancelled";
        Activity entry = start(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, cancelled));
        assertTrue(entry.isFinishing());
        assertFalse("wx-cancelled".equals(App.wxCode));

        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "wx-" + System.nanoTime();
        granted.state = "ufile_wx_login";
        start(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, granted));
        waitFor("the WeChat user on the My tab", () -> text(main, R.id.fragment_my_name).startsWith("微信用户"));
        assertEquals(granted.code, App.wxCode);
        assertEquals(SPUtils.getInstance().getString("token"), App.getApp().getToken());
        assertFalse(App.getApp().getToken().isEmpty());
    }

    @Test
    public void aStoredTokenAndUserIdAreRestoredAtStart() {
        LoginBean.UserInfo user = storedSignIn(mobile());
        App.getApp().setToken("");
        App.getApp().setUserId("0");
        App.name = "";
        MainActivity main = launchToMain();
        assertEquals(user.getToken(), App.getApp().getToken());
        assertEquals(user.getUser_id(), App.getApp().getLoginUserId());
        waitFor("the profile from getMy", () -> App.name.startsWith("用户"));
        myTab(main);
        waitFor("the user on the My tab", () -> App.name.equals(text(main, R.id.fragment_my_name)));
    }

    @Test
    public void myTabRowsOpenTheirScreensOrTheLoginDialogAndShowTheUpdateHint() {
        MainActivity main = myTab(launchToMain());
        waitFor("the update hint", () -> main.findViewById(R.id.fragment_updata_hint2).getVisibility() == View.VISIBLE);
        assertEquals("立即登录", text(main, R.id.fragment_my_name));
        for (int row : new int[]{R.id.fragment_my_dingdan, R.id.fragment_my_head_layout, R.id.fragment_my_head}) {
            main.findViewById(row).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        }

        signIn(mobile());
        MainActivity signedIn = myTab(launchToMain());
        waitFor("the profile", () -> text(signedIn, R.id.fragment_my_name).startsWith("用户"));
        Object[][] rows = {{R.id.fragment_my_guanyu, AboutActivity.class}, {R.id.fragment_my_vip, OpenVipActivity.class},
                {R.id.fragment_my_fenxiang, TuiJianActivity.class}, {R.id.fragment_my_kefu, CustomerServiceActivity.class},
                {R.id.fragment_my_fankui, FeedBackActivity.class}, {R.id.fragment_my_wenti, IssueActivity.class},
                {R.id.fragment_my_head_layout, PersonalInforActivity.class}, {R.id.fragment_my_dingdan, OrderRecordActivity.class}};
        for (Object[] row : rows) {
            signedIn.findViewById((Integer) row[0]).performClick();
            Intent next = shadowOf(signedIn).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void personalInforShowsTheProfileAndSignOutClearsEverything() {
        String mobile = mobile();
        signIn(mobile);
        MainActivity main = myTab(launchToMain());
        waitFor("the profile", () -> text(main, R.id.fragment_my_name).startsWith("用户"));
        main.findViewById(R.id.fragment_my_head).performClick();
        PersonalInforActivity personal = follow(main, PersonalInforActivity.class);
        assertEquals("用户" + mobile.substring(7), text(personal, R.id.activity_personal_infor_id));
        assertEquals(mobile, text(personal, R.id.activity_personal_infor_phone_text));
        assertEquals("开通会员", text(personal, R.id.activity_personal_infor_openvip));

        personal.findViewById(R.id.activity_personal_infor_exit).performClick();
        idle();
        assertTrue(personal.isFinishing());
        assertEquals("", App.getApp().getToken());
        assertEquals("0", App.getApp().getLoginUserId());
        assertEquals("", SPUtils.getInstance().getString("token"));
        assertEquals("", App.name);
        assertEquals("立即登录", text(main, R.id.fragment_my_name));
        assertEquals(View.GONE, main.findViewById(R.id.fragment_my_vip).getVisibility());
    }

    @Test
    public void bindPhoneSendsTheCodeBindsAndHandsTheNumberBack() {
        LoginBean.UserInfo user = ApiManage.getApi().getWxLoginInfor("wx-bind-" + System.nanoTime(), "wechat")
                .blockingFirst().getData().getUserInfo();
        App.getApp().setToken(user.getToken());
        SPUtils.getInstance().put("token", user.getToken());
        MainActivity main = myTab(launchToMain());
        waitFor("the profile", () -> text(main, R.id.fragment_my_name).startsWith("微信用户"));
        main.findViewById(R.id.fragment_my_head).performClick();
        PersonalInforActivity personal = follow(main, PersonalInforActivity.class);
        assertEquals("绑定手机", text(personal, R.id.activity_personal_infor_phone_text));
        personal.findViewById(R.id.activity_personal_infor_phone).performClick();
        ShadowActivity.IntentForResult request = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(10002, request.requestCode);
        BindPhoneActivity bind = start(BindPhoneActivity.class, request.intent);

        type(bind, R.id.activity_bind_phone_phone, "2380000000");
        bind.findViewById(R.id.activity_bind_phone_getcode).performClick();
        waitFor("the wrong phone toast", () -> "请输入正确的手机号!".equals(latestToast()));
        String mobile = mobile();
        type(bind, R.id.activity_bind_phone_phone, mobile);
        bind.findViewById(R.id.activity_bind_phone_getcode).performClick();
        assertEquals("60秒后获取", text(bind, R.id.activity_bind_phone_getcode));
        waitFor("the SMS code", () -> server.smsCode(mobile) != null);
        waitFor("the countdown", () -> text(bind, R.id.activity_bind_phone_getcode).matches("5\\d秒后获取"));
        type(bind, R.id.activity_bind_phone_code, server.smsCode(mobile));
        bind.findViewById(R.id.activity_bind_phone_ok).performClick();
        waitFor("the bind", bind::isFinishing);
        waitFor("the bind toast", () -> "绑定成功!".equals(latestToast()));
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        shadowOf(personal).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals(mobile, text(personal, R.id.activity_personal_infor_phone_text));
        assertEquals(mobile, ApiManage.getApi().getMy(user.getToken()).blockingFirst().getData().getMobile());
    }

    @Test
    public void aSecondCodeRequestRestartsTheOneCountdown() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            CountDownManager.getInstance().startCountDown();
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            CountDownManager.getInstance().startCountDown();
            clock.advanceTimeBy(59, TimeUnit.SECONDS);
            assertEquals(1, CountDownManager.getInstance().getTime());
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            assertEquals(0, CountDownManager.getInstance().getTime());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")   // a phone's screen, where the list starts above the fold
    public void orderRecordListsEveryOrderWithA24HourPurchaseTime() {
        signIn(mobile());
        for (int i = 0; i < 3; i++) {
            ApiManage.getApi().buyPack("2", "1", "alipay").blockingFirst();
        }
        Map<String, Object> order = server.orders().get(server.orders().size() - 1);
        long created = (Long) order.get("createtime") * 1000;
        // a zone where the order was made at 14:xx, which a 12-hour clock shows as 02:xx
        int utcHour = new Date(created).toInstant().atZone(java.time.ZoneOffset.UTC).getHour();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - utcHour)));
        try {
            MainActivity main = myTab(launchToMain());
            waitFor("the profile", () -> text(main, R.id.fragment_my_name).startsWith("用户"));
            main.findViewById(R.id.fragment_my_dingdan).performClick();
            OrderRecordActivity orders = follow(main, OrderRecordActivity.class);
            RecyclerView rv = orders.findViewById(R.id.activity_order_record_rv);
            // every row is laid out inside the page's scroll, not only those of the first screen
            waitFor("the order rows", () -> rv.getChildCount() == 3);
            assertEquals("（共3条记录）", text(orders, R.id.activity_order_record_number));
            String bought = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(created));
            assertTrue(bought.contains(" 14:"));
            assertEquals(List.of("年度会员", "未支付", "金额：¥", "68.00", "支付方式：", "支付宝支付", "购买时间：", bought),
                    visibleTexts(rv.getChildAt(0)).subList(0, 8));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void openVipShowsThePackagesAndThePurchaseResumesAfterSignIn() {
        OpenVipActivity vip = openVip();
        RecyclerView rv = vip.findViewById(R.id.activity_open_vip_rv);
        waitFor("the package cards", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3 && rv.getChildCount() > 0);
        assertEquals("68", text(vip, R.id.activity_open_vip_buy_allmoney));
        assertTrue(text(vip, R.id.activity_open_vip_buy_alltime).startsWith("购买至"));
        assertEquals("单文件最大100M", text(vip, R.id.activity_open_vip_rv_zengsong2));
        rv.getChildAt(0).performClick();
        idle();
        assertEquals("18", text(vip, R.id.activity_open_vip_buy_allmoney));

        vip.findViewById(R.id.activity_open_vip_ok).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        int before = server.orders().size();
        String mobile = mobile();
        ApiManage.getApi().getCode(mobile, "register").blockingFirst();
        login.findViewById(R.id.dialog_login_phonelogin).performClick();
        type(login, R.id.dialog_login_phonelogin_phone, mobile);
        type(login, R.id.dialog_login_phonelogin_code_text, server.smsCode(mobile));
        login.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        waitFor("the WeChat order", () -> server.orders().size() == before + 1);
        waitFor("the not installed toast", () -> "该设备没有安装微信!".equals(latestToast()));
        assertEquals("1", server.orders().get(before).get("package_id"));
        assertEquals("wechat", server.orders().get(before).get("paytype"));

        ((RadioButton) vip.findViewById(R.id.activity_open_vip_alipay)).setChecked(true);
        vip.findViewById(R.id.activity_open_vip_ok).performClick();
        waitFor("the unpaid answer", () -> "支付失败6001/用户中途取消".equals(latestToast()));
        assertEquals("alipay", server.orders().get(before + 1).get("paytype"));
        assertFalse(vip.isFinishing());
    }

    @Test
    public void openVipCountModeComputesTheTotalAndOrdersThatMany() {
        signIn(mobile());
        OpenVipActivity vip = openVip();
        ((RadioButton) vip.findViewById(R.id.activity_open_vip_radiocishu)).setChecked(true);
        waitFor("the single price", () -> "2.9".equals(text(vip, R.id.activity_open_vip_buy_allmoney)));
        vip.findViewById(R.id.activity_open_vip_cishu_add).performClick();
        assertEquals("5.8", text(vip, R.id.activity_open_vip_buy_allmoney));
        assertEquals("可使用共2份", text(vip, R.id.activity_open_vip_buy_alltime));
        int before = server.orders().size();
        ((RadioButton) vip.findViewById(R.id.activity_open_vip_alipay)).setChecked(true);
        vip.findViewById(R.id.activity_open_vip_ok).performClick();
        waitFor("the order", () -> server.orders().size() == before + 1);
        assertEquals("9", server.orders().get(before).get("package_id"));
        assertEquals("5.80", server.orders().get(before).get("money"));
        waitFor("the unpaid answer", () -> "支付失败6001/用户中途取消".equals(latestToast()));

        vip.findViewById(R.id.activity_open_vip_cishu_minus).performClick();
        vip.findViewById(R.id.activity_open_vip_cishu_minus).performClick();
        waitFor("the lower bound", () -> "最少购买一次!".equals(latestToast()));
    }

    @Test
    public void openVipAnswersFailedRequestsWithAToastInsteadOfCrashing() throws Exception {
        signIn(mobile());
        MyApi working = ApiManage.getApi();
        int before = server.orders().size();
        int crashes = crashReports();
        try {
            useApi(offlineApi(working));
            OpenVipActivity failed = openVip();
            waitFor("the package list failure", () -> "服务异常!".equals(latestToast()));
            ShadowToast.reset();
            ((RadioButton) failed.findViewById(R.id.activity_open_vip_radiocishu)).setChecked(true);
            waitFor("the single package failure", () -> "服务异常!".equals(latestToast()));

            useApi(working);
            OpenVipActivity vip = openVip();
            ((RadioButton) vip.findViewById(R.id.activity_open_vip_radiocishu)).setChecked(true);
            waitFor("the single price", () -> "2.9".equals(text(vip, R.id.activity_open_vip_buy_allmoney)));
            ShadowToast.reset();
            useApi(offlineApi(working));
            vip.findViewById(R.id.activity_open_vip_ok).performClick();
            waitFor("the order failure", () -> "服务异常!".equals(latestToast()));
        } finally {
            useApi(working);
        }
        assertEquals(before, server.orders().size());
        assertEquals("crash reports written by CrashHandler", crashes, crashReports());
    }

    @Test
    public void wxPayEntryReportsTheUnpaidAnswersAndFinishes() {
        App.isVip = "0";
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Activity pay = start(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, cancelled));
        waitFor("the cancel toast", () -> "取消支付".equals(latestToast()));
        assertTrue(pay.isFinishing());

        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        pay = start(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, failed));
        waitFor("the failure toast", () -> "取消支付!".equals(latestToast()));
        assertTrue(pay.isFinishing());
        assertEquals("0", App.isVip);
    }

    @Test
    public void vipHintDialogShowsTheLimitsAndLeadsToSignInOrOpenVip() {
        MainActivity main = launchToMain();
        main.showVipHintDialog();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("≤" + App.usercishu + "次", text(hint, R.id.dialog_vip_hint_zhuanhuancishu));
        assertEquals("≤" + App.userlimit + "M", text(hint, R.id.dialog_vip_hint_wenjiandaxiao));
        assertEquals("≤" + App.Viplimit + "M", text(hint, R.id.dialog_vip_hint_wenjiandaxiaovip));
        assertEquals(View.VISIBLE, hint.findViewById(R.id.dialog_vip_hint_login_text).getVisibility());
        assertEquals("老用户登录", text(hint, R.id.dialog_vip_hint_open));
        hint.findViewById(R.id.dialog_vip_hint_open).performClick();
        assertFalse(hint.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_phonelogin));

        signIn(mobile());
        main.showVipHintDialog();
        assertEquals("立即开通", text(hint, R.id.dialog_vip_hint_open));
        hint.findViewById(R.id.dialog_vip_hint_open).performClick();
        assertEquals(OpenVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String mobile() {
        return String.valueOf(nextMobile++);
    }

    private static MainActivity myTab(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.main_my)).setChecked(true);
        waitFor("the My tab", () -> main.findViewById(R.id.fragment_my_name) != null);
        return main;
    }

    private OpenVipActivity openVip() {
        return start(OpenVipActivity.class, new Intent(RuntimeEnvironment.getApplication(), OpenVipActivity.class));
    }

    /** Signs in through the API and stores token and user id as the login dialog does. */
    private static LoginBean.UserInfo storedSignIn(String mobile) {
        ApiManage.getApi().getCode(mobile, "register").blockingFirst();
        LoginBean.UserInfo user = ApiManage.getApi().getLoginInfor(mobile, server.smsCode(mobile)).blockingFirst()
                .getData().getUserInfo();
        SPUtils.getInstance().put("token", user.getToken());
        SPUtils.getInstance().put("userid", user.getUser_id());
        return user;
    }

    /** The intent WeChat sends back to the app's wxapi activity, built by the SDK's own channel. */
    private static Intent fromWeChat(Class<?> target, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = target.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        args.launchMode = 0;
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    private static void type(Object where, int id, String text) {
        EditText edit = (EditText) find(where, id);
        edit.setText(text);
    }

    private static String text(Object where, int id) {
        return ((TextView) find(where, id)).getText().toString();
    }

    private static View find(Object where, int id) {
        return where instanceof Dialog ? ((Dialog) where).findViewById(id) : ((Activity) where).findViewById(id);
    }
}
