/*
 * Lists a shop's promotion activities grouped under pinned section headers and lets the user open,
 * delete or publish them. getData posts the shop id, turns each project group into a header entry
 * (type 1) followed by its activity entries (type 0), and passes the list to the adapter. Tapping
 * an entry opens SendActiveActivity with "ifedit" 0 and its id. Long-pressing an entry offers a
 * delete dialog that reloads the list on success. The publish button first checks with the server,
 * then opens SendActiveActivity with "ifedit" 1; a result code 2 for request 1 reloads the list.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.adapter.GenderSelectAdapter;
import com.drarevan.merchantcitycar.adapter.PinnedSectionAdapter;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.Protectinfo;
import com.drarevan.merchantcitycar.model.SaleActiveInfo;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.merchantcitycar.view.PinnedSectionListView;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleActiviteActivity extends BaseActivity  implements View.OnClickListener{

    private PinnedSectionListView pinnerlistView;
    private PinnedSectionAdapter mAdapter;
    private Button sendactivtemanager;
    private UserEntity user;
    private SaleActiveInfo saleActiveInfo;
    /**
     * Set by the long-click listener and read later, when a delete-dialog row is tapped, so it
     * always holds the id of the most recently long-pressed entry.
     */
    private  String productid;
    private ArrayList<SaleActiveInfo> saledata;
    private GenderSelectAdapter genderSelectAdapter;
    private Protectinfo protectinfo;
    private List<Protectinfo> datatime;
    /**
     * One label, so the delete dialog shows a single row; its click handler ignores which row was
     * picked.
     */
    private String[] datat = {"删除"};
    private ImageView back;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The status bar colour is applied before super.onCreate and the layout inflation.
        StatusBarCompat.setStatusBarColor(this,SplashActivity.DEFAULT_COLOR,0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_activite_activity);
        SharedPreUtil.initSharedPreference(this);
        // getData and checkchance both call user.getShopId(), so a stored user must exist once the
        // shared preferences are initialised.
        user=SharedPreUtil.getInstance().getUser();
        setTitle("促销活动管理");
        setLeftBack(R.mipmap.back);
        // initView must come first because getData's callback calls mAdapter.updateListView; the
        // adapter gets its entries only through that call.
        initView();
        getData();
    }

    private void getData(){
        // A new list on every call, so a reload after a delete or a returned result replaces the
        // entries instead of appending to the old ones.
        saledata=new ArrayList<SaleActiveInfo>();
        Map<String ,Object>sendmap=new ArrayMap<>();
        sendmap.put("shopId",user.getShopId());
        BaseNetwork.getInstance().postMultiData("https://www.merchant.example/appScript/shopScript/salePromotion", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException ioe) {

            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code == 200) {
                    try {
                        JSONObject jsonObject=new JSONObject(strRecv);
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1=jsonArray.getJSONObject(i);
                            JSONArray jsonArray1=jsonObject1.getJSONArray("project_data");
                            // Groups with an empty project_data add neither a header nor entries;
                            // for example, groups A with [x, y] and B with [] yield [header A, x,
                            // y].
                            if (jsonArray1.length()>0) {
                                // type 1 is the section header, type 0 an activity entry
                                saleActiveInfo = new SaleActiveInfo();
                                saleActiveInfo.setType(1);
                                saleActiveInfo.setTitle(jsonObject1.getString("project_name"));
                                saledata.add(saleActiveInfo);
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    saleActiveInfo = new SaleActiveInfo();
                                    JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                                    saleActiveInfo.setType(0);
                                    // Each entry keeps projectId as its id, which the click and
                                    // long-click listeners pass on to the other screen or the
                                    // delete request.
                                    saleActiveInfo.setId(String.valueOf(jsonObject2.getString("projectId")));
                                    saleActiveInfo.setTitle(String.valueOf(jsonObject2.getString("title")));
                                    saleActiveInfo.setNewprice(String.valueOf(jsonObject2.getString("cash")));
                                    saledata.add(saleActiveInfo);
                                }
                            }
                            // Refreshes the adapter after each group, so if a later group fails to
                            // parse, the entries added up to that point stay visible.
                            mAdapter.updateListView(saledata);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }  else {
                    Toast.makeText(SaleActiviteActivity.this, "失败", Toast.LENGTH_SHORT).show();
                }
                // Also runs on a non-200 code or after a JSONException, pushing whatever saledata
                // holds at that moment.
                mAdapter.updateListView(saledata);
            }
        });
    }
    private void initView() {

        mAdapter = new PinnedSectionAdapter(this,saledata);
        pinnerlistView = (PinnedSectionListView) findViewById(R.id.sale_listview);
        pinnerlistView.setAdapter(mAdapter);
        sendactivtemanager=(Button)findViewById(R.id.minecom_btn);
        sendactivtemanager.setText("发布");
        sendactivtemanager.setVisibility(View.VISIBLE);
        sendactivtemanager.setOnClickListener(this);
        back=(ImageView)findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
        pinnerlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the shared saleActiveInfo field; taps on header rows (type 1) do nothing.
                saleActiveInfo=(SaleActiveInfo) parent.getAdapter().getItem(position);
                if (saleActiveInfo.getType()==1) {
                }else {
                    Intent intent=new Intent(SaleActiviteActivity.this,SendActiveActivity.class);
                    intent.putExtra("ifedit","0");
                    intent.putExtra("projectId",saleActiveInfo.getId());
                    // Request code 1 is the one onActivityResult checks before reloading.
                    startActivityForResult(intent,1);
                }
            }

        });
        pinnerlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                saleActiveInfo=(SaleActiveInfo) parent.getAdapter().getItem(position);
                if (saleActiveInfo.getType()==1) {
                    // Returning false leaves long presses on headers unconsumed, and no dialog is
                    // shown for them.
                    return false;
                }else {
                    productid=saleActiveInfo.getId();
                    System.out.println("############################"+productid);
                    showdataDialog();
                    return true;
                }
            }
        });
    }
    private void showdataDialog() {

        // The option list is rebuilt from datat each time the dialog opens, so repeated long
        // presses do not add duplicate rows.
        datatime=new ArrayList<>();
        for (int i=0;i<datat.length;i++){
            protectinfo=new Protectinfo();
            protectinfo.setTitle(datat[i]);
            datatime.add(protectinfo);
        }
        genderSelectAdapter=new GenderSelectAdapter(datatime,this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(genderSelectAdapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                Map<String,Object>sendmap=new ArrayMap<>();
                // productid is read when the row is tapped, not when the dialog was built.
                sendmap.put("projectId",productid);
                BaseNetwork.getInstance().postMultiData("https://www.merchant.example/appScript/shopScript/deleteProject", sendmap, new BaseNetwork.ResultCallback() {
                    @Override
                    public void onError(IOException ioe) {

                    }

                    @Override
                    public void onSuccess(String strRecv, int Code) {
                        if (Code == 200) {
                            Map<String, Object> map = new ArrayMap<>();
                            map = JsonManager.getInstance().toMap(strRecv);
                            Object object = map.get("errCode");
                            // String.valueOf lets the check match whether the parsed map holds the
                            // text "0" or an integer 0.
                            if (String.valueOf(object).equals("0")) {
                                System.out.println("############################"+productid);
                                // Reloads the whole list from the server rather than removing the
                                // row locally, then closes the dialog.
                                getData();
                                dialog.dismiss();
                            } else {
                                // If the response has no errMsg, String.valueOf turns the missing
                                // value into the text "null".
                                Toast.makeText(SaleActiviteActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

        });

        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.minecom_btn:
                checkchance();
                break;
            case R.id.minecom_back_btn:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Asks the server, by shop id, whether a new activity may be published; only errCode "0" opens
     * the editor.
     */
    private void checkchance(){
        Map<String,Object>sendmap=new ArrayMap<>();
        sendmap.put("shopId",user.getShopId());
        BaseNetwork.getInstance().postMultiData("https://www.merchant.example/appScript/shopScript/chance", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException ioe) {

            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code == 200) {
                    Map<String, Object> map = new ArrayMap<>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object object = map.get("errCode");
                    if (String.valueOf(object).equals("0")) {
                        Intent intent=new Intent(SaleActiviteActivity.this,SendActiveActivity.class);
                        intent.putExtra("ifedit","1");
                        // An empty projectId is sent, unlike the item-click path, which passes the
                        // tapped entry's id.
                        intent.putExtra("projectId","");
                        startActivityForResult(intent,1);
                    } else {
                        Toast.makeText(SaleActiviteActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from request 1 triggers a reload; other results leave the list as it
        // is.
        if (requestCode==1&&resultCode==2){
            getData();
        }
    }
}
