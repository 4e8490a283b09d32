/*
 * Shows a camera preview, decodes a QR code from each frame with OpenCV and compares it with the
 * current teacher's four codes (qrcodeA to qrcodeD). The result is sent to MainActivity's handler
 * as a Message whose arg1 identifies the match. The constructor prepares the OpenCV loader
 * callback, and start() must run next: it inflates the QR layout, finds the camera view the
 * callback needs, loads OpenCV, wires the cancel button and registers this object as the frame
 * listener. onCameraFrame then runs once per frame. It reads parent.profActuel and writes
 * parent.affPdf.affCompteur, state it shares with the rest of the activity.
 */
package com.syririx.ching_link;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.QRCodeDetector;

public class ClasseConnecteQrcode implements CameraBridgeViewBase.CvCameraViewListener2 {

    MyLog mLog;

    MainActivity parent;		//activity principal

    private static final String TAG = "ClasseConnecteQrcode";	//debug

    /**
     * Stays null until start() looks it up; the loader callback dereferences it, so the callback
     * must not fire before start().
     */
    private CameraBridgeViewBase m_cameraView = null;

    private BaseLoaderCallback mLoaderCallback;

    String	fichier;
    String	url;

    private QRCodeDetector qrCodeDetector;

    public ClasseConnecteQrcode(MainActivity p)
    {
        parent = p;

        mLog = new MyLog("ClasseConnecteQrcode",parent);

        // On SUCCESS the callback opens the camera. Any other status goes to the base class's
        // default handling.
        mLoaderCallback = new BaseLoaderCallback(parent) {
            @Override
            public void onManagerConnected(int status) {
                switch (status) {
                    case BaseLoaderCallback.SUCCESS:
                        Log.v(TAG, "OpenCV loaded successfully");

                        m_cameraView.setCameraIndex(0);
                        m_cameraView.enableView();
                        m_cameraView.setRotation(90);
                        break;
                    default:
                        Log.v("rrrrrrr","ddddddddddddddddddddddddddddddd");
                        super.onManagerConnected(status);
                        break;
                    }
            }
        };

    }

    /**
     * Returns true only when CAMERA is already granted. Otherwise it asks for the permission with
     * request code 0 and returns false at once, since the user's answer arrives later through the
     * activity's permission callback; the caller has to try again after that.
     */
    public static boolean getPermissionCamera(MainActivity parent) {
        if (ContextCompat.checkSelfPermission(parent, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(parent, new String[]{Manifest.permission.CAMERA}, 0);
            return false;
        } else {
            return true;
        }
    }

    public void start(){

        // Replaces the activity's whole content view, so every findViewById below searches the QR
        // layout.
        parent.setContentView(R.layout.dialog_qrcode);

        m_cameraView = parent.findViewById(R.id.camera_view);
        m_cameraView.setCameraIndex(0);
        m_cameraView.setVisibility(SurfaceView.VISIBLE);

        mLog.v("aaaaaaaa2");

        // initDebug looks for the OpenCV library packaged with the app. If it is absent, initAsync
        // hands the loading to the OpenCV Manager and mLoaderCallback runs later. If it is
        // present, the callback is called directly here, so the view is enabled before the
        // listener is registered further down.
        if (!OpenCVLoader.initDebug()) {
            // Handle initialization error
            Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("2.4.2", parent, mLoaderCallback);

        } else {
            Log.v(TAG, "resume yes");

            Log.d(TAG, "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        mLog.v("aaaaaaaa3");

        final Button buttonCancel = parent.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sets display number 33 and asks pc to redraw, leaving this screen.
                parent.numAffiche = 33;
                parent.pc.affiche();
            }
        });

        m_cameraView.setCameraPermissionGranted();
        // Replaces the index 0 chosen earlier with the back camera.
        m_cameraView.setCameraIndex(CameraBridgeViewBase.CAMERA_ID_BACK);

        m_cameraView.setVisibility(SurfaceView.VISIBLE);

        // Frames reach onCameraFrame only once this listener is registered.
        m_cameraView.setCvCameraViewListener(this);
        m_cameraView.findFocus();

        qrCodeDetector = new QRCodeDetector();

    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        mLog.v("-------------- onCameraViewStarted");
    }

    @Override
    public void onCameraViewStopped() {
        mLog.v("-------------- onCameraViewStopped");
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {

        mLog.v("aaaaaaabbbb "+parent.profActuel.qrcodeA+" "+parent.profActuel.qrcodeB+" "+parent.profActuel.qrcodeC+" "+parent.profActuel.qrcodeD);

        Mat mat = inputFrame.rgba();

        if (mat != null) {

            qrCodeDetector = new QRCodeDetector();

            // detectAndDecode returns an empty string when it finds no code or cannot decode one,
            // so the length test below lets only successful reads through.
            String result = qrCodeDetector.detectAndDecode(mat);

            mLog.v("lecture qrcode : "+result);

            // Codes are tested in the order A, B, C, D, and the first equal one wins. Code A
            // clears affCompteur while B, C and D set it. For example, a read equal to qrcodeC
            // sets affCompteur to true and sends arg1 = 102.
            if (result.length() > 0) {
                //on a lu un qrcode
                if (result.equals(parent.profActuel.qrcodeA)) {
                    mLog.v("qrcodeA "+result);
                    parent.affPdf.affCompteur= false;
                    Message m = new Message();
                    m.arg1 = 100;
                    // The handler delivers the Message on its own thread, so the activity's
                    // reaction does not run on this camera callback.
                    parent.handler.sendMessage(m);
                } else
                if (result.equals(parent.profActuel.qrcodeB)) {
                    mLog.v("qrcodeB "+result);
                    parent.affPdf.affCompteur = true;
                    Message m = new Message();
                    m.arg1 = 101;
                    parent.handler.sendMessage(m);
                } else
                if (result.equals(parent.profActuel.qrcodeC)) {
                    mLog.v("qrcodeC "+result);
                    parent.affPdf.affCompteur = true;
                    Message m = new Message();
                    m.arg1 = 102;
                    parent.handler.sendMessage(m);
                } else
                if (result.equals(parent.profActuel.qrcodeD)) {
                    mLog.v("qrcodeD "+result);
                    parent.affPdf.affCompteur = true;
                    Message m = new Message();
                    m.arg1 = 104;
                    parent.handler.sendMessage(m);
                } else {
                    // A decoded code that matches none of the four sends arg1 = 103.
                    Message m = new Message();
                    m.arg1 = 103;
                    parent.handler.sendMessage(m);
                    // No frame is returned for an unknown code, so no image is drawn for it.
                    return null;
                }
            }
        }

        // rotation de l'image pour l'affichage
        Mat rotatedMat= mat.t();
        // A transpose followed by a flip around the vertical axis (flipCode 1) turns the image 90°
        // clockwise. For example, a 640×480 frame becomes 480×640.
        Core.flip(mat.t(), rotatedMat, 1);

        // Stretches the rotated image back to the input size, so 480×640 returns to 640×480 and
        // the view gets the dimensions it was started with.
        Imgproc.resize(rotatedMat,rotatedMat,mat.size());

        return rotatedMat;
    }
}
