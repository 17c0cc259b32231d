/*
 * Encodes bytes with the standard java.util.Base64 alphabet and padding, then splits the result
 * into lines of 76 characters, each ending in a newline.
 */
package com.android.packagelib.utils;

import java.util.Base64;

/**
 * Base64 编码：每 76 个字符一行，每行以 "\n" 结尾.
 */
public class Base64Coder {

    private static final int LINE_LENGTH = 76;

    public static String encodeLines(byte[] in) {
        String encoded = Base64.getEncoder().encodeToString(in);
        StringBuilder sb = new StringBuilder();
        // 100 encoded characters give one line of 76 and one of 24; empty input gives an empty
        // string.
        for (int i = 0; i < encoded.length(); i += LINE_LENGTH) {
            sb.append(encoded, i, Math.min(i + LINE_LENGTH, encoded.length())).append('\n');
        }
        return sb.toString();
    }
}
