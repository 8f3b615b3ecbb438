/*
 * Holds the app's C2D_MESSAGE permission name as a string constant in a nested permission class.
 */
package com.jalretra.converter.music.mp3;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jalretra.converter.music.mp3.permission.C2D_MESSAGE";    }
}
