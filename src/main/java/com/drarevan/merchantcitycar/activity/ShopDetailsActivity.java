/*
 * Shows a product in three tabbed fragments (product, detail, comments) that all get the same shop
 * id and a type of "2". From here the user can call a service number or go on to order. The static
 * goodsInfoText holds the current selection: the presenter's complete callback, or getselectinfo,
 * stores the chosen spec text, its id and the quantity. The buy button opens SubmitOrderActivity
 * only when that text is non-empty; otherwise it asks the presenter to show its selection dialog.
 * listid is static and is reset to 100001 on every creation.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gxz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.shopdetails.adapter.ItemTitlePagerAdapter;
import com.drarevan.merchantcitycar.shopdetails.fragment.GoodsCommentFragment;
import com.drarevan.merchantcitycar.shopdetails.fragment.GoodsDetailFragment;
import com.drarevan.merchantcitycar.shopdetails.fragment.GoodsInfoFragment;
import com.drarevan.merchantcitycar.shopdetails.presenter.CcommodityPresenter;
import com.drarevan.merchantcitycar.shopdetails.presenter.inf.ShopDeialPresenterCallBack;
import com.drarevan.merchantcitycar.shopdetails.widget.NoScrollViewPager;
import com.drarevan.merchantcitycar.view.AlertDialog;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */

public class ShopDetailsActivity extends AppCompatActivity implements View.OnClickListener,ShopDeialPresenterCallBack{
    private LinearLayout back;
    /**
     * Static, so its value is shared by all instances and outlives this activity; initView seeds
     * it, and complete or getselectinfo overwrite it.
     */
    public static String goodsInfoText = "";

    public TextView tv_title;
    public NoScrollViewPager vp_content;
    public PagerSlidingTabStrip psts_tabs;
    private List<Fragment> fragmentList = new ArrayList<>();
    private GoodsInfoFragment goodsInfoFragment;
    private GoodsCommentFragment goodsCommentFragment;
    private GoodsDetailFragment goodsDetailFragment;
    private View view;
    private TextView tvinfo, tv_goods_title, buy_btn;
    private Bundle bundle;
    private String shopid, goodname;
    private CcommodityPresenter presenter;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Public and static, so other code can change it; it is passed to presenter.showDialog.
     */
    public static int listid = 100001;
    private LinearLayout shop_phone_office;
    private AlertDialog alertDialog;
    private WindowManager manager;
    /**
     * phone feeds both the dialog message and the tel: URI; selectnameid is filled by complete or
     * getselectinfo and sent on as proid.
     */
    private String phone = "010-55501234",selectnameid;
    /**
     * Selected quantity, forwarded to the order screen as a string extra.
     */
    private int shopnum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept so the call dialog can size itself against the display.
        manager = this.getWindowManager();
        // The image loader is set up before the fragments that use it are created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        StatusBarCompat.setStatusBarColor(ShopDetailsActivity.this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        goodname = intent.getStringExtra("goodname");
        // Because listid is static, an earlier screen may have changed it; every new screen starts
        // from 100001.
        if (listid != 100001) {
            listid = 100001;
        }
        setContentView(R.layout.shop_details_activity);
        initView();
        // The presenter is created after initView, so its callbacks find goodsInfoFragment already
        // built.
        presenter = new CcommodityPresenter(ShopDetailsActivity.this, this);
    }

    private void initView() {
        shop_phone_office = (LinearLayout) findViewById(R.id.shop_phone_office);
        shop_phone_office.setOnClickListener(this);
        psts_tabs = (PagerSlidingTabStrip) findViewById(R.id.psts_tabs);
        vp_content = (NoScrollViewPager) findViewById(R.id.vp_content);
        tv_title = (TextView) findViewById(R.id.tv_title);
        back = (LinearLayout) findViewById(R.id.ll_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // One bundle is shared as the arguments of all three fragments.
        bundle = new Bundle();
        bundle.putString("shopid", shopid);
        bundle.putString("type", "2");

        goodsInfoFragment = new GoodsInfoFragment();
        goodsCommentFragment = new GoodsCommentFragment();
        goodsDetailFragment = new GoodsDetailFragment();

        goodsInfoFragment.setArguments(bundle);
        goodsCommentFragment.setArguments(bundle);
        goodsDetailFragment.setArguments(bundle);

        // List order sets the page order: product info first, detail second, comments third,
        // matching the tab titles below.
        fragmentList.add(goodsInfoFragment);
        fragmentList.add(goodsDetailFragment);
        fragmentList.add(goodsCommentFragment);

        vp_content.setAdapter(new ItemTitlePagerAdapter(getSupportFragmentManager(), fragmentList, new
                String[]{"商品", "详情", "评价"}));
        // With three pages, a limit of 3 keeps every fragment alive while the user switches tabs.
        vp_content.setOffscreenPageLimit(3);
        psts_tabs.setViewPager(vp_content);

        buy_btn = (TextView) findViewById(R.id.buy_btn);
        buy_btn.setOnClickListener(this);
        // The layout is inflated without being attached, so tvinfo reads the text defined in the
        // layout itself; goodsInfoText starts as that text, and the buy button tests it.
        view = LayoutInflater.from(ShopDetailsActivity.this).inflate(R.layout.fragment_goods_info, null);
        tvinfo = (TextView) view.findViewById(R.id.tv_current_goods_info);
        tv_goods_title = (TextView) view.findViewById(R.id.tv_goods_title);
        goodsInfoText = tvinfo.getText().toString();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shop_phone_office:
                alertDialog = new AlertDialog(ShopDetailsActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopDetailsActivity.this);
                builder.setTitle("客服电话")
                        .setMessage("将给" + phone + "拨打电话")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                Uri data = Uri.parse("tel:" + phone);
                                intent.setData(data);
                                // Without CALL_PHONE the tap just returns: no call starts and the
                                // dialog stays open.
                                if (checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                startActivity(intent);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                // builder.create() replaces the instance made at the top of this case.
                alertDialog = builder.create();
                Display display = manager.getDefaultDisplay();
                WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                // The dialog takes 80% of the display width; for example, 1080 pixels gives 864.
                params.width = (int) (display.getWidth() * 0.8);
                alertDialog.show();
                // The widened attributes are applied after show(), on the displayed dialog window.
                alertDialog.getWindow().setAttributes(params);
                break;
            case R.id.buy_btn:
                if (!TextUtils.isEmpty(goodsInfoText)){
                    Intent intent=new Intent(ShopDetailsActivity.this,SubmitOrderActivity.class);
                    intent.putExtra("shopid",shopid);
                    intent.putExtra("proid",selectnameid);
                    intent.putExtra("shopnum",""+shopnum);
                    startActivity(intent);
                }else {
                    // With no selection text, the presenter is asked to show its selection dialog
                    // for this shop, product name and listid.
                    presenter.showDialog(shopid, goodname, listid);
                }
                break;
        }
    }

    /**
     * This screen ignores image, price and parent-name updates; of the four callbacks, only
     * complete changes its state.
     */
    @Override
    public void changeData(List<String> imgUrl, String price) {

    }

    @Override
    public void refreshSuccess(String price, String name) {

    }

    @Override
    public void parentName(String parentName) {

    }

    @Override
    public void complete(String completeMsg,String selectid,int num) {
        // An empty message skips the fragment update but still clears goodsInfoText, so the next
        // buy press opens the selection dialog again.
        if (!TextUtils.isEmpty(completeMsg)){
            goodsInfoFragment.getdetailsinfo(completeMsg,selectid,num);
        }
        goodsInfoText=completeMsg;
        selectnameid=selectid;
        shopnum=num;
    }

    /**
     * Stores the same selection state as complete, without updating the product fragment.
     */
    public void getselectinfo(String completeMsg,String selectid,int num){
        goodsInfoText=completeMsg;
        selectnameid=selectid;
        shopnum=num;
    }
}
