/*
 * Shows a product's comments that carry pictures as a paged list, fetched ten at a time from the
 * imgEvaluate endpoint. getdata posts the product id, the type and the current offset, builds a
 * ShopCommentsModel for each returned comment, appends the page to savealllist, hands the whole
 * list to the adapter, then moves start to the new total. When the list's footer asks for more,
 * onRefreshing waits 500 ms on a Timer and posts to handler, which calls getdata again. Each reply
 * sets the footer state: done, no more data, hidden or failed.
 */
package com.drarevan.merchantcitycar.shopdetails.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.shopdetails.adapter.ShopAllcommAdapter;
import com.drarevan.merchantcitycar.model.ShopCommentsModel;
import com.drarevan.merchantcitycar.view.AutoRefListview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCommPicFragment extends Fragment{

    /**
     * Root view inflated in onCreateView; initView finds the empty-state image and the list inside
     * it.
     */
    private View commpic;
    private ShopAllcommAdapter shopAllcommAdapter;
    private AutoRefListview shopcommpiclistview;
    /**
     * Holds only the page being parsed; getdata replaces it with a new list on every call.
     */
    private List<ShopCommentsModel> listdata;
    private ShopCommentsModel shopCommentsModel;
    /**
     * Every comment loaded so far, in page order; its size becomes the offset for the next
     * request.
     */
    private List<ShopCommentsModel> savealllist = new ArrayList<ShopCommentsModel>();

    private ImageView no_shop_comment2;
    /**
     * Offset sent as firstNum; 0 marks the first page, which decides whether an empty reply shows
     * the no-comment image.
     */
    private int start = 0;
    /**
     * Page size sent as secondNum, and also the count below which a reply is treated as the last
     * page.
     */
    private int sennum = 10;

    // Loads the next page when the list asks for more
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the looper the Handler took when the fragment was built, not on the Timer
            // thread that sent the message.
            getdata();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        commpic = inflater.inflate(R.layout.shop_commentspic_fragment,container,false);
        // getdata runs before initView, so listdata already holds the new empty list when initView
        // passes it to the adapter.
        getdata();
        initView();
        return commpic;
    }

    private void getdata() {
        // A new list per request keeps one page apart from the last; savealllist carries the
        // running total.
        listdata = new ArrayList<>();
        Map<String,Object> sendmap = new ArrayMap<String, Object>();
        sendmap.put("productId",GoodsCommentFragment.shopid);
        sendmap.put("type",GoodsCommentFragment.type);
        // With 10 comments already loaded, start is 10, so this asks for up to ten more from
        // offset 10.
        sendmap.put("firstNum",start);
        sendmap.put("secondNum",sennum);
        BaseNetwork.getInstance().postMultiData("https://www.carmall.example/shopScript/findScript/imgEvaluate", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
                shopcommpiclistview.loadingFail();
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                // Replies with any other HTTP code are dropped without changing the list or its
                // footer; transport errors show the failed footer, which a tap retries.
                if(Code == 200){
                    Map<String,Object> map = new ArrayMap<String,Object>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object object = map.get("errCode");
                    // errCode is compared as text, so a numeric 0 and a string "0" both count as
                    // success; any other value, or a missing one that prints as "null", goes to
                    // the toast branch.
                    if(String.valueOf(object).equals("0")){
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONObject(strRecv).getJSONArray("data");
                            System.out.println("###############################info"+jsonArray.length());
                            // A non-empty page hides the empty-state image and shows the footer
                            // before its rows are built.
                            if(jsonArray.length()!=0&&jsonArray!=null){
                                no_shop_comment2.setVisibility(View.GONE);
                                shopcommpiclistview.showAddMoreView();
                                for (int i = 0;i < jsonArray.length(); i++) {
                                    List<String> dtat1 = new ArrayList<String>();
                                    Map<String,Object> map1 = new ArrayMap<>();
                                    map1 = JsonManager.getInstance().toMap(String.valueOf(jsonArray.get(i)));
                                    shopCommentsModel = new ShopCommentsModel();
                                    shopCommentsModel.setUsername(String.valueOf(map1.get("nickname")));
                                    shopCommentsModel.setUserpicUrl("https://www.carmall.example/userIcon/" + map1.get("icon"));
                                    shopCommentsModel.setUserid(String.valueOf(map1.get("userid")));
                                    shopCommentsModel.setBarNum(String.valueOf(map1.get("score")));
                                    shopCommentsModel.setStrTime(String.valueOf(map1.get("createtime")));
                                    shopCommentsModel.setCommContents(String.valueOf(map1.get("content")));
                                    // A missing or null img, like an empty one, gives no image URL.
                                    if(map1.get("img")!=null&&!TextUtils.isEmpty(String.valueOf(map1.get("img")))){
                                        // img holds comma-separated file names; "a.jpg,b.jpg"
                                        // becomes two URLs under EvaluationProduct/, in the same
                                        // order.
                                        String imgurl[] = String.valueOf(map1.get("img")).split(",");
                                        String[] imgurl1 = new String[imgurl.length];
                                        for (int j = 0; j <imgurl.length; j++) {
                                            imgurl1[j] = "https://www.carmall.example/EvaluationProduct/" +imgurl[j];
                                        }
                                        Collections.addAll(dtat1,imgurl1);
                                        shopCommentsModel.setImgurlList(dtat1);
                                    }else{
                                        shopCommentsModel.setImgurlList(null);
                                    }
                                    listdata.add(shopCommentsModel);
                                }
                            }else{
                                // An empty first page shows the empty-state image and hides the
                                // footer; an empty later page keeps the rows already shown and
                                // marks the end.
                                if(start==0){
                                    no_shop_comment2.setVisibility(View.VISIBLE);
                                    shopcommpiclistview.hideAddMoreView();
                                }else{
                                    no_shop_comment2.setVisibility(View.GONE);
                                    shopcommpiclistview.showAddMoreView();
                                    shopcommpiclistview.noMoreData();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The adapter always receives the full accumulated list, not just the new
                        // page.
                        savealllist.addAll(listdata);
                        shopAllcommAdapter.updateListView(savealllist);
                        // A page shorter than sennum means the server has run out: 7 rows on the
                        // first page hide the footer, 7 on a later page show the no-more-data
                        // footer, and exactly 10 keep loading enabled.
                        if(listdata.size()<sennum){
                            if(start==0){
                                shopcommpiclistview.hideAddMoreView();
                            }else{
                                shopcommpiclistview.showAddMoreView();
                                shopcommpiclistview.noMoreData();
                            }
                        }else{
                            shopcommpiclistview.loadComplete();
                        }
                        // The next offset is the running total; pages of 10 then 7 leave start at
                        // 17.
                        start = savealllist.size();
                    }
                    else if(getActivity()!=null){
                        Toast.makeText(getActivity(),String.valueOf(map.get("errMsg")),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    private void initView() {
        no_shop_comment2 = (ImageView) commpic.findViewById(R.id.no_shop_comment2);
        shopAllcommAdapter = new ShopAllcommAdapter(getActivity(),listdata);
        shopcommpiclistview = (AutoRefListview) commpic.findViewById(R.id.shopcommpic_listview);
        shopcommpiclistview.setAdapter(shopAllcommAdapter);
        // Starts with the no-more-data footer until the first reply sets the real state.
        shopcommpiclistview.noMoreData();
        shopcommpiclistview.setCallBack(new AutoRefListview.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                // The delay runs on the Timer's own thread, so the message moves the fetch back to
                // the handler's thread; cancelling inside the task ends that Timer after its one
                // run.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                        timer.cancel();
                    }
                },500);
            }
        });
    }
}
