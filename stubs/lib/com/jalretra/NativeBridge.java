/*
 * Stand-in for the string-protection runtime, a native library that cannot be had.
 * Called by EncodedStrings. It turns the int arrays into text and hands that text back
 * unchanged: nothing is decoded, so EncodedStrings holds text that is still encoded.
 */
package com.jalretra;

import java.nio.charset.StandardCharsets;

public class NativeBridge {

    public static byte[] toByteArray(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    public static String bytesToString(Object[] parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(new String((byte[]) part, StandardCharsets.ISO_8859_1));
        }
        return text.toString();
    }

    public static String buildString(int mode, String text) {
        return text;
    }
}
