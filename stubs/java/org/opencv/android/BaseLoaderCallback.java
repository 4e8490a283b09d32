/* Stand-in for org.opencv.android of OpenCV's Android SDK, whose served builds lack this type and
 * carry Android's native libraries: only what the app calls. */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    public BaseLoaderCallback(Context appContext) {
    }

    /** A status other than SUCCESS: OpenCV can't be used. */
    @Override
    public void onManagerConnected(int status) {
        Log.e("OpenCVLoader", "OpenCV not loaded, status " + status);
    }
}
