/*
 * Shows a grid of server photos for one of three selectable tabs, lets the user like or unlike
 * each photo, and uploads new photos taken with the camera or picked from the gallery. restPhoto
 * fetches a JSON array for the current tab value and fills GridAdapter, which keeps a Photo list
 * plus parallel lists of its fields that are handed to PhotoViewActivity when a photo is tapped.
 * The camera path stores a FileProvider Uri in mCurrentPhotoUri before launching the camera, and
 * onActivityResult reads it back, so that field is saved and restored across recreation. Both
 * upload paths scale the image, rotate it by its EXIF orientation, encode it as Base64 PNG and
 * post it. The server reply goes through handle, which rebuilds the grid the same way restPhoto
 * does.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.module.HttpAsyncTask;
import com.veltanor.icbmt2022.module.HttpInterface;
import com.veltanor.icbmt2022.module.HttpParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoActivity extends Activity implements View.OnClickListener {
    BottomMenu bottommenu;
    LinearLayout menu_line1, menu_line2, menu_line3;
    GridView gridView;
    GridAdapter gridAdapter;
    LinearLayout add, pic_layout, main_pop;
    /**
     * A content Uri from FileProvider. The camera result is read from it.
     */
    Uri mCurrentPhotoUri;
    /**
     * Absolute path of the most recent file made by createImageFile.
     */
    String path_url;
    TextView menu1, menu2, menu3, cam, album, cancel, home;
    /**
     * Value sent as the tab query parameter of get_photo.php: "370", "371" and "372" go with the
     * first, second and third tab. It starts at "370" to match the tab that onCreate highlights by
     * default.
     */
    String tab = "370";
    boolean check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2022_photo);
        // Restores the camera output Uri saved in onSaveInstanceState, so a camera result that
        // arrives after the screen was recreated can still find the picture.
        if (savedInstanceState != null) {
            mCurrentPhotoUri = savedInstanceState.getParcelable("mCurrentPhotoUri");
        }

        ((ImageView)findViewById(R.id.menu)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.back)).setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridview);

        // Turns off window animations for this screen. finish likewise suppresses the closing
        // transition.
        getWindow().setWindowAnimations(0);

        main_pop = (LinearLayout)findViewById(R.id.main_pop);

        menu1 = (TextView) findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu1.setText("September 1\n(Thu)");
        menu2 = (TextView) findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu2.setText("September 2\n(Fri)");
        menu3 = (TextView) findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu3.setText("September 3\n(Sat)");
        menu_line1 = (LinearLayout)findViewById(R.id.menu_line1);
        menu_line1.setOnClickListener(this);
        menu_line2 = (LinearLayout)findViewById(R.id.menu_line2);
        menu_line2.setOnClickListener(this);
        menu_line3 = (LinearLayout)findViewById(R.id.menu_line3);
        menu_line3.setOnClickListener(this);
        pic_layout = (LinearLayout)findViewById(R.id.pic_layout); pic_layout.setOnClickListener(this);
        add = (LinearLayout)findViewById(R.id.add);
        add.setOnClickListener(this);
        cam = (TextView)findViewById(R.id.cam);
        cam.setOnClickListener(this);
        album = (TextView)findViewById(R.id.album);
        album.setOnClickListener(this);
        cancel = (TextView)findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        home = (TextView)findViewById(R.id.home);
        home.setOnClickListener(this);

        // The adapter starts empty and is filled by restPhoto, which onResume calls.
        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);

        Intent intent = getIntent();
        // The position extra chooses the starting tab: 1 selects the second tab and "371", 2 the
        // third tab and "372". Any other value, including a missing extra that reads as 0, keeps
        // the first tab and "370". Only the selected tab is colored here; the other two keep their
        // layout colors.
        if (intent.getIntExtra("position",0) == 1) {
            menu2.setTextColor(Color.parseColor("#0748bf"));
            menu_line2.setBackgroundColor(Color.parseColor("#0748bf"));
            tab = "371";
        }
        else if (intent.getIntExtra("position",0) == 2) {
            menu3.setTextColor(Color.parseColor("#0748bf"));
            menu_line3.setBackgroundColor(Color.parseColor("#0748bf"));
            tab = "372";
        }
        else {
            menu1.setTextColor(Color.parseColor("#0748bf"));
            menu_line1.setBackgroundColor(Color.parseColor("#0748bf"));
        }

        bottommenu = (BottomMenu) findViewById(R.id.bottom);
        bottommenu.setting(this);
        // foot2 of the bottom menu is routed to onClick, where it shows or hides main_pop.
        bottommenu.foot2.setOnClickListener(this);

        // The four popup buttons open fixed pages in other screens; see the matching cases in
        // onClick.
        findViewById(R.id.main_popBt1).setOnClickListener(this);
        findViewById(R.id.main_popBt2).setOnClickListener(this);
        findViewById(R.id.main_popBt3).setOnClickListener(this);
        findViewById(R.id.main_popBt4).setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume fills the grid on first display and refreshes counts and likes
        // after the user returns from another screen, such as the photo viewer.
        restPhoto();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera writes to this Uri, and the system may recreate this screen meanwhile.
        outState.putParcelable("mCurrentPhotoUri", mCurrentPhotoUri);
    }

    public void restPhoto() {
        // GET request carrying the code, the current tab and this device's ANDROID_ID. The reply
        // is parsed by the listener below.
        AndroidNetworking.get(Global.EZVURL + "php/photo/get_photo.php")
                .addQueryParameter("code", Global.CODE)
                .addQueryParameter("tab", tab)
                .addQueryParameter("deviceid", ""+ Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID))
                .setPriority(Priority.LOW)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // The grid is cleared before parsing. If an element fails to parse, only
                        // the entries added before it remain; for example, a bad third object
                        // leaves two photos.
                        gridAdapter.reset();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for(int i=0; i< jsonArray.length(); i++) {
                                // Each array element must carry sid, url, cnt, deviceid and myfav.
                                // cnt and myfav are read as ints, so a non-numeric value throws
                                // JSONException and ends the loop.
                                gridAdapter.add(new Photo(jsonArray.getJSONObject(i).getString("sid"), jsonArray.getJSONObject(i).getString("url"), jsonArray.getJSONObject(i).getInt("cnt"), jsonArray.getJSONObject(i).getString("deviceid"), jsonArray.getJSONObject(i).getInt("myfav")));
                            } //for문
                        } //try
                        catch (JSONException e) {
                            e.printStackTrace();
                        } //catch
                        // Runs after the try/catch, so the grid redraws even when parsing failed
                        // part way.
                        gridAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the adapter is left untouched and the grid keeps what
                        // it showed before.
                        Log.d("yoon", "Photo Rest Err");
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0,0 removes the closing animation for every path that calls finish, including
        // back and home.
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.foot2:
                // foot2 toggles the popup menu and swaps the bottom menu image to match its
                // visibility.
                if (main_pop.getVisibility() == View.GONE) {
                    bottommenu.changeImg();
                    main_pop.setVisibility(View.VISIBLE);
                }
                else {
                    bottommenu.resetImg();
                    main_pop.setVisibility(View.GONE);
                }
                break;
            case R.id.home:
                // CLEAR_TOP returns to an existing MainActivity in the task and closes the screens
                // above it; this screen then finishes.
                Intent intent = new Intent(PhotoActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.main_popBt1:
                Intent intent1 = new Intent(this, GlanceActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("page", Global.EZVURL + "php/session/glance.php");
                startActivity(intent1);
                overridePendingTransition(0,0);
                break;
            case R.id.main_popBt2:
                Intent intent2 = new Intent(this, WebActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Each list.php page is opened with a tab value that matches one of the three
                // photo tabs.
                intent2.putExtra("page", Global.EZVURL + "php/session/list.php?tab=370");
                startActivity(intent2);
                overridePendingTransition(0,0);
                break;
            case R.id.main_popBt3:
                Intent intent3 = new Intent(this, WebActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("page", Global.EZVURL + "php/session/list.php?tab=371");
                startActivity(intent3);
                overridePendingTransition(0,0);
                break;
            case R.id.main_popBt4:
                Intent intent4 = new Intent(this, WebActivity.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent4.putExtra("page", Global.EZVURL + "php/session/list.php?tab=372");
                startActivity(intent4);
                overridePendingTransition(0,0);
                break;
            case R.id.menu:
                // The side menu slides in from the left while this screen stays in place.
                Intent intent5 = new Intent(this, SideMenuActivity.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent5);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.menu1:
                // Each tab click gives the chosen tab the highlight color, greys the other two,
                // hides the add button, stores the matching tab value and reloads the grid.
                menu1.setTextColor(Color.parseColor("#0748bf"));
                menu_line1.setBackgroundColor(Color.parseColor("#0748bf"));
                menu2.setTextColor(Color.parseColor("#898989"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#898989"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                tab = "370";
                add.setVisibility(View.GONE);
                restPhoto();
                break;
            case R.id.menu2:
                menu1.setTextColor(Color.parseColor("#898989"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#0748bf"));
                menu_line2.setBackgroundColor(Color.parseColor("#0748bf"));
                menu3.setTextColor(Color.parseColor("#898989"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                add.setVisibility(View.GONE);
                tab = "371";
                restPhoto();
                break;
            case R.id.menu3:
                menu1.setTextColor(Color.parseColor("#898989"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#898989"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#0748bf"));
                menu_line3.setBackgroundColor(Color.parseColor("#0748bf"));
                add.setVisibility(View.GONE);
                tab = "372";
                restPhoto();
                break;
            case R.id.menu4:
                // Same pattern, but no tab is highlighted, the add button is shown and "-1" is
                // sent as the tab.
                menu1.setTextColor(Color.parseColor("#898989"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#898989"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#898989"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                add.setVisibility(View.VISIBLE);
                tab = "-1";
                restPhoto();
                break;
            case R.id.add:
                // Opens the camera/album picker. cancel closes it again, and a successful result
                // in onActivityResult closes it as well.
                pic_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.cancel:
                pic_layout.setVisibility(View.GONE);
                break;
            case R.id.cam:
                // The camera app writes the full picture to the Uri passed as EXTRA_OUTPUT instead
                // of returning it in the result intent. Request code 101 selects the camera branch
                // in onActivityResult.
                Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File f = null; // 이미지에 대한 파일 이름생성
                try {
                    f = createImageFile();
                } catch (IOException ex) {
                    Toast.makeText(this, "please try again.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                if (f != null) {
                    // The authority string must match this app's FileProvider declaration. The Uri
                    // is kept in a field because the camera result intent does not carry it back.
                    mCurrentPhotoUri = FileProvider.getUriForFile(this,  "com.veltanor.icbmt2022.provider", f);
                    cam.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                    startActivityForResult(cam, 101);
                }
                break;
            case R.id.album:
                // 앨범을 부르는 메소드
                Intent album;
                // Request code 100 selects the gallery branch in onActivityResult, which reads the
                // chosen image from the result's data Uri.
                album = new Intent(Intent.ACTION_PICK);
                album.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(album, 100);
                break;
        }
    }

    /**
     * 이미지 Uri얻기 위한 임시 파일 생성
     */
    private File createImageFile() throws IOException {
        // HHmmss keeps only the time of day. createTempFile adds a unique part between the prefix
        // and the suffix, which keeps names distinct. A call at 14:03:27 gives the prefix
        // icbmt2022140327_, and the file ends in .jpg.
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "icbmt2022" + timeStamp+ "_";

        File image = File.createTempFile(imageFileName, /* prefix */  ".jpg", /* suffix */
                getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
        );
        path_url = image.getAbsolutePath();
        return image;
    }

    /**
     * Backs the grid with a Photo list and five parallel lists of its fields. add and reset change
     * all six together, so index i in every list describes the same photo. Those lists go to
     * PhotoViewActivity together with a position, so that alignment has to hold.
     */
    private class GridAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        ArrayList<Photo> list = new ArrayList<Photo>();
        ArrayList<String> imageList = new ArrayList<String>();
        ArrayList<String> deviceList = new ArrayList<String>();
        ArrayList<String> sidList = new ArrayList<String>();
        ArrayList<Integer> cntList = new ArrayList<Integer>();
        ArrayList<Integer> myfavList = new ArrayList<Integer>();

        public GridAdapter(Context context) {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void add(Photo photo){
            list.add(photo);
            imageList.add(photo.url);
            deviceList.add(photo.deviceid);
            sidList.add(photo.sid);
            cntList.add(photo.cnt);
            myfavList.add(photo.myfav);
        }

        public void reset(){
            list.clear();
            imageList.clear();
            deviceList.clear();
            sidList.clear();
            cntList.clear();
            myfavList.clear();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Photo getItem(int position) {
            // Returns null for an empty list. For any other out-of-range position, ArrayList.get
            // throws.
            if(list.size()==0)
                return null;
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so the
            // listeners below belong to this row and position only.
            View view = this.inflater.inflate(R.layout.s2019_photo_gridview, parent, false);
            final Photo item = getItem(position);
            ImageView image = (ImageView) view.findViewById(R.id.photo);
            final TextView heart_off, heart_on, fav_cnt;
            heart_off = (TextView) view.findViewById(R.id.heart_off);
            heart_on = (TextView) view.findViewById(R.id.heart_on);
            fav_cnt = (TextView) view.findViewById(R.id.fav_cnt);
            fav_cnt.setText(""+getItem(position).cnt);
            // Tapping the empty heart posts val 1 for this photo's sid and this device. When the
            // reply arrives, the filled heart shows and the reply text becomes the count. The
            // Photo entry keeps its loaded cnt and myfav until the next reload.
            heart_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String res) {
                            heart_on.setVisibility(View.VISIBLE);
                            heart_off.setVisibility(View.GONE);
                            fav_cnt.setText(res);
                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "1"));
                }
            });
            // The reverse of the empty-heart tap: posts val 0, then shows the empty heart and the
            // returned count.
            heart_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String res) {
                            heart_on.setVisibility(View.GONE);
                            heart_off.setVisibility(View.VISIBLE);
                            fav_cnt.setText(res);
                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "0"));

                }
            });

            // Exactly one heart stays visible: a myfav above zero shows the filled heart, and zero
            // or below shows the empty one.
            if (getItem(position).myfav > 0) {
                heart_off.setVisibility(View.GONE);
            }
            else {
                heart_on.setVisibility(View.GONE);
            }
            // url from the server is a file name under upload/photo/. SOURCE caches the original
            // download, thumbnail(0.1f) first shows a tenth-size version, and centerCrop fills the
            // ImageView.
            Glide.with(PhotoActivity.this).load(Global.EZVURL + "upload/photo/" + item.url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).centerCrop().into(image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PhotoActivity.this, PhotoViewActivity.class);
                    // Guards the empty-list case, where getItem returns null.
                    if(getItem(position)==null)
                        return;
                    intent.putExtra("url", getItem(position).url);
                    intent.putExtra("position", position);
                    // The whole parallel lists go along with the tapped position, so the viewer
                    // receives the full set rather than one photo.
                    intent.putExtra("array", imageList);
                    intent.putExtra("device", deviceList);
                    intent.putExtra("sidList", sidList);
                    intent.putExtra("cntList", cntList);
                    intent.putExtra("myfavList", myfavList);
                    startActivity(intent);
                }
            });

            return view;
        }
    }

    /**
     * One grid entry as parsed from the server JSON. sid identifies the photo in set_favor
     * requests, url is the file name under upload/photo/, cnt is the like count shown, and myfav
     * above zero marks the photo as liked on this screen.
     */
    public class Photo{
        public String url;
        public String deviceid, sid;
        public int cnt, myfav;
        public Photo(String sid, String url, int cnt, String deviceid, int myfav) {
            this.sid = sid;
            this.url = url;
            this.cnt = cnt;
            this.deviceid = deviceid;
            this.myfav = myfav;
        }
    }

    /**
     * Returns src rotated by degree around its center; degree 0 or a null src returns src
     * unchanged. With filtering on, a 700x525 bitmap rotated by 90 comes back as 525x700.
     */
    public Bitmap rotate(Bitmap src, int degree) {
        if (degree != 0 && src != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(
                    degree, src.getWidth() / 2f, src.getHeight() / 2f);

            Bitmap dst;
            try {
                dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                // createBitmap can hand back the same object when nothing changes. In that case
                // src is the result and must not be recycled.
                if (src == dst) {
                    return src;
                }
            } catch (OutOfMemoryError e) {
                return src;
            }

            try {
                // src is recycled only after dst exists, so callers must use the returned bitmap
                // and drop their reference to src.
                src.recycle();
            } catch (OutOfMemoryError e) {
            }

            return dst;
        }
        return src;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to _filePath, replacing any file already there. If
     * the file can't be opened, the exception is caught and nothing is written.
     */
    public void saveExifFile(Bitmap _bitmap, String _filePath) {
        File file = null;
        FileOutputStream out = null;

        try {
            file = new File(_filePath);
            out = new FileOutputStream(file);
            _bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 100 is the gallery pick started by the album option in onClick.
        if (requestCode == 100) {
            // 갤러리에서 선택한 사진을 업로드
            if (resultCode == RESULT_OK) {
                pic_layout.setVisibility(View.GONE);
                // The result data is the content Uri of the picked image.
                Uri img = intent.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), img);
                    // Images wider than 700 px are scaled to 700 wide, with the height kept in
                    // ratio by integer math: 1400x1050 becomes 700x525 (1050*700/1400). Narrower
                    // images keep their size.
                    if (bitmap.getWidth() > 700) {
                        int nh = bitmap.getHeight() * 700 / bitmap.getWidth();
                        bitmap = Bitmap.createScaledBitmap(bitmap, 700, nh, true);
                    }

                    // EXIF is read from a second stream over the same Uri because the decoded
                    // Bitmap carries no EXIF data. The ExifInterface(InputStream) constructor
                    // needs API 24, so older devices upload without rotation.
                    final InputStream photoIn = getContentResolver().openInputStream(img);
                    if (Build.VERSION.SDK_INT >= 24) {
                        final ExifInterface ei = new ExifInterface(photoIn);
                        final int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        final int degree = exifOrientationToDegrees(orientation);
                        // Rotation is applied to the already scaled bitmap, so a portrait photo
                        // that was 700 wide ends up 700 tall.
                        bitmap = rotate(bitmap, degree);
                    }
                    photoIn.close();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG ignores the quality argument. NO_WRAP produces a single line with no
                    // newlines, which is what gets sent as the img form parameter.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    String encodeImageString = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                    // handle parses the reply as the refreshed photo JSON array and passes it on
                    // with what 1 to rebuild the grid. The toast shows whenever any reply arrives.
                    new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String res) {
                            Message msg = Message.obtain();
                            msg.obj = res;
                            msg.what = 1;
                            Toast.makeText(PhotoActivity.this, "Success.", Toast.LENGTH_SHORT).show();
                            Log.d("hgkim", res);
                            handle.sendMessage(msg);
                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/photo_upload.php"),
                            new HttpParam("img", encodeImageString),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
                } catch (IOException e) {
                    // On a read failure the error is only logged. The picker is already hidden and
                    // nothing is uploaded.
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                pic_layout.setVisibility(View.GONE);
                Bitmap bitmap = null;
                try {
                    // The camera wrote the picture to the FileProvider Uri set before launch, so
                    // this relies on mCurrentPhotoUri still holding that Uri.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoUri);
                    if (bitmap.getWidth() > 700) {
                        int nh = bitmap.getHeight() * 700 / bitmap.getWidth();
                        bitmap = Bitmap.createScaledBitmap(bitmap, 700, nh, true);
                    }
                    Log.d("hgkim", mCurrentPhotoUri.getPath());

                    // 회전된 사진은 회전된다
                    final InputStream photoIn = getContentResolver().openInputStream(mCurrentPhotoUri);
                    if (Build.VERSION.SDK_INT >= 24) {
                        final ExifInterface ei = new ExifInterface(photoIn);
                        final int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        final int degree = exifOrientationToDegrees(orientation);
                        bitmap = rotate(bitmap, degree);
                    }
                    photoIn.close();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    String encodeImageString = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                    new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String res) {
                            Message msg = Message.obtain();
                            msg.obj = res;
                            msg.what = 1;
                            Toast.makeText(PhotoActivity.this, "Success.", Toast.LENGTH_SHORT).show();
                            Log.d("hgkim", res);
                            handle.sendMessage(msg);
                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/photo_upload.php"),
                            new HttpParam("img", encodeImageString),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));

                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Sends mCurrentPhotoUri to the first activity that handles com.android.camera.action.CROP,
     * asking for a 4:3 crop under request code 102. mCurrentPhotoUri is replaced with the crop
     * output Uri before launch.
     */
    public void cropImage() {
        // Grants the com.android.camera package read and write access to the current photo Uri
        // before anything is resolved.
        grantUriPermission("com.android.camera", mCurrentPhotoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mCurrentPhotoUri, "image/*");
        // Lists every activity that answers the crop action. Only the first one is used below.
        List<ResolveInfo> cropApps = getPackageManager().queryIntentActivities(intent, 0);

        int size = cropApps.size();

        // With no crop app, the user sees a toast and mCurrentPhotoUri is left unchanged.
        if (size == 0) {
            Toast.makeText(this, "It's been canceled.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            grantUriPermission(cropApps.get(0).activityInfo.packageName, mCurrentPhotoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Toast.makeText(this, "Large photos can take a long time.", Toast.LENGTH_SHORT).show();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // crop, aspectX/aspectY and scale are extras read by crop apps. return-data false asks
            // the app to write to EXTRA_OUTPUT instead of returning a bitmap in the result.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 4);
            intent.putExtra("aspectY", 3);
            intent.putExtra("scale", true);

            File croppedFileName = null;
            try {
                croppedFileName = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The output file borrows the name of a fresh temp file but sits in a KOA folder under
            // the external storage root.
            File folder = new File(Environment.getExternalStorageDirectory() + "/KOA/");


            File tempFile = new File(folder.toString(), croppedFileName.getName());

            // From here on mCurrentPhotoUri points at the crop output, not at the camera picture.
            mCurrentPhotoUri = FileProvider.getUriForFile(PhotoActivity.this, "com.veltanor.icbmt2022.provider",
                    tempFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // The copy is made explicit with the chosen app's component, so only that app receives
            // it, and the Uri grants given to that package apply to it.
            final Intent newIntent = new Intent(intent);
            final ResolveInfo res = cropApps.get(0);
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            newIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission(res.activityInfo.packageName, mCurrentPhotoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            newIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(newIntent, 102);
        }
    }

    /**
     * Maps the three pure rotation tags to 90, 180 and 270 degrees. Every other value, including
     * normal, undefined and the flip variants, yields 0, so rotate leaves the bitmap as it is.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread's
     * looper and the adapter is changed on the UI thread. Only what 1 is handled, and msg.obj must
     * be JSON array text in the same shape restPhoto reads.
     */
    public final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Same reset-then-parse steps as restPhoto. A bad element stops the loop and
                // leaves only the earlier entries in the grid.
                gridAdapter.reset();
                try {
                    Log.d("yoon", msg.obj.toString());
                    JSONArray jsonArray = new JSONArray(msg.obj.toString());
                    for(int i=0; i< jsonArray.length(); i++) {
                        gridAdapter.add(new Photo(jsonArray.getJSONObject(i).getString("sid"), jsonArray.getJSONObject(i).getString("url"), jsonArray.getJSONObject(i).getInt("cnt"), jsonArray.getJSONObject(i).getString("deviceid"), jsonArray.getJSONObject(i).getInt("myfav")));
                    } //for문
                } //try
                catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("yoon", "grid에러발생 : " + e.toString());
                } //catch
                gridAdapter.notifyDataSetChanged();
            }
        }
    };
}
