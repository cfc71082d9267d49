/*
 * Registration step two: collects an ID-card holder name and number, plus two photos, and posts
 * them with the stored merchant and shop ids. Tapping either round image records which slot is
 * being filled in select, then offers camera or album. Either source is passed to the crop screen,
 * and its returned path is uploaded in the background. A successful upload shows the bitmap in the
 * chosen slot and stores the server's image name in idImg or licenseImg. The submit button later
 * sends those names with the typed fields.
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
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.adapter.PicAdapter;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.PictureUtil;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.merchantcitycar.utils.Validator;
import com.drarevan.merchantcitycar.view.PicDialog;
import com.drarevan.merchantcitycar.view.RoundImageView;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RegistPersonInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request codes 1 to 4 are distinct, so onActivityResult can tell which screen returned. This
     * one marks the return from the crop screen.
     */
    private static final  int FLAG_MODIFY_FINISH = 4;
    private final int START_ALBUM_REQUESTCODE = 1;
    private final int CAMERA_WITH_DATA = 2;
    private final int CROP_RESULT_CODE = 3;
    private List<String> data;
    private PicAdapter picAdapter;
    /**
     * The file name is relative to the external storage root. startCapture hands that file to the
     * camera, and onActivityResult rebuilds the same path from the same two parts.
     */
    public static final String TMP_PATH = "clip_temp.jpg";
    protected static String TAG = "upload 上传图片";
    private ImageView back;
    /**
     * Holds the most recently cropped image. It is decoded when the crop screen returns, but only
     * shown once its upload succeeds.
     */
    private Bitmap bitmapreseive;
    private ImageView person_pic_img;
    private ImageView company_pic_img;
    private RoundImageView roundImageView1;
    private RoundImageView roundImageView2;
    private EditText idcard_name;
    private EditText idcard_mun;
    private TextView submit_registinfo;
    /**
     * These hold image names returned by the upload service, not local paths. sendPersonInfo sends
     * whatever they hold at submit time.
     */
    private String idImg = "";
    private String licenseImg = "";
    /**
     * 1 means the ID-card slot and 2 the licence slot. It is set on tap and read when an upload
     * finishes, so it decides which view and which field receive that result.
     */
    private int select = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Colours the status bar before the base class creates the window and the layout is
        // inflated.
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_person_info_activity);
        setTitle("第2/2步 资质信息");
        setLeftBack(R.mipmap.back);
        initView();
    }
    private void initView() {
        roundImageView1 = (RoundImageView) findViewById(R.id.percard_pic);
        roundImageView1.setOnClickListener(this);
        roundImageView2 = (RoundImageView) findViewById(R.id.companycard_pic);
        roundImageView2.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
        person_pic_img = (ImageView) findViewById(R.id.person_pic_img);
        person_pic_img.setOnClickListener(this);
        company_pic_img = (ImageView) findViewById(R.id.company_pic_img);
        company_pic_img.setOnClickListener(this);
        idcard_name = (EditText) findViewById(R.id.idcard_name);
        idcard_mun = (EditText) findViewById(R.id.idcard_mun);
        submit_registinfo = (TextView) findViewById(R.id.submit_registinfo);
        submit_registinfo.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // The two round images set select before opening the chooser. This is why an upload
        // finishing much later still knows its target. The two plain image views only open sample
        // previews.
        switch (view.getId()){
            case R.id.minecom_back_btn:
                this.finish();
                break;
            case R.id.person_pic_img:
                showPersonPicDialog(view);
                break;
            case R.id.percard_pic:
                select = 1;
                showDialogImg();
                break;
            case R.id.company_pic_img:
                showCompanyPicDialog(view);
                break;
            case R.id.companycard_pic:
                select = 2;
                showDialogImg();
                break;
            case R.id.submit_registinfo:
                // Checks run in order: empty name, empty number, then Validator.isIDCard on the
                // number. The first failure shows a toast and stops; only a fully valid form
                // reaches sendPersonInfo.
                if(idcard_name.getText().toString().equals("")){
                    Toast.makeText(this,"身份证姓名不能为空",Toast.LENGTH_SHORT).show();
                }else if(idcard_mun.getText().toString().equals("")){
                    Toast.makeText(this,"身份证号码不能为空",Toast.LENGTH_SHORT).show();
                }else if(!Validator.isIDCard(idcard_mun.getText().toString())){
                    Toast.makeText(this,"身份证号码不正确",Toast.LENGTH_SHORT).show();
                }else{
                    sendPersonInfo();
                }
                break;
        }
    }
    private void showDialogImg(){
        // The dialog click handler relies on this order: index 0 starts the camera and index 1
        // opens the album.
        String [] choices={"拍照","相册选择"};
        data=new ArrayList<>();
        Collections.addAll(data,choices);
        picAdapter = new PicAdapter(data,this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(picAdapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, int i) {
                if(i==0){
                    startCapture();
                    dialogInterface.dismiss();
                }
                if(i==1){
                    startAlbum();
                    dialogInterface.dismiss();
                }
            }
        });
        builder.show();
    }
    /**
     * 从相册中获取
     */
    private void startAlbum() {
        try {
            // Picks from the external images collection. The result arrives with
            // START_ALBUM_REQUESTCODE and carries a content or file Uri.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    , "image/*");
            startActivityForResult(intent, START_ALBUM_REQUESTCODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 拍照
     */
    private void startCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to this file instead of returning it
        // in the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), TMP_PATH)));
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }
    private void sendPersonInfo() {
        // Merchant and shop ids come from the stored user, not from this form. The two image
        // fields are not checked, so a slot never uploaded sends its initial value.
        final UserEntity userEntity = SharedPreUtil.getInstance().getUser();
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("merchantId",userEntity.getMerchantId());
        sendmap.put("idcard_name",idcard_name.getText().toString());
        sendmap.put("idcard_mun",idcard_mun.getText().toString());
        sendmap.put("id_img",String.valueOf(idImg));
        sendmap.put("liscense_img",String.valueOf(licenseImg));
        sendmap.put("shopId",userEntity.getShopId());
        BaseNetwork.getInstance().postMultiData("https://www.merchant-shop.example/tcycScript/shopScript/addShopStepTwo", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onSuccess(String strRecv, int Code) {
                // Only HTTP 200 is examined; other codes are ignored silently. On success errCode
                // is compared by its string form, then the status screen is started, otherwise the
                // server's errMsg is shown.
                if(Code == 200){
                    Map<String,Object> map = new ArrayMap<>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object errCode = map.get("errCode");
                    // String.valueOf turns a missing errCode into the text null, so a reply
                    // without that key takes the error branch.
                    if(String.valueOf(errCode).equals("0")){
                        Intent intent2 = new Intent(RegistPersonInfoActivity.this, CheckStatusActivity.class);
                        startActivity(intent2);
                    }else{
                        Toast.makeText(RegistPersonInfoActivity.this,String.valueOf(map.get("errMsg")),Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onError(IOException e) {
            }
        });
    }
    private void showPersonPicDialog(View v) {
        // Shows a fixed sample of the expected ID-card photo in a dialog that fades and scales in
        // and out. The view argument is not used.
        PicDialog picDialog = new PicDialog(this);
        picDialog.setAnimationEnable(true);
        picDialog.setAnimationIn(getInAnimationTest(this));
        picDialog.setAnimationOut(getOutAnimationTest(this));
        picDialog.setContentImage(getResources().getDrawable(R.mipmap.sample_img2));
        picDialog.show();
    }
    private void showCompanyPicDialog(View v) {
        PicDialog picDialog = new PicDialog(this);
        picDialog.setAnimationEnable(true);
        picDialog.setAnimationIn(getInAnimationTest(this));
        picDialog.setAnimationOut(getOutAnimationTest(this));
        picDialog.setContentImage(getResources().getDrawable(R.mipmap.sample_img3));
        picDialog.show();
    }
    /**
     * Fades from 0 to 1 alpha while scaling from 60% to full size around the view's centre. Both
     * parts last 150 ms, so they finish together.
     */
    private static AnimationSet getInAnimationTest(Context context) {
        AnimationSet in = new AnimationSet(context, null);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(150);
        ScaleAnimation scale = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(150);
        in.addAnimation(alpha);
        in.addAnimation(scale);
        return in;
    }
    /**
     * The exact reverse of the entry animation: 1 to 0 alpha and full size down to 60%, both over
     * 150 ms.
     */
    private static AnimationSet getOutAnimationTest(Context context) {
        AnimationSet out = new AnimationSet(context, null);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(150);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(150);
        out.addAnimation(alpha);
        out.addAnimation(scale);
        return out;
    }
    /**
     * 从相机相册返回后执行的操作
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results both lead to startCropImageActivity. Only the crop result,
        // FLAG_MODIFY_FINISH, triggers an upload, so every image is cropped first.
        switch (requestCode) {
            // 裁剪返回
            case FLAG_MODIFY_FINISH:
                // The crop result is judged by the Intent and its path extra, not by resultCode.
                if (data != null) {
                    String path = data.getStringExtra("path");
                    uploadImage(path);//上传图片核心逻辑
                    // Decoding after execute is still in time. onPostExecute runs on the main
                    // thread, so it cannot run until this method returns with bitmapreseive set.
                    bitmapreseive  = BitmapFactory.decodeFile(path);
                }
                break;
            case CAMERA_WITH_DATA:
                // The result Intent is not used here, because the image is in the file; the
                // resultCode alone tells whether a photo was taken.
                if (resultCode == this.RESULT_OK) {
                    startCropImageActivity(Environment.getExternalStorageDirectory()+ "/"+TMP_PATH);
                }
                break;
            case START_ALBUM_REQUESTCODE:
                // A null Intent, such as a cancelled pick, skips the crop step. Otherwise the Uri
                // is resolved to a file path first.
                if (data != null) {
                    String pathimg = getFilePath(data.getData());
                    startCropImageActivity(pathimg);
                }
                break;
        }
    }
    private void uploadImage(String imagePath) {
        new NetworkTask().execute(imagePath);
    }

    /**
     * Runs on the AsyncTask's background thread and blocks on the call. The string error is a
     * marker for failure that onPostExecute checks.
     */
    private String doPost(String imagePath) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        String result = "error";
        MultipartBody.Builder builder = new MultipartBody.Builder();
        try {
            // Sends the file at the path PictureUtil.bitmapToPath returns for imagePath, with the
            // original path as the part's filename. An IOException there returns the marker
            // without any request.
            builder.addFormDataPart("image", imagePath, RequestBody.create(MediaType.parse("image/jpeg"), new File(PictureUtil.bitmapToPath(imagePath))));
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder().url("https://www.merchant-shop.example/tcycScript/imgScript/UpShopImg").post(requestBody).build();
        Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
            Log.d(RegistStoreInfoActivity.TAG,"响应码 "+response.code());
            // A non-2xx response or any exception falls through to the final return, so the caller
            // gets the marker.
            if (response.isSuccessful()) {
                result = response.body().string();
                Log.d(RegistStoreInfoActivity.TAG,"响应体 "+result);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //上传图片返回结果
    class NetworkTask extends AsyncTask<String, Integer, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return doPost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Any failure in doPost yields the marker and changes nothing on screen. Otherwise
            // errCode is read like in sendPersonInfo.
            if(!"error".equals(result)){
                Map<String,Object> map = new ArrayMap<>();
                map = JsonManager.getInstance().toMap(result);
                Object errCode = map.get("errCode");
                if(String.valueOf(errCode).equals("0")){
                    // select is read at completion time, so only the slot tapped last is updated.
                    // For example, select 2 puts the bitmap in roundImageView2 and the server's
                    // imageName in licenseImg.
                    if(select == 1){
                        roundImageView1.setImageBitmap(bitmapreseive);
                        idImg = String.valueOf(map.get("imageName"));
                    }
                    if(select == 2){
                        roundImageView2.setImageBitmap(bitmapreseive);
                        licenseImg = String.valueOf(map.get("imageName"));
                    }
                }else{
                    Toast.makeText(RegistPersonInfoActivity.this,String.valueOf(map.get("errMsg")),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 封装选取或拍摄的图片地址，调用裁剪图片页面
     * @param path:传入图片地址
     */
    private void startCropImageActivity(String path) {
        // The crop screen receives the source path as the path extra and must return the cropped
        // path the same way.
        Intent intent = new Intent(RegistPersonInfoActivity.this,CutPictureAty.class);
        intent.putExtra("path",path);
        startActivityForResult(intent,FLAG_MODIFY_FINISH);
    }

    public String getFilePath(Uri mUri){
        String filePath = null;
        try {
            // A file Uri already holds its path. Any other scheme is looked up through the content
            // resolver.
            filePath = mUri.getScheme().equals("file") ? mUri.getPath()
                    : getFilePathByUri(mUri);
        } catch (FileNotFoundException e) {}

        return filePath;
    }

    private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
        // Reads the DATA column of the first row, which holds the file path of the picked media
        // image.
        Cursor cursor = this.getContentResolver().query(mUri, null, null, null,null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }
}
