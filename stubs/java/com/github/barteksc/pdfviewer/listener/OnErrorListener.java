/* Stand-in for the Android PDF viewer library (com.github.barteksc:android-pdf-viewer), which no
 * registry here serves: only what the app calls. */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
