package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageGeShiActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToImageActivity;
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.retrofitService.MyApi;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** The option screens of the single-file tools, run against the stand-in server as a guest. */
public class ToolOptionsTest extends AppTestBase {

    @Test
    public void pdfSplitSendsChosenPagesAndOpensTheResult() throws Exception {
        PdfSplitActivity split = open(PdfSplitActivity.class, "PDF拆分", pdf("split3.pdf", 3));
        clickRow(split, R.id.activity_pdf_split_rv, 1);   // 转换指定页
        ((EditText) split.findViewById(R.id.activity_pdf_split_yemaedit)).setText("2-3");
        split.findViewById(R.id.activity_pdf_split_ok).performClick();

        Intent result = awaitResult(split);
        Map<String, String> fields = server.lastFields("split");
        assertEquals("appoint", fields.get("page_type"));
        assertEquals("2-3", fields.get("page_value"));
        assertEquals("", fields.get("password"));
        assertEquals("0", fields.get("userid"));
        assertEquals(fields.get("file_key"), result.getStringExtra("filekey"));
        assertEquals("PDF拆分", result.getStringExtra("title"));
        try (PDDocument part = Loader.loadPDF(new File(result.getStringExtra("path")))) {
            assertEquals(2, part.getNumberOfPages());
        }
    }

    @Test
    public void pdfSplitUntouchedSendsEveryPage() throws Exception {
        PdfSplitActivity split = open(PdfSplitActivity.class, "PDF拆分", pdf("every.pdf", 2));
        split.findViewById(R.id.activity_pdf_split_ok).performClick();

        Intent result = awaitResult(split);
        assertEquals("all", server.lastFields("split").get("page_type"));
        assertEquals("", server.lastFields("split").get("page_value"));
        assertTrue(result.getStringExtra("path").endsWith("every_转转大师.zip"));
    }

    @Test
    public void pdfSplitOfMissingPagesShowsTheFailure() throws Exception {
        PdfSplitActivity split = open(PdfSplitActivity.class, "PDF拆分", pdf("short.pdf", 3));
        clickRow(split, R.id.activity_pdf_split_rv, 1);
        ((EditText) split.findViewById(R.id.activity_pdf_split_yemaedit)).setText("9");
        split.findViewById(R.id.activity_pdf_split_ok).performClick();

        TextView hint = split.findViewById(R.id.activity_pdf_split_hint);
        waitFor("the failure hint", () -> hint.getVisibility() == View.VISIBLE);
        assertEquals("文件转换遇到点问题，请重试", hint.getText().toString());
        assertEquals("转换失败!", latestToast());
        assertNull(shadowOf(split).getNextStartedActivity());
    }

    @Test
    public void pdfRotateSends180AndOpensTheTurnedPdf() throws Exception {
        PdfToImageActivity rotate = open(PdfToImageActivity.class, "PDF旋转", pdf("turn.pdf", 1));
        clickRow(rotate, R.id.activity_pdf_to_image_rv, 2);   // 180度
        rotate.findViewById(R.id.activity_pdf_to_image_ok).performClick();

        Intent result = awaitResult(rotate);
        Map<String, String> fields = server.lastFields("pdfrotate");
        assertEquals("180", fields.get("data_format"));
        assertEquals("", fields.get("password"));
        assertEquals("PDF旋转", result.getStringExtra("title"));
        try (PDDocument turned = Loader.loadPDF(new File(result.getStringExtra("path")))) {
            assertEquals(180, turned.getPage(0).getRotation());
        }
    }

    @Test
    public void guestOverTheSizeLimitGetsTheVipHintAndNoUpload() throws Exception {
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.pdf");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(App.youkelimit * 1024L * 1024L + 1);
        }
        Map<String, String> before = server.lastFields("pdf2img");
        PdfToImageActivity toImage = open(PdfToImageActivity.class, "PDF转图片", big);
        toImage.findViewById(R.id.activity_pdf_to_image_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(shown.findViewById(R.id.dialog_vip_hint_open) != null);
        assertEquals(before, server.lastFields("pdf2img"));
    }

    @Test
    public void cadVersionSendsDxfVersion5AndOpensTheResult() throws Exception {
        CadToImageActivity cad = open(CadToImageActivity.class, "CAD版本转换", dwg("drawing.dwg"));
        clickRow(cad, R.id.activity_cadtoimage_geshi_rv, 1);   // DXF: the longer version list
        RecyclerView versions = cad.findViewById(R.id.activity_cadtoimage_secai_rv);
        assertEquals(12, versions.getAdapter().getItemCount());
        clickRow(cad, R.id.activity_cadtoimage_secai_rv, 5);   // AutoCAD 14
        cad.findViewById(R.id.activity_cadtoimage_ok).performClick();

        Intent result = awaitResult(cad);
        Map<String, String> fields = server.lastFields("cad2ver");
        assertEquals("dxf", fields.get("data_format"));
        assertEquals("5", fields.get("data_version"));
        assertEquals("CAD版本转换", result.getStringExtra("title"));
        assertTrue(result.getStringExtra("path").endsWith(".dxf"));
    }

    @Test
    public void cadToImageSendsFormatColourCustomBackgroundAndQuality() throws Exception {
        CadToImageActivity cad = open(CadToImageActivity.class, "CAD转图片", dwg("plan.dwg"));
        clickRow(cad, R.id.activity_cadtoimage_geshi_rv, 3);      // PNG
        clickRow(cad, R.id.activity_cadtoimage_secai_rv, 1);      // 黑白
        clickRow(cad, R.id.activity_cadtoimage_bg_rv, 2);         // 自定义颜色
        ((EditText) cad.findViewById(R.id.activity_cadtoimage_bg_edit)).setText("#FF0000");
        clickRow(cad, R.id.activity_cadtoimage_zhiliang_rv, 2);   // 低质量
        cad.findViewById(R.id.activity_cadtoimage_ok).performClick();

        Intent result = awaitResult(cad);
        Map<String, String> fields = server.lastFields("cad2img");
        assertEquals("png", fields.get("data_format"));
        assertEquals("0", fields.get("color_type"));
        assertEquals("#FF0000", fields.get("color_value"));
        assertEquals("0", fields.get("data_quality"));
        assertEquals("CAD转图片", result.getStringExtra("title"));
    }

    @Test
    public void imageFormatFromHomePicksAnImageAndConvertsToBmp() throws Exception {
        MainActivity main = launchToMain();
        ImageGeShiActivity geShi = pickFromHome(main, R.id.fragment_home_imagegeshi, png("photo.png"),
                ImageGeShiActivity.class);
        assertEquals("图片格式转换", ((TextView) geShi.findViewById(R.id.activity_image_geshi_title)).getText().toString());
        geShi.findViewById(R.id.activity_image_geshi_bmp).performClick();
        geShi.findViewById(R.id.activity_image_geshi_ok).performClick();

        Intent result = awaitResult(geShi);
        assertEquals("0", server.lastFields("img2bmp").get("userid"));
        assertEquals("图片格式转换", result.getStringExtra("title"));
        assertTrue(result.getStringExtra("path").endsWith("photo.bmp"));
    }

    @Test
    public void imageCompressFromHomeSendsTheQualityBar() throws Exception {
        MainActivity main = launchToMain();
        PdfCompressActivity compress = pickFromHome(main, R.id.fragment_home_imagecompress, png("big_photo.png"),
                PdfCompressActivity.class);
        assertEquals(View.VISIBLE, compress.findViewById(R.id.activity_pdf_compress_image2).getVisibility());
        ((SeekBar) compress.findViewById(R.id.activity_pdf_compress_seekbar)).setProgress(40);
        compress.findViewById(R.id.activity_pdf_compress_ok).performClick();

        Intent result = awaitResult(compress);
        Map<String, String> fields = server.lastFields("compress");
        assertEquals("40", fields.get("data_quality"));
        assertEquals("图片压缩", result.getStringExtra("title"));
        assertEquals(fields.get("file_key"), result.getStringExtra("filekey"));
    }

    @Test
    public void aPollAnswerWithoutStatesKeepsPollingUntilTheResult() throws Exception {
        MyApi real = ApiManage.getApi();
        AtomicInteger polls = new AtomicInteger();
        int crashes = crashReports();
        useApi(answering(real, "checkJieGuo", args -> Observable.just(poll(polls.incrementAndGet() == 1 ? null : "3"))));
        try {
            PdfToImageActivity rotate = open(PdfToImageActivity.class, "PDF旋转", pdf("empty_poll.pdf", 1));
            rotate.findViewById(R.id.activity_pdf_to_image_ok).performClick();
            awaitResult(rotate);
        } finally {
            useApi(real);
        }
        assertEquals(2, polls.get());
        assertEquals("crash reports written by CrashHandler", crashes, crashReports());
    }

    @Test
    public void cancellingDuringAPollStartsNoDownload() throws Exception {
        MyApi real = ApiManage.getApi();
        PublishSubject<CheckFileResultBean> answer = PublishSubject.create();
        useApi(answering(real, "checkJieGuo", args -> answer));
        try {
            PdfToImageActivity rotate = open(PdfToImageActivity.class, "PDF旋转", pdf("cancelled.pdf", 1));
            rotate.findViewById(R.id.activity_pdf_to_image_ok).performClick();
            waitFor("the poll request", answer::hasObservers);
            Dialog progress = ShadowDialog.getLatestDialog();
            TextView stage = progress.findViewById(R.id.dialog_up_file_progressbar_text);
            progress.findViewById(R.id.dialog_up_file_progressbar_exit).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_caozuo_hint_ok).performClick();
            answer.onNext(poll("3"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("正在转换文件…", stage.getText().toString());
            assertFalse(progress.isShowing());
        } finally {
            useApi(real);
        }
    }

    @Test
    public void toolScreensOpenWithTheFileAlone() throws Exception {
        File file = pdf("alone.pdf", 1);
        FileInForBean bean = new FileInForBean();
        bean.setPath(file.getAbsolutePath());
        bean.setName(file.getName());
        bean.setSize(file.length());
        for (Class<? extends Activity> type : List.of(PdfCompressActivity.class, PdfToImageActivity.class,
                PdfSplitActivity.class, CadToImageActivity.class, ImageGeShiActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("data", new Gson().toJson(bean));
            assertFalse(Robolectric.buildActivity(type, intent).setup().get().isFinishing());
        }
    }

    /** The upload dialog is kept between screens; a failed run leaves it to the next test otherwise. */
    @After
    public void dropUploadDialog() {
        UpSingleFileManager.getInstance().cleanData();
    }

    // ---- helpers

    /** Opens a tool screen with the extras its callers send (FileListActivity, FilesImageManager). */
    private static <T extends Activity> T open(Class<T> type, String title, File file) {
        FileInForBean bean = new FileInForBean();
        bean.setPath(file.getAbsolutePath());
        bean.setName(file.getName());
        bean.setSize(file.length());
        bean.setTime(file.lastModified());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("data", new Gson().toJson(bean)).putExtra("password", "").putExtra("title", title);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps a Home tool that picks an image, answers the system picker with the file, follows on. */
    private static <T extends Activity> T pickFromHome(MainActivity main, int toolId, File image, Class<T> type) {
        main.findViewById(toolId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image_select_xiangce).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return follow(main, type);
    }

    private static void clickRow(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            // the host runs no layout pass after a list change: lay the list out as a frame would
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + list.getMeasuredHeight());
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for the upload, conversion and download, and returns the result screen's start intent. */
    private static Intent awaitResult(Activity tool) {
        waitFor("the result screen", () -> shadowOf(tool).peekNextStartedActivity() != null);
        Intent next = shadowOf(tool).getNextStartedActivity();
        assertEquals(ConvertSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(next.getStringExtra("path")).isFile());
        assertTrue(next.getStringExtra("down").startsWith(server.baseUrl().replace("api/", "files/")));
        assertTrue(tool.isFinishing());
        return next;
    }

    private static File pdf(String name, int pages) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                doc.addPage(new PDPage());
            }
            doc.save(file);
        }
        return file;
    }

    private static File dwg(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.nio.file.Files.write(file.toPath(), "AC1018 stand-in drawing".getBytes("UTF-8"));
        return file;
    }

    private static File png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xFF3366);
        ImageIO.write(image, "png", file);
        return file;
    }
}
