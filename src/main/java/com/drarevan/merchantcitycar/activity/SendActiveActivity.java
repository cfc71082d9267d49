/*
 * Lets a merchant publish a new promotion or edit an existing one, chosen by the "ifedit" intent
 * extra ("1" publishes, "0" edits). In edit mode the form is first filled from the server with the
 * promotion's stored details. In both modes the user picks a service kind from a fetched list, can
 * import an existing project's title and description, and on submit the fields are checked in
 * order and posted to a publish or an edit endpoint. kindId is shared state: it is set by the kind
 * picker or by the loaded promotion, and read by the import, project-detail and submit requests,
 * so the kind should be chosen before importing. A successful save returns result code 2 and
 * closes the screen.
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
import android.widget.LinearLayout;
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

/**
 * 发布或编辑促销活动
 */

public class SendActiveActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private Button submitBtn;
    private LinearLayout down_pic;
    private GenderSelectAdapter genderSelectAdapter;
    private TextView to_lead_btn;
    private TextView selecy_service_name;
    /**
     * Rows for the kind picker or the project picker; each fetch replaces it with a new list, and
     * the dialog that follows reads it by its "which" position.
     */
    private List<Protectinfo> data;
    /**
     * Rows for the duration picker, rebuilt from datat every time that picker opens.
     */
    private List<Protectinfo> datatime;
    /**
     * Holder for the row being built; each loop assigns a new object before adding it, so the rows
     * in a list are distinct objects.
     */
    private Protectinfo protectinfo;
    private EditText protect_name;
    private EditText protect_contents;
    private EditText protect_newprice;
    private RelativeLayout data_rel;
    private TextView sale_datatime;
    private TextView data_title;
    /**
     * Selected service kind id, 1 until changed by the kind picker or by the "kind" of a loaded
     * promotion.
     */
    private int kindId = 1;
    /**
     * Duration labels; position i stands for a day count of i + 1 in showdataDialog.
     */
    private String[] datat = {"1 天", "2 天", "3 天", "4 天", "5 天", "6 天", "7 天",};
    /**
     * Mode flag from the intent, compared against "1" (publish) and "0" (edit) in several places.
     */
    private String ifedit;
    /**
     * Id of the promotion being edited; sent both when loading it and when saving the edit.
     */
    private String projectId;
    private UserEntity user;
    /**
     * Day count from the duration picker as a string, e.g. "3"; it is required only when
     * publishing and is sent as dayCount.
     */
    private String actdata;
    /**
     * Project id chosen in the import dialog; getProjectInfo sends it.
     */
    private int protectId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The status bar colour is applied before super.onCreate.
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_activemaneger_layout);
        Intent intent = getIntent();
        ifedit = intent.getStringExtra("ifedit");
        projectId = intent.getStringExtra("projectId");
        // The shared preferences are initialised with this context before getInstance reads the
        // stored user, whose shopId and merchantId later requests send.
        SharedPreUtil.initSharedPreference(this);
        user = SharedPreUtil.getInstance().getUser();
        // Any value other than "1" takes the edit title.
        if (ifedit.equals("1")) {
            setTitle("发布促销活动");
            setLeftBack(R.mipmap.back);
        } else {
            setTitle("编辑促销活动");
            setLeftBack(R.mipmap.back);
        }
        initView();
    }

    /**
     * Binds the views and their click handlers; the submit button reads "确定" when publishing and
     * "保存" when editing.
     */
    private void initView() {
        submitBtn = (Button) findViewById(R.id.minecom_btn);
        if (ifedit.equals("1")) {
            submitBtn.setText("确定");
        } else {
            submitBtn.setText("保存");
        }
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setOnClickListener(this);
        down_pic = (LinearLayout) findViewById(R.id.down_pic);
        down_pic.setOnClickListener(this);
        to_lead_btn = (TextView) findViewById(R.id.to_lead_btn);
        to_lead_btn.setOnClickListener(this);
        selecy_service_name = (TextView) findViewById(R.id.selecy_service_name);
        selecy_service_name.setOnClickListener(this);
        protect_name = (EditText) findViewById(R.id.protect_name);
        protect_contents = (EditText) findViewById(R.id.protect_contents);
        protect_newprice = (EditText) findViewById(R.id.protect_newprice);
        data_title = (TextView) findViewById(R.id.data_title);
        sale_datatime = (TextView) findViewById(R.id.sale_datatime);
        // In edit mode the date row is labelled as the end date, because the loaded end_time is
        // written into sale_datatime.
        if (ifedit.equals("0")) {
            data_title.setText("活动结束日期");
        }
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        data_rel = (RelativeLayout) findViewById(R.id.data_rel);
        // The duration picker opens only when publishing; in edit mode a toast says the end date
        // can't change, and the edit request carries no date field.
        data_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ifedit.equals("1")) {
                    showdataDialog();
                } else {
                    Toast.makeText(SendActiveActivity.this, "活动结束日期不可修改", Toast.LENGTH_SHORT).show();
                }
            }
        });
        back.setOnClickListener(this);
        // The edit data is requested only after every view is bound, because its callback writes
        // into those views.
        if (ifedit.equals("0")) {
            getactiveInfo();
        }
    }

    //获取待编辑的促销活动信息
    private void getactiveInfo() {
        // Posts projectId and fills the kind, name, description, price and end date from the
        // reply's "data" object.
        Map<String, Object> sendmap = new ArrayMap<String, Object>();
        sendmap.put("projectId", projectId);
        BaseNetwork.getInstance().postMultiData("https://www.carshop.example/tcycScript/shopScript/editPromotionInfo", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException mException) {
                Toast.makeText(SendActiveActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String strRecv, int code) {
                // Only HTTP 200 is handled; the string form of errCode must be exactly "0" for
                // success, otherwise errMsg is shown.
                if (code == 200) {
                    Map<String, Object> recvWrapper = new ArrayMap<String, Object>();
                    recvWrapper = JsonManager.getInstance().toMap(strRecv);
                    Object errCode = recvWrapper.get("errCode");
                    Object data = recvWrapper.get("data");
                    String errString = String.valueOf(errCode);
                    if (errString.equals("0")) {
                        try {
                            // The reply is parsed again with JSONObject to reach the nested
                            // object; getString throws JSONException on a missing key, and the
                            // fields after it are then left as they were.
                            JSONObject jsonObject = new JSONObject(strRecv);
                            JSONObject object = jsonObject.getJSONObject("data");
                            // The stored kind goes into kindId, so saving keeps the same kind
                            // unless the user picks another.
                            kindId =Integer.valueOf(object.getString("kind"));
                            selecy_service_name.setText(object.getString("kindTitle"));
                            protect_name.setText(object.getString("title"));
                            protect_contents.setText(object.getString("content"));
                            protect_newprice.setText(object.getString("sale_cash"));
                            sale_datatime.setText(object.getString("end_time"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(SendActiveActivity.this, String.valueOf(recvWrapper.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.minecom_back_btn:
                finish();
                break;
            case R.id.minecom_btn:
                // Checks run in this order: kind, name, price, description, then duration (publish
                // only); only the first empty field's message is shown.
                if (TextUtils.isEmpty(selecy_service_name.getText().toString())) {
                    Toast.makeText(SendActiveActivity.this, "服务分类不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(protect_name.getText().toString())) {
                    Toast.makeText(SendActiveActivity.this, "项目名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(protect_newprice.getText().toString())) {
                    Toast.makeText(SendActiveActivity.this, "促销价不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(protect_contents.getText().toString())) {
                    Toast.makeText(SendActiveActivity.this, "服务项目说明不能为空", Toast.LENGTH_SHORT).show();
                } else if (ifedit.equals("1") && TextUtils.isEmpty(actdata)) {
                    Toast.makeText(SendActiveActivity.this, "活动时长不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (ifedit.equals("1")) {//发布
                        // Publish payload: shopId and creator come from the stored user, the day
                        // count from actdata.
                        Map<String, Object> sendmap = new ArrayMap<String, Object>();
                        sendmap.put("shopId", user.getShopId());
                        sendmap.put("title", protect_name.getText().toString());
                        sendmap.put("kind", kindId);
                        sendmap.put("cash", protect_newprice.getText().toString());
                        sendmap.put("creator", user.getMerchantId());
                        sendmap.put("content", protect_contents.getText().toString());
                        sendmap.put("dayCount", actdata);
                        BaseNetwork.getInstance().postMultiData("https://www.carshop.example/tcycScript/shopScript/publishPromotion", sendmap, new BaseNetwork.ResultCallback() {
                            @Override
                            public void onError(IOException mException) {
                                Toast.makeText(SendActiveActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(String strRecv, int code) {
                                if (code == 200) {
                                    Map<String, Object> recvWrapper = new ArrayMap<String, Object>();
                                    recvWrapper = JsonManager.getInstance().toMap(strRecv);
                                    Object errCode = recvWrapper.get("errCode");
                                    String errString = String.valueOf(errCode);
                                    if (errString.equals("0")) {
                                        Intent intent = new Intent();
                                        // Result code 2 with an empty intent goes back to the
                                        // launching activity before this screen closes.
                                        setResult(2, intent);
                                        finish();
                                    } else {
                                        Toast.makeText(SendActiveActivity.this, String.valueOf(recvWrapper.get("errMsg")), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    } else {
                        // Edit payload: it names the promotion by projectId and sends no shopId,
                        // creator or dayCount.
                        Map<String, Object> sendmap = new ArrayMap<String, Object>();
                        sendmap.put("title", protect_name.getText().toString());
                        sendmap.put("kind", kindId);
                        sendmap.put("cash", protect_newprice.getText().toString());
                        sendmap.put("content", protect_contents.getText().toString());
                        sendmap.put("projectId", projectId);
                        BaseNetwork.getInstance().postMultiData("https://www.carshop.example/tcycScript/shopScript/editPromotion", sendmap, new BaseNetwork.ResultCallback() {
                            @Override
                            public void onError(IOException mException) {
                                Toast.makeText(SendActiveActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(String strRecv, int code) {
                                if (code == 200) {
                                    Map<String, Object> recvWrapper = new ArrayMap<String, Object>();
                                    recvWrapper = JsonManager.getInstance().toMap(strRecv);
                                    Object errCode = recvWrapper.get("errCode");
                                    String errString = String.valueOf(errCode);
                                    if (errString.equals("0")) {
                                        Intent intent = new Intent();
                                        setResult(2, intent);
                                        finish();
                                    } else {
                                        Toast.makeText(SendActiveActivity.this, String.valueOf(recvWrapper.get("errMsg")), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }

                }
                break;
            // Both the arrow area and the kind label open the kind picker.
            case R.id.down_pic:
                getkinddata();
                break;
            case R.id.selecy_service_name:
                getkinddata();
                break;
            // The import lists projects for the current kindId.
            case R.id.to_lead_btn:
                //导入
                getProjecttitle();
                break;
        }
    }

    //获取项目分类
    private void getkinddata() {
        // A new list is made before the request, so rows from earlier fetches don't pile up; the
        // request body is an empty string, and on failure nothing is shown.
        data = new ArrayList<>();
        BaseNetwork.getInstance().postJson("https://www.carshop.example/tcycScript/shopScript/searchKind", "", new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException mException) {

            }

            @Override
            public void onSuccess(String strRecv, int code) {
                if (code == 200) {
                    Map<String, Object> recvWrapper = new ArrayMap<String, Object>();
                    recvWrapper = JsonManager.getInstance().toMap(strRecv);
                    Object errCode = recvWrapper.get("errCode");
                    String errString = String.valueOf(errCode);
                    if (errString.equals("0")) {
                        try {
                            JSONObject object = new JSONObject(strRecv);
                            JSONArray jsonArray = object.getJSONArray("data");
                            // Each element is turned into a string and then a map; kindId and
                            // title are copied as strings, so a missing key becomes the text
                            // "null".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> resultMap = new ArrayMap<String, Object>();
                                resultMap = JsonManager.getInstance().toMap(String.valueOf(jsonArray.get(i)));
                                protectinfo = new Protectinfo();
                                protectinfo.setId(String.valueOf(resultMap.get("kindId")));
                                protectinfo.setTitle(String.valueOf(resultMap.get("title")));
                                data.add(protectinfo);
                            }
                            // The picker opens inside the callback, only after all rows are in the
                            // list.
                            showDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(SendActiveActivity.this, String.valueOf(recvWrapper.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    //导入项目
    private void getProjecttitle() {
        // Fetches the shop's projects for the current kindId into a new list and opens the project
        // picker.
        data = new ArrayList<>();
        Map<String, Object> sendmap = new ArrayMap<String, Object>();
        sendmap.put("kind", kindId);
        sendmap.put("shopId", user.getShopId());
        BaseNetwork.getInstance().postMultiData("https://www.carshop.example/tcycScript/shopScript/leadProject", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException mException) {

            }

            @Override
            public void onSuccess(String strRecv, int code) {
                if (code == 200) {
                    Map<String, Object> recvWrapper = new ArrayMap<String, Object>();
                    recvWrapper = JsonManager.getInstance().toMap(strRecv);
                    Object errCode = recvWrapper.get("errCode");
                    String errString = String.valueOf(errCode);
                    if (errString.equals("0")) {
                        try {
                            JSONObject object = new JSONObject(strRecv);
                            JSONArray jsonArray = object.getJSONArray("data");
                            // An empty list gives a toast instead of an empty dialog.
                            if (jsonArray == null || jsonArray.length() == 0) {
                                Toast.makeText(SendActiveActivity.this, "您还没有新建项目", Toast.LENGTH_SHORT).show();
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Map<String, Object> resultMap = new ArrayMap<String, Object>();
                                    resultMap = JsonManager.getInstance().toMap(String.valueOf(jsonArray.get(i)));
                                    protectinfo = new Protectinfo();
                                    // Rows keep projectId as their id, which showDialog1 later
                                    // parses as an integer.
                                    protectinfo.setId(String.valueOf(resultMap.get("projectId")));
                                    protectinfo.setTitle(String.valueOf(resultMap.get("title")));
                                    data.add(protectinfo);
                                }
                                showDialog1();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(SendActiveActivity.this, String.valueOf(recvWrapper.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Kind picker over data; a pick shows the title and stores the id in kindId.
     */
    private void showDialog() {
        genderSelectAdapter = new GenderSelectAdapter(data, this);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setAdapter(genderSelectAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selecy_service_name.setText(data.get(which).getTitle());
                // The row's id string is parsed into kindId, which later imports and the submit
                // request use.
                kindId = Integer.valueOf(data.get(which).getId());
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds one row per datat label and opens the duration picker.
     */
    private void showdataDialog() {
        datatime = new ArrayList<>();
        for (int i = 0; i < datat.length; i++) {
            protectinfo = new Protectinfo();
            protectinfo.setTitle(datat[i]);
            datatime.add(protectinfo);
        }
        genderSelectAdapter = new GenderSelectAdapter(datatime, this);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setAdapter(genderSelectAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is zero-based: picking "3 天" at index 2 gives actdata "3" and the label
                // "3天".
                actdata = String.valueOf(which + 1);
                sale_datatime.setText((which + 1) + "天");
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Project picker over data as filled by getProjecttitle.
     */
    private void showDialog1() {
        genderSelectAdapter = new GenderSelectAdapter(data, this);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setAdapter(genderSelectAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                protect_name.setText(data.get(which).getTitle());
                // protectId is stored before getProjectInfo runs, because that request reads it
                // together with kindId.
                protectId = Integer.valueOf(data.get(which).getId());
                getProjectInfo();
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }

    //获取项目说明信息
    private void getProjectInfo() {
        // Posts kindId and protectId and copies the returned description into protect_contents.
        Map<String, Object> sendmap = new ArrayMap<String, Object>();
        sendmap.put("kind", kindId);
        sendmap.put("projectId", protectId);
        BaseNetwork.getInstance().postMultiData("https://www.carshop.example/tcycScript/shopScript/leadProInfo", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException mException) {

            }

            @Override
            public void onSuccess(String strRecv, int code) {
                if (code == 200) {
                    Map<String, Object> recvWrapper = new ArrayMap<String, Object>();
                    recvWrapper = JsonManager.getInstance().toMap(strRecv);
                    Object errCode = recvWrapper.get("errCode");
                    String errString = String.valueOf(errCode);
                    if (errString.equals("0")) {
                        try {
                            JSONObject object = new JSONObject(strRecv);
                            JSONArray jsonArray = object.getJSONArray("data");
                            // Each element writes its content into the same field, so with several
                            // elements the last one stays, and with none the field is unchanged.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> resultMap = new ArrayMap<String, Object>();
                                resultMap = JsonManager.getInstance().toMap(String.valueOf(jsonArray.get(i)));
                                // A missing content key writes the text "null" into the field,
                                // since String.valueOf is applied to the map value.
                                protect_contents.setText(String.valueOf(resultMap.get("content")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(SendActiveActivity.this, String.valueOf(recvWrapper.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }
}
