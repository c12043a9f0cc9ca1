package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The jobs MainActivity and its tabs run against the server at start. */
public class StartJobsTest extends AppTestBase {

    @Test
    public void startLoadsTheLimitsAndTheVipHintShowsThem() {
        App.Viplimit = 0;
        App.userlimit = 0;
        App.youkelimit = 0;
        App.usercishu = 0;
        App.youkecishu = 0;
        MainActivity main = launchToMain();
        waitFor("the limits", () -> App.Viplimit == 100);
        assertEquals(5, App.userlimit);
        assertEquals(5, App.youkelimit);
        assertEquals(1, App.usercishu);
        assertEquals(1, App.youkecishu);

        main.showVipHintDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("≤1次", text(dialog, R.id.dialog_vip_hint_zhuanhuancishu));
        assertEquals("≤5M", text(dialog, R.id.dialog_vip_hint_wenjiandaxiao));
        assertEquals("≤100M", text(dialog, R.id.dialog_vip_hint_wenjiandaxiaovip));
    }

    @Test
    public void homeShowsTheServersBannerAndItsPagesOpenTheirScreens() {
        MainActivity main = launchToMain();
        Banner banner = main.findViewById(R.id.fragment_home_banner);
        waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        ViewPager pager = find(banner, ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());

        pager.setCurrentItem(0, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        find(pager, android.widget.ImageView.class).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenVipActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myTabsUpdateRowDownloadsTheNewerVersionAndInstallsIt() {
        // the host's part: FileDownloader's services bound, free space on the storage
        Application app = RuntimeEnvironment.getApplication();
        bindService(app, Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().get());
        bindService(app, Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        MainActivity main = launchToMain();
        ((RadioButton) main.findViewById(R.id.main_my)).setChecked(true);
        waitFor("the update hint", () -> main.findViewById(R.id.fragment_updata_hint2) != null
                && main.findViewById(R.id.fragment_updata_hint2).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.fragment_updata).performClick();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().isShowing()
                && ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialog_updata_version) != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("V1.1", text(dialog, R.id.dialog_updata_version));
        assertTrue(text(dialog, R.id.dialog_updata_content).length() > 0);

        TextView ok = dialog.findViewById(R.id.dialog_updata_ok);
        ok.performClick();
        waitFor("the download", () -> {
            passTime(20);   // FileDownloader posts its callbacks a little ahead on the main looper
            return "开始安装".equals(ok.getText().toString());
        });
        assertEquals("开始安装", ok.getText().toString());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);   // the user allows it
        ok.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private static void bindService(Application app, Service service) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.getClass()),
                service.onBind(new Intent(app, service.getClass())));
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
