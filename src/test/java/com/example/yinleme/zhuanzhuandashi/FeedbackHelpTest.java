package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SDCardUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.TestDemoActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FeedBackActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InStallAppInForForActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.IssueActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TestTuoZhuaiActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TuiJianActivity;
import com.example.yinleme.zhuanzhuandashi.adapter.FeedBackAdapter;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.retrofitService.MyApi;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.example.yinleme.zhuanzhuandashi.widget.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;


public class FeedbackHelpTest extends AppTestBase {

    @Test
    public void feedbackUploadsEachImageThenSendsTextContactAndType() throws Exception {
        FeedBackActivity a = start(FeedBackActivity.class, null);
        ((EditText) a.findViewById(R.id.activity_feed_back_wenti)).setText("转换后打不开");
        assertEquals("6/500", text(a, R.id.activity_feed_back_wentinumber));
        ((EditText) a.findViewById(R.id.factivity_feed_back_phone)).setText("12345678");

        a.findViewById(R.id.factivity_feed_back_type).performClick();
        PopupWindow pop = (PopupWindow) field(a, "typePop");
        assertTrue(pop.isShowing());
        clickItem(pop.getContentView().findViewById(R.id.view_paixu_rv), 1);
        assertEquals("QQ", text(a, R.id.factivity_feed_back_type));
        assertFalse(pop.isShowing());

        RecyclerView grid = a.findViewById(R.id.factivity_feed_back_rv);
        pickImages(a, grid, 4);
        waitFor("four image cells", () -> grid.getAdapter().getItemCount() == 4);
        for (int i = 0; i < 4; i++) {
            assertEquals("no add tile with 4 images", FeedBackAdapter.TYPE_IMAGE, grid.getAdapter().getItemViewType(i));
        }
        waitFor("the grid laid out", () -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_feed_back_imagex).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FeedBackAdapter.TYPE_ADD, grid.getAdapter().getItemViewType(3));

        int before = server.feedbacks().size();
        a.findViewById(R.id.factivity_feed_back_ok).performClick();
        waitFor("the feedback", () -> server.feedbacks().size() == before + 1);
        Map<String, String> fb = server.feedbacks().get(before);
        assertEquals("转换后打不开", fb.get("content"));
        assertEquals("12345678", fb.get("contact"));
        assertEquals("QQ", fb.get("type"));
        String[] images = fb.get("images").split(",");
        assertEquals(3, images.length);
        for (String url : images) {
            assertTrue(url, url.startsWith(server.baseUrl().replace("api/", "")));
        }
        waitFor("the screen closes", a::isFinishing);
        assertEquals("提交成功!", latestToast());
    }

    @Test
    public void emptyProblemAndEmptyContactAreRefused() {
        FeedBackActivity a = start(FeedBackActivity.class, null);
        int before = server.feedbacks().size();
        View ok = a.findViewById(R.id.factivity_feed_back_ok);
        ok.performClick();
        waitFor("the problem toast", () -> "请输入要反馈的问题!".equals(latestToast()));
        ((EditText) a.findViewById(R.id.activity_feed_back_wenti)).setText("打不开");
        ok.performClick();
        waitFor("the contact toast", () -> "请输入您的联系方式!".equals(latestToast()));
        passTime(500);
        assertEquals(before, server.feedbacks().size());
        assertFalse(a.isFinishing());
    }

    /** The server's refusals (blank problem text, empty image) end the chain with its message; a retry sends each image once. */
    @Test
    public void refusedFeedbackAndRefusedUploadShowTheServerMessageAndKeepTheScreen() throws Exception {
        FeedBackActivity a = start(FeedBackActivity.class, null);
        int before = server.feedbacks().size();
        EditText problem = a.findViewById(R.id.activity_feed_back_wenti);
        problem.setText("   ");
        ((EditText) a.findViewById(R.id.factivity_feed_back_phone)).setText("12345678");
        a.findViewById(R.id.factivity_feed_back_ok).performClick();
        waitFor("the server's message", () -> "请填写问题描述".equals(latestToast()));

        problem.setText("打不开");
        pickImages(a, a.findViewById(R.id.factivity_feed_back_rv), 2);
        File second = new File(a.getList().get(1).getUrl());
        new FileOutputStream(second).close();
        a.findViewById(R.id.factivity_feed_back_ok).performClick();
        waitFor("the refused upload", () -> "请选择要上传的文件".equals(latestToast()));
        assertEquals(before, server.feedbacks().size());
        assertFalse(a.isFinishing());

        Files.write(second.toPath(), Files.readAllBytes(new File(a.getList().get(0).getUrl()).toPath()));
        a.findViewById(R.id.factivity_feed_back_ok).performClick();
        waitFor("the retried feedback", () -> server.feedbacks().size() == before + 1);
        assertEquals(2, server.feedbacks().get(before).get("images").split(",").length);
    }

    @Test
    public void failedFeedbackAndFailedUploadShowTheServiceErrorInsteadOfCrashing() throws Exception {
        FeedBackActivity a = start(FeedBackActivity.class, null);
        ((EditText) a.findViewById(R.id.activity_feed_back_wenti)).setText("打不开");
        ((EditText) a.findViewById(R.id.factivity_feed_back_phone)).setText("12345678");
        MyApi working = ApiManage.getApi();
        int crashes = crashReports();
        try {
            useApi(offlineApi(working));
            a.findViewById(R.id.factivity_feed_back_ok).performClick();
            waitFor("the feedback failure", () -> "服务异常!".equals(latestToast()));
            ShadowToast.reset();
            pickImages(a, a.findViewById(R.id.factivity_feed_back_rv), 1);
            a.findViewById(R.id.factivity_feed_back_ok).performClick();
            waitFor("the upload failure", () -> "服务异常!".equals(latestToast()));
        } finally {
            useApi(working);
        }
        assertFalse(a.isFinishing());
        assertEquals("crash reports written by CrashHandler", crashes, crashReports());
    }

    @Test
    public void issueTabsOnePerCategoryAndATapOpensTheAnswer() {
        IssueActivity a = start(IssueActivity.class, null);
        TabLayout tabs = a.findViewById(R.id.activity_issue_tab_layout);
        waitFor("the categories", () -> tabs.getTabCount() == 3);
        assertEquals("会员与支付", tabs.getTabAt(1).getText().toString());

        RecyclerView first = pageList(a, 0);
        waitFor("the questions", () -> first.findViewHolderForAdapterPosition(1) != null);
        View item = first.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("转换后的文件保存在哪里？", ((TextView) item.findViewById(R.id.item_issue_list_title)).getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.item_issue_list_content).getVisibility());
        item.findViewById(R.id.item_issue_list_title_layout).performClick();
        waitFor("the answer opens", () -> first.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_issue_list_content).getVisibility() == View.VISIBLE);

        tabs.getTabAt(2).select();
        waitFor("the third page", () -> pageList(a, 2) != null && pageList(a, 2).findViewHolderForAdapterPosition(0) != null);
        assertEquals("加密的PDF可以转换吗？", ((TextView) pageList(a, 2).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_issue_list_title)).getText().toString());
    }

    @Test
    public void issueScreenClosedBeforeItsListsArriveTakesNoAnswer() {
        assertEquals(new ArrayList<>(), withHeldRequests(io -> {
            ActivityController<IssueActivity> screen = Robolectric.buildActivity(IssueActivity.class).setup();
            io.triggerActions();                    // the categories
            waitFor("the first page", () -> pageList(screen.get(), 0) != null);
            screen.pause().stop().destroy();
            io.triggerActions();                    // the pages' questions
            shadowOf(Looper.getMainLooper()).idle();
        }));
    }

    @Test
    public void customerServiceDialsChatsAndSavesTheWeChatCode() {
        CustomerServiceActivity a = start(CustomerServiceActivity.class, null);
        a.findViewById(R.id.activity_customer_service_phone).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01000000000", dial.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.activity_customer_service_online).performClick();
        waitFor("the no-QQ toast", () -> "您还没有安装QQ!".equals(latestToast()));

        a.findViewById(R.id.activity_customer_service_weixin).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        File saved = new File(MyUtils.getSaveImagePath() + "zzdscode.jpg");
        saved.delete();
        dialog.findViewById(R.id.dialog_weixin_image).performLongClick();
        waitFor("the saved toast", () -> "保存成功!".equals(latestToast()));
        assertTrue(saved.length() > 0);
        assertFalse(dialog.isShowing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Uri.fromFile(saved), sent.get(sent.size() - 1).getData());
    }

    @Test
    public void lookTextShowsTheAgreementOrThePolicyByTitle() {
        LookTextActivity agreement = start(LookTextActivity.class, "用户协议");
        assertEquals("用户协议", text(agreement, R.id.acitvity_look_text_title));
        assertEquals(agreement.getString(R.string.xieyi), text(agreement, R.id.acitvity_look_text_content));
        LookTextActivity policy = start(LookTextActivity.class, "隐私政策");
        assertEquals(policy.getString(R.string.zhengce), text(policy, R.id.acitvity_look_text_content));
    }

    @Test
    public void recommendSharesToWeChatWhichIsNotInstalled() {
        TuiJianActivity a = start(TuiJianActivity.class, null);
        a.findViewById(R.id.tuijian_fenxiang).performClick();
        waitFor("the no-WeChat toast", () -> "您还没有安装微信!".equals(latestToast()));
    }

    @Test
    public void aboutShowsTheVersion() {
        assertEquals("V 1.0", text(start(AboutActivity.class, null), R.id.activity_about_version));
    }

    @Test
    public void installedAppTapCopiesItsApk() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4, 9});
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        InStallAppInForForActivity a = start(InStallAppInForForActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.activity_install_app_rv);
        waitFor("the Notes row", () -> row(rv, "Notes") != null);
        ShadowToast.reset();
        row(rv, "Notes").performClick();
        assertEquals("the tap copies on a worker thread and returns at once", null, latestToast());
        waitFor("the path toast", () -> "提取成功路径为:手机存储:/zhuanzhuandashi/Notes.apk".equals(latestToast()));
        File copy = new File(SDCardUtils.getSDCardPathByEnvironment() + "/zhuanzhuandashi/Notes.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void droppingACellOnDeleteRemovesIt() throws Exception {
        TestTuoZhuaiActivity a = start(TestTuoZhuaiActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        TextView delete = a.findViewById(R.id.delete);
        int count = rv.getAdapter().getItemCount();
        waitFor("the cells", () -> rv.findViewHolderForAdapterPosition(count - 1) != null);
        View cell = rv.findViewHolderForAdapterPosition(count - 1).itemView;
        delete.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, cell));
        delete.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENTERED, cell));
        assertEquals("松手即可删除", delete.getText().toString());
        delete.dispatchDragEvent(drag(DragEvent.ACTION_DROP, cell));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count - 1, rv.getAdapter().getItemCount());
        assertEquals("删除咯。。。", latestToast());
    }

    @Test
    public void testDemoStartsAndCloses() {
        TestDemoActivity a = Robolectric.buildActivity(TestDemoActivity.class).setup().destroy().get();
        assertTrue(a.isDestroyed());
    }

    // ---- helpers

    private static <T extends Activity> T start(Class<T> type, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (title != null) {
            intent.putExtra("title", title);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void clickItem(RecyclerView rv, int position) {
        waitFor("item " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the add tile (the grid's last cell) and answers the gallery with n new PNG files. */
    private static void pickImages(Activity a, RecyclerView grid, int n) throws Exception {
        clickItem(grid, grid.getAdapter().getItemCount() - 1);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        assertEquals(199, asked.requestCode);
        ClipData clip = null;
        for (int i = 0; i < n; i++) {
            File f = new File(a.getCacheDir(), "pick" + System.nanoTime() + ".png");
            Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(0xFF3C76F8);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
            if (clip == null) {
                clip = new ClipData("images", new String[]{"image/png"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the given IssueActivity pager page, once its fragment has a view. */
    private static RecyclerView pageList(IssueActivity a, int page) {
        View view = a.getFragmentList().get(page).getView();
        return view == null ? null : view.findViewById(R.id.fragment_issue_list_rv);
    }

    private static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.item_all_files_list_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** A drag event as the system delivers it (DragEvent.obtain is hidden: its longest form). */
    private static DragEvent drag(int action, Object localState) throws Exception {
        Method obtain = null;
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) {
                obtain = m;
            }
        }
        Class<?>[] types = obtain.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean actionSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = actionSet ? 0 : action;
                actionSet = true;
            } else if (types[i] == float.class) {
                args[i] = 0f;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == Object.class) {
                args[i] = localState;
            } else if (types[i] == ClipDescription.class) {
                args[i] = new ClipDescription("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
            }
        }
        obtain.setAccessible(true);
        return (DragEvent) obtain.invoke(null, args);
    }
}
