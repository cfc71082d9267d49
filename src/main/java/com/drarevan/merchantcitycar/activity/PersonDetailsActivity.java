/*
 * Shows a paged, pull-to-refresh list of the users (nickname, icon, plate) returned for one shop
 * on one day, and opens a detail screen for a tapped row. The day string arrives as the "time"
 * intent extra and is used as both the title and the request filter. getData posts the shop id,
 * day and paging window, turns the reply into MyModel rows, appends them to allorder and uses its
 * size as the next request offset. onRefresh clears that offset and list before fetching again,
 * while onLoadMore fetches from the current offset.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.adapter.PersonDetailsAdapter;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.sortlist.MyModel;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.statusbus_library.StatusBarCompat;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetailsActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private ImageView back;
    /**
     * Day string from the "time" extra; it is sent as someDay on every request and shown as the
     * title.
     */
    private String finddata;
    private UserEntity user;
    /**
     * Offset sent as firstNum. It is 0 on the first or refreshed load, and afterwards the number
     * of rows held in allorder.
     */
    private int start = 0;
    /**
     * Shared by the parse loop and the item click handler. Each overwrites it, so it only holds
     * the last row touched.
     */
    private MyModel perdata;
    /**
     * Fixed value sent as secondNum with every request.
     */
    private int sendnum = 20;
    private PullListView protect_detais_list;
    private PullToRefreshLayout mRefreshLayout;
    /**
     * Every row loaded since the last refresh; this is the list handed to the adapter.
     */
    private List<MyModel> allorder = new ArrayList<MyModel>();
    /**
     * Rows of the latest response only; it is replaced by a new list at the start of each getData.
     */
    private List<MyModel> addperdata;
    private PersonDetailsAdapter personDetailsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protect_details_activity);
        // Prepared before getData, which reads the saved user through SharedPreUtil.
        SharedPreUtil.initSharedPreference(this);
        finddata = getIntent().getStringExtra("time");
        setTitle(finddata);
        setLeftBack(R.mipmap.back);
        initView();
        // First page: start is still 0 here, so firstNum is sent as 0.
        getData();
    }

    private void initView() {
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.details_pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        personDetailsAdapter = new PersonDetailsAdapter(this,addperdata);
        protect_detais_list = (PullListView) findViewById(R.id.protect_detais_list);
        protect_detais_list.setAdapter(personDetailsAdapter);
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        protect_detais_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is taken from the adapter at the tapped position, and its fansid goes to
                // FansInfoActivity as the "perid" extra.
                perdata = (MyModel) parent.getAdapter().getItem(position);
                Intent intent = new Intent(PersonDetailsActivity.this,FansInfoActivity.class);
                intent.putExtra("perid",perdata.getFansid());
                startActivity(intent);
            }
        });
    }
    /**
     * Requests one page beginning at start. Trace: the first call sends firstNum 0; if 20 rows
     * come back, allorder holds 20 and start becomes 20, so a load-more call sends firstNum 20; a
     * further 5 rows make start 25.
     */
    private void getData() {
        user = SharedPreUtil.getInstance().getUser();
        addperdata = new ArrayList<>();
        Map<String, Object> sendmap = new ArrayMap<String, Object>();
        sendmap.put("shopId", user.getShopId());
        sendmap.put("someDay", finddata);
        sendmap.put("firstNum", start);
        sendmap.put("secondNum", sendnum);
        BaseNetwork.getInstance().postMultiData("https://www.merchant-portal.example/tcycScript/shopScript/getShopFansDayList", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
                Toast.makeText(PersonDetailsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                // Replies with any other HTTP code are dropped without a message.
                if (Code == 200) {
                    Map<String, Object> map = new ArrayMap<String, Object>();
                    JsonManager jsonManager = JsonManager.getInstance();
                    map = jsonManager.toMap(strRecv);
                    Object object = map.get("errCode");
                    // String.valueOf turns a missing errCode into "null", which falls to the
                    // errMsg toast; any value that prints as 0 counts as success.
                    if (String.valueOf(object).equals("0")) {
                        try {
                            JSONObject jsonObject = new JSONObject(strRecv);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // getString throws JSONException for a missing key, so one bad row
                            // aborts the whole batch. The catch then skips the addAll below,
                            // leaving allorder, the shown list and start unchanged.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                perdata = new MyModel();
                                JSONObject resultobject = jsonArray.getJSONObject(i);
                                perdata.setFansid(String.valueOf(resultobject.getString("userId")));
                                // The icon value is a file name appended to the server's icon
                                // path.
                                perdata.setIconurl("https://www.merchant-portal.example/userIcon/" + resultobject.getString("icon"));
                                perdata.setName(resultobject.getString("nickName"));
                                perdata.setFanscarnum(resultobject.getString("plate"));
                                addperdata.add(perdata);
                            }
                            allorder.addAll(addperdata);
                            personDetailsAdapter.updateListView(allorder);
                            // The next offset equals the rows already held, so an empty reply
                            // leaves start where it was.
                            start = allorder.size();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(PersonDetailsActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both are reset before getData so the reply replaces the list instead of being
                // appended after the old rows.
                start = 0;
                allorder = new ArrayList<>();
                getData();
                // Runs as soon as getData has issued its request; it does not wait for the reply.
                mRefreshLayout.refreshFinish(true);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // start is left as is, so this fetches the page after the rows already shown.
                getData();
                mRefreshLayout.loadMoreFinish(true);
            }
        }, 2000);
    }
}
