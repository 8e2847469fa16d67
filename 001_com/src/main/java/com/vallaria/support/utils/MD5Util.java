/*
 * Computes MD5 digests as lowercase hex, either of a UTF-8 string or of a file read in 8 KB
 * chunks; both paths share digest creation and hex formatting.
 */
package com.vallaria.support.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * 小写十六进制的MD5，用于请求签名
     */
    public static String MD5(String str) {
        MessageDigest digest = newDigest();
        return toHex(digest.digest(str.getBytes(Charset.forName("UTF-8"))));
    }

    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest = newDigest();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8 * 1024];
            int len;
            // read returns -1 at end of stream, and only the len bytes actually read are fed to
            // the digest.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            // Runs even when reading throws, so the file handle is always released.
            IoUtils.slientClose(in);
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this failure is turned into an unchecked
            // exception instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff maps a signed byte to 0–255 so that %02x always gives two digits: -1
            // becomes ff, and 10 becomes 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
