package com.privilin.hmcp.io.socket.yeast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
 * Yeast: A tiny growing id generator.
 */
public final class Yeast {
    /**
     * The 64 characters set the number base: encode writes base-64 digits and decode reads them
     * back.
     */
    private static char[] alphabet =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();
    private static int length = alphabet.length;
    private static int seed = 0;
    private static String prev;
    private static Map<Character, Integer> map;

    //保证map只被初始化一次
    static {
        map = new HashMap<Character, Integer>(length);
        for (int i = 0; i < length; i++) {
            map.put(alphabet[i], i);
        }
    }

    //阻止对象的实例化=工具类
    private Yeast() {
    }

    /**
     * Return a unique yeast id
     */
    public static String yeast() {
        // Within one millisecond, the first call returns the bare timestamp. Later calls append
        // '.' and an encoded counter (0, 1, …) so the ids stay distinct.
        String now = encode(new Date().getTime());

        if (!now.equals(prev)) {
            seed = 0;
            prev = now;
            return now;
        } else {
            return now + '.' + encode(seed++);
        }

    }

    /**
     * Encode the input number to string
     *
     * @param num the number to encode
     */
    public static String encode(long num) {
        StringBuilder encoded = new StringBuilder();

        do {
            // num must not be negative, since a negative remainder would index outside alphabet.
            // Example: 64 gives "10", and 0 still gives "0".
            encoded.insert(0, alphabet[(int) (num % length)]);
            num = num / length;
        } while (num > 0);

        return encoded.toString();

    }

    /**
     * Decode the input string to number
     *
     * @param str the string to decode
     */
    public static long decode(String str) {
        long decoded = 0;

        for (char c : str.toCharArray()) {
            // Every character must come from alphabet. Otherwise map.get returns null and unboxing
            // it throws.
            decoded = decoded * length + map.get(c);
        }

        return decoded;
    }
}
