/*
 * Shows every review of the signed-in shop as a paged list that grows when the list view asks for
 * more. getdata requests sennum reviews from offset start and appends the page to savealllist. It
 * then pushes the whole accumulated list to the adapter and moves start to the new total. The
 * footer state and the empty-state image depend on whether the page was empty or short and whether
 * it was the first. initView builds the views and hooks the list's refresh callback, which waits
 * 500 ms on a Timer and then calls getdata again through handler.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//商户全部评论
public class ShopAllcommFragment extends Fragment{
    private View allcomment;
    private ShopAllcommAdapter shopAllcommAdapter;
    /**
     * Rows of the page being fetched, recreated on each getdata call; the adapter is first built
     * over the list from the first call.
     */
    private List<ShopCommentsModel>listdata;
    private UserEntity user;
    private String errMsg;
    private ShopCommentsModel shopCommentsModel;
    private AutoRefListview shopallcommlistview;
    /**
     * All reviews loaded so far across pages; the adapter shows this list after each response.
     */
    private List<ShopCommentsModel>savealllist=new ArrayList<>();
    private ImageView no_shop_comment;
    /**
     * Offset of the next request, set to savealllist.size() after each successful response.
     */
    private int start=0;
    /**
     * Page size sent as secondNum, and also the threshold below which a page counts as the last.
     */
    private int sennum=10;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        allcomment=inflater.inflate(R.layout.shop_allcomments_fragment,container,false);
        // getdata starts before initView, yet its callback uses no_shop_comment,
        // shopallcommlistview and shopAllcommAdapter, which only initView assigns.
        getdata();
        initView();
        return allcomment;
    }
    private void getdata() {
        user= SharedPreUtil.getInstance().getUser();
        listdata=new ArrayList<>();
        Map<String,Object>sendmap=new ArrayMap<>();
        sendmap.put("productId",user.getShopId());
        sendmap.put("type","1");
        // firstNum is the offset and secondNum the count, so after one full page the next request
        // asks for 10 from offset 10.
        sendmap.put("firstNum",start);
        sendmap.put("secondNum",sennum);
        BaseNetwork.getInstance().postMultiData("https://www.carservice.example/tcycScript/findScript/totalEvaluate", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException ie) {
                // A network failure puts the list's loading footer into its failed state.
                shopallcommlistview.loadingFail();
            }
            @Override
            public void onSuccess(String strRecv, int Code) {
                Map<String,Object>map=new ArrayMap<>();
                map=JsonManager.getInstance().toMap(strRecv);
                if (Code==200){
                    Object errCode=map.get("errCode");
                    if (String.valueOf(errCode).equals("0")) {
                        try {
                            JSONObject jsonObject=new JSONObject(strRecv);
                            JSONArray jsonArray=jsonObject.getJSONArray("data");
                            // Empty page: at offset 0 the shop has no reviews, so the empty image
                            // shows and the footer hides; at a later offset the footer reports
                            // there is no more data.
                            if (jsonArray.length()==0||jsonArray==null){
                                if (start==0) {
                                    no_shop_comment.setVisibility(View.VISIBLE);
                                    shopallcommlistview.hideAddMoreView();
                                } else {
                                    no_shop_comment.setVisibility(View.GONE);
                                    shopallcommlistview.showAddMoreView();
                                    shopallcommlistview.noMoreData();
                                }
                            }else {
                                no_shop_comment.setVisibility(View.GONE);
                                shopallcommlistview.showAddMoreView();
                                for (int i=0;i<jsonArray.length();i++){
                                    List<String> dtat = new ArrayList<String>();
                                    Map<String,Object>map1=new ArrayMap<>();
                                    // Fields are read through String.valueOf, so a missing key
                                    // yields the text null rather than an exception.
                                    map1=JsonManager.getInstance().toMap(String.valueOf(jsonArray.get(i)));
                                    shopCommentsModel=new ShopCommentsModel();
                                    shopCommentsModel.setUsername(String.valueOf(map1.get("nickname")));
                                    shopCommentsModel.setUserid(String.valueOf(map1.get("userid")));
                                    shopCommentsModel.setBarNum(String.valueOf(map1.get("score")));
                                    // The icon file name is appended to a fixed user-icon base
                                    // path.
                                    shopCommentsModel.setUserpicUrl("https://www.carservice.example/userIcon/"+map1.get("icon"));
                                    shopCommentsModel.setStrTime(String.valueOf(map1.get("createtime")));
                                    shopCommentsModel.setCommContents(String.valueOf(map1.get("content")));
                                    // img holds comma-separated file names, each prefixed with the
                                    // evaluation-image base path, so "a.jpg,b.jpg" becomes two
                                    // full URLs; reviews without images get a null list.
                                    if (map1.get("img")!=null&&!TextUtils.isEmpty(String.valueOf(map1.get("img")))){
                                        String[]imgurl=String.valueOf(map1.get("img")).split(",");
                                        String[]imgurl1=new String[imgurl.length];
                                        for (int j=0;j<imgurl.length;j++){
                                            imgurl1[j]="https://www.carservice.example/EvaluationProduct/"+imgurl[j];
                                        }
                                        Collections.addAll(dtat, imgurl1);
                                        shopCommentsModel.setImgurlList(dtat);
                                    }else {
                                        shopCommentsModel.setImgurlList(null);
                                    }
                                    listdata.add(shopCommentsModel);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block, so rows parsed before a JSONException are
                        // still appended and shown.
                        savealllist.addAll(listdata);
                        shopAllcommAdapter.updateListView(savealllist);
                        // A page shorter than sennum is the last: 4 reviews at offset 0 hide the
                        // footer, 4 at offset 10 show the no-more state, and a full page of 10
                        // marks loading complete so another load can follow.
                        if (listdata.size() < sennum) {
                            if (start==0) {
                                shopallcommlistview.hideAddMoreView();
                            } else {
                                shopallcommlistview.showAddMoreView();
                                shopallcommlistview.noMoreData();
                            }
                        } else{
                            shopallcommlistview.loadComplete();
                        }
                        // Next offset equals the total loaded: 10 after one full page, 14 after a
                        // following page of 4.
                        start=savealllist.size();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    private void initView() {
        no_shop_comment= (ImageView) allcomment.findViewById(R.id.no_shop_comment);
        shopAllcommAdapter=new ShopAllcommAdapter(getActivity(),listdata);
        shopallcommlistview= (AutoRefListview) allcomment.findViewById(R.id.shopallcomm_listview);
        shopallcommlistview.setAdapter(shopAllcommAdapter);
        // The footer starts in the no-more state until the first response sets it.
        shopallcommlistview.noMoreData();
        shopallcommlistview.setCallBack(new AutoRefListview.RefreshCallBack() {
              @Override
              public void onRefreshing() {
                  // Each refresh schedules a one-shot Timer that sends message 1 after 500 ms and
                  // then cancels itself.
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
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and getdata runs there rather than on the Timer thread; the message
     * code is not checked.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage( msg );
            getdata();
        }
    };

}
