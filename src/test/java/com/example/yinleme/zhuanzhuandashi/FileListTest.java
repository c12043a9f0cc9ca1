package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.blankj.utilcode.util.SDCardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AllFileActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.StartPageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.TbsReaderView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Picking a file for a tool (FileList, AllFile), the import page, the preview and opening a file with the app. */
public class FileListTest extends AppTestBase {

    private File wx;

    @Before
    public void makeFiles() throws IOException {
        wx = new File(App.WEIXIN_DATA_DOWN_PATH);
        delete(wx);
        delete(new File(App.QQ_DATA_DOWN_PATH));
        pdf(new File(wx, "plain.pdf"), null);
        pdf(new File(wx, "locked.pdf"), "1234");
        write(new File(wx, "report.docx"), "word");
    }

    @Test
    public void fileListShowsTheWeChatAndPhoneFilesByTabAndSearchAndOpensATool() throws IOException {
        File phone = new File(SDCardUtils.getSDCardPathByEnvironment() + "/Download/phone.pdf");
        pdf(phone, null);
        MediaIndex.paths = new String[]{phone.getAbsolutePath()};
        Robolectric.buildContentProvider(MediaIndex.class).create("media");
        FileListActivity list = fileList("pdftoword", "PDF转Word", false);
        waitFor("the phone's files", () -> rv(list).getAdapter().getItemCount() == 3);
        assertEquals("全部(3)", text(list, R.id.activity_file_list_all));
        assertEquals("微信(2)", text(list, R.id.activity_file_list_weixin));
        assertEquals("QQ(0)", text(list, R.id.activity_file_list_qq));
        assertTrue(visibleTexts(row(list, "plain.pdf")).contains("来自：微信"));
        assertTrue(visibleTexts(row(list, "phone.pdf")).contains("来自：手机本地文件夹"));
        for (Object o : ((BaseQuickAdapter<?, ?>) rv(list).getAdapter()).getData()) {
            FileInForBean bean = (FileInForBean) o;
            assertEquals(bean.getName(), bean.getName().equals("locked.pdf"), bean.isIspwd());
        }

        ((EditText) list.findViewById(R.id.activity_file_list_edit)).setText("LOCK");
        waitFor("the filtered list", () -> rows(list) == 1);
        assertEquals("全部(1)", text(list, R.id.activity_file_list_all));
        ((EditText) list.findViewById(R.id.activity_file_list_edit)).setText("");
        ((RadioButton) list.findViewById(R.id.activity_file_list_qq)).setChecked(true);
        waitFor("the empty QQ tab", () -> list.findViewById(R.id.activity_file_list_nofile).getVisibility() == View.VISIBLE);
        ((RadioButton) list.findViewById(R.id.activity_file_list_all)).setChecked(true);
        waitFor("the all tab", () -> rows(list) > 0 && rv(list).getAdapter().getItemCount() == 3);

        row(list, "plain.pdf").performClick();
        Intent next = started(list, PdfToWordActivity.class);
        assertEquals("", next.getStringExtra("password"));
        assertEquals("PDF转Word", next.getStringExtra("title"));
        assertEquals(new File(wx, "plain.pdf").getAbsolutePath(), bean(next).getPath());
        assertTrue(list.isFinishing());
    }

    @Test
    public void eachToolTypeOpensItsScreenOrHint() {
        Object[][] routes = {{"pdftoimage", PdfToImageActivity.class}, {"pdfcompress", PdfCompressActivity.class},
                {"pdfchaifen", PdfSplitActivity.class}, {"wordtoimage", PdfToImageActivity.class},
                {"wordcompress", PdfCompressActivity.class}, {"fileread", TbsWebviewActivity.class}};
        for (Object[] route : routes) {
            String type = (String) route[0];
            FileListActivity list = fileList(type, type, false);
            row(list, type.startsWith("word") || type.equals("fileread") ? "report.docx" : "plain.pdf").performClick();
            assertEquals(type, "", started(list, (Class<?>) route[1]).getStringExtra("password"));
        }
        write(new File(wx, "plan.dwg"), "cad");
        FileListActivity cad = fileList("cadtoimage", "CAD转图片", false);
        row(cad, "plan.dwg").performClick();
        started(cad, CadToImageActivity.class);

        FileListActivity decode = fileList("pdfdecode", "PDF解密", false);
        row(decode, "plain.pdf").performClick();
        assertTrue(visibleTexts(latestDialogView()).contains("该文件没有密码，无需解密"));
        row(decode, "locked.pdf").performClick();
        passwordDialog("1234");
        Intent next = started(decode, PdfToWordActivity.class);
        assertEquals("1234", next.getStringExtra("password"));
    }

    @Test
    public void anEncryptedPdfAsksForItsPasswordFirst() {
        FileListActivity list = fileList("fileread", "文档阅读", false);
        row(list, "locked.pdf").performClick();
        passwordDialog("");
        assertEquals("请输入密码!", latestToast());
        View dialog = passwordDialog("0000");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_pwd_edit_hint).getVisibility());
        assertFalse(list.isFinishing());
        passwordDialog("1234");
        Intent next = started(list, TbsWebviewActivity.class);
        assertEquals("1234", next.getStringExtra("password"));
        assertEquals(new File(wx, "locked.pdf").getAbsolutePath(), next.getStringExtra("path"));
    }

    @Test
    public void mergeModeReturnsTheFileAndRelaysTheAllFilesChoice() throws IOException {
        FileListActivity list = fileList("pdfmerge", "PDF合并", true);
        row(list, "locked.pdf").performClick();
        passwordDialog("1234");
        ShadowActivity shadow = shadowOf(list);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("1234", shadow.getResultIntent().getStringExtra("pwd"));
        assertEquals(new File(wx, "locked.pdf").getAbsolutePath(), shadow.getResultIntent().getStringExtra("path"));

        FileListActivity list2 = fileList("pdfmerge", "PDF合并", true);
        list2.findViewById(R.id.activity_file_list_allfile).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list2).getNextStartedActivityForResult();
        assertEquals(10023, request.requestCode);
        assertTrue(request.intent.getBooleanExtra("isMerge", false));
        File docs = docsFolder();
        AllFileActivity all = Robolectric.buildActivity(AllFileActivity.class, request.intent).setup().get();
        row(all, "docs").performClick();
        waitFor("the docs folder", () -> row(all, "plain.pdf") != null);
        row(all, "plain.pdf").performClick();
        Intent result = shadowOf(all).getResultIntent();
        assertEquals(new File(docs, "plain.pdf").getAbsolutePath(), result.getStringExtra("path"));
        assertTrue(all.isFinishing());
        shadowOf(list2).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(result.getStringExtra("path"), shadowOf(list2).getResultIntent().getStringExtra("path"));
        assertTrue(list2.isFinishing());
    }

    @Test
    public void allFilesBrowsesFoldersWithinTheSizeLimitAndPassesTheTypedPassword() throws IOException {
        File docs = docsFolder();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllFileActivity.class)
                .putExtra("type", "pdftoimage").putExtra("title", "PDF转图片").putExtra("isMerge", false);
        AllFileActivity all = Robolectric.buildActivity(AllFileActivity.class, intent).setup().get();
        assertEquals(SDCardUtils.getSDCardPathByEnvironment(), text(all, R.id.activity_all_file_path));
        row(all, "docs").performClick();
        waitFor("the docs folder", () -> row(all, "plain.pdf") != null);
        assertEquals(docs.getAbsolutePath(), text(all, R.id.activity_all_file_path));
        assertEquals(2, rv(all).getAdapter().getItemCount()); // not big.pdf (over the limit) nor notes.txt

        all.onBackPressed();
        assertEquals(SDCardUtils.getSDCardPathByEnvironment(), text(all, R.id.activity_all_file_path));
        assertFalse(all.isFinishing());
        row(all, "docs").performClick();
        waitFor("the docs folder", () -> row(all, "locked.pdf") != null);
        row(all, "locked.pdf").performClick();
        View dialog = passwordDialog("0000");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_pwd_edit_hint).getVisibility());
        passwordDialog("1234");
        Intent next = started(all, PdfToImageActivity.class);
        assertEquals("1234", next.getStringExtra("password"));
        assertEquals(new File(docs, "locked.pdf").getAbsolutePath(), bean(next).getPath());

        AllFileActivity top = Robolectric.buildActivity(AllFileActivity.class, intent).setup().get();
        top.onBackPressed();
        assertTrue(top.isFinishing());
    }

    @Test
    public void belowAndroid6TheListScansWithoutAsking() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            assertNotNull(row(fileList("fileread", "文档阅读", false), "plain.pdf"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void importPageOpensFromHomeAndGoesBack() {
        MainActivity main = launchToMain();
        main.findViewById(R.id.fragment_home_daoru).performClick();
        InToFileActivity page = follow(main, InToFileActivity.class);
        assertTrue(visibleTexts(page.getWindow().getDecorView()).contains("如何导入文件"));
        page.findViewById(R.id.into_file_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void previewShowsAnEncryptedPdfSharesItAndOffersConversions() throws IOException {
        String path = new File(docsFolder(), "locked.pdf").getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TbsWebviewActivity.class)
                .putExtra("path", path).putExtra("password", "1234").putExtra("title", "PDF转Word");
        TbsWebviewActivity tbs = Robolectric.buildActivity(TbsWebviewActivity.class, intent).setup().get();
        PDFView pdfView = tbs.findViewById(R.id.activity_tbs_webview_pdfView);
        assertEquals(View.VISIBLE, pdfView.getVisibility());
        assertEquals(1, pdfView.getPageCount());

        tbs.findViewById(R.id.activity_tbs_webview_fenxiang).performClick();
        Intent chooser = shadowOf(tbs).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        tbs.findViewById(R.id.activity_tbs_webview_zhuanhuan).performClick();
        View dialog = latestDialogView();
        RecyclerView menu = dialog.findViewById(R.id.dialog_zhuanhuan_tab_rv);
        waitFor("the conversion menu", () -> menu.getChildCount() > 0);
        assertEquals(11, menu.getAdapter().getItemCount()); // every PDF tool but the current one
        assertFalse(visibleTexts(menu).contains("PDF转Word"));
        child(menu, "PDF转图片").performClick();
        Intent next = started(tbs, PdfToImageActivity.class);
        assertEquals("1234", next.getStringExtra("password"));
        assertEquals("PDF转图片", next.getStringExtra("title"));
        assertEquals(path, bean(next).getPath());
    }

    @Test
    public void openingAPdfWithTheAppTestOpensItAndAsksForAPassword() throws IOException {
        File plain = new File(wx, "plain.pdf");
        StartPageActivity start = startWith(new Intent(Intent.ACTION_VIEW, Uri.fromFile(plain)));
        Intent preview = started(start, TbsWebviewActivity.class);
        assertEquals(plain.getAbsolutePath(), preview.getStringExtra("path"));
        assertEquals("", preview.getStringExtra("password"));
        assertEquals("预览", preview.getStringExtra("title"));
        File broken = new File(wx, "broken.pdf");   // fails to open for another reason than a password
        write(broken, "no pdf");
        Intent preview3 = started(startWith(new Intent(Intent.ACTION_VIEW, Uri.fromFile(broken))), TbsWebviewActivity.class);
        assertEquals(broken.getAbsolutePath(), preview3.getStringExtra("path"));

        Context app = RuntimeEnvironment.getApplication();
        File locked = new File(App.APP_DOWN_PATH, "shared.pdf");
        pdf(locked, "1234");
        Uri uri = FileProvider.getUriForFile(app, "com.example.yinleme.zhuanzhuandashi.fileprovider", locked);
        StartPageActivity start2 = startWith(new Intent(Intent.ACTION_VIEW, uri));
        View dialog = passwordDialog("0000");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_pwd_edit_hint).getVisibility());
        passwordDialog("1234");
        Intent preview2 = started(start2, TbsWebviewActivity.class);
        assertEquals("1234", preview2.getStringExtra("password"));
        assertEquals(new File(app.getCacheDir(), "shared.pdf").getAbsolutePath(), preview2.getStringExtra("path"));
    }

    @Test
    public void sharingAWordFileWithTheAppPreviewsItAndConvertsIt() {
        Context app = RuntimeEnvironment.getApplication();
        File doc = new File(App.APP_DOWN_PATH, "report.docx");
        write(doc, "word");
        Uri uri = FileProvider.getUriForFile(app, "com.example.yinleme.zhuanzhuandashi.fileprovider", doc);
        // the share sheet starts what the package manager resolves for the share
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                .putExtra(Intent.EXTRA_STREAM, uri);
        ResolveInfo target = app.getPackageManager().resolveActivity(share, 0);
        StartPageActivity start = startWith(share.setClassName(app, target.activityInfo.name));
        TbsWebviewActivity tbs = follow(start, TbsWebviewActivity.class);
        ViewGroup box = tbs.findViewById(R.id.activity_tbs_webview_addview);
        assertTrue(box.getChildAt(0) instanceof TbsReaderView);
        assertEquals(View.GONE, tbs.findViewById(R.id.activity_tbs_webview_pdfView).getVisibility());

        tbs.findViewById(R.id.activity_tbs_webview_zhuanhuan).performClick();
        RecyclerView menu = latestDialogView().findViewById(R.id.dialog_zhuanhuan_tab_rv);
        waitFor("the conversion menu", () -> menu.getChildCount() == 3);
        child(menu, "Word压缩").performClick();
        Intent next = started(tbs, PdfCompressActivity.class);
        assertEquals("", next.getStringExtra("password"));
        assertEquals(new File(app.getCacheDir(), "report.docx").getAbsolutePath(), bean(next).getPath());
    }

    // --- helpers ---

    /** The phone's media index, which Robolectric has not got: it lists the given files. */
    public static class MediaIndex extends ContentProvider {
        static String[] paths = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private FileListActivity fileList(String type, String title, boolean merge) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class)
                .putExtra("type", type).putExtra("title", title);
        if (merge) {
            intent.putExtra("isMerge", true);
        }
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitFor("the scanned files of " + type, () -> rows(list) > 0);
        assertFalse(spinner.isShowing());
        return list;
    }

    private static StartPageActivity startWith(Intent intent) {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class, intent).setup().get();
        passTime(1000);
        return start;
    }

    private static RecyclerView rv(Activity activity) {
        return activity.findViewById(activity instanceof AllFileActivity ? R.id.activity_all_file_rv : R.id.activity_file_list_rv);
    }

    private static int rows(Activity activity) {
        RecyclerView rv = rv(activity);
        return rv.getVisibility() == View.VISIBLE && rv.getAdapter() != null ? rv.getChildCount() : 0;
    }

    /** The row whose texts include the name, scrolled into view. */
    private static View row(Activity activity, String name) {
        RecyclerView rv = rv(activity);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View row = child(rv, name);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    private static View child(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (visibleTexts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View latestDialogView() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Types into the shown password dialog and presses OK. */
    private static View passwordDialog(String password) {
        View dialog = latestDialogView();
        ((EditText) dialog.findViewById(R.id.dialog_pwd_edit_edit)).setText(password);
        dialog.findViewById(R.id.dialog_pwd_edit_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    private static Intent started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static FileInForBean bean(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra("data"), FileInForBean.class);
    }

    /** A "docs" folder at the storage root: two PDFs, one over the size limit, and a text file. */
    private static File docsFolder() throws IOException {
        File docs = new File(SDCardUtils.getSDCardPathByEnvironment(), "docs");
        delete(docs);
        pdf(new File(docs, "plain.pdf"), null);
        pdf(new File(docs, "locked.pdf"), "1234");
        try (RandomAccessFile big = new RandomAccessFile(new File(docs, "big.pdf"), "rw")) {
            big.setLength((App.Viplimit + 1) * 1024L * 1024L);
        }
        write(new File(docs, "notes.txt"), "text");
        return docs;
    }

    private static void pdf(File file, String password) throws IOException {
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            if (password != null) {
                StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                document.protect(policy);
            }
            document.save(file);
        }
    }

    private static void write(File file, String text) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
