/*
 * Shows a single image full screen from the address passed in the "page" extra and lets the user
 * zoom it. Glide loads the image into the view, and a PhotoViewAttacher is attached only once the
 * resource is ready, allowing zoom up to ten times. The close button and finish both end the
 * screen without an exit animation.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veltanor.icbmt2022.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends Activity{
    SharedPreferences prefs;
    ImageView imgview;
    PhotoViewAttacher photoViewAttacher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2020_imageview);
        Intent intent = getIntent();

        String url = intent.getStringExtra("page");

        imgview = (ImageView)findViewById(R.id.imageview);
        ImageView close = (ImageView)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both callbacks return false, so Glide still does its own handling: its default error
        // behaviour on failure, and setting the drawable into imgview on success.
        // DiskCacheStrategy.SOURCE keeps the original downloaded data in the disk cache.
        Glide.with(this).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {return false;}

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                // Attached after the image arrives so the attacher works on the loaded drawable; a
                // failed load leaves the view with no attacher and so no zoom.
                photoViewAttacher = new PhotoViewAttacher(imgview);
                photoViewAttacher.setMaximumScale(10);
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgview);
    }
    @Override
    public void finish() {
        super.finish();

        // Called after super.finish() to replace the default exit transition with none.
        overridePendingTransition(0,0);
    }
}
