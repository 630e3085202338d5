// Stand-in for AndroidPdfViewer (a renderer, not served): renders nothing; it reads the file's
// page count and reports the page shown, zero-based.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A view that draws nothing; fromFile returns a Configurator whose load() counts page objects by
 * matching "/Type /Page" in the file read as ISO-8859-1 text, then reports the default page
 * clamped to the last one, so defaultPage 5 on a three-page file reports page 2 of 3. An
 * unreadable file or one with no pages gives no callback.
 */
public class PDFView extends View {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /**
         * The flag is ignored here, whereas the library's option turns swiping on or off.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public void load() {
            int pageCount = 0;
            try {
                Matcher pages = Pattern.compile("/Type\\s*/Page\\b").matcher(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));
                while (pages.find()) {
                    pageCount++;
                }
            } catch (Exception e) {
                return;
            }
            if (onPageChangeListener != null && pageCount > 0) {
                onPageChangeListener.onPageChanged(Math.min(defaultPage, pageCount - 1), pageCount);
            }
        }
    }
}
