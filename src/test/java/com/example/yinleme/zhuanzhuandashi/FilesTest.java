package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FilesOperateActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The file library (Files tab) and FilesOperateActivity, with documents converted on the stand-in server. */
public class FilesTest extends AppTestBase {

    private static final AtomicInteger USERS = new AtomicInteger();
    private final String mobile = String.format("1597788%04d", USERS.incrementAndGet());
    private final List<String> keys = new ArrayList<>();
    private MainActivity main;
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void signedOutShowsLoginAndSignInThroughItLoadsTheRows() throws Exception {
        threeDocs();
        App.getApp().setToken("");
        SPUtils.getInstance().remove("token");
        FilesFragment files = openFiles();
        assertTrue(visibleTexts(files.getView()).containsAll(Arrays.asList("登录后可查看转换过的文档", "立即登录")));

        files.getView().findViewById(R.id.fragment_files_login).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.dialog_login_phonelogin).performClick();
        ((EditText) login.findViewById(R.id.dialog_login_phonelogin_phone)).setText(mobile);
        login.findViewById(R.id.dialog_login_phonelogin_getcode).performClick();
        waitFor("the SMS code", () -> "验证码已发送".equals(latestToast()));
        ((EditText) login.findViewById(R.id.dialog_login_phonelogin_code_text)).setText(server.smsCode(mobile));
        login.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        waitFor("the rows after sign-in", () -> count(files) == 3);

        assertEquals(Arrays.asList("photo.jpg", "report.pdf", "contract.pdf"), names(files));
        View row = row(files, 1);
        Map<String, Object> report = doc(keys.get(1));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Long) report.get("createtime") * 1000)),
                text(row, R.id.item_files_list1_time));
        assertFalse(text(row, R.id.item_files_list1_size).isEmpty());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_files_list1_read_view).getVisibility());
        assertEquals(View.GONE, files.getView().findViewById(R.id.fragment_files_nofile_layout).getVisibility());
    }

    @Test
    public void loadMoreAddsTheNextPageAndAFilterStartsAgainAtPageOne() {
        signIn(mobile);
        for (int i = 1; i <= 12; i++) {
            String key = "page-" + mobile + "-" + i;
            ApiManage.getApi().createFileRecord(key, String.format("f%02d.pdf", i), "", "txt2pdf", "100").blockingFirst();
        }
        FilesFragment files = openFiles();
        waitFor("the first page", () -> count(files) == 10);
        SmartRefreshLayout refresh = files.getView().findViewById(R.id.fragment_files_refresh);

        refresh.autoLoadMore();
        waitFor("the second page", () -> count(files) == 12);
        assertEquals("f01.pdf", names(files).get(11));
        refresh.autoLoadMore();
        waitFor("the end of the list", () -> "没有更多数据!".equals(latestToast()));
        assertEquals(2, files.getPage());
        assertEquals(12, count(files));

        files.getView().findViewById(R.id.fragment_files_type).performClick();
        click(files.getLeixingPop().getContentView(), 1);     // PDF
        waitFor("page one of the filter", () -> "pdf".equals(files.getFile_type()) && !files.isLoadMore());
        waitFor("the filtered rows", () -> count(files) == 10);
    }

    @Test
    public void searchWithoutResultShowsItsHintAndKeepsTheSearchBox() throws Exception {
        FilesFragment files = openWithThreeDocs();
        EditText search = files.getView().findViewById(R.id.fragment_files_search);
        search.setText("nothing-like-this");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the empty view", () -> files.getView().findViewById(R.id.fragment_files_nofile_layout).isShown());
        assertEquals("暂无相关文档", text(files.getView(), R.id.fragment_files_hint_text));
        assertTrue(search.isShown());

        search.setText("report");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the found row", () -> files.getView().findViewById(R.id.fragment_files_rv1).isShown() && count(files) == 1);
        assertEquals(Arrays.asList("report.pdf"), names(files));
    }

    @Test
    public void moshiSwitchesBetweenSwipeRowsAndGridCells() throws Exception {
        FilesFragment files = openWithThreeDocs();
        RecyclerView rv = files.getView().findViewById(R.id.fragment_files_rv1);
        View moshi = files.getView().findViewById(R.id.fragment_files_moshi);
        String time = afternoonZone(keys.get(2));

        moshi.performClick();
        assertEquals(2, files.getMoshi());
        assertTrue(rv.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("photo.jpg", text(row(files, 0), R.id.item_files_list2_name));
        assertEquals(null, row(files, 0).findViewById(R.id.item_files_list1_swipemenu));

        moshi.performClick();
        assertEquals(1, files.getMoshi());
        assertTrue(rv.getLayoutManager() instanceof LinearLayoutManager && !(rv.getLayoutManager() instanceof GridLayoutManager));
        assertNotNull(row(files, 0).findViewById(R.id.item_files_list1_swipemenu));
        assertEquals("photo.jpg", text(row(files, 0), R.id.item_files_list1_name));
        assertEquals(time, text(row(files, 0), R.id.item_files_list1_time));
    }

    @Test
    public void typeFilterShowsOnlyThatTypeFromPageOne() throws Exception {
        FilesFragment files = openWithThreeDocs();
        files.getView().findViewById(R.id.fragment_files_type).performClick();
        click(files.getLeixingPop().getContentView(), 5);     // 图片
        waitFor("the image rows", () -> count(files) == 1);
        assertEquals(Arrays.asList("photo.jpg"), names(files));
        assertEquals("图片", text(files.getView(), R.id.fragment_files_type));
        assertFalse(files.getLeixingPop().isShowing());

        files.getView().findViewById(R.id.fragment_files_type).performClick();
        click(files.getLeixingPop().getContentView(), 1);     // PDF
        waitFor("the PDF rows", () -> count(files) == 2);
        assertEquals(Arrays.asList("report.pdf", "contract.pdf"), names(files));
    }

    @Test
    public void sortByNameCyclesDescendingAndAscending() throws Exception {
        FilesFragment files = openWithThreeDocs();
        View paixu = files.getView().findViewById(R.id.fragment_files_paixu);
        paixu.performClick();
        click(files.getPaixuPop().getContentView(), 1);      // 文件名称
        waitFor("descending by name", () -> "desc".equals(files.getOrderway()) && names(files).get(0).equals("report.pdf"));
        assertEquals(Arrays.asList("report.pdf", "photo.jpg", "contract.pdf"), names(files));

        paixu.performClick();
        click(files.getPaixuPop().getContentView(), 1);
        waitFor("ascending by name", () -> "asc".equals(files.getOrderway()) && names(files).get(0).equals("contract.pdf"));
        assertEquals(Arrays.asList("contract.pdf", "photo.jpg", "report.pdf"), names(files));
        assertEquals("new_file_name", files.getOrderby());
    }

    @Test
    public void swipeMenuRenamesAndDeletesARow() throws Exception {
        FilesFragment files = openWithThreeDocs();
        row(files, 2).findViewById(R.id.item_files_list1_gaiming).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText edit = rename.findViewById(R.id.dialog_rename_edit);
        assertEquals("contract", edit.getText().toString());
        edit.setText("signed");
        rename.findViewById(R.id.dialog_rename_ok).performClick();
        waitFor("the renamed row", () -> "signed.pdf".equals(text(row(files, 2), R.id.item_files_list1_name)));
        assertEquals("signed.pdf", doc(keys.get(0)).get("new_file_name"));

        row(files, 1).findViewById(R.id.item_files_list1_delete).performClick();
        waitFor("the row gone", () -> count(files) == 2);
        assertEquals(Arrays.asList("photo.jpg", "signed.pdf"), names(files));
        assertEquals(null, doc(keys.get(1)));
        assertEquals("删除成功!", latestToast());
    }

    @Test
    public void tapMarksReadAndOpensThePreviewAndShareSendsFileOrLink() throws Exception {
        FilesFragment files = openWithThreeDocs();
        File local = new File(App.APP_DOWN_PATH + "contract.pdf");
        local.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        }

        row(files, 2).findViewById(R.id.item_files_list1_layout).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(TbsWebviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(local.getPath(), preview.getStringExtra("path"));
        waitFor("the read mark", () -> Integer.valueOf(1).equals(doc(keys.get(0)).get("isread"))
                && row(files, 2).findViewById(R.id.item_files_list1_read_view).getVisibility() == View.GONE);

        row(files, 0).findViewById(R.id.item_files_list1_layout).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_big_image_image));
        ShadowDialog.getLatestDialog().dismiss();
        row(files, 1).findViewById(R.id.item_files_list1_layout).performClick();
        assertEquals("本地文件不存在!", latestToast());

        row(files, 2).findViewById(R.id.item_files_list1_fenxiang).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.yinleme.zhuanzhuandashi.fileprovider", uri.getAuthority());
        row(files, 1).findViewById(R.id.item_files_list1_fenxiang).performClick();
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(doc(keys.get(1)).get("downloadurl"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void manageDeletesTheSelectedWithOneRequestAndTheListReloads() throws Exception {
        FilesFragment files = openWithThreeDocs();
        files.getView().findViewById(R.id.fragment_files_guanli).performClick();
        FilesOperateActivity op = follow(main, FilesOperateActivity.class);
        RecyclerView rv = op.findViewById(R.id.activity_files_operate_rv);
        holder(rv, 0).itemView.findViewById(R.id.item_files_list1_layout).performClick();
        holder(rv, 2).itemView.findViewById(R.id.item_files_list1_layout).performClick();

        op.findViewById(R.id.activity_files_operate_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_caozuo2_hint_ok).performClick();
        waitFor("the delete", op::isFinishing);
        assertEquals("删除成功!", latestToast());
        assertEquals(Arrays.asList("report.pdf"), docsLeft());
        waitFor("the reloaded list", () -> count(files) == 1);
    }

    @Test
    public void manageInGridSelectsAllAndShowsTheServersRefusal() throws Exception {
        FilesFragment files = openWithThreeDocs();
        files.getView().findViewById(R.id.fragment_files_moshi).performClick();
        files.getView().findViewById(R.id.fragment_files_guanli).performClick();
        String time = afternoonZone(keys.get(2));
        FilesOperateActivity op = follow(main, FilesOperateActivity.class);
        assertEquals(2, op.getType());
        assertEquals(time, text(holder(op.findViewById(R.id.activity_files_operate_rv), 0).itemView, R.id.item_files_list2_time));
        TextView all = op.findViewById(R.id.activity_files_operate_check);
        all.performClick();
        assertEquals("取消全选", all.getText().toString());
        assertTrue(op.getList().stream().allMatch(d -> d.isIscheck()));

        String ids = op.getList().stream().map(d -> d.getId()).collect(Collectors.joining(","));
        ApiManage.getApi().delFile(ids).blockingFirst();      // gone on the server meanwhile
        op.findViewById(R.id.activity_files_operate_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_caozuo2_hint_ok).performClick();
        waitFor("the refusal", () -> "没有找到要删除的文件".equals(latestToast()));
        assertFalse(op.isFinishing());
    }

    // ---- helpers

    /** A new user signs in and converts two text files to PDF and one PNG to JPG, as the app's upload does. */
    private void threeDocs() throws Exception {
        signIn(mobile);
        ServiceAddressBean.Data addr = ApiManage.getApi().getServiceAddress().blockingFirst().getData();
        convert(addr, "/doc/txt2pdf", "contract.txt", "contract".getBytes(StandardCharsets.US_ASCII));
        convert(addr, "/doc/txt2pdf", "report.txt", "report report".getBytes(StandardCharsets.US_ASCII));
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        convert(addr, "/image/img2jpg", "photo.png", png.toByteArray());
        waitFor("the conversions", () -> keys.stream().allMatch(k -> "3".equals(doc(k).get("status"))));
    }

    private void convert(ServiceAddressBean.Data addr, String path, String name, byte[] data) {
        String key = "files-" + mobile + "-" + keys.size();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("AppSecret", addr.getAppSecret()).addFormDataPart("serverid", addr.getServerid())
                .addFormDataPart("file_key", key)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), data)).build();
        UpFilesBean up = ApiManage.getUpFileApi().upFile2(body, addr.getServer() + path, addr.getReferer()).blockingFirst();
        assertEquals(1, ApiManage.getApi().createFileRecord(up.getFile_key(), name, addr.getServer(), up.getHandle_type(),
                String.valueOf(data.length)).blockingFirst().getCode());
        keys.add(key);
    }

    private FilesFragment openWithThreeDocs() throws Exception {
        threeDocs();
        FilesFragment files = openFiles();
        waitFor("the rows", () -> count(files) == 3);
        return files;
    }

    private FilesFragment openFiles() {
        main = launchToMain();
        ((RadioButton) main.findViewById(R.id.main_files)).setChecked(true);
        waitFor("the Files tab", () -> files() != null);
        return files();
    }

    private FilesFragment files() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FilesFragment && f.getView() != null) {
                return (FilesFragment) f;
            }
        }
        return null;
    }

    /** Sets a zone where the document was made at 14:xx (02:xx on a 12-hour clock) and answers that time as shown. */
    private static String afternoonZone(String key) {
        long created = (Long) doc(key).get("createtime") * 1000;
        int utcHour = new Date(created).toInstant().atZone(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - utcHour)));
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(created));
    }

    private static Map<String, Object> doc(String key) {
        return server.documents().stream().filter(d -> key.equals(d.get("file_key"))).findFirst().orElse(null);
    }

    private List<String> docsLeft() {
        return keys.stream().map(FilesTest::doc).filter(d -> d != null).map(d -> (String) d.get("new_file_name"))
                .collect(Collectors.toList());
    }

    private static int count(FilesFragment files) {
        RecyclerView rv = files.getView().findViewById(R.id.fragment_files_rv1);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The names the rows show, in order. */
    private static List<String> names(FilesFragment files) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count(files); i++) {
            View row = row(files, i);
            TextView name = row.findViewById(files.getMoshi() == 1 ? R.id.item_files_list1_name : R.id.item_files_list2_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static View row(FilesFragment files, int position) {
        return holder(files.getView().findViewById(R.id.fragment_files_rv1), position).itemView;
    }

    /** Lays the list out (as a frame would) and answers the row at the position. */
    private static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder;
    }

    /** Taps a row of a popup's list. */
    private static void click(View popup, int position) {
        holder(popup.findViewById(R.id.view_paixu_rv), position).itemView.performClick();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
