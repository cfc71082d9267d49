/*
 * Collects a store's details for the first of two registration steps, uploads four store photos
 * one at a time, and posts the whole form to a server. Taps go through onClick, which opens the
 * region picker, the location screen, the time dialog or a photo-source chooser. For photos it
 * also records in select which of four image slots the next picture fills. A picture then passes
 * from camera or album to the crop screen and back through onActivityResult into a background
 * multipart upload. The upload's reply stores the server image name and shows the bitmap in the
 * selected slot. The next button checks every field in a fixed order and sends the form only when
 * all pass.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.adapter.PicAdapter;
import com.drarevan.merchantcitycar.address.BottomDialog;
import com.drarevan.merchantcitycar.address.OnAddressSelectedListener;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.City;
import com.drarevan.merchantcitycar.model.County;
import com.drarevan.merchantcitycar.model.Province;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.PictureUtil;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.merchantcitycar.utils.Validator;
import com.drarevan.merchantcitycar.view.DateTimeDialogOnlyTime;
import com.drarevan.merchantcitycar.view.PicDialog;
import com.drarevan.merchantcitycar.view.RoundImageView;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RegistStoreInfoActivity extends BaseActivity implements View.OnClickListener, OnAddressSelectedListener, DateTimeDialogOnlyTime.MyOnDateSetListener {

    /**
     * Request codes that let onActivityResult tell replies apart: album 1, camera 2, crop 4, and
     * the location screen uses 1000 directly.
     */
    private final int START_ALBUM_REQUESTCODE = 1;
    private final int CAMERA_WITH_DATA = 2;
    private final int CROP_RESULT_CODE = 3;
    /**
     * File name under the external storage root where the camera writes its shot; onActivityResult
     * rebuilds the same path to hand the file to the crop screen.
     */
    public static final String TMP_PATH = "clip_temp.jpg";
    private static final int FLAG_MODIFY_FINISH = 4;
    private EditText create_storename;
    private EditText create_storepersonname;
    private EditText create_personphone;
    private EditText create_addressdetail;
    private EditText create_serphone;
    private RelativeLayout start_store_rl_one;
    private RelativeLayout close_store_rl_one;
    private DateTimeDialogOnlyTime dateTimeDialogOnlyTimeHMS;
    private DateTimeDialogOnlyTime dateTimeDialogOnlyTimeHMS1;
    private RelativeLayout store_location;
    private ImageView back;
    private RoundImageView singleRoundImage;
    private RoundImageView store_inner_pic1;
    private RoundImageView store_inner_pic2;
    private RoundImageView store_inner_pic3;
    private PicAdapter picAdapter;
    private List<String> data;
    /**
     * Decoded copy of the latest cropped image, set in onActivityResult and shown by onPostExecute
     * in whichever slot select names.
     */
    private Bitmap bitmapreseive;
    private TextView tonext;
    /**
     * Both coordinates stay null until the location screen returns them, and the next button
     * refuses to submit while either is null.
     */
    private String latitude = null;
    private String longitude = null;
    private TextView start_store_time_one;
    private RelativeLayout store_area;
    private TextView store_area_name;
    private ImageView front_figure_img;
    private TextView close_store_time_one;
    /**
     * Region ids from the address picker; 0 means no region chosen yet and blocks submission.
     */
    private int pid = 0;
    private int cid = 0;
    private int counid = 0;
    private ImageView store_inner_img;
    /**
     * 0 sends the next onDateSet result to the opening-time label, 1 to the closing-time label.
     */
    private int datastyle = 0;
    /**
     * 24-hour hours and minutes, so a chosen 9:05 PM is shown and sent as "21:05".
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("HH:mm");
    /**
     * Server image names returned by the upload; an empty string marks an unfilled slot, and the
     * three inner names are later joined with commas.
     */
    private String facepicurl = "";
    private String inner1 = "";
    private String inner2 = "";
    private String inner3 = "";
    private BottomDialog bottomDialog;
    /**
     * Image slot for the next upload reply: 1 is the front image, 2 to 4 are the three inner
     * pictures, and 0 matches no slot.
     */
    private int select = 0;
    private TextView store_isb;
    private List<String> mResults;

    protected static String TAG = "upload 上传图片";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate runs.
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_store_info_activity);
        setTitle("第1/2步 门店信息");
        setLeftBack(R.mipmap.back);
        // Shared preferences are initialised here because sendStoreInfo later reads the saved user
        // from them.
        SharedPreUtil.initSharedPreference(getApplicationContext());
        initView();
        // Both time dialogs report to onDateSet through this activity as listener.
        dateTimeDialogOnlyTimeHMS = new DateTimeDialogOnlyTime(this, this, true, false, false);
        dateTimeDialogOnlyTimeHMS1 = new DateTimeDialogOnlyTime(this, this, true, false, false);
    }

    private void initView() {
        create_serphone = (EditText) findViewById(R.id.create_serphone);
        create_storename = (EditText) findViewById(R.id.create_storename);
        // Tapping the store name field makes its text cursor visible.
        create_storename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create_storename.setCursorVisible(true);
            }
        });
        create_storepersonname = (EditText) findViewById(R.id.create_storepersonname);
        create_personphone = (EditText) findViewById(R.id.create_personphone);
        create_addressdetail = (EditText) findViewById(R.id.create_addressdetail);
        start_store_rl_one = (RelativeLayout) findViewById(R.id.start_store_rl_one);
        close_store_rl_one = (RelativeLayout) findViewById(R.id.close_store_rl_one);
        start_store_rl_one.setOnClickListener(this);
        close_store_rl_one.setOnClickListener(this);
        start_store_time_one = (TextView) findViewById(R.id.start_store_time_one);
        close_store_time_one = (TextView) findViewById(R.id.close_store_time_one);
        store_isb = (TextView) findViewById(R.id.store_isb);
        singleRoundImage = (RoundImageView) findViewById(R.id.single_round);
        singleRoundImage.setOnClickListener(this);
        store_inner_pic1 = (RoundImageView) findViewById(R.id.store_inner_pic1);
        store_inner_pic2 = (RoundImageView) findViewById(R.id.store_inner_pic2);
        store_inner_pic3 = (RoundImageView) findViewById(R.id.store_inner_pic3);
        store_inner_pic1.setOnClickListener(this);
        store_inner_pic2.setOnClickListener(this);
        store_inner_pic3.setOnClickListener(this);
        tonext = (TextView) findViewById(R.id.registinfo_next);
        tonext.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
        store_area = (RelativeLayout) findViewById(R.id.store_area);
        store_area.setOnClickListener(this);
        store_area_name = (TextView) findViewById(R.id.store_area_name);
        front_figure_img = (ImageView) findViewById(R.id.front_figure_img);
        front_figure_img.setOnClickListener(this);
        store_inner_img = (ImageView) findViewById(R.id.store_inner_img);
        store_inner_img.setOnClickListener(this);
        store_location = (RelativeLayout) findViewById(R.id.store_location);
        store_location.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minecom_back_btn:
                finish();
                break;
            case R.id.registinfo_next:
                // Checks run top to bottom and stop at the first failure with a toast for that
                // field, so sendStoreInfo is reached only when every check passes.
                if (TextUtils.isEmpty(create_storename.getText().toString())) {
                    Toast.makeText(this, "门店名称不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(create_storepersonname.getText().toString())) {
                    Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(create_personphone.getText().toString())) {
                    Toast.makeText(this, "联系人电话不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Format is checked only for the contact phone, by Validator.isMobile; the service
                // phone is only checked for emptiness.
                if (!Validator.isMobile(create_personphone.getText().toString())) {
                    Toast.makeText(this, "联系人电话格式不正确", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(create_serphone.getText().toString())) {
                    Toast.makeText(this, "门店服务电话不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(create_addressdetail.getText().toString())) {
                    Toast.makeText(this, "门店详细地址不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A region counts as chosen only when all three ids are non-zero, which happens
                // after onAddressSelected has run.
                if (pid == 0 || cid == 0 || counid == 0) {
                    Toast.makeText(this, "门店区域不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (latitude == null || longitude == null) {
                    Toast.makeText(this, "门店坐标不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(start_store_time_one.getText().toString())) {
                    Toast.makeText(this, "开店不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(close_store_time_one.getText().toString())) {
                    Toast.makeText(this, "闭店时间不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The front image and all three inner images must have upload names before the
                // form can be sent.
                if (facepicurl.equals("")) {
                    Toast.makeText(this, "门脸图不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (inner1.equals("") || inner2.equals("") || inner3.equals("")) {
                    Toast.makeText(this, "门店内景图必须为三张", Toast.LENGTH_SHORT).show();
                    break;
                }
                sendStoreInfo();
                break;
            case R.id.store_area:
                // A new picker is built on every tap and kept in a field so onAddressSelected can
                // dismiss it.
                bottomDialog = new BottomDialog(this);
                bottomDialog.setOnAddressSelectedListener(this);
                bottomDialog.show();
                break;
            case R.id.store_location:
                Intent intent = new Intent(this, StoreLocationActivity.class);
                // The reply comes back with request code 1000 and is accepted only with result
                // code 1001.
                startActivityForResult(intent, 1000);
                break;
            case R.id.start_store_rl_one:
                // Both rows open the same dialog; datastyle records which label the chosen time
                // belongs to when onDateSet is called.
                showHourMinuteSecond();
                datastyle = 0;
                break;
            case R.id.close_store_rl_one:
                showHourMinuteSecond();
                datastyle = 1;
                break;
            case R.id.front_figure_img:
                // These two icons open a preview of a bundled sample picture rather than a photo
                // picker.
                showPicDialog(v);
                break;
            case R.id.single_round:
                select = 1;
                showDialogImg();
                break;
            case R.id.store_inner_img:
                showInnerPicDialog(v);
                break;
            case R.id.store_inner_pic1:
                select = 2;
                showDialogImg();
                break;
            case R.id.store_inner_pic2:
                select = 3;
                showDialogImg();
                break;
            case R.id.store_inner_pic3:
                select = 4;
                showDialogImg();
                break;
            default:
                break;
        }
    }

    /**
     * Offers two choices in list order: position 0 starts the camera and position 1 opens the
     * album.
     */
    private void showDialogImg() {
        String[] choices = {"拍照", "相册选择"};
        data = new ArrayList<>();
        Collections.addAll(data, choices);
        picAdapter = new PicAdapter(data, this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(picAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    startCapture();
                    dialog.dismiss();
                }
                if (which == 1) {
                    startAlbum();
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * Asks for any image from external media; the result returns under START_ALBUM_REQUESTCODE,
     * and a launch failure is only printed.
     */
    private void startAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, START_ALBUM_REQUESTCODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera saves to the TMP_PATH file instead of returning the
        // image in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), TMP_PATH)));
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    private void showHourMinuteSecond() {
        dateTimeDialogOnlyTimeHMS.hideOrShow();
    }

    /**
     * Builds the step-one form from the validated fields. The three region ids go in as ints, and
     * the inner images go in as one comma-joined string, for example "a.jpg,b.jpg,c.jpg".
     */
    private void sendStoreInfo() {
        UserEntity user = SharedPreUtil.getInstance().getUser();
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("shopName", create_storename.getText().toString());
        sendmap.put("contacts", create_storepersonname.getText().toString());
        sendmap.put("con_phone", create_personphone.getText().toString());
        sendmap.put("longitude", longitude);
        sendmap.put("latitude", latitude);
        sendmap.put("address", create_addressdetail.getText().toString());
        sendmap.put("img_face", String.valueOf(facepicurl));
        sendmap.put("img", inner1 + "," + inner2 + "," + inner3);
        sendmap.put("province", pid);
        sendmap.put("city", cid);
        sendmap.put("area", counid);
        // The shop id comes from the user saved in shared preferences.
        sendmap.put("shopId", user.getShopId());
        sendmap.put("start_time", start_store_time_one.getText().toString().trim());
        sendmap.put("end_time", close_store_time_one.getText().toString().trim());
        sendmap.put("ser_phone", create_serphone.getText().toString());
        BaseNetwork.getInstance().postMultiData("https://www.merchant.example/script/shopScript/addShopStepOne", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {

            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                // Only an HTTP 200 reply is parsed. errCode is compared through String.valueOf, so
                // it matches whatever value prints as "0".
                if (Code == 200) {
                    Map<String, Object> map = new ArrayMap<>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object object = map.get("errCode");
                    if (String.valueOf(object).equals("0")) {
                        // Opens the personal-info step without finishing this screen, so going
                        // back returns here with the form still filled.
                        Intent intent = new Intent(RegistStoreInfoActivity.this, RegistPersonInfoActivity.class);
                        startActivity(intent);
                    } else {
                        // Any non-zero errCode shows the server's errMsg as a toast.
                        Toast.makeText(RegistStoreInfoActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void showInnerPicDialog(View v) {
        PicDialog picDialog = new PicDialog(this);
        picDialog.setAnimationEnable(true);
        picDialog.setAnimationIn(getInAnimationTest(this));
        picDialog.setAnimationOut(getOutAnimationTest(this));
        picDialog.setContentImage(getResources().getDrawable(R.mipmap.sample_img1));
        picDialog.show();
    }

    private void showPicDialog(View v) {
        PicDialog picDialog = new PicDialog(this);
        picDialog.setAnimationEnable(true);
        picDialog.setAnimationIn(getInAnimationTest(this));
        picDialog.setAnimationOut(getOutAnimationTest(this));
        picDialog.setContentImage(getResources().getDrawable(R.mipmap.sample_img));
        picDialog.show();
    }

    /**
     * Entry animation: fades from 0 to 1 and scales from 60% to 100% around the view's centre,
     * both over the same 150 ms.
     */
    private static AnimationSet getInAnimationTest(Context context) {

        AnimationSet out = new AnimationSet(context, null);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(150);
        ScaleAnimation scale = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(150);
        out.addAnimation(alpha);
        out.addAnimation(scale);
        return out;
    }

    /**
     * Exit animation, the reverse of the entry one: fades out while shrinking from 100% to 60%
     * around the centre in 150 ms.
     */
    private static AnimationSet getOutAnimationTest(Context context) {

        AnimationSet out = new AnimationSet(context, null);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0);
        alpha.setDuration(150);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(150);
        out.addAnimation(alpha);
        out.addAnimation(scale);
        return out;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location reply is handled before the switch because 1000 is not one of its cases. A
        // reply without data marks the location as unset but leaves any earlier coordinates in
        // place.
        if (requestCode == 1000 && resultCode == 1001) {
            if (data != null) {
                longitude = data.getStringExtra("longitude");
                latitude = data.getStringExtra("latitude");
                store_isb.setText("已标记");
            } else {
                store_isb.setText("未标记");
            }
        }
        switch (requestCode) {
            case START_ALBUM_REQUESTCODE:
                // The album reply is acted on whenever data is present. getFilePath turns the
                // returned Uri into a file path for the crop screen.
                if (data != null)
                    startCropImageActivity(getFilePath(data.getData()));
                break;
            case CAMERA_WITH_DATA:
                // The camera reply carries no image, so the result code decides whether the temp
                // file is worth cropping.
                if (resultCode == RESULT_OK) {
                    startCropImageActivity(Environment.getExternalStorageDirectory() + "/" + TMP_PATH);
                }
                break;
            case FLAG_MODIFY_FINISH:
                // The crop screen returns the cropped file under the "path" extra. The upload
                // starts first, then the bitmap is decoded here on the main thread. onPostExecute
                // also runs on the main thread and cannot run before this method returns, so
                // bitmapreseive is already set when the reply is handled.
                if (data != null) {
                    String path = data.getStringExtra("path");
                    if (path != null) {
                        uploadImage(path);
                        bitmapreseive = BitmapFactory.decodeFile(path);
                    }
                }
                break;
            default:
                break;
        }
    }


    private void uploadImage(String imagePath) {
        new NetworkTask().execute(imagePath);
    }

    /**
     * Runs doPost off the main thread and handles its reply back on the main thread; the string
     * "error" marks any failure.
     */
    class NetworkTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return doPost(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // A failed upload returns "error" and is ignored, leaving the slot and its stored name
            // unchanged.
            if (!"error".equals(s)) {
                Map<String, Object> map = new ArrayMap<>();
                map = JsonManager.getInstance().toMap(s);
                String result = String.valueOf(map.get("errCode"));
                if (result.equals("0")) {
                    // select is read when the reply arrives, not when the upload started, so the
                    // result lands in the slot most recently tapped.
                    if (select == 1) {
                        singleRoundImage.setImageBitmap(bitmapreseive);
                        facepicurl = String.valueOf(map.get("imageName"));
                    }
                    if (select == 2) {
                        store_inner_pic1.setImageBitmap(bitmapreseive);
                        inner1 = String.valueOf(map.get("imageName"));
                    }

                    if (select == 3) {
                        store_inner_pic2.setImageBitmap(bitmapreseive);
                        inner2 = String.valueOf(map.get("imageName"));
                    }

                    if (select == 4) {
                        store_inner_pic3.setImageBitmap(bitmapreseive);
                        inner3 = String.valueOf(map.get("imageName"));
                    }
                } else {
                    Toast.makeText(RegistStoreInfoActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Runs on the background thread with a blocking call through a new OkHttpClient each time. The
     * image is sent as the multipart field "image" with type image/jpeg. The file comes from
     * PictureUtil.bitmapToPath, and imagePath is used as the part's file name. The result stays
     * "error" if preparing the file throws, the response is unsuccessful, or the call throws.
     */
    private String doPost(String imagePath) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        String result = "error";
        MultipartBody.Builder builder = new MultipartBody.Builder();
        try {
            builder.addFormDataPart("image", imagePath, RequestBody.create(MediaType.parse("image/jpeg"), new File(PictureUtil.bitmapToPath(imagePath))));
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
        RequestBody requestBody = builder.build();
        //构建请求
        Request request = new Request.Builder()
                .url("https://www.merchant.example/script/imgScript/UpShopImg")//地址
                .post(requestBody)//添加请求体
                .build();

        try {
            Response response = mOkHttpClient.newCall(request).execute();
            Log.d(TAG, "响应码 " + response.code());
            if (response.isSuccessful()) {
                // The body is read once into a string and returned for onPostExecute to parse.
                result = response.body().string();
                Log.d(TAG, "响应体 " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    private void startCropImageActivity(String path) {
        // The crop screen receives the source path and replies under FLAG_MODIFY_FINISH with the
        // cropped file's path.
        Intent intent = new Intent(this, CutPictureAty.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, FLAG_MODIFY_FINISH);
    }


    /**
     * 根据Uri获取图片文件的绝对路径
     */
    public String getFilePath(Uri mUri) {
        // A file: Uri already holds the path. Any other scheme is looked up through the content
        // resolver. A FileNotFoundException is swallowed and leaves the result null.
        String filePath = null;
        try {
            if (mUri.getScheme().equals("file")) {
                filePath = mUri.getPath();
            } else {
                filePath = getFilePathByUri(mUri);
            }
        } catch (FileNotFoundException e) {
        }
        return filePath;
    }

    private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
        // Reads the MediaStore DATA column from the first row of the query, then closes the cursor
        // before returning the path.
        Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }


    @Override
    public void onAddressSelected(Province province, City city, County county) {
        // The three names are joined with no separator, and a null part adds nothing to the text,
        // but the ids below are read from each object directly.
        String value = (province == null ? "" : province.getPname()) +
                (city == null ? "" : city.getCname()) +
                (county == null ? "" : county.getCounname());
        store_area_name.setText(value);
        pid = province.getPid();
        cid = city.getCid();
        counid = county.getCounid();
        // Closes the picker opened from onClick once the ids are stored.
        bottomDialog.dismiss();
    }

    @Override
    public void onDateSet(Date date) {
        // datastyle, set by the row that opened the dialog, decides which label gets the formatted
        // time.
        if (datastyle == 0) {
            start_store_time_one.setText(mFormatter.format(date));
        }
        if (datastyle == 1) {
            close_store_time_one.setText(mFormatter.format(date));
        }
    }
}
