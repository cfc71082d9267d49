/*
 * Detail tab of the product page. When its view is created, it posts the product id from its
 * arguments and, on a successful reply, adds one full-width image per picture to the container.
 * The product's main image comes first, followed by one image per entry of the style array, in
 * array order. Network errors are ignored, and JSON errors are only printed.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.imageVolley.GifVolley;
import com.drarevan.merchantcitycar.network.BaseNetwork;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页-详情：依次显示商品图片和各规格的图片
 */
public class GoodsDetailFragment extends Fragment {
    private LinearLayout ll_goods_detail_imgs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_detail, container, false);
        ll_goods_detail_imgs = (LinearLayout) view.findViewById(R.id.ll_goods_detail_imgs);
        // Requires the fragment to be created with arguments that hold a shopid string.
        getData(getArguments().getString("shopid"));
        return view;
    }

    private void getData(String shopid) {
        Map<String, Object> sendmap = new ArrayMap<String, Object>();
        sendmap.put("productId", shopid);
        BaseNetwork.getInstance().postMultiData("https://www.shop.example/shopScript/findScript/modelCategory", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                // The reply can arrive after the fragment is detached; getActivity() is null then,
                // and nothing is shown.
                if (Code == 200 && getActivity() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(strRecv);
                        // String.valueOf makes both a numeric 0 and the text "0" count as success.
                        if (String.valueOf(jsonObject.get("errCode")).equals("0")) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            // style is read before any image is added, so a reply without
                            // data[0].style adds no images at all, not even the product image.
                            JSONArray style = data.getJSONObject(0).getJSONArray("style");
                            addImage(data.getJSONObject(1).getJSONArray("product").getJSONObject(0).getString("productImg"));
                            for (int i = 0; i < style.length(); i++) {
                                addImage(style.getJSONObject(i).getString("img"));
                            }
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void addImage(String img) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Full width with wrap-content height, together with adjustViewBounds, lets each picture
        // scale to the container width while keeping its aspect ratio.
        ll_goods_detail_imgs.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The file name from the reply is appended to a fixed image base path. Loading is
        // asynchronous, so the view stays empty until the image arrives.
        GifVolley.with(getActivity()).getImageLoader().load("https://www.shop.example/ProductImg/" + img).into(imageView);
    }
}
