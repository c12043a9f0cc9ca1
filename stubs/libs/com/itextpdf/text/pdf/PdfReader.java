// Stand-in for iText 5's PdfReader (com.itextpdf.text.pdf), which is AGPL and not used: only the
// members this app calls, handing on to Apache PDFBox. The constructor opens the file (so it
// fails like iText's does: BadPasswordException for a wrong or missing password, IOException for
// an unreadable file), reads the page count and encryption flag, and closes the file at once,
// since the app's callers never close their readers.
package com.itextpdf.text.pdf;

import com.itextpdf.text.exceptions.BadPasswordException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public class PdfReader {

    /** Kept for the callers; PDFBox opens owner-protected files either way. */
    public static boolean unethicalreading = false;

    private final int numberOfPages;
    private final boolean encrypted;

    public PdfReader(String filename) throws IOException {
        this(filename, null);
    }

    /** ownerPassword: the password's bytes (UTF-8), user or owner password; null or empty for none. */
    public PdfReader(String filename, byte[] ownerPassword) throws IOException {
        String password = ownerPassword == null ? "" : new String(ownerPassword, Charset.forName("UTF-8"));
        File file = filename == null ? null : new File(filename);
        if (file == null || !file.isFile()) {
            throw new IOException(filename + " not found as file or resource.");
        }
        PDDocument document;
        try {
            document = Loader.loadPDF(file, password);
        } catch (InvalidPasswordException e) {
            throw new BadPasswordException("Bad user password");
        } catch (IOException e) {
            throw new IOException("Could not read PDF " + file.getName() + ": " + e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new IOException("Could not read PDF " + file.getName() + ": " + e, e);
        }
        try {
            numberOfPages = document.getNumberOfPages();
            encrypted = document.isEncrypted();
        } finally {
            document.close();
        }
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /** The file was already closed by the constructor; kept for callers. */
    public void close() {
    }
}
