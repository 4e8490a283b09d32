/* Stand-in for org.opencv.android of OpenCV's Android SDK, whose served builds lack this type and
 * carry Android's native libraries. OpenCV itself is org.openpnp:opencv, whose jar holds the
 * native library for this machine. */
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {

    /** Loads OpenCV's native library from the openpnp jar; true when it is loaded. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** No OpenCV Manager runs here to load the library later: the callback is never called. */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        return false;
    }
}
