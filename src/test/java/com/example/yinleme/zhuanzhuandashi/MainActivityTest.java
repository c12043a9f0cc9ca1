package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomePageFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment;

import android.content.Intent;
import android.os.PowerManager;

import io.reactivex.Observable;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;


public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherReachesMainAndEachTabShowsItsFragment() {
        MainActivity main = launchToMain();
        assertTrue(shown(main) instanceof HomePageFragment);

        ((RadioButton) main.findViewById(R.id.main_files)).setChecked(true);
        waitFor("the Files tab", () -> shown(main) instanceof FilesFragment);

        ((RadioButton) main.findViewById(R.id.main_my)).setChecked(true);
        waitFor("the My tab", () -> shown(main) instanceof MyFragment);

        ((RadioButton) main.findViewById(R.id.main_shouye)).setChecked(true);
        waitFor("the Home tab", () -> shown(main) instanceof HomePageFragment);
    }

    @Test
    public void openedForTheLibraryShowsTheFilesTabAndHomeStillSwitchesBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isFlies", true)).setup().get();
        waitFor("the Files tab", () -> shown(main) instanceof FilesFragment);
        assertTrue(((RadioButton) main.findViewById(R.id.main_files)).isChecked());

        ((RadioButton) main.findViewById(R.id.main_shouye)).setChecked(true);
        waitFor("the Home tab", () -> shown(main) instanceof HomePageFragment);
    }

    @Test
    public void homeTabGoneBeforeItsBannerArrivesTakesNoAnswer() {
        assertEquals(new ArrayList<>(), withHeldRequests(io -> {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            main.getSupportFragmentManager().beginTransaction().remove(shown(main)).commitNow();
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
        }));
    }

    @Test
    public void theWakeLockIsHeldOnlyWhileTheScreenIsVisible() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        main.pause().stop();
        assertFalse(lock.isHeld());
        main.restart().start().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aFailedRequestHandedToThePresenterDoesNotCrash() {
        int crashes = crashReports();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mvpPresenter.addSubscribe(Observable.error(new IOException("no network")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("crash reports written by CrashHandler", crashes, crashReports());
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }
}
