// Stand-in for the Tencent X5 / TBS document reader (com.tencent.smtt.sdk): only the members this
// app calls. Shows plain text and HTML (as styled text) in a scrolling TextView and pictures in an
// ImageView; preOpen says no to other types (Office documents and the like). PDF is accepted but
// only shown as a "<name> (<size>)" line, as is anything that cannot be read.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {

    private static final int MAX_TEXT_BYTES = 1024 * 1024;
    private static final List<String> TEXT_TYPES = Arrays.asList("txt", "html", "htm");
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    public interface ReaderCallback {

        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final ReaderCallback mCallback;
    private Bitmap mBitmap;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.mCallback = callback;
    }

    /** Whether a file with this extension (with or without the dot) can be shown. */
    public boolean preOpen(String fileExt, boolean download) {
        String ext = normalise(fileExt);
        return TEXT_TYPES.contains(ext) || IMAGE_TYPES.contains(ext) || "pdf".equals(ext);
    }

    /** Shows the file named by the "filePath" entry. */
    @SuppressWarnings("deprecation")
    public void openFile(Bundle bundle) {
        removeAllViews();
        releaseBitmap();
        String path = bundle != null ? bundle.getString("filePath") : null;
        File file = path != null ? new File(path) : null;
        if (file == null || !file.isFile()) {
            showLine(path == null ? "" : file.getName() + " (无法打开)");
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? normalise(name.substring(dot + 1)) : "";
        if (TEXT_TYPES.contains(ext)) {
            try {
                String text = readText(file);
                showText("txt".equals(ext) ? text : Html.fromHtml(text));
                return;
            } catch (IOException e) {
                // fall through to the name line
            }
        } else if (IMAGE_TYPES.contains(ext) && showImage(file)) {
            return;
        }
        showLine(name + " (" + Formatter.formatFileSize(getContext(), file.length()) + ")");
    }

    /** Drops the shown content. */
    public void onStop() {
        removeAllViews();
        releaseBitmap();
    }

    private static String normalise(String ext) {
        if (ext == null) {
            return "";
        }
        String value = ext.trim().toLowerCase(Locale.US);
        return value.startsWith(".") ? value.substring(1) : value;
    }

    private void showText(CharSequence text) {
        ScrollView scroll = new ScrollView(getContext());
        TextView view = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setTextIsSelectable(true);
        view.setText(text);
        scroll.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void showLine(String line) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(line);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private boolean showImage(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        int limit = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > Math.max(limit, 1) * 2) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        } catch (OutOfMemoryError e) {
            return false;
        }
        if (bitmap == null) {
            return false;
        }
        mBitmap = bitmap;
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageBitmap(bitmap);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return true;
    }

    private void releaseBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /** The first MAX_TEXT_BYTES of the file, as UTF-8 when valid, else as GBK. */
    private static String readText(File file) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] chunk = new byte[16 * 1024];
            int n;
            while (buffer.size() < MAX_TEXT_BYTES && (n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] bytes = buffer.toByteArray();
        boolean truncated = bytes.length >= MAX_TEXT_BYTES;
        int length = Math.min(bytes.length, MAX_TEXT_BYTES);
        // A cut at the size limit may split the last UTF-8 character: allow dropping up to 3 bytes.
        for (int cut = 0; cut <= (truncated ? 3 : 0) && cut < length; cut++) {
            try {
                String text = Charset.forName("UTF-8").newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes, 0, length - cut)).toString();
                return text.startsWith("\uFEFF") ? text.substring(1) : text;
            } catch (CharacterCodingException e) {
                // try a shorter cut, then GBK
            }
        }
        return new String(bytes, 0, length, Charset.forName("GBK"));
    }
}
