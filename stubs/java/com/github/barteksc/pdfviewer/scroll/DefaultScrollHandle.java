/* Stand-in for the Android PDF viewer library (com.github.barteksc:android-pdf-viewer), which no
 * registry here serves: the scroll handle draws nothing here. */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}
