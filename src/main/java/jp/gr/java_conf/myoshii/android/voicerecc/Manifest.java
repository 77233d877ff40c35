/*
 * Holds the fully qualified name of the app's C2D_MESSAGE permission.
 */
package jp.gr.java_conf.myoshii.android.voicerecc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.gr.java_conf.myoshii.android.voicerecc.permission.C2D_MESSAGE";
    }
}
