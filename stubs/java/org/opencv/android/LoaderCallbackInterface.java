/* Stand-in for org.opencv.android of OpenCV's Android SDK, whose served builds lack this type and
 * carry Android's native libraries: only what the app calls. */
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
