// Stand-in for the cryptokit library (not served by any registry): the MD5 digests and the unzip of
// a bundled asset that its callers use, done with the JDK.
package com.qfleng.cryptokit;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class CryptoHelper {
    private CryptoHelper() {
    }

    /** Lower-case hex MD5 of the string's UTF-8 bytes. */
    public static String strMd5(String s) {
        MessageDigest md5 = md5();
        return hex(md5.digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** Lower-case hex MD5 of the file's content; "" when it cannot be read. */
    public static String fileMd5(String path) {
        MessageDigest md5 = md5();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return "";
        }
        return hex(md5.digest());
    }

    /** Unpacks the zip asset into destDir; false when the asset is missing or unreadable. */
    public static boolean unZip(AssetManager assets, String assetName, String destDir) {
        File root = new File(destDir);
        try (ZipInputStream zip = new ZipInputStream(assets.open(assetName))) {
            String rootPath = root.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
