package com.example.yinleme.zhuanzhuandashi.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件校验
 */
public class Files {

    public enum VerifierType {
        md5("MD5"), sha1("SHA-1"), sha256("SHA-256");

        private final String algorithm;

        VerifierType(String algorithm) {
            this.algorithm = algorithm;
        }
    }

    /**
     * 文件的摘要是否与给出的值相同(不分大小写)
     */
    public static boolean VerifyFile(File file, String value, VerifierType type) {
        if (file == null || !file.isFile() || value == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(type.algorithm);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(value);
        } catch (Exception e) {
            return false;
        }
    }
}
