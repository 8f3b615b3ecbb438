/*
 * Holds six string constants, each computed once when the class is first initialized from an int
 * array of byte values. Each value goes through NativeBridge.toByteArray, then through
 * bytesToString inside a one-element Object array, then through buildString with a leading
 * argument of 1. Because the constants are public static final, readers get the computed result
 * and the work is not repeated.
 */
package com.jalretra;

public class EncodedStrings {

    /**
     * All six constants use the same leading argument 1 and the same call chain, so they differ
     * only in their byte arrays.
     */
    public static final String encodedString1 = NativeBridge.buildString(1, NativeBridge.bytesToString(new Object[] {NativeBridge.toByteArray(new int[] {
        77, 52, 100, 122, 99, 51, 78, 106, 89, 116, 78, 106, 103, 120, 77, 84, 65, 
        116, 78, 84, 69, 50, 78, 106, 85, 116, 78, 106, 73, 53, 78, 122, 89, 61
    })
}));

    public static final String encodedString2 = NativeBridge.buildString(1, NativeBridge.bytesToString(new Object[] {NativeBridge.toByteArray(new int[] {
        90, 120, 54, 71, 53, 119, 78, 85, 49, 72, 82, 81, 61, 61
    })
}));

    public static final String encodedString3 = NativeBridge.buildString(1, NativeBridge.bytesToString(new Object[] {NativeBridge.toByteArray(new int[] {
        90, 84, 65, 72, 90, 83, 98, 69, 49, 73, 83, 103, 61, 61
    })
}));

    public static final String encodedString4 = NativeBridge.buildString(1, NativeBridge.bytesToString(new Object[] {NativeBridge.toByteArray(new int[] {
        87, 120, 50, 109, 49, 119, 84, 86, 90, 88, 83, 103, 61, 61
    })
}));

    public static final String encodedString5 = NativeBridge.buildString(1,  NativeBridge.bytesToString(new Object[] {NativeBridge.toByteArray(new int[] {
        87, 75, 109, 108, 108, 74, 82, 107, 57, 88, 101, 65, 61, 61
    })
}));

    public static final String encodedString6 = NativeBridge.buildString(1, NativeBridge.bytesToString(new Object[] {NativeBridge.toByteArray(new int[] {
        89, 50, 108, 108, 107, 49, 82, 49, 85, 49, 77, 65, 61, 61
    })
}));


}
