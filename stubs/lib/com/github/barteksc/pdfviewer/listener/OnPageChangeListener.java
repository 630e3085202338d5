// Stand-in for AndroidPdfViewer (a renderer, not served): told which page shows.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
