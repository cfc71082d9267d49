/*
 * Shows a purchase order for confirmation and submits it. The product id, spec id and quantity
 * arrive as string extras. getGoodsInfo fetches the product's spec list to show the name, the
 * chosen spec and the unit price. The submit button posts merchantId, shopId, productId, typeId
 * and num; a reply with errCode "0" closes the page with a toast, and any other shows errMsg.
 */
package com.drarevan.merchantcitycar.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.statusbus_library.StatusBarCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * 提交采购订单：商品("shopid")、规格("proid")、数量("shopnum")
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * All three values stay the strings read from the intent and are sent unchanged; a missing
     * extra leaves its field null.
     */
    private String shopid, proid, shopnum;
    private TextView nameText, styleText, priceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        setTitle("确认订单");
        setLeftBack(R.mipmap.back);
        // The user store is initialized before submitOrder reads the saved merchant and shop ids.
        SharedPreUtil.initSharedPreference(getApplicationContext());
        shopid = getIntent().getStringExtra("shopid");
        proid = getIntent().getStringExtra("proid");
        shopnum = getIntent().getStringExtra("shopnum");
        findViewById(R.id.minecom_back_btn).setOnClickListener(this);
        findViewById(R.id.submit_order_btn).setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.submit_order_name);
        styleText = (TextView) findViewById(R.id.submit_order_style);
        priceText = (TextView) findViewById(R.id.submit_order_price);
        ((TextView) findViewById(R.id.submit_order_num)).setText("数量：" + shopnum);
        getGoodsInfo();
    }

    //商品名称、所选规格和单价
    private void getGoodsInfo() {
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("productId", shopid);
        // Only the product id is sent; the matching spec is picked locally by proid.
        BaseNetwork.getInstance().postMultiData("https://www.shop.example/shopScript/findScript/modelCategory", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code != 200) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(strRecv);
                    if (!"0".equals(jsonObject.getString("errCode"))) {
                        return;
                    }
                    // The data array is read by position. Element 1 holds "product", whose first
                    // entry gives the title, and element 0 holds "style", the spec list.
                    JSONArray data = jsonObject.getJSONArray("data");
                    nameText.setText(data.getJSONObject(1).getJSONArray("product").getJSONObject(0).getString("productTitle"));
                    JSONArray style = data.getJSONObject(0).getJSONArray("style");
                    // Each spec whose typeId equals proid writes its title and cash price, so
                    // proid "3" matches the entry with typeId "3". If none matches, the two labels
                    // keep their layout text; if several match, the last one wins.
                    for (int i = 0; i < style.length(); i++) {
                        JSONObject item = style.getJSONObject(i);
                        if (item.getString("typeId").equals(proid)) {
                            styleText.setText("规格：" + item.getString("title"));
                            priceText.setText("单价：￥" + item.getString("cash"));
                        }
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minecom_back_btn:
                finish();
                break;
            case R.id.submit_order_btn:
                submitOrder();
                break;
        }
    }

    private void submitOrder() {
        UserEntity user = SharedPreUtil.getInstance().getUser();
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("merchantId", user.getMerchantId());
        sendmap.put("shopId", user.getShopId());
        sendmap.put("productId", shopid);
        sendmap.put("typeId", proid);
        sendmap.put("num", shopnum);
        BaseNetwork.getInstance().postMultiData("https://www.shop-service.example/tcycScript/orderScript/submitOrder", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onSuccess(String strRecv, int Code) {
                // Only HTTP 200 is handled. errCode is compared as text "0" after String.valueOf,
                // and on failure errMsg is shown the same way.
                if (Code == 200) {
                    Map<String, Object> map = JsonManager.getInstance().toMap(strRecv);
                    if (String.valueOf(map.get("errCode")).equals("0")) {
                        Toast.makeText(SubmitOrderActivity.this, "订单提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(SubmitOrderActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(IOException e) {
            }
        });
    }
}
