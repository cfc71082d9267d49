/*
 * Shows a shop's service projects as a pinned-section list and lets the merchant open, create or
 * delete them. getData posts the stored user's shop id and flattens the grouped reply into one
 * list of header rows (type 1) and project rows (type 0). It then hands that list to the adapter
 * built in initView. Tapping a project row or the create button opens NewServiceManagerActivity
 * with request code 1, and a result code of 2 from it reloads the list. A long press on a project
 * row remembers its id in productid and opens a dialog whose choice posts a delete request,
 * reloading the list on success.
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
import com.drarevan.merchantcitycar.adapter.ServicePinnerSectionAdapter;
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

public class SerciceManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from SharedPreUtil in onCreate; its shop id is the only parameter of the list request.
     */
    private UserEntity user;
    private ServicePinnerSectionAdapter mAdapter;
    private PinnedSectionListView pinnerlistView;
    private Button sendactivtemanager;
    /**
     * Replaced by a new list on every getData call, so a reload never appends to the previous
     * rows.
     */
    private ArrayList<SaleActiveInfo> saledata;
    /**
     * Scratch slot shared by the parsing loops and both list listeners; it holds whichever row was
     * built or touched last.
     */
    private SaleActiveInfo saleActiveInfo;
    private ImageView back;
    /**
     * One entry per row in the long-press dialog.
     */
    private  String[] datat={"删除"};
    private GenderSelectAdapter genderSelectAdapter;private List<Protectinfo> datatime;
    private Protectinfo protectinfo;
    /**
     * Set by the long-press listener and read later by the delete callback, so it always names the
     * most recently long-pressed project.
     */
    private String productid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(SerciceManagerActivity.this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_manager_activitylayout);
        // The preference helper must be initialised before getInstance().getUser() on the next
        // line can return the stored user.
        SharedPreUtil.initSharedPreference(SerciceManagerActivity.this);
        user=SharedPreUtil.getInstance().getUser();
        setTitle("服务项目管理");
        setLeftBack(R.mipmap.back);
        // getData creates the list that initView then wraps in the adapter; the parsed rows reach
        // the adapter later through updateListView in the request callback.
        getData();
        initView();
    }

    private void getData() {
        saledata=new ArrayList<>();
        Map<String,Object> sendmap=new ArrayMap<>();
        sendmap.put("shopId", user.getShopId());
        BaseNetwork.getInstance().postMultiData("https://api.carshop.example/tcycScript/shopScript/serviceManage", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
                // On a network failure the adapter is not updated, so the list keeps whatever it
                // showed before.
                Toast.makeText(SerciceManagerActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                System.out.println("################"+strRecv);
                // Only status 200 is parsed; any other status shows a toast, and the adapter still
                // receives saledata, which is then the empty list created at the top.
                if (Code==200){
                    try {
                        JSONObject jsonObject=new JSONObject(strRecv);
                        // Expected reply: a data array of groups, each with project_name and a
                        // project_data array whose items carry projectId, title and sale_cash.
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The group object reuses jsonObject; the inner loop overwrites it
                            // later, but project_name is read before that happens.
                            jsonObject=jsonArray.getJSONObject(i);
                            JSONArray jsonArray1=jsonObject.getJSONArray("project_data");
                            // Groups without projects add no header. Example: a group with 3
                            // projects adds a header titled name(3) followed by three type-0 rows,
                            // 4 entries in all.
                            if (jsonArray1.length()>0){
                                saleActiveInfo=new SaleActiveInfo();
                                saleActiveInfo.setType(1);
                                saleActiveInfo.setTitle(jsonObject.getString("project_name")+"("+jsonArray1.length()+")");
                                saledata.add(saleActiveInfo);
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    saleActiveInfo=new SaleActiveInfo();
                                    jsonObject=jsonArray1.getJSONObject(j);
                                    saleActiveInfo.setType(0);
                                    saleActiveInfo.setId(String.valueOf(jsonObject.getString("projectId")));
                                    saleActiveInfo.setTitle(String.valueOf(jsonObject.getString("title")));
                                    // The project's sale_cash is stored through setOldprice.
                                    saleActiveInfo.setOldprice(String.valueOf(jsonObject.getString("sale_cash")));
                                    saledata.add(saleActiveInfo);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                 Toast.makeText(SerciceManagerActivity.this,"失败",Toast.LENGTH_SHORT).show();
                }
                // Runs after both the 200 and the non-200 branches, so the list is refreshed
                // either way.
                mAdapter.updateListView(saledata);
            }
        });
    }

    private void initView() {
        mAdapter=new ServicePinnerSectionAdapter(this,saledata);
        pinnerlistView=findViewById(R.id.service_nanager_listview);
        pinnerlistView.setAdapter(mAdapter);
        sendactivtemanager=findViewById(R.id.minecom_btn);
        sendactivtemanager.setText("新建");
        sendactivtemanager.setVisibility(View.VISIBLE);
        sendactivtemanager.setOnClickListener(this);
        back=findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
        pinnerlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows (type 1) ignore taps; only project rows open the editor.
                saleActiveInfo= (SaleActiveInfo) parent.getAdapter().getItem(position);
                if (saleActiveInfo.getType()!=1){
                    Intent intent=new Intent(SerciceManagerActivity.this,NewServiceManagerActivity.class);
                    // Editing passes ifedit 0 with the real project id, while the create button
                    // passes ifedit 1 with project id 0.
                    intent.putExtra("ifedit","0");
                    intent.putExtra("projectId",saleActiveInfo.getId());
                    // Request code 1 is what onActivityResult checks before reloading.
                    startActivityForResult(intent,1);
                }
            }
        });
        pinnerlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                saleActiveInfo= (SaleActiveInfo) parent.getAdapter().getItem(position);
                if (saleActiveInfo.getType()!=1){
                    productid=saleActiveInfo.getId();
                    showdataDialog();
                }
                // Returning true consumes the long press, so the item click listener does not also
                // open the editor.
                return true;
            }
        });
    }

    private void showdataDialog() {
        // The menu rows are rebuilt from datat every time the dialog opens.
        datatime = new ArrayList<>();
        for (int i = 0; i < datat.length; i++) {
            protectinfo = new Protectinfo();
            protectinfo.setTitle(datat[i]);
            datatime.add(protectinfo);
        }
        genderSelectAdapter = new GenderSelectAdapter(datatime, SerciceManagerActivity.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(SerciceManagerActivity.this);
        builder.setAdapter(genderSelectAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                Map<String, Object> sendmap = new ArrayMap<>();
                sendmap.put("projectId",productid);
                BaseNetwork.getInstance().postMultiData("https://api.carshop.example/tcycScript/shopScript/deleteProject", sendmap, new BaseNetwork.ResultCallback() {
                    // A network failure is silent and leaves the dialog open.
                    @Override
                    public void onError(IOException e) {

                    }

                    @Override
                    public void onSuccess(String strRecv, int Code) {
                        if (Code==200){
                            Map<String, Object> map = new ArrayMap<>();
                            map = JsonManager.getInstance().toMap(strRecv);
                            Object object = map.get("errCode");
                            // errCode is compared through its string form, so either an Integer 0
                            // or the string "0" counts as success.
                            if (String.valueOf(object).equals("0")) {
                                // On success the list is reloaded and then the dialog is closed.
                                getData();
                                dialogInterface.dismiss();
                            }else {
                                // On a server error the server's errMsg is shown and the dialog
                                // stays open.
                                Toast.makeText(SerciceManagerActivity.this,String.valueOf(map.get("errMsg")),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View view) {
        // Handles the back and create buttons registered in initView.
        switch (view.getId()){
            case R.id.minecom_back_btn:
                finish();
                break;
            case R.id.minecom_btn:
                Intent intent=new Intent(SerciceManagerActivity.this,NewServiceManagerActivity.class);
                intent.putExtra("ifedit","1");
                intent.putExtra("projectId","0");
                startActivityForResult(intent,1);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 that carry result code 2 trigger a reload; any other
        // result, including a cancel, leaves the list as it is.
        if (requestCode==1&&resultCode==2){
            getData();
        }
    }


}
