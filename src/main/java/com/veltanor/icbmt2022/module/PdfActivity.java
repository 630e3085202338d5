/*
 * Shows a PDF whose filesystem path arrives in the "url" intent extra. It opens at the first page
 * with swipe paging and closes when the close view is tapped. The activity registers itself as the
 * viewer's page-change listener, so pageNumber follows the page the viewer reports.
 */
package com.veltanor.icbmt2022.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.veltanor.icbmt2022.R;

import java.io.File;

public class PdfActivity extends Activity implements OnPageChangeListener {
    PDFView pdfView;
    ImageView close;
    Integer pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        pdfView = findViewById(R.id.pdfView);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        Log.d("hgkim", url);

        // defaultPage counts from zero, so this opens the document at its first page whatever the
        // field held before.
        pageNumber = 0;

        // The extra is treated as a local path, not fetched; the file is only read when load()
        // runs.
        File file = new File(url);
        pdfView.fromFile(file)
                .defaultPage(pageNumber)
                .enableSwipe(true)
                .onPageChange(this)
                .load();

        // get close button variable and set onclick listener
        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The viewer calls this after each page change; only the reported page index is kept and
        // pageCount is ignored.
        pageNumber = page;
    }
}
