package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.standin.StandInServer;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.StartPageActivity;
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.retrofitService.MyApi;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the app under Robolectric against the stand-in server (stubs/server), which is started once
 * and named to the app through the "app.api.base" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;

    @Before
    public void startServer() throws Exception {
        // utilcode's SPUtils keeps its preferences object for the process: each test starts as a fresh install
        SPUtils.getInstance().clear();
        synchronized (AppTestBase.class) {
            if (server == null) {
                server = StandInServer.start();
                System.setProperty("app.api.base", server.baseUrl());
            }
        }
        // a phone creates the manifest's content providers as the app starts; Robolectric does not, and
        // utilcode's provider is what hands utilcode the running application
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.VIBRATE);
    }

    /** Idles the main looper until the condition holds, for at most 30 seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the given time pass on the main looper's clock (posted delays run). */
    protected static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** An API client whose requests fail as without a network, except the named ones, which go to the given client. */
    protected static MyApi offlineApi(MyApi working, String... answered) {
        return (MyApi) java.lang.reflect.Proxy.newProxyInstance(MyApi.class.getClassLoader(), new Class<?>[]{MyApi.class},
                (proxy, method, args) -> java.util.Arrays.asList(answered).contains(method.getName())
                        ? method.invoke(working, args) : io.reactivex.Observable.error(new java.io.IOException("offline")));
    }

    /** The app's API with one method answered by the test instead of the server. */
    protected static MyApi answering(MyApi real, String method, java.util.function.Function<Object[], Object> answer) {
        return (MyApi) java.lang.reflect.Proxy.newProxyInstance(MyApi.class.getClassLoader(), new Class<?>[]{MyApi.class},
                (proxy, called, args) -> called.getName().equals(method) ? answer.apply(args) : called.invoke(real, args));
    }

    /** A successful poll answer with the given state, or with no states at all. */
    protected static CheckFileResultBean poll(String state) {
        CheckFileResultBean bean = new CheckFileResultBean();
        bean.setSuccess(true);
        bean.setData(new ArrayList<>());
        if (state != null) {
            CheckFileResultBean.Data data = new CheckFileResultBean.Data();
            data.setState(state);
            bean.getData().add(data);
        }
        return bean;
    }

    /** Runs the steps while the app's requests wait on the io clock they trigger; answers the errors that no handler took. */
    protected static List<Throwable> withHeldRequests(Consumer<TestScheduler> steps) {
        TestScheduler io = new TestScheduler();
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            steps.accept(io);
        } finally {
            RxJavaPlugins.reset();
        }
        return crashes;
    }

    /** Starts the launcher as the host would and follows it to MainActivity. */
    protected static MainActivity launchToMain() {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        passTime(1600);
        Intent next = shadowOf(start).getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            fail("the launcher did not start MainActivity: " + next);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Follows the next activity the given one started. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        }
        T activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Signs a user in on the stand-in server through the app's API and stores the token as the app does. */
    protected static String signIn(String mobile) {
        ApiManage.getApi().getCode(mobile, "register").blockingFirst();
        String token = ApiManage.getApi().getLoginInfor(mobile, server.smsCode(mobile)).blockingFirst()
                .getData().getUserInfo().getToken();
        App.getApp().setToken(token);
        SPUtils.getInstance().put("token", token);
        return token;
    }

    /** The app's CrashHandler writes one file per uncaught exception (a crash on a device). */
    protected static int crashReports() {
        String[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash").list();
        return files == null ? 0 : files.length;
    }

    /** Points the app's API client at the given one. */
    protected static void useApi(MyApi api) throws Exception {
        Field field = ApiManage.class.getDeclaredField("mLoginApi");
        field.setAccessible(true);
        field.set(null, api);
    }

    /** The text of the latest toast; utilcode's ToastUtils shows it in its own view. */
    protected static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        List<String> texts = visibleTexts(toast.getView());
        return texts.isEmpty() ? null : texts.get(0);
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
