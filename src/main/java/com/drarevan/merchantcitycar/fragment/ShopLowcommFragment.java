/*
 * Fetches the current shop's comments from a remote endpoint ten at a time and displays them in a
 * list that loads more when pulled. getdata posts the shop id, the offset start and the page size
 * sennum, and its callback parses each returned item into a ShopCommentsModel, adds the page to
 * savealllist, refreshes the adapter and sets the footer. initView binds the placeholder, list
 * view and adapter that the callback uses, and it registers a pull callback that calls getdata
 * again after a 500 ms Timer delay routed through a Handler. start always moves to the count of
 * kept items, so each pull asks for the next page.
 */
package com.drarevan.merchantcitycar.fragment;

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
import com.drarevan.merchantcitycar.adapter.ShopAllcommAdapter;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.ShopCommentsModel;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.merchantcitycar.view.AutoRefListview;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 中到差的评论及图片的fragment
 */
public class ShopLowcommFragment extends Fragment{
   private View lowcomm;
    private AutoRefListview shoplowcommlistview;
    /**
     * The batch from the most recent response; getdata allocates a new list per call, so earlier
     * pages live only in savealllist.
     */
    private List<ShopCommentsModel> listdata;
    private ShopCommentsModel shopCommentsModel;
    private ShopAllcommAdapter shopAllcommAdapter;
    private UserEntity user;
    /**
     * Every item received so far; this is the list the adapter displays after each successful
     * response.
     */
    private List<ShopCommentsModel> savealllist = new ArrayList<ShopCommentsModel>();
    /**
     * firstNum for the next request; set to savealllist.size() after each success, e.g. 0, 10, 20
     * across three full pages.
     */
    private int start = 0;
    /**
     * secondNum, the page size; a shorter response is taken to mean no more pages.
     */
    private int sennum = 10;
    private ImageView no_shop_comment1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        lowcomm = inflater.inflate(R.layout.shop_lowcomments_fragment, container, false);
        // The placeholder, list view and adapter that the response callback touches are assigned
        // in initView.
        getdata();
        initView();

        return lowcomm;
    }

    /**
     * Builds the request from the stored user's shop id and the current offset; every call reads
     * the user again from SharedPreUtil.
     */
    private void getdata() {
        user = SharedPreUtil.getInstance().getUser();
        listdata = new ArrayList<ShopCommentsModel>();
        Map<String, Object> sendmap = new ArrayMap<String, Object>();
        sendmap.put("productId", user.getShopId());
        sendmap.put("type", "1");
        sendmap.put("firstNum", start);
        sendmap.put("secondNum", sennum);

        BaseNetwork.getInstance().postMultiData("https://www.shop-api.example/tcycScript/findScript/scoreEvaluate", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
                // A failure changes neither start nor savealllist, so the next request repeats the
                // same offset.
                shoplowcommlistview.loadingFail();
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                // Responses other than HTTP 200 change nothing, and failed requests in onError only
                // show the failed footer, so the same offset is requested again on the next pull.
                if (Code == HttpURLConnection.HTTP_OK) {
                    Map<String, Object> map = new ArrayMap<String, Object>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object object = map.get("errCode");
                    // Comparing the string form of errCode accepts any value that prints as 0;
                    // anything else leads to the errMsg toast.
                    if (String.valueOf(object).equals("0")) {
                        try {
                            JSONObject jsonObject = new JSONObject(strRecv);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // No items at offset 0 means the shop has no such comments, so the
                            // placeholder image shows and the footer hides; no items at a later
                            // offset means the list has ended.
                            if (jsonArray.length() == 0 || jsonArray == null) {
                                if (start == 0) {
                                    no_shop_comment1.setVisibility(View.VISIBLE);
                                    shoplowcommlistview.hideAddMoreView();
                                } else {
                                    no_shop_comment1.setVisibility(View.GONE);
                                    shoplowcommlistview.showAddMoreView();
                                    shoplowcommlistview.noMoreData();
                                }

                            } else {
                                no_shop_comment1.setVisibility(View.GONE);
                                shoplowcommlistview.showAddMoreView();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Every array element is serialised again and converted to a
                                    // map by JsonManager, from which each field is read by key.
                                    String info = String.valueOf(jsonArray.get(i));
                                    List<String> dtat1 = new ArrayList<>();
                                    Map<String, Object> map1 = new ArrayMap<String, Object>();
                                    map1 = JsonManager.getInstance().toMap(info);
                                    shopCommentsModel = new ShopCommentsModel();
                                    shopCommentsModel.setUsername(String.valueOf(map1.get("nickname")));
                                    shopCommentsModel.setUserid(String.valueOf(map1.get("userid")));
                                    shopCommentsModel.setUserpicUrl("https://www.shop-api.example/userIcon/" + map1.get("icon"));
                                    shopCommentsModel.setBarNum(String.valueOf(map1.get("score")));
                                    shopCommentsModel.setStrTime(String.valueOf(map1.get("createtime")));
                                    shopCommentsModel.setCommContents(String.valueOf(map1.get("content")));
                                    // A missing or null "img", like an empty string, yields a
                                    // null image list.
                                    if (map1.get("img") != null && !TextUtils.isEmpty(String.valueOf(map1.get("img")))){
                                        // Splits the comma-separated image names and puts the
                                        // evaluation-image base path in front of each, so
                                        // "x.png,y.png" becomes two full URLs in the same order.
                                        String[] imgurl = String.valueOf(map1.get("img")).split(",");
                                        String[] imgurl1 = new String[imgurl.length];
                                        for (int j = 0; j < imgurl.length; j++) {
                                            imgurl1[j] = "https://www.shop-api.example/EvaluationProduct/" + imgurl[j];
                                        }
                                        Collections.addAll(dtat1, imgurl1);
                                        shopCommentsModel.setImgurlList(dtat1);
                                    }else {
                                        shopCommentsModel.setImgurlList(null);
                                    }
                                    listdata.add(shopCommentsModel);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached also after an empty page, which adds nothing, and after a
                        // JSONException, which keeps the items parsed before the failing one.
                        savealllist.addAll(listdata);
                        shopAllcommAdapter.updateListView(savealllist);
                        // A page shorter than sennum ends loading: on the first request the footer
                        // hides, otherwise it shows the no-more-data state; a full page of 10
                        // calls loadComplete so the next pull fetches more.
                        if (listdata.size() < sennum) {
                            if (start == 0) {
                                shoplowcommlistview.hideAddMoreView();
                            } else {
                                shoplowcommlistview.showAddMoreView();
                                shoplowcommlistview.noMoreData();
                            }
                        } else {
                            shoplowcommlistview.loadComplete();
                        }
                        // The offset becomes the total kept; e.g. pages of 10 and 3 leave start at
                        // 13.
                        start = savealllist.size();
                    } else if (getActivity() != null) {
                        // Shown only while an activity is available; when getActivity returns null
                        // the error message is not shown.
                        Toast.makeText(getActivity(), String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();

                    }
                }

            }
        });
    }

    private void initView() {
        no_shop_comment1= (ImageView) lowcomm.findViewById(R.id.no_shop_comment1);
        // Created on listdata; each successful response then hands savealllist to updateListView.
        shopAllcommAdapter= new ShopAllcommAdapter(getActivity(),listdata);
        shoplowcommlistview= (AutoRefListview) lowcomm.findViewById(R.id.shoplowcomm_listview);
        shoplowcommlistview.setAdapter(shopAllcommAdapter);
        //改写接口实现拉刷新
        shoplowcommlistview.loading();
        shoplowcommlistview.setCallBack(new AutoRefListview.RefreshCallBack() {


            @Override
            public void onRefreshing() {
                // The delay runs on the Timer's thread, which only posts a message; the handler
                // then calls getdata on its own thread, and cancel stops the timer after one run.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                        timer.cancel();
                    }
                }, 500);
            }
        });
    }
    /**
     * Uses the no-argument constructor, so messages are handled on the looper of the thread that
     * creates the fragment; the message code is ignored and every message calls getdata.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            getdata();
        }
    };
}
