/*
 * Loads the current shop's details by its stored shopId and shows the name, the address, a front
 * photo and up to three interior photos. onCreate initializes SharedPreUtil and binds the views
 * before getShopInfo sends the request, because the callback writes straight into those views.
 * Images load through GifVolley from IMG_URL followed by the file names in the reply.
 */
package com.drarevan.merchantcitycar.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.imageVolley.GifVolley;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.statusbus_library.StatusBarCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * 门店装修：门店名称、地址、门脸图与内景图
 */
public class StoreFitmentActivity extends BaseActivity {

    /**
     * Base address placed in front of each photo file name from the reply.
     */
    private static final String IMG_URL = "https://www.shopserver.example/ShopImg/";
    private ImageView back;
    private TextView fitment_name;//门店名称
    private TextView fitment_address;//门店地址
    private ImageView fitment_face;//门脸图
    /**
     * Three fixed slots for interior photos, filled in order.
     */
    private ImageView[] fitment_inner;//内景图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_fitment);
        setTitle("门店装修");
        setLeftBack(R.mipmap.back);
        SharedPreUtil.initSharedPreference(getApplicationContext());
        initView();
        getShopInfo();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fitment_name = (TextView) findViewById(R.id.fitment_name);
        fitment_address = (TextView) findViewById(R.id.fitment_address);
        fitment_face = (ImageView) findViewById(R.id.fitment_face);
        fitment_inner = new ImageView[]{(ImageView) findViewById(R.id.fitment_inner1),
                (ImageView) findViewById(R.id.fitment_inner2), (ImageView) findViewById(R.id.fitment_inner3)};
    }

    private void getShopInfo() {
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("shopId", SharedPreUtil.getInstance().getUser().getShopId());
        BaseNetwork.getInstance().postMultiData("https://www.shopserver.example/appScript/shopScript/getShopVerState", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onSuccess(String strRecv, int Code) {
                // Replies other than HTTP 200, or with an errCode other than "0", leave the views
                // empty and show no message.
                if (Code != 200) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(strRecv);
                    if (!"0".equals(jsonObject.getString("errCode"))) {
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    fitment_name.setText(data.getString("shopName"));
                    fitment_address.setText(data.getString("address"));
                    // The front photo is a single file name appended to IMG_URL.
                    GifVolley.with(StoreFitmentActivity.this).getImageLoader().load(IMG_URL + data.getString("facePhoto")).into(fitment_face);
                    // shopPhoto is a comma-separated list of file names: "a.jpg,b.jpg" fills the
                    // first two slots and leaves the third empty.
                    String[] inner = data.getString("shopPhoto").split(",");
                    // The loop stops at the shorter of the two, the three slots or the names, so
                    // any names beyond the third are ignored.
                    for (int i = 0; i < fitment_inner.length && i < inner.length; i++) {
                        GifVolley.with(StoreFitmentActivity.this).getImageLoader().load(IMG_URL + inner[i]).into(fitment_inner[i]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(IOException e) {
            }
        });
    }
}
