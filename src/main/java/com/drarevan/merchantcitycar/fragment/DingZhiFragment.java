/*
 * Shows a paged grid of brand entries fetched from the server, with pull-to-refresh and load-more.
 * A pull, or the automatic refresh shortly after the view is built, resets the offset and the
 * list, and then getData posts the offset and page size. A successful response appends the parsed
 * DZBean items to elegantLists, hands that list to the adapter and moves start to the list's size,
 * so the next load-more continues where the last page ended. Tapping a grid cell opens
 * ShopDetailsActivity for entries marked as in use and shows a toast for the rest.
 */
package com.drarevan.merchantcitycar.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.syz.commonpulltorefresh.lib.PtrClassicFrameLayout;
import com.syz.commonpulltorefresh.lib.PtrDefaultHandler;
import com.syz.commonpulltorefresh.lib.PtrFrameLayout;
import com.syz.commonpulltorefresh.lib.loadmore.GridViewWithHeaderAndFooter;
import com.syz.commonpulltorefresh.lib.loadmore.OnLoadMoreListener;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.activity.ShopDetailsActivity;
import com.drarevan.merchantcitycar.adapter.DZGrideAdapter;
import com.drarevan.merchantcitycar.model.DZBean;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.view.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingZhiFragment extends Fragment implements View.OnClickListener {
    private TextView dz_title;
    private WindowManager manager;
    private PtrClassicFrameLayout ptrClassicFrameLayout;

    private GridViewWithHeaderAndFooter pullGridView;
    Handler handler = new Handler();
    private View dzView;
    private AlertDialog alertDialog;
    private DZBean dzBean;
    /**
     * Offset sent as firstNum. After each successful page it equals the number of items loaded so
     * far: 0, then 12, then 24.
     */
    private int start=0;
    /**
     * Page size sent as secondNum on every request.
     */
    private int sennum=12;
    private UserEntity user;
    private DZGrideAdapter adapter;
    /**
     * Backing list that getData appends to. A refresh replaces it, so the adapter only sees the
     * new list once adapter.setlist is called.
     */
    private  List<DZBean> elegantLists;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        manager=getActivity().getWindowManager();
        dzView=inflater.inflate(R.layout.dingzhi_layout,container,false);
        initView(dzView);
        return dzView;
    }

    private void initView(View view){
        dz_title=(TextView) view.findViewById(R.id.dz_title);
        dz_title.setText("品牌采购");
        elegantLists=new ArrayList<>();
        ptrClassicFrameLayout=(PtrClassicFrameLayout)view.findViewById(R.id.test_grid_view_frame);
        pullGridView=(GridViewWithHeaderAndFooter)view.findViewById(R.id.pullGridView);
        adapter=new DZGrideAdapter(elegantLists,getActivity());
        pullGridView.setAdapter(adapter);


        //自动刷新
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh(true);
            }
        }, 150);


        //刷新
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting start to 0 makes the server return the first page. Clearing
                        // the adapter and replacing the list keep that page from being appended
                        // after the old rows.
                        start=0;
                        adapter.removeall();
                        elegantLists=new ArrayList<>();
                        getData();

                        // refreshComplete and re-enabling load-more run right after getData
                        // returns, without waiting on the result callback.
                        ptrClassicFrameLayout.refreshComplete();
                        ptrClassicFrameLayout.setLoadMoreEnable(true);
                    }
                }, 1000);
            }
        });
        //加载更多
        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Reuses the current start, so the request asks for the items after those
                        // already shown. With 24 loaded it sends firstNum 24 and secondNum 12.
                        getData();
                        adapter.notifyDataSetChanged();
                        ptrClassicFrameLayout.loadMoreComplete(true);
                    }
                }, 1000);
            }
        });


        pullGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               DZBean item=(DZBean) parent.getAdapter().getItem(position);
                // Only entries whose isused flag is 1 open the details screen, passing the entry's
                // id as shopid and its name as goodname. Any other value shows the not-yet-listed
                // toast.
                if(item.getIsused()==1){
                    Intent intent=new Intent(getActivity(),ShopDetailsActivity.class);
                    intent.putExtra("shopid",item.getDzid());
                    intent.putExtra("goodname",item.getName());
                    startActivity(intent);
                }else {
                    Toast.makeText(getActivity(),"品牌暂未上架，敬请期待",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void getData(){
        Map<String,Object> sendmap = new ArrayMap<>();
        sendmap.put("firstNum",start);
        sendmap.put("secondNum",sennum);
        BaseNetwork.getInstance().postMultiData("https://www.shop-service.example/tcycScript/findScript/merchantLogo", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {

            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                // Parsing happens only for a code of 200 together with an errCode of 0. Any other
                // code, an IOException, or a JSON failure leaves the adapter and start as they
                // were. Items parsed before a JSON failure stay in elegantLists.
                if (Code==200){
                    System.out.println("#######################"+strRecv);
                    try {
                        JSONObject jsonObject=new JSONObject(strRecv);
                        if(jsonObject.getInt("errCode")==0){
                            //成功
                            JSONArray jsonArray=jsonObject.getJSONArray("data");
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject rejon=jsonArray.getJSONObject(i);
                                dzBean=new DZBean();
                                dzBean.setDzid(rejon.getString("productId"));//id
                                dzBean.setName(rejon.getString("title"));//名称
                                // The img field holds only a file name. It is prefixed with the
                                // server's product image path to form the full URL.
                                dzBean.setImageurl("https://www.shop-service.example/ProductImg/"+rejon.getString("img"));
                                dzBean.setIsused(rejon.getInt("isused"));//是否上架
                                elegantLists.add(dzBean);

                            }
                            // Passing the list again matters after a refresh, when elegantLists is
                            // a new object the adapter has not been given yet.
                            adapter.setlist(elegantLists);
                            start=elegantLists.size();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
