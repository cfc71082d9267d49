/*
 * Crops a picture to its centered square. On confirm it saves the square as a JPEG in the cache
 * directory and returns that file's path as "path" with RESULT_OK. The source path comes from the
 * "path" extra, and cropSquare scales the image down by powers of two before cutting. If the image
 * cannot be read, a toast is shown and the page closes; back returns no result.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：取传入图片("path")中间的正方形，确定后保存为新文件并把路径("path")返回
 */
public class CutPictureAty extends BaseActivity implements View.OnClickListener {

    /**
     * The sample-size loop stops once the shorter side divided by the sample size is at most this
     * value.
     */
    private static final int MAX_SIDE = 1024;
    private Bitmap cropped;
    private ImageView back;
    private Button cut_picture_ok;//确定，保存并返回
    private ImageView cut_picture_img;//裁剪后的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_picture);
        setTitle("裁剪图片");
        setLeftBack(R.mipmap.back);
        initView();
        cropped = cropSquare(getIntent().getStringExtra("path"));
        if (cropped == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cut_picture_img.setImageBitmap(cropped);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
        cut_picture_ok = (Button) findViewById(R.id.cut_picture_ok);
        cut_picture_ok.setOnClickListener(this);
        cut_picture_img = (ImageView) findViewById(R.id.cut_picture_img);
    }

    //按比例缩小后取中间的正方形
    private static Bitmap cropSquare(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds into outWidth and outHeight, without loading
        // pixels, so the sample size can be chosen from the real size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the shorter side fits. For a 3000x4000 image: 3000/1 is
        // 3000, 3000/2 is 1500, 3000/4 is 750, which is at most 1024, so inSampleSize ends at 4.
        while (Math.min(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets center the square. A 750x1000 bitmap gives a side of 750 and a crop starting
        // at (0, 125).
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minecom_back_btn:
                finish();//取消，不返回数据
                break;
            case R.id.cut_picture_ok:
                // The timestamp in the name gives each confirm its own file in the cache
                // directory.
                File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        // Closing in finally releases the file handle whatever compress does.
                        out.close();
                    }
                } catch (IOException e) {
                    Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("path", file.getPath());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
