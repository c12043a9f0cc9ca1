// Stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer), a PDF renderer: a plain
// stand-in with only the members this app calls. It draws no pages: it opens the file with Apache
// PDFBox (with the password given) and shows one line, "<name>: <page count> 页" or the error.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;

public class PDFView extends LinearLayout {

    private final TextView mText;
    private int mPageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mText = new TextView(context);
        addView(mText);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return mPageCount;
    }

    public class Configurator {

        private final File mFile;
        private String mPassword;

        Configurator(File file) {
            mFile = file;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator password(String password) {
            mPassword = password;
            return this;
        }

        public Configurator enableAntialiasing(boolean enableAntialiasing) {
            return this;
        }

        public void load() {
            try (PDDocument document = Loader.loadPDF(mFile, mPassword)) {
                mPageCount = document.getNumberOfPages();
                mText.setText(mFile.getName() + ": " + mPageCount + " 页");
            } catch (Exception e) {
                mPageCount = 0;
                mText.setText(mFile.getName() + ": " + e.getMessage());
            }
        }
    }
}
