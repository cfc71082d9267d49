/*
 * Shows one fan's profile and consumption history for the current shop. onCreate reads the fan id
 * from the launching intent. getData posts that id with the stored user's shop id, and the
 * response callback fills the header views. The same callback appends one FansPayInfo per record
 * to the list that initView hands to FansPayListAdapter. The phone icon offers to dial the number
 * kept from that response, behind a confirmation dialog, so nothing can be called before the
 * response arrives.
 */
package com.drarevan.merchantcitycar.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.lib.colordialog.ColorDialog;

import com.google.gson.JsonArray;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.adapter.FansPayListAdapter;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.imageVolley.GifVolley;
import com.drarevan.merchantcitycar.model.FansInfo;
import com.drarevan.merchantcitycar.model.FansPayInfo;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.merchantcitycar.view.CircleImageView;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:粉丝资料
 */

public class FansInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back, gender_pic, no_payrecord;
    private TextView fans_username, fans_atttime, fans_carnum, fans_carstyle, pay_record_num;
    private CircleImageView fans_pic;
    private ImageView fans_phone;
    private List<FansPayInfo> fanspaydata;
    private ListView fanspaylist;
    private FansPayListAdapter fansPayListAdapter;
    /**
     * Reused holder: each loop pass in the response callback creates a new FansPayInfo here before
     * adding it to fanspaydata.
     */
    private FansPayInfo fansPayInfo;
    private FansInfo fansInfo;
    private UserEntity user;
    /**
     * Fan id passed in as the "perid" extra and sent to the server as "userId".
     */
    private String perid;
    /**
     * Fan's phone number as text. It stays null until the profile response sets it, and onClick
     * reads it to mask and dial.
     */
    private String userphone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        // Initialised before getData, which reads the logged-in user through
        // SharedPreUtil.getInstance().
        SharedPreUtil.initSharedPreference(this);
        setContentView(R.layout.fans_info);
        perid = getIntent().getStringExtra("perid");
        setTitle("粉丝资料");
        setLeftBack(R.mipmap.back);
        // getData runs first because it creates fanspaydata, and initView passes that same list to
        // the adapter; swapping the calls would give the adapter a null list.
        getData();
        initView();
    }

    private void initView() {
        gender_pic = ((ImageView) findViewById(R.id.gender_pic));
        no_payrecord = ((ImageView) findViewById(R.id.no_payrecord));
        pay_record_num = ((TextView) findViewById(R.id.pay_record_num));
        fansPayListAdapter = new FansPayListAdapter(this, fanspaydata);
        fanspaylist = ((ListView) findViewById(R.id.fans_listview));
        fanspaylist.setAdapter(fansPayListAdapter);
        back = ((ImageView) findViewById(R.id.minecom_back_btn));
        back.setOnClickListener(this);
        fans_username = ((TextView) findViewById(R.id.fans_username));
        fans_atttime = ((TextView) findViewById(R.id.fans_atttime));
        fans_carnum = ((TextView) findViewById(R.id.fans_carnum));
        fans_carstyle = ((TextView) findViewById(R.id.fans_carstyle));
        fans_phone = ((ImageView) findViewById(R.id.fans_phone));
        fans_phone.setOnClickListener(this);
        fans_pic = ((CircleImageView) findViewById(R.id.fans_pic));
    }

    private void getData() {
        user = SharedPreUtil.getInstance().getUser();
        fanspaydata = new ArrayList<FansPayInfo>();
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("userId", perid);
        // The request carries both the fan id and the shop id of the user saved in shared
        // preferences.
        sendmap.put("shopId", user.getShopId());
        BaseNetwork.getInstance().postMultiData("https://www.carservice.example/tcycScript/userScript/userData", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onSuccess(String strRecv, int Code) {
                // Responses with a code other than 200 are dropped without any message.
                if (Code == 200) {
                    Map<String, Object> map = new ArrayMap<>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object object = map.get("errCode");
                    // errCode is compared by its string form, so the check passes only when it
                    // prints as "0"; any other value shows errMsg below.
                    if (String.valueOf(object).equals("0")) {
                        try {
                            // The data array must hold the profile object at index 0 and the
                            // consumption object at index 1. A shorter array or a missing key
                            // throws JSONException, which is caught below and leaves the views as
                            // laid out.
                            JSONArray resultJsonArray = new JSONObject(strRecv).getJSONArray("data");
                            JSONObject resultJsonObject = resultJsonArray.getJSONObject(0);
                            JSONObject recordJsonObject = resultJsonArray.getJSONObject(1);
                            // Both "information" and "consumeRecord" are read as text and then
                            // parsed a second time through JsonManager.
                            String userinfo = resultJsonObject.getString("information");
                            String payremind = recordJsonObject.getString("consumeRecord");
                            Map<String, Object> infoMap = new ArrayMap<>();
                            infoMap = JsonManager.getInstance().toMap(userinfo);
                            fans_username.setText(String.valueOf(infoMap.get("nickname")));
                            // Only a gender that prints as "0" shows the woman icon. Any other
                            // value shows the man icon, including a missing key, which
                            // String.valueOf turns into "null".
                            if (String.valueOf(infoMap.get("gender")).equals("0")) {
                                gender_pic.setImageResource(R.mipmap.woman);
                            } else {
                                gender_pic.setImageResource(R.mipmap.man);
                            }
                            fans_atttime.setText("关注时间 : " + infoMap.get("createtime"));
                            fans_carnum.setText(String.valueOf(infoMap.get("licenseplate")));
                            // Brand and series are joined with no separator, and a missing one
                            // appears as the text "null".
                            fans_carstyle.setText(infoMap.get("brand") + "" + infoMap.get("series"));
                            // Kept for onClick; a missing phone becomes "null", which the length
                            // check there rejects.
                            userphone = String.valueOf(infoMap.get("phone"));
                            // The icon field is a file name appended to the user-icon base URL and
                            // loaded into the round image view.
                            GifVolley.with(FansInfoActivity.this).getImageLoader().loadCircle("https://www.carservice.example/userIcon/" + infoMap.get("icon"), true).into(fans_pic);
                            JsonArray jsonArray = JsonManager.getInstance().parseToJsonArray(payremind);
                            // The heading shows the record count; for example, three records give
                            // "消费记录(3)".
                            pay_record_num.setText("消费记录" + "(" + jsonArray.size() + ")");
                            if (jsonArray.size() != 0 && jsonArray != null) {
                                // Records exist, so the empty-state image is hidden and each
                                // element becomes a FansPayInfo.
                                no_payrecord.setVisibility(View.GONE);
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    Map<String, Object> recordMap = new ArrayMap<>();
                                    // Each array element is turned back into JSON text and parsed
                                    // into its own map. Its cashtotal, project_title and end_time
                                    // become the price, name and time.
                                    recordMap = JsonManager.getInstance().toMap(String.valueOf(jsonArray.get(i)));
                                    fansPayInfo = new FansPayInfo();
                                    fansPayInfo.setPayprice(String.valueOf(recordMap.get("cashtotal")));
                                    fansPayInfo.setPayname(String.valueOf(recordMap.get("project_title")));
                                    fansPayInfo.setPaytime(String.valueOf(recordMap.get("end_time")));
                                    fanspaydata.add(fansPayInfo);
                                }
                                // The adapter is refreshed once, after all records have been
                                // appended to the shared list.
                                fansPayListAdapter.updateListView(fanspaydata);
                            } else {
                                no_payrecord.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The server rejected the request, and its errMsg is shown as a toast.
                        Toast.makeText(FansInfoActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(IOException e) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.minecom_back_btn:
                this.finish();
                break;
            case R.id.fans_phone:
                if (userphone == null || userphone.length() < 11) break; // not loaded yet, or no mobile number to call
                final ColorDialog callDialog = new ColorDialog(this);
                callDialog.setColor("#ffffff");
                callDialog.setAnimationEnable(true);
                callDialog.setTitle("提示");
                // Masks the middle four digits, so "13900001111" becomes "139****1111". The guard
                // above ensures at least 11 characters, so both substrings stay in range.
                callDialog.setContentText("将给" + userphone.substring(0, 3) + "****" + userphone.substring(7, 11) + "拨打电话");
                callDialog.setPositiveListener("确认", new ColorDialog.OnPositiveListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        Toast.makeText(FansInfoActivity.this, "确认", Toast.LENGTH_SHORT).show();
                        // ACTION_CALL dials directly rather than opening the dialer, which is why
                        // CALL_PHONE is checked before starting it.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + userphone);
                        intent.setData(data);
                        // Without the CALL_PHONE grant nothing happens and the dialog stays open.
                        if (checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }
                }).show();
                break;
        }
    }
}
