// Stand-in for the PictureSelector 2.x library (com.luck.picture.lib): only the members this app
// calls. One picked image: a readable local file path and, when compression was asked for, the
// path of a compressed JPEG copy.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private String path;
    private String compressPath;
    private boolean compressed;

    public LocalMedia() {
    }

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The compressed copy (or the original path when it could not be decoded); null without compress(true). */
    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    /** True when getCompressPath() is a real compressed copy. */
    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
}
