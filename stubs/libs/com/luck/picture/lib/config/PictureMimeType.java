// Stand-in for the PictureSelector 2.x library (com.luck.picture.lib): only the members this app
// calls. Media kinds; this stand-in only picks images.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
