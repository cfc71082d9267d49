/*
 * Takes a typed longitude and latitude and hands them back to the caller. The result code is 1001,
 * not RESULT_OK, so a caller must compare against 1001. Back closes the page with no result set.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.statusbus_library.StatusBarCompat;

/**
 * 标记门店坐标：输入经度、纬度，以结果码 1001 返回("longitude"/"latitude")
 */
public class StoreLocationActivity extends BaseActivity implements View.OnClickListener {

    private EditText longitude;
    private EditText latitude;
    private Button location_ok;//确定，带回经纬度
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_location);
        setTitle("门店坐标");
        setLeftBack(R.mipmap.back);
        initView();
    }

    private void initView() {
        longitude = (EditText) findViewById(R.id.location_longitude);
        latitude = (EditText) findViewById(R.id.location_latitude);
        location_ok = (Button) findViewById(R.id.location_ok);
        location_ok.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minecom_back_btn:
                finish();
                break;
            case R.id.location_ok:
                // Both fields must be non-empty. No range or number format is checked, so the
                // values are passed back as typed text.
                if (TextUtils.isEmpty(longitude.getText().toString()) || TextUtils.isEmpty(latitude.getText().toString())) {
                    Toast.makeText(this, "经纬度不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent();
                // Values are trimmed before they are returned: " 120.5 " becomes "120.5".
                intent.putExtra("longitude", longitude.getText().toString().trim());
                intent.putExtra("latitude", latitude.getText().toString().trim());
                // This custom code is what the caller's onActivityResult has to test for.
                setResult(1001, intent);
                finish();
                break;
        }
    }
}
