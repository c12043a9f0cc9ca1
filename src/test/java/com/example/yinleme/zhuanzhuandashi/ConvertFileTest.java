package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageDetailsActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.retrofitService.MyApi;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.google.gson.Gson;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Converting one file: PdfToWordActivity, the UpSingleFileManager flow and the result screens. */
public class ConvertFileTest extends AppTestBase {

    @Test
    public void pdfToWordTurnsPdfIntoWordResult() throws IOException {
        PdfToWordActivity tool = tool(PdfToWordActivity.class, "PDF转Word", pdf("report.pdf", 1)).get();
        assertEquals("report.pdf", text(tool, R.id.activity_pdf_to_word_name));
        click(tool, R.id.activity_pdf_to_word_ok);
        waitFor("the result screen", () -> shadowOf(tool).peekNextStartedActivity() != null);
        assertEquals("0", server.lastFields("pdf2word").get("userid"));

        ConvertSuccessActivity result = follow(tool, ConvertSuccessActivity.class);
        assertTrue(tool.isFinishing());
        assertEquals("report.docx", text(result, R.id.activity_convert_success_name));
        assertEquals("PDF转Word", text(result, R.id.activity_convert_success_title));
        assertTrue(new File(App.APP_DOWN_PATH + "report.docx").isFile());
        assertEquals(1, SPUtils.getInstance().getInt("youkecishu", 0));
        // a guest is asked to sign in before sharing
        click(result, R.id.activity_convert_success_fenxiang);
        assertNotNull(dialog().findViewById(R.id.dialog_login_exit));
    }

    @Test
    public void optionScreenFlowRecordsPollsAndDownloadsZip() throws IOException {
        signIn("13900000021");
        ActivityController<PdfToImageActivity> screen = tool(PdfToImageActivity.class, "PDF转图片", pdf("pages.pdf", 2));
        PdfToImageActivity tool = screen.get();
        click(tool, R.id.activity_pdf_to_image_ok);
        waitFor("the conversion stage", () -> "正在转换文件…".equals(text(dialog(), R.id.dialog_up_file_progressbar_text)));
        waitFor("the result screen", () -> shadowOf(tool).peekNextStartedActivity() != null);

        ConvertSuccessActivity result = follow(tool, ConvertSuccessActivity.class);
        assertEquals(App.APP_DOWN_PATH + "pages_转转大师.zip", result.getFilePath());
        assertEquals("保存至相册", text(result, R.id.activity_convert_success_yulan_text));
        Map<String, Object> doc = doc(result.getFilekey());
        assertEquals("pages.pdf", doc.get("file_name"));
        assertEquals("pdf2img", doc.get("handle_type"));
        assertEquals("3", doc.get("status"));
        screen.destroy();
    }

    @Test
    public void resultScreenPreviewsRenamesSharesAndOpensLibrary() throws IOException {
        signIn("13900000031");
        PdfToWordActivity tool = tool(PdfToWordActivity.class, "PDF转TXT", pdf("notes.pdf", 1)).get();
        click(tool, R.id.activity_pdf_to_word_ok);
        waitFor("the result screen", () -> shadowOf(tool).peekNextStartedActivity() != null);
        ConvertSuccessActivity result = follow(tool, ConvertSuccessActivity.class);
        assertEquals(1, SPUtils.getInstance().getInt("usercishu", 0));
        List<Notification> notes = shadowOf((NotificationManager) result.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals("文件转换成功", notes.get(notes.size() - 1).extras.getString(Notification.EXTRA_TITLE));

        click(result, R.id.activity_convert_success_yulan);
        assertEquals(TbsWebviewActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        waitFor("the read mark", () -> "1".equals(String.valueOf(doc(result.getFilekey()).get("isread"))));

        click(result, R.id.activity_convert_success_name);
        Dialog rename = dialog();
        EditText edit = rename.findViewById(R.id.dialog_rename_edit);
        assertEquals("notes", edit.getText().toString());
        edit.setText("会议纪要");
        click(rename.findViewById(R.id.dialog_rename_ok));
        waitFor("the new name", () -> "会议纪要.txt".equals(text(result, R.id.activity_convert_success_name)));
        assertTrue(new File(App.APP_DOWN_PATH + "会议纪要.txt").isFile());
        assertEquals("会议纪要.txt", doc(result.getFilekey()).get("new_file_name"));

        // links are shared by members only
        click(result, R.id.activity_convert_success_fenxiang);
        click(dialog().findViewById(R.id.dialog_share_copy));
        assertEquals("升级VIP即可享链接分享!", latestToast());

        click(result, R.id.activity_convert_success_files);
        Intent library = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), library.getComponent().getClassName());
        assertTrue(library.getBooleanExtra("isFlies", false));
        assertTrue(result.isFinishing());
    }

    @Test
    public void imageZipIsUnzippedPreviewedAndExported() throws IOException {
        File zip = new File(App.APP_DOWN_PATH + "pics_转转大师.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 1; i <= 3; i++) {
                out.putNextEntry(new ZipEntry("pics_" + i + ".jpg"));
                ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
                out.closeEntry();
            }
        }
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), ConvertSuccessActivity.class)
                .putExtra("path", zip.getPath()).putExtra("title", "PDF转图片")
                .putExtra("down", server.baseUrl()).putExtra("filekey", "none");
        ConvertSuccessActivity result = Robolectric.buildActivity(ConvertSuccessActivity.class, shown).setup().get();
        click(result, R.id.activity_convert_success_yulan);
        ImageYuLanActivity yulan = follow(result, ImageYuLanActivity.class);
        waitFor("the unzipped images", () -> "导出图片（3）".equals(text(yulan, R.id.activity_image_yulan_daochu)));

        click(yulan, R.id.activity_image_yulan_quanxuan);
        assertEquals("导出图片（0）", text(yulan, R.id.activity_image_yulan_daochu));
        click(yulan, R.id.activity_image_yulan_yulan);
        assertEquals("请先选择要预览的图片!", latestToast());
        click(yulan, R.id.activity_image_yulan_quanxuan);
        passTime(100);
        CheckBox second = ((RecyclerView) yulan.findViewById(R.id.activity_image_yulan_rv)).getChildAt(1)
                .findViewById(R.id.item_image_yulan_ck);
        second.setPressed(true);
        click(second);
        assertEquals("导出图片（2）", text(yulan, R.id.activity_image_yulan_daochu));

        click(yulan, R.id.activity_image_yulan_yulan);
        ImageDetailsActivity details = follow(yulan, ImageDetailsActivity.class);
        assertEquals("1/2", text(details, R.id.activity_image_details_page));
        RecyclerView pages = details.findViewById(R.id.activity_image_details_rv);
        assertEquals(2, pages.getAdapter().getItemCount());
        pages.smoothScrollToPosition(1);
        passTime(2000);
        assertEquals("2/2", text(details, R.id.activity_image_details_page));

        click(yulan, R.id.activity_image_yulan_daochu);
        waitFor("the export", () -> "导出完成!".equals(latestToast()));
        assertTrue(yulan.isFinishing());
        String album = MyUtils.getSaveImagePath();
        assertTrue(new File(album + "/pics_转转大师_0.jpg").isFile());
        assertFalse(new File(album + "/pics_转转大师_1.jpg").exists());
        assertTrue(new File(album + "/pics_转转大师_2.jpg").isFile());
    }

    @Test
    public void brokenImageZipReportsTheFailedUnzip() throws IOException {
        File zip = new File(App.APP_DOWN_PATH + "broken_转转大师.zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), "not a zip".getBytes());
        Robolectric.buildActivity(ImageYuLanActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageYuLanActivity.class)
                .putExtra("path", zip.getPath())).setup();
        waitFor("the unzip failure", () -> "解压失败!".equals(latestToast()));
    }

    @Test
    public void spentFreeUseShowsVipHint() throws IOException {
        SPUtils.getInstance().put("youkecishu", 1);
        PdfToWordActivity tool = tool(PdfToWordActivity.class, "PDF转Excel", pdf("sheet.pdf", 1)).get();
        click(tool, R.id.activity_pdf_to_word_ok);
        assertTrue(dialog().isShowing());
        assertEquals("老用户登录", text(dialog(), R.id.dialog_vip_hint_open));
    }

    @Test
    public void failedUploadShowsHint() throws IOException {
        File gone = pdf("gone.pdf", 1);
        PdfToWordActivity tool = tool(PdfToWordActivity.class, "PDF转PPT", gone).get();
        assertTrue(gone.delete());
        click(tool, R.id.activity_pdf_to_word_ok);
        waitFor("the upload failure", () -> "文件上传失败!".equals(latestToast()));
        assertHint(tool.findViewById(R.id.activity_pdf_to_word_hint), "文件上传遇到点问题，请重试");
        assertFalse(dialog().isShowing());
    }

    @Test
    public void failedConversionStopsPolling() throws IOException {
        File broken = file("broken.pdf");
        Files.write(broken.toPath(), "not a pdf".getBytes());
        PdfToWordActivity tool = tool(PdfToWordActivity.class, "PDF转TXT", broken).get();
        click(tool, R.id.activity_pdf_to_word_ok);
        waitFor("the failed conversion", () -> "转换失败!".equals(latestToast()));
        assertHint(tool.findViewById(R.id.activity_pdf_to_word_hint), "文件转换遇到点问题，请重试");
        assertNull(shadowOf(tool).peekNextStartedActivity());
    }

    @Test
    public void failedDownloadShowsHint() throws IOException {
        assertTrue(new File(App.APP_DOWN_PATH + "blocked_转转大师.zip").mkdirs());   // the target path is taken
        ActivityController<PdfToImageActivity> screen = tool(PdfToImageActivity.class, "PDF转图片", pdf("blocked.pdf", 2));
        PdfToImageActivity tool = screen.get();
        click(tool, R.id.activity_pdf_to_image_ok);
        waitFor("the failed download", () -> latestToast() != null && latestToast().startsWith("下载失败!"));
        assertHint(tool.findViewById(R.id.activity_pdf_to_image_hint), "文件下载遇到点问题");
        assertNull(shadowOf(tool).peekNextStartedActivity());
        screen.destroy();
    }

    @Test
    public void exitIconAsksAndCancels() throws IOException {
        ActivityController<PdfToImageActivity> screen = tool(PdfToImageActivity.class, "PDF转图片", pdf("cancel.pdf", 1));
        PdfToImageActivity tool = screen.get();
        click(tool, R.id.activity_pdf_to_image_ok);
        waitFor("the conversion stage", () -> "正在转换文件…".equals(text(dialog(), R.id.dialog_up_file_progressbar_text)));
        Dialog progress = dialog();
        click(progress.findViewById(R.id.dialog_up_file_progressbar_exit));
        assertEquals("文件正在转换，是否确定取消?", text(dialog(), R.id.dialog_caozuo_hint_text));
        click(dialog().findViewById(R.id.dialog_caozuo_hint_ok));
        assertFalse(progress.isShowing());
        long end = System.currentTimeMillis() + 7000;   // past the first poll
        waitFor("7 seconds", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(tool).peekNextStartedActivity());
        screen.destroy();
    }

    @Test
    public void requestsWithoutNetworkToastInsteadOfCrashing() throws Exception {
        signIn("13900000041");
        int crashes = crashReports();
        MyApi working = ApiManage.getApi();
        File notes = file("offline.txt");
        Files.write(notes.toPath(), "text".getBytes());
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), ConvertSuccessActivity.class)
                .putExtra("path", notes.getPath()).putExtra("title", "PDF转TXT").putExtra("down", "").putExtra("filekey", "none");
        ConvertSuccessActivity result = Robolectric.buildActivity(ConvertSuccessActivity.class, shown).setup().get();
        PdfToImageActivity tool = tool(PdfToImageActivity.class, "PDF转图片", pdf("offline.pdf", 1)).get();
        useApi(offlineApi(working));
        try {
            click(result, R.id.activity_convert_success_yulan);   // reports the read
            click(result, R.id.activity_convert_success_name);
            click(dialog().findViewById(R.id.dialog_rename_ok));
            waitFor("the rename failure", () -> "服务异常!".equals(latestToast()));
            ShadowToast.reset();
            click(tool, R.id.activity_pdf_to_image_ok);   // the account
            waitFor("the account failure", () -> "服务异常!".equals(latestToast()));
            App.getApp().setToken("");
            ShadowToast.reset();
            click(tool, R.id.activity_pdf_to_image_ok);   // a guest: the server address
            waitFor("the address failure", () -> "服务异常!".equals(latestToast()));
        } finally {
            useApi(working);
        }
        assertEquals("crash reports written by CrashHandler", crashes, crashReports());
    }

    @Test
    public void failedSaveToAlbumKeepsTheResult() throws IOException {
        File image = new File(App.APP_DOWN_PATH + "snap.jpg");
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", image);
        assertTrue(new File(MyUtils.getSaveImagePath() + "snap.jpg/taken").mkdirs());   // the album's path is taken
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), ConvertSuccessActivity.class)
                .putExtra("path", image.getPath()).putExtra("title", "图片压缩").putExtra("down", "").putExtra("filekey", "none");
        ConvertSuccessActivity result = Robolectric.buildActivity(ConvertSuccessActivity.class, shown).setup().get();
        click(result, R.id.activity_convert_success_yulan);
        assertEquals("保存失败!", latestToast());
        assertTrue(image.isFile());
        assertFalse(result.isFinishing());
    }

    private static File file(String name) {
        File f = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        f.getParentFile().mkdirs();
        return f;
    }

    private static File pdf(String name, int pages) throws IOException {
        File f = file(name);
        try (PDDocument d = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                d.addPage(new PDPage());
            }
            d.save(f);
        }
        return f;
    }

    /** Starts a tool screen with the intent FilesImageManager.goToZhuanhuan sends. */
    private static <T extends Activity> ActivityController<T> tool(Class<T> type, String title, File file) {
        FileInForBean bean = new FileInForBean();
        bean.setPath(file.getPath());
        bean.setName(file.getName());
        bean.setTime(file.lastModified());
        bean.setSize(file.length());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("title", title)
                .putExtra("password", "").putExtra("data", new Gson().toJson(bean));
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Map<String, Object> doc(String fileKey) {
        return server.documents().stream().filter(d -> fileKey.equals(d.get("file_key"))).findFirst().orElse(null);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static void assertHint(TextView hint, String text) {
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(text, hint.getText().toString());
    }
}
