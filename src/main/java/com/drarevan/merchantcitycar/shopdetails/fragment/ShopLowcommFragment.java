/*
 * Shows a product's comments from the scoreEvaluate endpoint as a paged list, ten per request.
 * getdata sends the product id and type read from GoodsCommentFragment's static fields, along with
 * an offset and a page size. It parses each comment into a ShopCommentsModel, adds the page to
 * savealllist, refreshes the adapter with everything loaded and sets start to the new total. A
 * footer request from the list waits 500 ms on a Timer, then goes through handler back into
 * getdata. The size of each reply decides whether the footer allows more loading, shows the end,
 * or hides.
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

public class ShopLowcommFragment extends Fragment{

    /**
     * Inflated root view that initView searches for the list and the empty-state image.
     */
    private View lowcomm;
    private ShopAllcommAdapter shopAllcommAdapter;
    private AutoRefListview shoplowcommlistview;
    /**
     * Page currently being parsed; replaced by an empty list at the start of every getdata call.
     */
    private List<ShopCommentsModel> listdata;
    private ShopCommentsModel shopCommentsModel;
    /**
     * All comments shown so far; its size is the offset for the following request.
     */
    private List<ShopCommentsModel> savealllist = new ArrayList<ShopCommentsModel>();

    private ImageView no_shop_comment1;
    /**
     * Offset sent as firstNum; while it is 0, an empty reply counts as no comments at all rather
     * than as the end of the list.
     */
    private int start = 0;
    /**
     * Page size sent as secondNum and used to tell a full page from the last one.
     */
    private int sennum = 10;

    // Loads the next page when the list asks for more
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fetch starts on the looper the Handler bound to when the fragment was created.
            getdata();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        lowcomm = inflater.inflate(R.layout.shop_lowcomments_fragment,container,false);
        // Because getdata runs first, listdata is the new empty list by the time initView passes
        // it to the adapter.
        getdata();
        initView();
        return lowcomm;
    }

    private void getdata() {
        // A new list for each request, so a page is never mixed with the one before; savealllist
        // keeps the total.
        listdata = new ArrayList<>();
        Map<String,Object> sendmap = new ArrayMap<String, Object>();
        sendmap.put("productId",GoodsCommentFragment.shopid);
        sendmap.put("type",GoodsCommentFragment.type);
        // After two full pages, start is 20, so this asks for up to ten items from offset 20.
        sendmap.put("firstNum",start);
        sendmap.put("secondNum",sennum);
        BaseNetwork.getInstance().postMultiData("https://www.carmall.example/shopScript/findScript/scoreEvaluate", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
                shoplowcommlistview.loadingFail();
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                // Any other HTTP code leaves the list and footer as they were; onError shows the
                // failed footer, which a tap retries.
                if(Code == 200){
                    Map<String,Object> map = new ArrayMap<String,Object>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object object = map.get("errCode");
                    // Comparing the text of errCode accepts 0 as a number or a string; anything
                    // else, including a missing code, shows errMsg instead.
                    if(String.valueOf(object).equals("0")){
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONObject(strRecv).getJSONArray("data");
                            // Rows are present, so the empty-state image is hidden and the footer
                            // is shown before they are built.
                            if(jsonArray.length()!=0&&jsonArray!=null){
                                no_shop_comment1.setVisibility(View.GONE);
                                shoplowcommlistview.showAddMoreView();
                                for (int i = 0;i < jsonArray.length(); i++) {
                                    List<String> dtat1 = new ArrayList<String>();
                                    Map<String,Object> map1 = new ArrayMap<String, Object>();
                                    map1 = JsonManager.getInstance().toMap(String.valueOf(jsonArray.get(i)));
                                    shopCommentsModel = new ShopCommentsModel();
                                    shopCommentsModel.setUsername(String.valueOf(map1.get("nickname")));
                                    shopCommentsModel.setUserid(String.valueOf(map1.get("userid")));
                                    shopCommentsModel.setUserpicUrl("https://www.carmall.example/userIcon/" + map1.get("icon"));
                                    shopCommentsModel.setBarNum(String.valueOf(map1.get("score")));
                                    shopCommentsModel.setStrTime(String.valueOf(map1.get("createtime")));
                                    shopCommentsModel.setCommContents(String.valueOf(map1.get("content")));
                                    // A missing or null img, like an empty one, gives no image URL.
                                    if(map1.get("img")!=null&&!TextUtils.isEmpty(String.valueOf(map1.get("img")))){
                                        // Comma-separated file names each get the
                                        // EvaluationProduct/ prefix; "x.png,y.png" gives two URLs
                                        // in that order.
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
                                // With nothing loaded yet, an empty reply shows the no-comment
                                // image and hides the footer; later, it keeps the current rows and
                                // shows the end marker.
                                if(start==0){
                                    no_shop_comment1.setVisibility(View.VISIBLE);
                                    shoplowcommlistview.hideAddMoreView();
                                }else{
                                    no_shop_comment1.setVisibility(View.GONE);
                                    shoplowcommlistview.showAddMoreView();
                                    shoplowcommlistview.noMoreData();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        savealllist.addAll(listdata);
                        // The adapter is refreshed with the whole accumulated list each time.
                        shopAllcommAdapter.updateListView(savealllist);
                        // A short page ends paging: 4 rows on the first request hide the footer, 4
                        // on a later one show no more data, and a full page of 10 calls
                        // loadComplete so the list can ask again.
                        if(listdata.size()<sennum){
                            if(start==0){
                                shoplowcommlistview.hideAddMoreView();
                            }else{
                                shoplowcommlistview.showAddMoreView();
                                shoplowcommlistview.noMoreData();
                            }
                        }else{
                            shoplowcommlistview.loadComplete();
                        }
                        // start follows the total loaded, so pages of 10 and then 4 leave it at
                        // 14.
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
        no_shop_comment1 = (ImageView) lowcomm.findViewById(R.id.no_shop_comment1);
        shopAllcommAdapter = new ShopAllcommAdapter(getActivity(),listdata);
        shoplowcommlistview = (AutoRefListview) lowcomm.findViewById(R.id.shoplowcomm_listview);
        shoplowcommlistview.setAdapter(shopAllcommAdapter);
        // Unlike the picture list, this one opens in the loading state until the first reply or
        // failure.
        shoplowcommlistview.loading();
        shoplowcommlistview.setCallBack(new AutoRefListview.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The message is handled on the handler's thread rather than on this Timer
                        // thread; cancel stops the Timer once its single task has run.
                        handler.sendEmptyMessage(1);
                        timer.cancel();
                    }
                },500);
            }
        });
    }
}
