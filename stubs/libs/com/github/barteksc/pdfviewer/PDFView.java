// Stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer): only the members this
// app calls. A vertical ScrollView with one ImageView per page, rendered by the platform's
// android.graphics.pdf.PdfRenderer at the view's width; only the pages near the visible area hold
// a bitmap. A password is passed to PdfRenderer where the platform supports it (Android 15+).
// When PdfRenderer cannot open the file, a line "<name>: <page count or error>" is shown instead,
// the page count read with Apache PDFBox. No zoom, no fling-by-page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends ScrollView {

    private final LinearLayout mPages;
    private final List<ImageView> mPageViews = new ArrayList<ImageView>();
    private final List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    private ParcelFileDescriptor mDescriptor;
    private PdfRenderer mRenderer;
    private float[] mAspect = new float[0]; // height / width of each page
    private int mPageCount;
    private int mDefaultPage;
    private boolean mPendingScroll;
    private int mRenderedWidth;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setBackgroundColor(Color.LTGRAY);
        mPages = new LinearLayout(context);
        mPages.setOrientation(LinearLayout.VERTICAL);
        addView(mPages, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Pages of the loaded document; 0 before load or when it could not be read at all. */
    public int getPageCount() {
        return mPageCount;
    }

    public class Configurator {

        private final File file;
        private int defaultPage;
        private int spacingDp;
        private String password;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Gap between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacingDp = spacing;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        /** Accepted; PdfRenderer's display mode is always used. */
        public Configurator enableAntialiasing(boolean enableAntialiasing) {
            return this;
        }

        public void load() {
            PDFView.this.load(file, defaultPage, spacingDp, password);
        }
    }

    private void load(File file, int defaultPage, int spacingDp, String password) {
        recycle();
        mPages.removeAllViews();
        mPageViews.clear();
        mDefaultPage = defaultPage;
        mPendingScroll = true;
        try {
            mDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = openRenderer(mDescriptor, password);
            mPageCount = mRenderer.getPageCount();
            mAspect = new float[mPageCount];
            for (int i = 0; i < mPageCount; i++) {
                PdfRenderer.Page page = mRenderer.openPage(i);
                mAspect[i] = page.getWidth() > 0 ? (float) page.getHeight() / page.getWidth() : 1.414f;
                page.close();
            }
        } catch (Throwable e) {
            closeRenderer();
            showFallback(file, password, e);
            return;
        }
        int gap = (int) (spacingDp * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mPageCount; i++) {
            ImageView view = new ImageView(getContext());
            view.setBackgroundColor(Color.WHITE);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            lp.topMargin = i == 0 ? 0 : gap;
            mPages.addView(view, lp);
            mPageViews.add(view);
            mBitmaps.add(null);
        }
        mRenderedWidth = 0;
        requestLayout();
    }

    private static PdfRenderer openRenderer(ParcelFileDescriptor descriptor, String password) throws Exception {
        if (password != null && !password.isEmpty() && Build.VERSION.SDK_INT >= 35) {
            try {
                LoadParams params = new LoadParams.Builder().setPassword(password).build();
                return new PdfRenderer(descriptor, params);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                // platform without password support: try without it
            }
        }
        return new PdfRenderer(descriptor);
    }

    /** One line with the name and the page count (read with PDFBox and the password) or the error. */
    private void showFallback(File file, String password, Throwable error) {
        mPageCount = 0;
        String detail;
        PDDocument document = null;
        try {
            document = Loader.loadPDF(file, password == null ? "" : password);
            mPageCount = document.getNumberOfPages();
            detail = mPageCount + " 页";
        } catch (Throwable e) {
            detail = error.getMessage() != null ? error.getMessage() : error.toString();
        } finally {
            if (document != null) {
                try {
                    document.close();
                } catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
        TextView line = new TextView(getContext());
        line.setGravity(Gravity.CENTER);
        line.setText(file.getName() + ": " + detail);
        mPages.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Page heights follow the view's width: they are set here, before the children are measured. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (mRenderer != null && width > 0 && width != mRenderedWidth) {
            releaseBitmaps();
            mRenderedWidth = width;
            for (int i = 0; i < mPageViews.size(); i++) {
                mPageViews.get(i).getLayoutParams().height = Math.max(1, (int) (width * mAspect[i]));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPendingScroll && mRenderedWidth > 0) {
            mPendingScroll = false;
            if (mDefaultPage > 0 && mDefaultPage < mPageViews.size()) {
                scrollTo(0, mPageViews.get(mDefaultPage).getTop());
            }
        }
        renderVisiblePages();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        renderVisiblePages();
    }

    /** Renders the pages on screen and one on each side; frees the others. */
    private void renderVisiblePages() {
        if (mRenderer == null || mRenderedWidth <= 0) {
            return;
        }
        int top = getScrollY();
        int bottom = top + getHeight();
        int first = -1;
        int last = -1;
        for (int i = 0; i < mPageViews.size(); i++) {
            ImageView view = mPageViews.get(i);
            if (view.getBottom() >= top && view.getTop() <= bottom) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        if (first < 0) {
            return;
        }
        first = Math.max(0, first - 1);
        last = Math.min(mPageViews.size() - 1, last + 1);
        for (int i = 0; i < mPageViews.size(); i++) {
            if (i >= first && i <= last) {
                if (mBitmaps.get(i) == null) {
                    renderPage(i);
                }
            } else if (mBitmaps.get(i) != null) {
                mPageViews.get(i).setImageDrawable(null);
                mBitmaps.get(i).recycle();
                mBitmaps.set(i, null);
            }
        }
    }

    private void renderPage(int index) {
        int width = mRenderedWidth;
        int height = Math.max(1, (int) (width * mAspect[index]));
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            PdfRenderer.Page page = mRenderer.openPage(index);
            try {
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            } finally {
                page.close();
            }
            mBitmaps.set(index, bitmap);
            mPageViews.get(index).setImageBitmap(bitmap);
        } catch (Throwable e) {
            // leave the page blank (out of memory, or a broken page)
        }
    }

    private void releaseBitmaps() {
        for (int i = 0; i < mBitmaps.size(); i++) {
            Bitmap bitmap = mBitmaps.get(i);
            if (bitmap != null) {
                mPageViews.get(i).setImageDrawable(null);
                bitmap.recycle();
                mBitmaps.set(i, null);
            }
        }
    }

    private void recycle() {
        releaseBitmaps();
        mBitmaps.clear();
        closeRenderer();
        mPageCount = 0;
    }

    private void closeRenderer() {
        if (mRenderer != null) {
            try {
                mRenderer.close();
            } catch (Exception ignored) {
                // nothing to do
            }
            mRenderer = null;
        }
        if (mDescriptor != null) {
            try {
                mDescriptor.close();
            } catch (Exception ignored) {
                // nothing to do
            }
            mDescriptor = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }
}
