/*
 * Shows one image from a list passed in the intent, lets the user step through the list, and lets
 * them like or unlike each image. Four parallel lists are indexed by position: file names, server
 * ids, like counts and this device's like flags. show() redraws everything for the current
 * position, and onClick either moves the position or calls favor. A like change goes to the
 * server, and the local lists change only after a numeric reply, so the counts stay right when the
 * user steps back to a photo.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.module.HttpAsyncTask;
import com.veltanor.icbmt2022.module.HttpInterface;
import com.veltanor.icbmt2022.module.HttpParam;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One photo of the gallery's list, with zoom, its likes and previous/next through the list.
 */
public class PhotoViewActivity extends Activity implements View.OnClickListener {
    ImageView imageview, close, prev, next;
    TextView heart_off, heart_on, fav_cnt;
    /**
     * array holds the file names under upload/photo/ and sidList the matching server ids. Both
     * must be as long as cntList and myfavList.
     */
    ArrayList<String> array, sidList;
    /**
     * cntList holds each photo's like count; myfavList holds 1 where this device likes the photo
     * and 0 otherwise.
     */
    ArrayList<Integer> cntList, myfavList;
    int position;
    PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        getWindow().setWindowAnimations(0);

        imageview = (ImageView) findViewById(R.id.imageview);
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);
        prev = (ImageView) findViewById(R.id.prev);
        prev.setOnClickListener(this);
        next = (ImageView) findViewById(R.id.next);
        next.setOnClickListener(this);
        heart_off = (TextView) findViewById(R.id.heart_off);
        heart_off.setOnClickListener(this);
        heart_on = (TextView) findViewById(R.id.heart_on);
        heart_on.setOnClickListener(this);
        fav_cnt = (TextView) findViewById(R.id.fav_cnt);

        Intent intent = getIntent();
        array = intent.getStringArrayListExtra("array");
        sidList = intent.getStringArrayListExtra("sidList");
        cntList = intent.getIntegerArrayListExtra("cntList");
        myfavList = intent.getIntegerArrayListExtra("myfavList");
        // The index of the first photo shown, or 0 when the extra is absent.
        position = intent.getIntExtra("position", 0);
        show();
    }

    void show() {
        // Concatenating with "" turns the Integer into text, because setText(int) would look up a
        // resource id instead.
        fav_cnt.setText("" + cntList.get(position));
        // Exactly one heart shows: heart_on when the photo is liked and heart_off otherwise. Each
        // heart is a tap target for the opposite action.
        heart_on.setVisibility(myfavList.get(position) > 0 ? View.VISIBLE : View.GONE);
        heart_off.setVisibility(myfavList.get(position) > 0 ? View.GONE : View.VISIBLE);
        ((View) prev.getParent()).setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        ((View) next.getParent()).setVisibility(position < array.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        // The source image is cached on disk, so stepping back to a photo reloads it without a new
        // download.
        Glide.with(this).load(Global.EZVURL + "upload/photo/" + array.get(position)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {return false;}

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                // The zoom attacher is created once, when the first image arrives. For later
                // images, update() resets it to the new drawable.
                if (photoViewAttacher == null) {
                    photoViewAttacher = new PhotoViewAttacher(imageview);
                    photoViewAttacher.setMaximumScale(10);
                } else {
                    photoViewAttacher.update();
                }
                // Returning false lets Glide put the drawable into the view as usual.
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageview);
    }

    /**
     * val 1 likes and 0 unlikes the shown photo; the reply is its new count, kept for its position.
     */
    void favor(final String val) {
        // The position is captured at tap time, so a reply that arrives after the user has moved
        // to another photo still updates the list entries of the photo that was liked.
        final int liked = position;
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String res) {
                try {
                    // A reply that is not a number, including the empty one from a failed call,
                    // leaves the lists and the hearts unchanged. Example: a reply of " 12\n"
                    // stores 12.
                    cntList.set(liked, Integer.valueOf(res.trim()));
                    myfavList.set(liked, Integer.valueOf(val));
                } catch (NumberFormatException e) {
                    return;
                }
                heart_on.setVisibility(val.equals("1") ? View.VISIBLE : View.GONE);
                heart_off.setVisibility(val.equals("1") ? View.GONE : View.VISIBLE);
                fav_cnt.setText(res);
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/photo/set_favor.php"),
                new HttpParam("sid", sidList.get(liked)),
                new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                new HttpParam("val", val));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.prev:
                // The position moves only within the list, and show() then redraws for it.
                if (position > 0) {
                    position--;
                    show();
                }
                break;
            case R.id.next:
                if (position < array.size() - 1) {
                    position++;
                    show();
                }
                break;
            case R.id.heart_off:
                // heart_off shows while the photo is not liked, so tapping it sends "1"; tapping
                // heart_on sends "0".
                favor("1");
                break;
            case R.id.heart_on:
                favor("0");
                break;
        }
    }
}
