/*
 * Computes a file's MD5 as a 32-character lowercase hex string, and returns an empty string for a
 * null or missing file or when reading or hashing fails.
 */
package com.privilin.hmcp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {
    //获取文件Md5
    public static String getFileMd5(File file) {
        if (file == null) {
            return "";
        }

        if (!file.exists()) {
            return "";
        }

        MessageDigest digest;
        FileInputStream in = null;
        // The file is read in chunks of up to 10 MB, and each read's byte count is fed to the
        // digest.
        byte[] buffer = new byte[1024 * 1024 * 10];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            // BigInteger drops leading zeros, so the loop pads back to 32 digits; a digest
            // starting with byte 0x0a yields 31 digits and gets one "0" prepended.
            String md5Str = new BigInteger(1, digest.digest()).toString(16);
            while (md5Str.length() < 32) {
                md5Str = "0" + md5Str;
            }
            return md5Str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }
}
