// Stand-in for iText 5 (com.itextpdf.text.exceptions), which is AGPL and not used: only the members
// this app calls. Thrown by the PdfReader stand-in when an encrypted PDF's password is wrong or
// missing; the message always contains "password".
package com.itextpdf.text.exceptions;

import java.io.IOException;

public class BadPasswordException extends IOException {

    private static final long serialVersionUID = 1L;

    public BadPasswordException(String message) {
        super(message);
    }
}
