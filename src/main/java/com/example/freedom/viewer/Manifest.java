/*
 * Holds a single permission-name string as a compile-time constant.
 */
package com.example.freedom.viewer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "th.or.nectec.transcription.viewer.permission.C2D_MESSAGE";
    }
}
