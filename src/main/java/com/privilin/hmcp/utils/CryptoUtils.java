/*
 * Static helpers for HMAC-SHA1, AES encryption and decryption, SHA-1 and MD5 digests, hex
 * conversion, and key, IV and random string generation. AES comes in two forms: a key-only one
 * using the provider's default "AES" transformation, and a CBC/PKCS5Padding one that takes an IV.
 * Every failure is logged, reported through CountlyUtil.recordErrorEvent and turned into a null
 * return (md5 returns its input instead), so callers must check results. generateCToken chains
 * them: hex key to bytes, AES-encrypt the input, SHA-1 the cipher text, and hex-encode the digest.
 */
package com.privilin.hmcp.utils;

import android.util.Base64;
import android.util.Log;

import com.privilin.hmcp.countly.CountlyUtil;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    private static final String secretKey = "";
    private static final String AES = "AES";
    private static final String AES_CBC = "AES/CBC/PKCS5Padding";
    /**
     * Key size in bits, giving 16-byte keys.
     */
    private static final int DEFAULT_AES_KEYSIZE = 128;
    private static final String HMACSHA1 = "HmacSHA1";
    private static final int DEFAULT_HMACSHA1_KEYSIZE = 160; //bits
    /**
     * Bytes; equals the AES block size, which is the IV length CBC requires.
     */
    private static final int DEFAULT_IVSIZE = 16;
    /**
     * Shared source of the bytes for every IV from generateIV.
     */
    private static SecureRandom random = new SecureRandom();

    /**
     * 生成HmacSha1摘要信息.
     */
    public static byte[] hmacSha1(byte[] input, byte[] key) {
        try {
            // A GeneralSecurityException from any of these steps is logged, reported and turned
            // into null.
            SecretKeySpec signinKey = new SecretKeySpec(key, HMACSHA1);
            Mac mac = Mac.getInstance(HMACSHA1);
            mac.init(signinKey);
            return mac.doFinal(input);
        } catch (GeneralSecurityException e) {
            LogUtils.e(AES, "hmacSha1 : " + Log.getStackTraceString(e));
            CountlyUtil.recordErrorEvent("CryptoUtils::hmacSha1::"+Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * 校验mac.
     */
    public static boolean isMacValid(byte[] expected, byte[] input, byte[] key) {
        byte[] mac = hmacSha1(input, key);
        // A failed hmacSha1 returns null, which never equals a non-null expected value, so the
        // check then fails.
        return Arrays.equals(expected, mac);
    }

    /**
     * 生成HMACSha1的Key.
     */
    public static byte[] generateHmacSha1Key() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(HMACSHA1);

            // Key length in bits, so the encoded key is 20 bytes.
            keyGenerator.init(DEFAULT_HMACSHA1_KEYSIZE);
            SecretKey secretKey = keyGenerator.generateKey();
            return secretKey.getEncoded();
        } catch (GeneralSecurityException e) {
            LogUtils.e(AES, "generateHmacSha1Key : " + Log.getStackTraceString(e));
            CountlyUtil.recordErrorEvent("CryptoUtils::generateHmacSha1Key::"+Log.getStackTraceString(e));
            return null;
        }
    }

    public static String generateCToken(String userId, String appVersionCode, String channel, String model, String packageName, String secretKey) {

        // Fields are joined without separators in this order, e.g. "102", "web" and "u1" give
        // "102webu1" followed by model and package name.
        String input = appVersionCode + channel + userId + model + packageName;
        try {
            // secretKey is hex text: 32 hex digits give a 16-byte AES-128 key; a length AES
            // rejects makes aes return null.
            byte[] cipherData1 = aesEncrypt(input.getBytes(), hexStringToByte(secretKey));
            byte[] sgin = sha1(cipherData1);
            // A 20-byte SHA-1 digest becomes a 40-character lower-case hex token.
            String ctoken = byteToHexString(sgin);
            return ctoken;
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("CryptoUtils::generateCToken::"+Log.getStackTraceString(e));
            LogUtils.e(AES, "generateCToken : " + Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * AES加密后取SHA-1摘要，转为16进制字串.
     */
    public static String generateCToken(String input, String secretKey) {
        try {
            // Same chain as the six-argument overload, with the caller's input used as is.
            byte[] cipherData = aesEncrypt(input.getBytes(), hexStringToByte(secretKey));
            byte[] sgin = sha1(cipherData);
            String ctoken = byteToHexString(sgin);
            return ctoken;
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("CryptoUtils::generateCToken::"+Log.getStackTraceString(e));
            LogUtils.e(AES, "generateCToken : " + Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * AES加密，采用PKCS5Padding填充方式.
     */
    public static byte[] aesEncrypt(byte[] input, byte[] key) {
        return aes(input, key, Cipher.ENCRYPT_MODE);
    }

    public static String aesEncrypt(String message, String secretKey) {

        // Here the key is the raw bytes of secretKey, not hex, so it must be 16, 24 or 32 bytes
        // long; the result is Base64 without line breaks.
        byte[] data = CryptoUtils.aesEncrypt(message.getBytes(), secretKey.getBytes());

        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] aesEncrypt(byte[] input, byte[] key, byte[] iv) {
        return aes(input, key, iv, Cipher.ENCRYPT_MODE);
    }

    /**
     * AES解密，采用PKCS5Padding填充方式.
     */
    public static String aesDecrypt(byte[] input, byte[] key) {
        byte[] aesDecrypt = aes(input, key, Cipher.DECRYPT_MODE);
        if (aesDecrypt == null) {
            return null;
        }
        // Decodes with the platform default charset; null above means decryption failed, e.g. on a
        // wrong key or bad padding.
        String text = new String(aesDecrypt);
        return text;

    }

    public static String aesDecrypt(byte[] input, byte[] key, byte[] iv) {
        byte[] bytes = aes(input, key, iv, Cipher.DECRYPT_MODE);
        if (bytes == null) {
            return null;
        }
        // Decrypting needs the same key and the same 16-byte IV used to encrypt.
        return new String(bytes);
    }

    /**
     * AES加密或解密，采用PKCS5Padding填充方式.
     */
    private static byte[] aes(byte[] input, byte[] key, int mode) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, AES);
            // Plain "AES" leaves mode and padding to the provider default, so its output only
            // decrypts through this key-only form, not the IV form.
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(mode, keySpec);
            return cipher.doFinal(input);

        } catch (GeneralSecurityException e) {
            LogUtils.e(AES, "aes : " + Log.getStackTraceString(e));
            CountlyUtil.recordErrorEvent("CryptoUtils::aes1::"+Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * AES加密或解密，采用PKCS5Padding填充方式.
     */
    private static byte[] aes(byte[] input, byte[] key, byte[] iv, int mode) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, AES);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(AES_CBC);
            // An IV that is not 16 bytes or an invalid key length throws a
            // GeneralSecurityException and yields null.
            cipher.init(mode, keySpec, ivSpec);
            return cipher.doFinal(input);

        } catch (GeneralSecurityException e) {
            LogUtils.e(AES, "aes : " + Log.getStackTraceString(e));
            CountlyUtil.recordErrorEvent("CryptoUtils::aes2::"+Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * 生成AES密钥，默认128位.
     */
    public static byte[] generateAesKey() {
        return generateAesKey(DEFAULT_AES_KEYSIZE);
    }

    /**
     * 生成指定位数的AES密钥.
     */
    public static byte[] generateAesKey(int keysize) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(AES);
            // keysize is in bits, e.g. 128 gives a 16-byte key.
            keyGenerator.init(keysize);
            SecretKey secretKey = keyGenerator.generateKey();
            return secretKey.getEncoded();

        } catch (GeneralSecurityException e) {
            LogUtils.e(AES, "generateAesKey : " + Log.getStackTraceString(e));
            CountlyUtil.recordErrorEvent("CryptoUtils::generateAesKey::"+Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * 生成向量 IV.
     */
    public static byte[] generateIV() {

        byte[] iv = new byte[DEFAULT_IVSIZE];
        // Fresh bytes on every call; aesDecrypt needs this same IV to recover the plain text.
        random.nextBytes(iv);
        return iv;
    }

    /**
     * 转换字节数组为16进制字串.
     *
     * @param b 字节数组
     * @return 16进制字串
     */
    public static String byteToHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            // Integer.toHexString sign-extends negative bytes, e.g. -100 gives "ffffff9c", so only
            // the last two characters are kept; 5 gives "5", padded to "05". Each byte yields two
            // characters.
            String s = Integer.toHexString(b[i]);
            if (s.length() > 3) {
                buffer.append(s.substring(6));
            } else if (s.length() < 2) {
                buffer.append("0" + s);
            } else {
                buffer.append(s);
            }
        }
        return buffer.toString();
    }

    /**
     * 转换hex16进制字串为字节数组
     *
     * @param hexString hex16进制字串
     * @return 字节数组
     */
    public static byte[] hexStringToByte(String hexString) {
        // An odd length drops the last character, e.g. "0a1" gives the single byte 0x0a.
        int len = (hexString.length()) / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            try {
                // A pair that is not hex, e.g. "zz", is logged and reported, its byte stays 0 and
                // the loop goes on.
                result[i] = (byte) (Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16) & 0xff);
            } catch (Exception e) {
                LogUtils.e(AES, "hexStringToByte : " + Log.getStackTraceString(e));
                CountlyUtil.recordErrorEvent("CryptoUtils::hexStringToByte::"+Log.getStackTraceString(e));
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getRandomString(int length) { //length表示生成字符串的长度
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Each character is picked uniformly from the 36 letters and digits; a length of 0 or
            // less returns an empty string.
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 生成SHA-1摘要, 用于数字签名.
     */
    public static byte[] sha1(byte[] input) {
        // No salt and a single round, so this is a plain 20-byte SHA-1 of the input.
        return digest(input, "SHA-1", null, 1);

    }

    /**
     * 对字节数组进行散列, 可带盐并多次迭代.
     */
    private static byte[] digest(byte[] input, String algorithm, byte[] salt, int iterations) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);


            // 带盐
            if (salt != null) {
                // The salt goes in before the input, so it only affects the first hash.
                digest.update(salt);

            }

            // 第一个散列
            byte[] result = digest.digest(input);

            // Each further round hashes the previous result again; iterations of 1 or less leave
            // the single first hash.
            for (int i = 1; i < iterations; i++) {
                digest.reset();
                result = digest.digest(result);
            }
            return result;
        } catch (GeneralSecurityException e) {
            CountlyUtil.recordErrorEvent("CryptoUtils::digest::"+Log.getStackTraceString(e));
            LogUtils.e(AES, "digest ：" + Log.getStackTraceString(e));
            return null;
        }
    }

    public final static String md5(String s) {
        try {
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            StringBuilder builder = new StringBuilder();
            for (byte b : md) {
                // Masking with 0xFF stops sign extension, e.g. 0x0f gives "f", padded below to
                // "0f", so the result is 32 characters.
                String hex = Integer.toHexString(b & 0xFF);
                while (hex.length() < 2) hex = "0" + hex;
                builder.append(hex);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            CountlyUtil.recordErrorEvent("CryptoUtils::md5::"+Log.getStackTraceString(e));
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable: the input string comes back unhashed.
        return s;
    }

}
