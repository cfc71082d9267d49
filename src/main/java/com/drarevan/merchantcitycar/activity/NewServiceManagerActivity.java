/*
 * Lets a merchant create a new service project or edit an existing one, chosen by the "ifedit"
 * extra: "1" means create, and "0" first loads the project's current fields from the server. The
 * category is picked from a dialog that is filled by a category search request; picking one sets
 * both the shown title and the numeric kind that is sent later. On submit, the four fields are
 * checked for emptiness and then posted to either the create or the edit endpoint. A server
 * errCode of "0" finishes the activity with result code 2; any other errCode shows the server's
 * errMsg.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.adapter.GenderSelectAdapter;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.Protectinfo;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewServiceManagerActivity extends BaseActivity implements View.OnClickListener {

    private Button submitserviceBtn;
    private ImageView back;
    private RelativeLayout select_big_lei;
    private String ifedit;
    private GenderSelectAdapter genderSelectAdapter;
    private List<Protectinfo> data;
    private Protectinfo protectinfo;
    private TextView servicename;
    private EditText protectname;
    private EditText storeprice;
    private EditText protectcontents;
    private UserEntity user;
    /**
     * Numeric category id sent as "kind" in both create and edit requests. Both places that fill
     * the category text (getInfo and the dialog) also set this value.
     */
    private int kind = 1;
    /**
     * Only used in edit mode, where it is sent by getInfo and by the edit request.
     */
    private String projectId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate and before the layout is inflated.
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_service_manager_activity);


        Intent intent = getIntent();
        ifedit = intent.getStringExtra("ifedit");
        projectId = intent.getStringExtra("projectId");

        // The preferences must be initialised before getInstance().getUser(). The stored user
        // supplies shopId and merchantId for the create request.
        SharedPreUtil.initSharedPreference(this);
        user = SharedPreUtil.getInstance().getUser();

        // Only "1" counts as create mode; any other value gets the edit title, the "保存" button
        // text and the edit request on submit. ifedit must be non-null, since equals is called on
        // it.
        if (ifedit.equals("1")){
            setTitle("新建服务项目");
            setLeftBack(R.mipmap.back);

        }else {
            setTitle("编辑服务项目");
            setLeftBack(R.mipmap.back);
        }

        // initView must run before getInfo, because getInfo's callback writes into the views it
        // looks up.
        initView();

        // 这里加载数据一样的逻辑 下载数据根据value 的值判断

        if (ifedit.equals("0")){
            getInfo();
        }
    }

    private void initView() {
        select_big_lei = (RelativeLayout) findViewById(R.id.select_big_lei);
        select_big_lei.setOnClickListener(this);
        submitserviceBtn = (Button) findViewById(R.id.minecom_btn);
        if (ifedit.equals("1")) {
            submitserviceBtn.setText("确定");
        }else {
            submitserviceBtn.setText("保存");
        }
        submitserviceBtn.setVisibility(View.VISIBLE);
        submitserviceBtn.setOnClickListener(this);
        servicename = (TextView) findViewById(R.id.selecy_service_name1);
        protectname = (EditText) findViewById(R.id.protect_name1);
        // The cursor is turned on when the name field is tapped.
        protectname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                protectname.setCursorVisible(true);
            }
        });
        storeprice = (EditText) findViewById(R.id.protect_oldprice1);
        protectcontents = (EditText) findViewById(R.id.protect_contents1);

        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
    }

    /**
     * Posts only projectId and fills the form from the "data" object in the response. A non-200
     * code and onError leave the form unchanged.
     */
    private void getInfo() {
        Map<String,Object> sendmap = new ArrayMap<>();
        sendmap.put("projectId",projectId);
        BaseNetwork.getInstance().postMultiData("https://www.merchant-portal.example/tcycScript/shopScript/editProjectInfo", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onSuccess(String strRecv, int Code) {
                System.out.println("################" + strRecv);

                if (Code == 200) {
                    Map<String, Object> returnmap = new ArrayMap<>();
                    Map<String, Object> resultMap = JsonManager.getInstance()
                            .toMap(strRecv);
                    Object errCode = resultMap.get("errCode");
                    // errCode goes through String.valueOf, so it matches whenever its string form
                    // is exactly "0".
                    String stringCode = String.valueOf(errCode);

                    if (stringCode.equals("0")) {


                        try {
                            JSONObject jsonObject = new JSONObject(strRecv);

                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                            // kind arrives as a string and is parsed, so "3" becomes 3, the same
                            // form the category dialog produces.
                            kind = Integer.valueOf(String.valueOf(jsonObject1.getString("kind")));

                            // getString throws JSONException on a missing key, so every field
                            // after the first missing one keeps its previous text. kind is already
                            // set by then.
                            servicename.setText(String.valueOf(jsonObject1.getString("kindTitle")));
                            protectname.setText(String.valueOf(jsonObject1.getString("title")));
                            storeprice.setText(String.valueOf(jsonObject1.getString("sale_cash")));
                            protectcontents.setText(String.valueOf(jsonObject1.getString("content")));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        } else {
                            Toast.makeText(NewServiceManagerActivity.this, String.valueOf(resultMap.get("errMsg")), Toast.LENGTH_SHORT).show();
                        }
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
            case R.id.select_big_lei:
                gettype();
                break;
            case R.id.minecom_btn:
                // The checks run in order and only the first empty field is reported. A field
                // containing only spaces is not empty and passes.
                if (TextUtils.isEmpty(servicename.getText().toString())){
                    Toast.makeText(NewServiceManagerActivity.this,"服务分类不能为空",Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(protectname.getText().toString())){
                    Toast.makeText(NewServiceManagerActivity.this,"项目名称不能为空",Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(storeprice.getText().toString())){
                    Toast.makeText(NewServiceManagerActivity.this,"项目门店价不能为空",Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(protectcontents.getText().toString())){
                    Toast.makeText(NewServiceManagerActivity.this,"项目说明不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    // Create sends shopId and creator taken from the stored user. Edit sends
                    // projectId instead and no shop or creator.
                    if (ifedit.equals("1")){
                        Map<String,Object> sendmap = new ArrayMap<>();
                        sendmap.put("shopId",user.getShopId());
                        sendmap.put("kind",kind);
                        sendmap.put("title",protectname.getText().toString());
                        sendmap.put("content",protectcontents.getText().toString());
                        sendmap.put("sale_cash",storeprice.getText().toString());
                        sendmap.put("creator",user.getMerchantId());
                        BaseNetwork.getInstance().postMultiData("https://www.merchant-portal.example/tcycScript/shopScript/setService", sendmap, new BaseNetwork.ResultCallback() {
                            @Override
                            public void onSuccess(String strRecv, int Code) {
                                if (Code == 200) {
                                    Map<String, Object> returnmap = new ArrayMap<>();
                                    Map<String, Object> resultMap = JsonManager.getInstance()
                                            .toMap(strRecv);
                                    Object errCode = resultMap.get("errCode");
                                    String stringCode = String.valueOf(errCode);

                                    if (stringCode.equals("0")) {
                                        Intent intent = new Intent();
                                        // Result code 2 with an empty Intent is what the starting
                                        // activity receives on a successful create. The screen
                                        // then closes.
                                        setResult(2, intent);
                                        finish();
                                    } else {
                                        Toast.makeText(NewServiceManagerActivity.this, String.valueOf(resultMap.get("errMsg")), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onError(IOException e) {
                                // Unlike getInfo and gettype, a network failure on submit is
                                // reported to the user.
                                Toast.makeText(NewServiceManagerActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else {

                        Map<String,Object> sendmap = new ArrayMap<>();
                        sendmap.put("kind",kind);
                        sendmap.put("title",protectname.getText().toString());
                        sendmap.put("content",protectcontents.getText().toString());
                        sendmap.put("sale_cash",storeprice.getText().toString());
                        sendmap.put("projectId",projectId);
                        BaseNetwork.getInstance().postMultiData("https://www.merchant-portal.example/tcycScript/shopScript/editProject", sendmap, new BaseNetwork.ResultCallback() {
                            @Override
                            public void onSuccess(String strRecv, int Code) {
                                if (Code == 200) {
                                    Map<String, Object> returnmap = new ArrayMap<>();
                                    Map<String, Object> resultMap = JsonManager.getInstance()
                                            .toMap(strRecv);
                                    Object errCode = resultMap.get("errCode");
                                    String stringCode = String.valueOf(errCode);

                                    if (stringCode.equals("0")) {
                                        Intent intent = new Intent();
                                        // Same result code 2 as create, so the caller cannot tell
                                        // the two outcomes apart from the code.
                                        setResult(2, intent);
                                        finish();

                                    } else {
                                        Toast.makeText(NewServiceManagerActivity.this, String.valueOf(resultMap.get("errMsg")), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onError(IOException e) {
                                Toast.makeText(NewServiceManagerActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
                break;
        }
    }


    /**
     * Fetches the category list each time the category row is tapped and opens the picker only
     * after the list is built.
     */
    private void gettype() {
        // The list is replaced on every tap, so repeated taps do not pile up duplicates.
        data = new ArrayList<>();

        // postJson with an empty body; the endpoint needs no parameters here.
        BaseNetwork.getInstance().postJson("https://www.merchant-portal.example/tcycScript/shopScript/searchKind", "", new BaseNetwork.ResultCallback() {
            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code == 200) {
                    Map<String, Object> returnmap = new ArrayMap<>();
                    Map<String, Object> resultMap = JsonManager.getInstance()
                            .toMap(strRecv);
                    Object errCode = resultMap.get("errCode");
                    String stringCode = String.valueOf(errCode);

                    if (stringCode.equals("0")) {


                        try {
                            JSONObject jsonObject = new JSONObject(strRecv);
                            JSONArray resultJsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < resultJsonArray.length(); i++) {
                                Map<String,Object> map1 = new ArrayMap<>();
                                // Each array element is re-serialised to a string and converted to
                                // a map. Its kindId is kept as a string in Protectinfo and parsed
                                // only when picked.
                                map1 = JsonManager.getInstance().toMap(String.valueOf(resultJsonArray.get(i)));

                                protectinfo = new Protectinfo();
                                protectinfo.setId(String.valueOf(map1.get("kindId")));
                                protectinfo.setTitle(String.valueOf(map1.get("title")));
                                data.add(protectinfo);

                            }
                            // The dialog is shown only on full success. An empty "data" array
                            // still shows a dialog, with no rows. A parse failure part-way through
                            // shows none.
                            showDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(NewServiceManagerActivity.this, String.valueOf(resultMap.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                    }
                }


            @Override
            public void onError(IOException e) {

            }
        });
    }

    private void showDialog() {
        // The adapter gets the same list that the click handler indexes, so which maps directly to
        // data.get(which).
        genderSelectAdapter = new GenderSelectAdapter(data,this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(genderSelectAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                servicename.setText(data.get(which).getTitle());
                // For example, a picked kindId of "5" sets kind to 5, and 5 is then sent on
                // submit.
                kind = Integer.valueOf(data.get(which).getId());

                dialog.dismiss();
            }
        });
        builder.show();
    }
}
