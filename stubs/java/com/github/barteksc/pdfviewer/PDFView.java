/* Stand-in for the PDF view of the Android PDF viewer library (com.github.barteksc:android-pdf-viewer),
 * which no registry here serves. It draws no page: load() reads the file with PDFBox, then tells
 * the listeners how many pages are shown and the size of the first, or tells the error listener
 * that the file could not be read. */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Pages are laid out to the view's width, so the zoom is always the one that fits it. */
    public float getZoom() {
        return 1f;
    }

    // Nothing is drawn here, so fitting, positions, zoom limits and annotations change nothing.
    public void fitToWidth() {
    }

    public void documentFitsView() {
    }

    public void setPositionOffset(float progress) {
    }

    public void enableAnnotationRendering(boolean annotationRendering) {
    }

    public void loadPages() {
    }

    public void setMinZoom(float minZoom) {
    }

    public void setMidZoom(float midZoom) {
    }

    public void setMaxZoom(float maxZoom) {
    }

    public class Configurator {
        private final File file;
        private int[] pageNumbers;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnRenderListener onRenderListener;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            onRenderListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** Shows only these pages (0-based), in this order. */
        public Configurator pages(int... pageNumbers) {
            this.pageNumbers = pageNumbers;
            return this;
        }

        /** Reads the file once the current work of the UI thread is done, as the library does. */
        public void load() {
            post(new Runnable() {
                @Override
                public void run() {
                    int nbPages;
                    PDRectangle firstPage;
                    try (PDDocument document = Loader.loadPDF(file)) {
                        nbPages = pageNumbers == null ? document.getNumberOfPages() : pageNumbers.length;
                        firstPage = document.getPage(pageNumbers == null ? 0 : pageNumbers[0]).getMediaBox();
                    } catch (IOException | IndexOutOfBoundsException e) {
                        onErrorListener.onError(e);
                        return;
                    }
                    onLoadCompleteListener.loadComplete(nbPages);
                    onRenderListener.onInitiallyRendered(nbPages, firstPage.getWidth(), firstPage.getHeight());
                }
            });
        }
    }
}
