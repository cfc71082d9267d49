/*
 * Product tab of the product page. It requests the product by the id in its arguments and fills
 * the title, price and main image from the reply. Later it shows the spec choice reported through
 * getdetailsinfo. onCreateView looks up the views first and then sends the request, so the
 * asynchronous reply finds them ready. Network errors are ignored, and JSON errors are only
 * printed.
 */
package com.drarevan.merchantcitycar.shopdetails.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.imageVolley.GifVolley;
import com.drarevan.merchantcitycar.network.BaseNetwork;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页-商品：商品图片、名称、价格和已选规格
 */
public class GoodsInfoFragment extends Fragment {
    private TextView tv_goods_title, tv_goods_price, tv_current_goods_info;
    private ImageView iv_goods_img;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_info, container, false);
        tv_goods_title = (TextView) view.findViewById(R.id.tv_goods_title);
        tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
        tv_current_goods_info = (TextView) view.findViewById(R.id.tv_current_goods_info);
        iv_goods_img = (ImageView) view.findViewById(R.id.iv_goods_img);
        getData(getArguments().getString("shopid"));
        return view;
    }

    /**
     * 获取商品名称、价格区间和图片
     */
    private void getData(String shopid) {
        Map<String, Object> sendmap = new ArrayMap<String, Object>();
        sendmap.put("productId", shopid);
        BaseNetwork.getInstance().postMultiData("https://www.shop.example/shopScript/findScript/modelCategory", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(strRecv);
                        // String.valueOf makes both a numeric 0 and the text "0" count as success.
                        // Any other code shows errMsg as a toast if the fragment is still
                        // attached.
                        if (String.valueOf(jsonObject.get("errCode")).equals("0")) {
                            //data[1].product[0] 为商品内容
                            JSONObject product = jsonObject.getJSONArray("data").getJSONObject(1).getJSONArray("product").getJSONObject(0);
                            tv_goods_title.setText(product.getString("productTitle"));
                            // Prices are compared as text. For example, minCash "10" and maxCash
                            // "20" show "￥10-20", equal values show "￥10", and "10" against "10.0"
                            // count as different and produce a range.
                            if (product.getString("minCash").equals(product.getString("maxCash"))) {
                                tv_goods_price.setText("￥" + product.getString("minCash"));
                            } else {
                                tv_goods_price.setText("￥" + product.getString("minCash") + "-" + product.getString("maxCash"));
                            }
                            // The image file name from the reply is appended to a fixed base path
                            // and loaded asynchronously into the header image.
                            GifVolley.with(getActivity()).getImageLoader().load("https://www.shop.example/ProductImg/" + product.getString("productImg")).into(iv_goods_img);
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 规格弹窗选定后显示已选的规格和数量
     */
    public void getdetailsinfo(String completeMsg, String selectid, int num) {
        // Builds the summary from the message and the count only; for example, "Red" with num 2
        // shows "已选：Red，2件". onCreateView must have run first, since the text view is looked up
        // there.
        tv_current_goods_info.setText("已选：" + completeMsg + "，" + num + "件");
    }
}
