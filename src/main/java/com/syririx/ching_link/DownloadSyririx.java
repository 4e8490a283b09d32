/*
 * Starts downloading url into the local file fichier as soon as it is constructed, by running a
 * DownloadTask that receives this object. A cancellable progress dialog is prepared for the
 * transfer, and cancelling it cancels the task. bSysteme keeps the flag the caller passed in.
 */
package com.syririx.ching_link;

import android.app.ProgressDialog;
import android.content.DialogInterface;

public class DownloadSyririx {

    MyLog mLog;

    ProgressDialog mProgressDialog;

    MainActivity parent;

    String url;			//url du fichier à télécharger
    String fichier;		//nom du fichier sur le terminal

    boolean bSysteme;

    public DownloadSyririx(MainActivity p, boolean b, String u, String f) {

        parent  = p;
        url     = u;
        fichier = f;
        bSysteme= b;

        mProgressDialog = new ProgressDialog(p);
        mProgressDialog.setMessage("Téléchargment :\n" + fichier);
        // The horizontal bar starts in indeterminate mode, with no percentage.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        // Touches outside the dialog do not cancel it, but the back key still does because the
        // dialog is cancelable.
        mProgressDialog.setCanceledOnTouchOutside(false);

        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The task receives this object, so it can reach mProgressDialog and the fields set above.
        final DownloadTask downloadTask = new DownloadTask(p,this,url,fichier);
        downloadTask.execute();

        // Only a cancel stops the task: the Cancel button and the back key both cancel the dialog.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) also interrupts the task's thread while it is running.
                downloadTask.cancel(true);
            }
        });
    }
}
