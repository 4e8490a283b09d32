/* Stand-in for the Android PDF viewer library (com.github.barteksc:android-pdf-viewer), which no
 * registry here serves: only what the app calls. */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
