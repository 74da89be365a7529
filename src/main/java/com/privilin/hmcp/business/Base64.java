/*
 * Decodes standard Base64 text from a char array range, a string range or a whole string into
 * bytes. The three overloads follow the same steps. A lookup table built once maps each char to
 * its 6-bit value. Chars outside the alphabet are trimmed from both ends. The output length comes
 * from the remaining count, less padding and CRLF line breaks. Full 4-char groups are packed into
 * 3 bytes each, and a last padded group fills the final 1 or 2 bytes.
 */
package com.privilin.hmcp.business;

import java.util.Arrays;

public class Base64 {

    /**
     * The index of each char is its 6-bit value, so 'A' is 0 and '/' is 63.
     */
    public static final char[] CA = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Reverse of CA, indexed by char code 0 to 255; -1 marks a char outside the alphabet, which is
     * what the trimming loops test for.
     */
    public static final int[] IA = new int[256];

    static {
        Arrays.fill(IA, -1);
        for (int i = 0, iS = CA.length; i < iS; i++) {
            IA[CA[i]] = i;
        }
        // '=' maps to 0, so trimming keeps padding and the padding count can see it.
        IA['='] = 0;
    }

    // **********************************************************
    // **  Fast Decoding: skips illegal chars at both ends,
    // **     reads up to the '=' padding, does not validate input length.
    // **********************************************************

    public static  byte[] decodeFast (char[] data, int off, int len) {

        if (len == 0) {
            return new byte[0];
        }

        int sx = off, endx = off + len - 1;
        int i, j = 0, outCharsLen;

        // Trim illegal chars from start and end
        while ((sx < endx) && (IA[ data[sx] ] < 0))
            sx++;
        while ((endx > 0) && (IA[ data[endx] ] < 0))
            endx--;
        // One or two '=' at the trimmed end set padding; for example, 'TQ==' gives 2.
        int padding = (data[endx] == '=') ? ((data[endx - 1] == '=') ? 2 : 1) : 0;
        int charsLen = (endx - sx + 1);

        // Number of CRLF line separator chars (lines of 76 chars)
        int sepCnt = 0;
        if (len > 76) {
            // CRLF pairs are counted only when the region's 77th char is '\r'. Each 78-char line
            // holds one pair, and the shift counts it as 2 chars, so 156 chars give 4.
            sepCnt = ((data[off + 76] == '\r') ? (charsLen / 78) : 0) << 1;
            charsLen -= sepCnt;
        }

        // Each char carries 6 bits, so chars times 6, shifted right by 3, gives whole bytes, less
        // one per pad: 'TWE=' gives 4*6>>3 = 3, minus 1 = 2 bytes.
        outCharsLen = ((charsLen * 6) >> 3) - padding;
        byte[]  out = new byte[outCharsLen];

        // The largest multiple of 3 not above the output length, which is the number of bytes the
        // main loop fills from full 4-char groups.
        int outCharsLenDiv3 = (outCharsLen / 3) * 3;

        int ix = sx;
        while (j < outCharsLenDiv3) {
            i = IA[data[ix++]] << 18;
            i |= IA[data[ix++]] << 12;
            i |= IA[data[ix++]] << 6;
            i |= IA[data[ix++]];
            out[j++] = (byte) (i >> 16);
            out[j++] = (byte) (i >> 8);
            out[j++] = (byte) i;
            // After every 19 groups (57 bytes from 76 chars), the two line-break chars are stepped
            // over.
            if (sepCnt > 0 && ((j / 3) % 19) == 0) {
                ix += 2;  // skip CRLF
            }
        }

        // Reached only when the output length is not a multiple of 3, which leaves the 2 or 3 data
        // chars of a padded last group.
        if (j < outCharsLen) {
            int i0 = 0;
            i = 0;
            while (ix <= (endx - padding)) {
                // Minus binds tighter than <<, so the shifts run 18, 12, 6 and the chars stack
                // from the top of 24 bits.
                int o = IA[data[ix++]] << 18 - i0++ * 6;
                i |= o;
            }
            // Bytes are taken from bit 16 downward: for 'TQ==', T=19 and Q=16 give i>>16 =
            // (19<<2)|(16>>4) = 77.
            i0 = 16;
            while(j < outCharsLen) {
                out[j++] = (byte)(i >> i0);
                i0-= 8;
            }
        }
        return out;
    }

    /**
     * Same steps as the char array overload, read through charAt; the line-break test looks at the
     * char 76 places past off.
     */
    public static byte[] decodeFast (String  data, int off, int len) {

        if (len == 0) {
            return new byte[0];
        }

        int sx = off, endx = off + len - 1;
        int i, j = 0, outCharsLen;

        // Trim illegal chars from start and end
        while ((sx < endx) && (IA[data.charAt(sx)] < 0))
            sx++;
        while ((endx > 0) && (IA[data.charAt(endx)] < 0))
            endx--;
        int padding = (data.charAt(endx) == '=') ? ((data.charAt(endx - 1) == '=') ? 2 : 1) : 0;
        int charsLen = (endx - sx + 1);

        // Number of CRLF line separator chars (lines of 76 chars)
        int sepCnt = 0;
        if (len > 76) {
            sepCnt = ((data.charAt(off + 76) == '\r') ? (charsLen / 78) : 0) << 1;
            charsLen -= sepCnt;
        }

        outCharsLen = ((charsLen * 6) >> 3) - padding;
        byte[]  out = new byte[outCharsLen];

        int outCharsLenDiv3 = (outCharsLen / 3) * 3;

        int ix = sx;
        while (j < outCharsLenDiv3) {
            i = IA[data.charAt(ix++)] << 18;
            i |= IA[data.charAt(ix++)] << 12;
            i |= IA[data.charAt(ix++)] << 6;
            i |= IA[data.charAt(ix++)];
            out[j++] = (byte) (i >> 16);
            out[j++] = (byte) (i >> 8);
            out[j++] = (byte) i;
            if (sepCnt > 0 && ((j / 3) % 19) == 0) {
                ix += 2;  // skip CRLF
            }
        }

        if (j < outCharsLen) {
            int i0 = 0;
            i = 0;
            while (ix <= (endx - padding)) {
                int o = IA[data.charAt(ix++)] << 18 - i0++ * 6;
                i |= o;
            }
            i0 = 16;
            while(j < outCharsLen) {
                out[j++] = (byte)(i >> i0);
                i0-= 8;
            }
        }
        return out;
    }

    /**
     * Decodes the whole string; the trimming loops mask each char with 0xff, and the line-break
     * test looks at index 76.
     */
    public static byte[] decodeFast (String  data) {

        int len = data.length();

        if (len == 0) {
            return new byte[0];
        }

        int sx = 0, endx = len - 1;
        int i, j = 0, outCharsLen;

        // Trim illegal chars from start and end
        while ((sx < endx) && (IA[ data.charAt (sx) & 0xff] < 0))
            sx++;
        while ((endx > 0) && (IA[data.charAt(endx) & 0xff] < 0))
            endx--;
        int padding = (data.charAt(endx) == '=') ? ((data.charAt(endx - 1) == '=') ? 2 : 1) : 0;
        int charsLen = (endx - sx + 1);

        // Number of CRLF line separator chars (lines of 76 chars)
        int sepCnt = 0;
        if (len > 76) {
            sepCnt = ((data.charAt(76) == '\r') ? (charsLen / 78) : 0) << 1;
            charsLen -= sepCnt;
        }

        outCharsLen = ((charsLen * 6) >> 3) - padding;
        byte[]  out = new byte[outCharsLen];

        int outCharsLenDiv3 = (outCharsLen / 3) * 3;

        int ix = sx;
        while (j < outCharsLenDiv3) {
            i = IA[data.charAt(ix++)] << 18;
            i |= IA[data.charAt(ix++)] << 12;
            i |= IA[data.charAt(ix++)] << 6;
            i |= IA[data.charAt(ix++)];
            out[j++] = (byte) (i >> 16);
            out[j++] = (byte) (i >> 8);
            out[j++] = (byte) i;
            if (sepCnt > 0 && ((j / 3) % 19) == 0) {
                ix += 2;  // skip CRLF
            }
        }

        if (j < outCharsLen) {

            int i0 = 0;
            i = 0;
            while (ix <= (endx - padding)) {
                int o = IA[data.charAt(ix++)] << 18 - i0++ * 6;
                i |= o;
            }
            i0 = 16;
            while(j < outCharsLen) {
                out[j++] = (byte)(i >> i0);
                i0-= 8;
            }
        }

        return out;
    }
}
