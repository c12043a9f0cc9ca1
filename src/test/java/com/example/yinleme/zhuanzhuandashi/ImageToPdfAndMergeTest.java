package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfMergeActivity;
import com.example.yinleme.zhuanzhuandashi.bean.ImageToPdfBean;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.retrofitService.MyApi;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import io.reactivex.Observable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Set;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** 图片转PDF (ImageToPdfActivity) and PDF合并 (PdfMergeActivity) against the stand-in server. */
public class ImageToPdfAndMergeTest extends AppTestBase {

    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyScreens() throws Exception {
        // the screens stay registered with the process-wide EventBus until destroyed
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        // OkHttp 3 pools the connection of an upload whose file could not be read, with that request
        // half-written: the next upload in this JVM would get its answer. Drop idle connections.
        Object handler = Proxy.getInvocationHandler(ApiManage.getUpFileApi());
        for (Field f : handler.getClass().getDeclaredFields()) {
            if (f.getType() == Retrofit.class) {
                f.setAccessible(true);
                ((OkHttpClient) ((Retrofit) f.get(handler)).callFactory()).connectionPool().evictAll();
            }
        }
    }

    @Test
    public void threeImagesReorderedOnceBecomeOnePdfInTheNewOrder() throws Exception {
        ImageToPdfActivity a = open(ImageToPdfActivity.class, new Intent());
        pickImages(a, image("wide", 300, 100), image("tall", 100, 300), image("square", 200, 200));
        RecyclerView grid = a.findViewById(R.id.activity_image_to_pdf_rv);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertTrue(visibleTexts(grid).containsAll(List.of("01", "02", "03")));

        drag(grid, 0, 1);   // the first image onto the second
        assertEquals(List.of("tall", "wide", "square", ""), names(a.getList()));

        ((EditText) a.findViewById(R.id.activity_image_to_pdf_name)).setText("相册");
        a.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();
        Intent done = awaitStart(a, ConvertSuccessActivity.class);
        assertEquals("图片转PDF", done.getStringExtra("title"));
        assertEquals("3", server.lastFields("img2pdf").get("n"));
        try (PDDocument pdf = Loader.loadPDF(new File(done.getStringExtra("path")))) {
            assertEquals(3, pdf.getNumberOfPages());
            int[][] expected = {{100, 300}, {300, 100}, {200, 200}};
            for (int i = 0; i < 3; i++) {
                PDImageXObject img = imageOf(pdf.getPage(i));
                assertEquals("page " + (i + 1), expected[i][0], img.getWidth());
                assertEquals("page " + (i + 1), expected[i][1], img.getHeight());
            }
        }
    }

    @Test
    public void anImageGoneBeforeItsUploadFailsTheUploadAndClosesTheSpinner() throws Exception {
        ImageToPdfActivity a = open(ImageToPdfActivity.class, new Intent());
        pickImages(a, image("gone", 120, 80));
        assertTrue(new File(a.getList().get(0).getUrl()).delete());

        ((EditText) a.findViewById(R.id.activity_image_to_pdf_name)).setText("缺图");
        a.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();
        waitFor("the upload failure", () -> "文件上传失败!".equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void twoPdfsOneWithAPasswordBecomeOnePdfWithAllTheirPages() throws Exception {
        signIn("13800000007");
        PdfMergeActivity a = open(PdfMergeActivity.class, mergeIntent());
        addPdf(a, pdf("first", 2, PDRectangle.A5, null), "");
        addPdf(a, pdf("second", 3, PDRectangle.LETTER, "1234"), "1234");
        RecyclerView grid = a.findViewById(R.id.activity_pdf_merge_rv);
        assertTrue(visibleTexts(grid).containsAll(List.of("01", "first.pdf", "02", "second.pdf")));

        ((EditText) a.findViewById(R.id.activity_pdf_merge_name)).setText("合订本");
        a.findViewById(R.id.activity_pdf_merge_start_zhuanhuan).performClick();
        Intent done = awaitStart(a, ConvertSuccessActivity.class);
        assertEquals("PDF合并", done.getStringExtra("title"));
        Map<String, String> last = server.lastFields("merge");
        assertEquals("2", last.get("n"));
        assertEquals("1234", last.get("password"));
        try (PDDocument pdf = Loader.loadPDF(new File(done.getStringExtra("path")))) {
            assertEquals(5, pdf.getNumberOfPages());
            for (int i = 0; i < 5; i++) {
                float width = i < 2 ? PDRectangle.A5.getWidth() : PDRectangle.LETTER.getWidth();
                assertEquals(width, pdf.getPage(i).getMediaBox().getWidth(), 0.5f);
            }
        }
    }

    @Test
    public void mergeNeedsTwoFilesAndAGuestsUsedFreeConversion() throws Exception {
        PdfMergeActivity a = open(PdfMergeActivity.class, mergeIntent());
        View start = a.findViewById(R.id.activity_pdf_merge_start_zhuanhuan);
        addPdf(a, pdf("only", 1, PDRectangle.A4, null), "");
        ((EditText) a.findViewById(R.id.activity_pdf_merge_name)).setText("合并");
        start.performClick();
        assertEquals("请添加至少两个文件!", latestToast());

        addPdf(a, pdf("more", 1, PDRectangle.A4, null), "");
        SPUtils.getInstance().put("youkecishu", App.youkecishu);   // the guest's free conversion is used
        Map<String, String> before = server.lastFields("merge");
        start.performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertNotNull(shown.findViewById(R.id.dialog_vip_hint_open));
        passTime(500);
        assertEquals(before, server.lastFields("merge"));
    }

    @Test
    public void aPdfGoneBeforeItsUploadFailsTheMergeUpload() throws Exception {
        int crashes = crashReports();
        PdfMergeActivity a = open(PdfMergeActivity.class, mergeIntent());
        File gone = pdf("gone", 1, PDRectangle.A4, null);
        addPdf(a, gone, "");
        addPdf(a, pdf("kept", 1, PDRectangle.A4, null), "");
        ((EditText) a.findViewById(R.id.activity_pdf_merge_name)).setText("缺页");
        assertTrue(gone.delete());
        a.findViewById(R.id.activity_pdf_merge_start_zhuanhuan).performClick();
        waitFor("the upload failure", () -> "文件上传失败!".equals(latestToast()));
        assertEquals("crash reports written by CrashHandler", crashes, crashReports());
    }

    @Test
    public void requestsWithoutNetworkToastOrKeepPollingInsteadOfCrashing() throws Exception {
        int crashes = crashReports();
        MyApi working = ApiManage.getApi();
        signIn("13800000017");
        ImageToPdfActivity images = open(ImageToPdfActivity.class, new Intent());
        pickImages(images, image("offline", 120, 80));
        ((EditText) images.findViewById(R.id.activity_image_to_pdf_name)).setText("断网");
        PdfMergeActivity merge = open(PdfMergeActivity.class, mergeIntent());
        addPdf(merge, pdf("one", 1, PDRectangle.A4, null), "");
        addPdf(merge, pdf("two", 1, PDRectangle.A4, null), "");
        ((EditText) merge.findViewById(R.id.activity_pdf_merge_name)).setText("断网");
        try {
            useApi(offlineApi(working));
            images.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();   // the account
            waitFor("the account failure", () -> "服务异常!".equals(latestToast()));
            App.getApp().setToken("");   // a guest merges: only the server address answers, then the uploads
            useApi(offlineApi(working, "getServiceAddress"));
            Map<String, String> before = server.lastFields("merge");
            merge.findViewById(R.id.activity_pdf_merge_start_zhuanhuan).performClick();
            long end = System.currentTimeMillis() + 7000;   // the record, then past the first poll
            waitFor("7 seconds", () -> System.currentTimeMillis() > end);
            assertNotEquals(before, server.lastFields("merge"));
        } finally {
            useApi(working);
        }
        assertNull(shadowOf(merge).peekNextStartedActivity());
        assertEquals("crash reports written by CrashHandler", crashes, crashReports());
    }

    @Test
    public void aPollAnswerWithoutStatesKeepsBothScreensPolling() throws Exception {
        int crashes = crashReports();
        MyApi working = ApiManage.getApi();
        signIn("13800000027");
        Set<String> answeredEmpty = ConcurrentHashMap.newKeySet();   // each job's first poll has no states
        useApi(answering(working, "checkJieGuo", args -> answeredEmpty.add((String) args[1]) ? Observable.just(poll(null))
                : working.checkJieGuo((String) args[0], (String) args[1], (String) args[2])));
        try {
            ImageToPdfActivity images = open(ImageToPdfActivity.class, new Intent());
            pickImages(images, image("polled", 120, 80));
            ((EditText) images.findViewById(R.id.activity_image_to_pdf_name)).setText("空答");
            images.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();
            awaitStart(images, ConvertSuccessActivity.class);
            PdfMergeActivity merge = open(PdfMergeActivity.class, mergeIntent());
            addPdf(merge, pdf("polled1", 1, PDRectangle.A4, null), "");
            addPdf(merge, pdf("polled2", 1, PDRectangle.A4, null), "");
            ((EditText) merge.findViewById(R.id.activity_pdf_merge_name)).setText("空答");
            merge.findViewById(R.id.activity_pdf_merge_start_zhuanhuan).performClick();
            awaitStart(merge, ConvertSuccessActivity.class);
        } finally {
            useApi(working);
        }
        assertEquals(2, answeredEmpty.size());
        assertEquals("crash reports written by CrashHandler", crashes, crashReports());
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return c.get();
    }

    /** As HomePageFragment starts the merge screen. */
    private static Intent mergeIntent() {
        return new Intent().putExtra("type", "pdfmerge").putExtra("title", "PDF合并");
    }

    /** The add tile, the gallery choice, and the system picker answering with the given files. */
    private static void pickImages(ImageToPdfActivity a, File... files) {
        RecyclerView grid = a.findViewById(R.id.activity_image_to_pdf_rv);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image_select_xiangce).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, result);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The add tile opens FileListActivity in merge mode; the answer is given as FileListActivity gives it. */
    private static void addPdf(PdfMergeActivity a, File pdf, String pwd) {
        RecyclerView grid = a.findViewById(R.id.activity_pdf_merge_rv);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(pick.intent.getBooleanExtra("isMerge", false));
        Intent result = new Intent().putExtra("path", pdf.getAbsolutePath()).putExtra("pwd", pwd);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, result);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A long press on one cell, a move onto another, and the release, as a finger does. */
    private static void drag(RecyclerView grid, int from, int to) {
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        float tx = b.getLeft() + b.getWidth() * 0.9f, ty = b.getTop() + b.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        passTime(1000);
        for (int step = 1; step <= 4; step++) {
            long t = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE,
                    x + (tx - x) * step / 4, y + (ty - y) * step / 4, 0));
            passTime(50);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        passTime(1000);
    }

    private static Intent awaitStart(Activity from, Class<? extends Activity> type) {
        try {
            waitFor(type.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; last toast: " + latestToast());
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static List<String> names(List<ImageToPdfBean> list) {
        List<String> names = new ArrayList<>();
        for (ImageToPdfBean b : list) {
            String n = new File(b.getUrl()).getName();
            names.add(n.contains("_") ? n.substring(0, n.indexOf('_')) : n);
        }
        return names;
    }

    private static PDImageXObject imageOf(PDPage page) throws Exception {
        for (COSName name : page.getResources().getXObjectNames()) {
            if (page.getResources().getXObject(name) instanceof PDImageXObject) {
                return (PDImageXObject) page.getResources().getXObject(name);
            }
        }
        throw new AssertionError("no image on the page");
    }

    private static File image(String name, int w, int h) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private static File pdf(String name, int pages, PDRectangle size, String password) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".pdf");
        try (PDDocument d = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                d.addPage(new PDPage(size));
            }
            if (password != null) {
                d.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            }
            d.save(f);
        }
        return f;
    }
}
