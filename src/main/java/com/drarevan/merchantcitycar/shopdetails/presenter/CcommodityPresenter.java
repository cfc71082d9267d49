/*
 * Drives a bottom-sheet dialog where the user picks one specification and a quantity of a product
 * before ordering. showDialog inflates the sheet and wires its views, then calls getData. getData
 * posts the product id and, on a 200 reply with errCode "0", builds the spec tags, the price text
 * and the photo from the JSON. initShopColor then listens for tag taps and keeps the static
 * selectname and selectnameid in step with the chosen tag. onClick adjusts the count and reports
 * the choice through the callback, and the buy button also opens the order screen. showDialog must
 * run before any click or selection, because it creates every view the other methods write to.
 */
package com.drarevan.merchantcitycar.shopdetails.presenter;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.activity.ShopDetailsActivity;
import com.drarevan.merchantcitycar.activity.SubmitOrderActivity;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.imageVolley.GifVolley;
import com.drarevan.merchantcitycar.model.GoogsDetaisInfo;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.shopdetails.adapter.ProperyTagAdapter;
import com.drarevan.merchantcitycar.shopdetails.bean.ShopDeialResponseDto;
import com.drarevan.merchantcitycar.shopdetails.bean.TagInfo;
import com.drarevan.merchantcitycar.shopdetails.presenter.inf.CcommodityPresenterInf;
import com.drarevan.merchantcitycar.shopdetails.presenter.inf.ShopDeialPresenterCallBack;
import com.drarevan.merchantcitycar.shopdetails.ui.FlowTagLayout;
import com.drarevan.merchantcitycar.shopdetails.ui.MyDialog;
import com.drarevan.merchantcitycar.shopdetails.ui.OnTagSelectListener;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.merchantcitycar.view.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CcommodityPresenter implements CcommodityPresenterInf, View.OnClickListener {

    /**
     * A new dialog is created on each showDialog call, and onClick dismisses the one created last.
     */
    public MyDialog mBottomSheetDialog;

    private View contentView;
    private Button goInput;
    private FlowTagLayout rlShopColor;
    private TextView tvNum;
    private Button btnCut ;
    private Button btnAdd ;
    private AppCompatActivity mActivity;
    /**
     * The quantity chosen in the sheet. onClick keeps it between 1 and 99, and showDialog resets
     * it to 1.
     */
    private int shopNum = 1;

    /**
     * Holds one tag per entry of googsDetaisInfos, in the same order, so a tag position also
     * indexes googsDetaisInfos.
     */
    private List<TagInfo> mColors;
    private List<String> mTempColors;

    private List<TagInfo> mMonerys;
    private List<String> mTempMonerys;
    private List<String> tempImageColor;
    private List<String> mImages;
    private List<GoogsDetaisInfo> googsDetaisInfos;
    private GoogsDetaisInfo googsDetaisInfo;
    private String strColor;
    private String strid;
    private List<ShopDeialResponseDto.DataEntity.ChildsEntity> shopLists;
    private WindowManager manager;
    private ProperyTagAdapter colorAdapter;
    private String shopid;
    private String goodname;
    private TextView tvShopName;
    private TextView tvPrice;
    private ImageView ivShopPhoto;
    private ShopDeialResponseDto responseDto;
    private ShopDeialResponseDto.DataEntity.ChildsEntity selectGoods;
    /**
     * Index of the spec to preselect, or 100001 when none is chosen; getData compares it with each
     * spec position.
     */
    private int listid;
    ShopDeialPresenterCallBack callBack;
    /**
     * These are static, so every presenter instance shares the chosen spec name and id. The
     * constructor clears them, but showDialog does not, so a choice survives reopening the sheet
     * on the same presenter.
     */
    private static String selectname=null;
    private static String selectnameid=null;
    private AlertDialog alertDialog;
    /**
     * Product-level price text and image URL, shown again when the user deselects every tag.
     */
    private String restoreprice;
    private String restoreimg;
    private UserEntity user;
    private String restorenum;
    public CcommodityPresenter(AppCompatActivity mActivity, ShopDeialPresenterCallBack callBack) {
        manager = mActivity.getWindowManager();
        SharedPreUtil.initSharedPreference(mActivity);
        this.mActivity = mActivity;
        this.callBack = callBack;
        //新商品：清除上一个商品的规格
        selectname = null;
        selectnameid = null;
    }

    /**
     * Resets the per-sheet state and builds a fresh dialog and view tree, then starts the request.
     * The dialog is shown at once and fills in when the reply arrives.
     */
    @Override
    public void showDialog(String shopid, String goodname,int listid) {
        this.shopid = shopid;
        this.goodname = goodname;
        this.listid = listid;
        strColor=null;
        selectedPosition=null;
        mBottomSheetDialog = new MyDialog(mActivity, R.style.GoodDialog);
        mBottomSheetDialog.outDuration(100);
        mBottomSheetDialog.inDuration(100);
        mBottomSheetDialog.heightParam(LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_by_shop, null);
        mBottomSheetDialog.setContentView(contentView);
        ImageView ivClose = (ImageView) contentView.findViewById(R.id.iv_close);
        goInput = (Button) contentView.findViewById(R.id.btn_buy_input_message);
        tvNum = (TextView) contentView.findViewById(R.id.tv_shop_num);
        tvPrice = (TextView) contentView.findViewById(R.id.tv_shop_price);
        tvShopName = (TextView) contentView.findViewById(R.id.tv_shop_name);
        ivShopPhoto = (ImageView) contentView.findViewById(R.id.iv_shop_photo);
        btnCut= (Button) contentView.findViewById(R.id.btn_shop_cut);
        btnAdd= (Button) contentView.findViewById(R.id.btn_shop_add);
        shopNum = 1;
        ivClose.setOnClickListener(this);
        goInput.setOnClickListener(this);
        // The adapter gets whatever mColors holds at this point. getData then replaces mColors
        // with a new list and hands that list over through updataList once parsing is done.
        colorAdapter = new ProperyTagAdapter(mActivity, mColors);
        rlShopColor = (FlowTagLayout) contentView.findViewById(R.id.rl_shop_color);
        rlShopColor.setAdapter(colorAdapter);
        getData();
        btnCut.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        mBottomSheetDialog.show();
    }

    /**
     * Expects a reply shaped as data[0].style, the spec list, and data[1].product[0], the product
     * summary. Replies with a code other than 200 are dropped without a message, an errCode other
     * than "0" shows errMsg, and malformed JSON is only printed.
     */
    private void getData() {
        mColors = new ArrayList<TagInfo>();
        googsDetaisInfos = new ArrayList<GoogsDetaisInfo>();
        Map<String,Object> sendmap = new ArrayMap<>();
        sendmap.put("productId",shopid);
        BaseNetwork.getInstance().postMultiData("https://www.shop.example/shopScript/findScript/modelCategory", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
                Toast.makeText(mActivity, "数据获取失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String strRecv, int Code) {
                if(Code==200) {
                    Map<String,Object> map1 = new ArrayMap<>();
                    Map<String,Object> map = JsonManager.getInstance().toMap(strRecv);
                    try {
                        map1 = map;
                        JSONObject jsonObject = new JSONObject(strRecv);
                        Object object = map1.get("errCode");
                        if (String.valueOf(object).equals("0")) {
                            //第一层所有属性数组如[0,24]
                            JSONArray resultJsonArray = jsonObject.getJSONArray("data");
                            //第一层产品属性
                            JSONObject reJsonobject1 = resultJsonArray.getJSONObject(0);
                            //第二层属性具体内容
                            JSONArray resultJsonArray1 = reJsonobject1.getJSONArray("style");
                            // Each style entry becomes a GoogsDetaisInfo. Its image name is
                            // prefixed with the product image path, and its name is the goodname
                            // passed to showDialog, not a value from the reply.
                            for (int i = 0; i < resultJsonArray1.length(); i++) {
                                googsDetaisInfo = new GoogsDetaisInfo();
                                JSONObject reJsonobject = resultJsonArray1.getJSONObject(i);
                                googsDetaisInfo.setGoodsid(reJsonobject.getString("typeId"));
                                googsDetaisInfo.setGoodsname(goodname);
                                googsDetaisInfo.setGoodsnowprice(reJsonobject.getString("cash"));
                                googsDetaisInfo.setGoodsoldprice(reJsonobject.getString("store"));
                                googsDetaisInfo.setGoodsstyle(reJsonobject.getString("title"));
                                googsDetaisInfo.setGoodsimg("https://www.shop.example/ProductImg/" + reJsonobject.getString("img"));
                                googsDetaisInfos.add(googsDetaisInfo);
                            }
                            //第一层产品内容
                            JSONObject reJsonobject11 = resultJsonArray.getJSONObject(1);
                            //第二层产品内容
                            JSONArray resultJsonArray2 = reJsonobject11.getJSONArray("product");
                            JSONObject reJsonobject2 = resultJsonArray2.getJSONObject(0);
                            tvShopName.setText(reJsonobject2.getString("productTitle"));
                            // One price when minCash equals maxCash, otherwise a range: minCash 5
                            // and maxCash 9 give "￥5-9".
                            if(reJsonobject2.getString("minCash").equals(reJsonobject2.getString("maxCash"))){
                                restoreprice = "￥"+reJsonobject2.getString("minCash");
                            }else{
                                restoreprice = "￥"+reJsonobject2.getString("minCash")+"-"+reJsonobject2.getString("maxCash");
                            }
                            restoreimg = "https://www.shop.example/ProductImg/" + reJsonobject2.getString("productImg");
                            // When the style array is empty this loop does not run, so no tag is
                            // added and tvPrice is never set.
                            for (int i = 0; i < googsDetaisInfos.size(); i++) {
                                //100001表示未选择规格
                                if (listid == 100001) {
                                    // In this branch every pass rewrites the same product-level
                                    // price and image, and every tag is added unselected.
                                    if(reJsonobject2.getString("minCash").equals(reJsonobject2.getString("maxCash"))){
                                        tvPrice.setText("￥" + reJsonobject2.getString("minCash"));
                                        restoreprice = "￥" + reJsonobject2.getString("minCash");
                                    }else{
                                        tvPrice.setText("￥" + reJsonobject2.getString("minCash")+"-"+reJsonobject2.getString("maxCash"));
                                        restoreprice = "￥" + reJsonobject2.getString("minCash")+"-"+reJsonobject2.getString("maxCash");
                                    }
                                    GifVolley.with(mActivity).getImageLoader().load("https://www.shop.example/ProductImg/"+reJsonobject2.getString("productImg")).into(ivShopPhoto);
                                    mColors.add(new TagInfo(false, googsDetaisInfos.get(i).getGoodsstyle(), googsDetaisInfos.get(i).getGoodsid()));
                                    restoreimg = "https://www.shop.example/ProductImg/" + reJsonobject2.getString("productImg");
                                } else {
                                    // Only the tag at position listid starts selected and shows
                                    // its own price and photo. With listid 2 and four specs, the
                                    // flags are false, false, true, false. If listid matches no
                                    // position, no tag is selected and the price text stays unset.
                                    if (listid == i) {
                                        selectedPosition = String.valueOf(i);
                                        mColors.add(new TagInfo(true, googsDetaisInfos.get(i).getGoodsstyle(), googsDetaisInfos.get(i).getGoodsid()));
                                        tvPrice.setText("￥" + googsDetaisInfos.get(i).getGoodsnowprice());
                                        GifVolley.with(mActivity).getImageLoader().load(googsDetaisInfos.get(i).getGoodsimg()).into(ivShopPhoto);
                                    } else {
                                        mColors.add(new TagInfo(false, googsDetaisInfos.get(i).getGoodsstyle(), googsDetaisInfos.get(i).getGoodsid()));
                                    }
                                }
                            }
                            colorAdapter.updataList(mColors);
                            // selectedPosition holds the preselected index as text and is set only
                            // in the branch above. It stays null when listid is 100001 or out of
                            // range, so isSelect is skipped.
                            if(selectedPosition!=null){
                                colorAdapter.isSelect(Integer.valueOf(selectedPosition));
                            }
                            // The select listener is attached only after a successful parse.
                            initShopColor();
                        } else {
                            Toast.makeText(mActivity, jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initShopColor() {
        rlShopColor.setTagCheckedMode(1);
            rlShopColor.setOnTagSelectListener(new OnTagSelectListener() {
                @Override
                public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                    // A non-empty list means a tag is chosen, and only its first entry is used.
                    // That position indexes both mColors and googsDetaisInfos, which getData
                    // filled in step.
                    if(selectedList.size()!=0&&selectedList!=null){
                        colorPositon = selectedList.get(0);
                        // The chosen position is also written to a static field of
                        // ShopDetailsActivity, next to the shared static name and id set below.
                        ShopDetailsActivity.listid = colorPositon;
                        strColor= mColors.get(colorPositon).getText();
                        strid = mColors.get(colorPositon).getTagid();
                        System.out.println("###################################"+colorPositon);
                        System.out.println("###################################"+strColor);
                        selectname = strColor;
                        selectnameid = strid;
                        tvShopName.setText(googsDetaisInfos.get(colorPositon).getGoodsname());
                        tvPrice.setText("￥" + googsDetaisInfos.get(colorPositon).getGoodsnowprice());
                        GifVolley.with(mActivity).getImageLoader().load(googsDetaisInfos.get(colorPositon).getGoodsimg()).into(ivShopPhoto);
                    }else {
                        System.out.println("#####################################"+selectedList.size());
                        ShopDetailsActivity.listid = 100001;
                        selectname = null;
                        selectnameid = null;
                        tvPrice.setText(restoreprice);
                        GifVolley.with(mActivity).getImageLoader().load(restoreimg).into(ivShopPhoto);
                    }
                }
            });
    }

    /**
     * Position of the last tapped tag; it is set only by the select listener.
     */
    private int colorPositon = 0;
    /**
     * The preselected index as a string, or null. showDialog clears it and getData sets it.
     */
    private String selectedPosition = null;
    /**
     * Handles the four buttons of the sheet. Any other view id falls through the switch and does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shop_cut:
                // Decrement stops at 1 and increment stops at 99. The label is rewritten even when
                // the count does not change, so pressing minus at 1 still shows "1".
                if (shopNum > 1) {
                    shopNum--;
                }
                tvNum.setText("" + shopNum);
                break;
            case R.id.btn_shop_add:
                if( shopNum < 99){
                    shopNum++;
                }
                tvNum.setText("" + shopNum);
                break;
            case R.id.btn_buy_input_message:
                // Ordering needs a chosen spec, and an empty name counts as none, so the sheet
                // stays open with a prompt.
                if(selectname==null||"".equals(selectname)) {
                    Toast.makeText(mActivity, "请选择产品规格", Toast.LENGTH_SHORT).show();
                }else {
                        // The callback hears the choice before the sheet closes. The order screen
                        // then starts with the shop id, the spec id as proid and the count read
                        // back from the label as text.
                        callBack.complete(selectname,selectnameid,shopNum);
                        mBottomSheetDialog.dismiss();
                        Intent intent = new Intent(mActivity, SubmitOrderActivity.class);
                        intent.putExtra("shopid",shopid);
                        intent.putExtra("proid",selectnameid);
                        intent.putExtra("shopnum",tvNum.getText().toString());
                        mActivity.startActivity(intent);
                }
                break;
            case R.id.iv_close:
                // Closing always reports to the callback with the current count and always
                // dismisses the sheet. It passes the spec name and id only when one is chosen, and
                // nulls otherwise.
                if(selectname != null){
                    System.out.println("#####################################"+selectname);
                    callBack.complete(selectname,selectnameid,shopNum);
                    mBottomSheetDialog.dismiss();
                }else {
                    callBack.complete(null,null,shopNum);
                    mBottomSheetDialog.dismiss();
                }
                break;
        }
    }
}
