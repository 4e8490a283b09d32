/* Stand-in for the camera view of OpenCV's Android SDK: the camera is a device, not had here. The
 * device's side (a run, a test) hands it frames through onFrame, which passes each one to the
 * listener once the view is enabled, as the camera thread does. */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.opencv.core.Mat;

public class CameraBridgeViewBase extends SurfaceView {

    public interface CvCameraViewFrame {
        Mat rgba();
    }

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public static final int CAMERA_ID_BACK = 99;

    private boolean mEnabled;
    private CvCameraViewListener2 mListener;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // One camera, whose permission the app asks for itself.
    public void setCameraIndex(int cameraIndex) {
    }

    public void enableView() {
        mEnabled = true;
    }

    public void setCameraPermissionGranted() {
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    /** A frame from the camera: what the listener gives back to show, or null when none is. */
    public Mat onFrame(final Mat rgba) {
        if (!mEnabled || mListener == null) return null;
        return mListener.onCameraFrame(new CvCameraViewFrame() {
            @Override
            public Mat rgba() {
                return rgba;
            }
        });
    }
}
