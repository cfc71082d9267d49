/*
 * Loads the current shop's comments from a remote endpoint in pages of ten and shows them in a
 * list that loads more when pulled. onCreateView calls getdata, which posts the shop id, offset
 * and page size, and then initView, which binds the placeholder image, the list view and the
 * adapter that the response callback updates. Each successful page is parsed into
 * ShopCommentsModel objects, appended to savealllist and pushed to the adapter, and the offset
 * moves to the number of items kept. A pull on the list waits 500 ms on a Timer, then a Handler
 * calls getdata again with the advanced offset.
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
 * 星级评论晒图的fragment
 */


public class ShopCommPicFragment extends Fragment {
    private View commpic;
    private AutoRefListview shopcommpiclistview;
    /**
     * Holds only the items parsed from the latest response; getdata replaces it with a new list on
     * each call, so it never holds more than one page.
     */
    private List<ShopCommentsModel> listdata;
    private ShopCommentsModel shopCommentsModel;
    private ShopAllcommAdapter shopAllcommAdapter;
    private UserEntity user;
    /**
     * All items received so far, in arrival order; the adapter is given this list after every
     * successful response.
     */
    private List<ShopCommentsModel> savealllist = new ArrayList<ShopCommentsModel>();
    /**
     * Offset sent as firstNum; after each successful response it equals the size of savealllist,
     * e.g. 0, then 10, then 14 when a 4-item page ends the list.
     */
    private int start = 0;
    /**
     * Page size sent as secondNum; a response with fewer items than this is treated as the last
     * page.
     */
    private int sennum = 10;
    private ImageView no_shop_comment2;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        commpic = inflater.inflate(R.layout.shop_commentspic_fragment, container, false);
        // initView assigns the placeholder, list view and adapter that getdata's response callback
        // uses.
        getdata();
        initView();
        return commpic;
    }

    /**
     * Requests the page that begins at start; the user is read again from SharedPreUtil on every
     * call, so each request uses the stored shop id.
     */
    private void getdata() {
        user = SharedPreUtil.getInstance().getUser();
        listdata = new ArrayList<ShopCommentsModel>();
        Map<String, Object> sendmap = new ArrayMap<String, Object>();
        sendmap.put("productId", user.getShopId());
        sendmap.put("type", "1");
        sendmap.put("firstNum", start);
        sendmap.put("secondNum", sennum);


        BaseNetwork.getInstance().postMultiData("https://www.shop-api.example/tcycScript/findScript/imgEvaluate", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
                // start and savealllist are not touched here, so a later getdata requests the same
                // offset again.
                shopcommpiclistview.loadingFail();
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                // Only HTTP 200 is handled. Other codes leave the list, the offset and the footer
                // unchanged; onError shows the failed footer, which a tap retries.
                if (Code == HttpURLConnection.HTTP_OK) {
                    Map<String, Object> map = new ArrayMap<String, Object>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object object = map.get("errCode");
                    // errCode is compared through its string form, so any value that prints as 0
                    // counts as success; any other value shows errMsg instead.
                    if (String.valueOf(object).equals("0")) {
                        try {
                            JSONObject jsonObject = new JSONObject(strRecv);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            System.out.println("###############################info" + jsonArray.length());
                            // An empty page at start 0 means there are no comments at all, so the
                            // placeholder image shows and the footer hides; at a later offset it
                            // marks the end of the list.
                            if (jsonArray.length() == 0 || jsonArray == null) {
                                if (start == 0) {
                                    no_shop_comment2.setVisibility(View.VISIBLE);
                                    shopcommpiclistview.hideAddMoreView();
                                } else {
                                    no_shop_comment2.setVisibility(View.GONE);
                                    shopcommpiclistview.showAddMoreView();
                                    shopcommpiclistview.noMoreData();
                                }
                            } else {
                                no_shop_comment2.setVisibility(View.GONE);
                                shopcommpiclistview.showAddMoreView();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element is turned back into a string and parsed into a
                                    // map by JsonManager, and every field is then read from that
                                    // map by key.
                                    String info = String.valueOf(jsonArray.get(i));
                                    List<String> dtat1 = new ArrayList<>();
                                    Map<String, Object> map1 = new ArrayMap<String, Object>();
                                    map1 = JsonManager.getInstance().toMap(info);
                                    shopCommentsModel = new ShopCommentsModel();
                                    shopCommentsModel.setUsername(String.valueOf(map1.get("nickname")));
                                    shopCommentsModel.setUserpicUrl("https://www.shop-api.example/userIcon/" + map1.get("icon"));
                                    shopCommentsModel.setUserid(String.valueOf(map1.get("userid")));
                                    shopCommentsModel.setBarNum(String.valueOf(map1.get("score")));
                                    shopCommentsModel.setStrTime(String.valueOf(map1.get("createtime")));
                                    shopCommentsModel.setCommContents(String.valueOf(map1.get("content")));
                                    // A missing or null "img", like an empty string, takes the
                                    // null-list branch.
                                    if (map1.get("img") != null && !TextUtils.isEmpty(String.valueOf(map1.get("img")))){
                                        // Each comma-separated image name gets the
                                        // evaluation-image base path in front; e.g. "a.jpg,b.jpg"
                                        // gives a two-element list of full URLs in the same order.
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
                        // This also runs after a JSONException, keeping whatever items were parsed
                        // before it, and after an empty page, adding nothing.
                        savealllist.addAll(listdata);
                        shopAllcommAdapter.updateListView(savealllist);
                        // Fewer than sennum items means there is no further page: on the first
                        // request the footer hides, otherwise it shows the no-more-data state; a
                        // full page of 10 calls loadComplete so another pull can load more.
                        if (listdata.size() < sennum) {
                            if (start == 0) {
                                shopcommpiclistview.hideAddMoreView();
                            } else {
                                shopcommpiclistview.showAddMoreView();
                                shopcommpiclistview.noMoreData();
                            }
                        } else {
                            shopcommpiclistview.loadComplete();
                        }
                        // The next offset is the total kept; e.g. after pages of 10 and 10 the
                        // next request sends firstNum 20.
                        start = savealllist.size();
                    } else if (getActivity() != null) {
                        // The toast needs an activity; when getActivity returns null the error
                        // message is dropped.
                        Toast.makeText(getActivity(), String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                    
                }
            }
        });
    }

    private void initView() {
        no_shop_comment2 = (ImageView) commpic.findViewById(R.id.no_shop_comment2);
        // The adapter starts with listdata; later responses replace its data with savealllist
        // through updateListView.
        shopAllcommAdapter = new ShopAllcommAdapter(getActivity(), listdata);
        shopcommpiclistview = (AutoRefListview) commpic.findViewById(R.id.shopcommpic_listview);
        shopcommpiclistview.setAdapter(shopAllcommAdapter);
        // Sets the footer's initial state before any response has arrived.
        shopcommpiclistview.noMoreData();
        //改写接口实现拉刷新
        shopcommpiclistview.setCallBack(new AutoRefListview.RefreshCallBack() {


            @Override
            public void onRefreshing() {
                // The task runs on the Timer's own thread and only posts to handler, which calls
                // getdata on the handler's thread; cancel ends the timer after its single run.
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
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the fragment; the message code 1 is not read, and any message triggers getdata.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            getdata();
        }
    };
}
