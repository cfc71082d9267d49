/*
 * Hosts three comment tabs (all, low-score and with-pictures), each backed by a child fragment in
 * the comments_content container, and shows each tab's count in its label. On view creation it
 * fetches the counts for the logged-in user's shop id, recovers any child fragments the child
 * manager already holds, then selects the stored tab index. setTabSelection resets every label
 * colour and hides every existing child. It then highlights the chosen label and adds that tab's
 * fragment on the first visit or shows it afterwards, all in one transaction. Label clicks map to
 * tabs 0, 1 and 2.
 */
package com.drarevan.merchantcitycar.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;

import java.io.IOException;
import java.util.Map;

public class GoodsCommentFragment extends Fragment implements View.OnClickListener {
    /**
     * Selected tab: 0 is all, 1 is low score, 2 is pictures. It starts at 0 and is updated by
     * setTabSelection.
     */
    private int index=0;
    private LinearLayout shopallcomments;
    private LinearLayout shoplowcomments;
    private LinearLayout shopcommentspic;
    private FragmentManager fragmentManager;
    private ShopAllcommFragment shopAllcommFragment;
    private ShopLowcommFragment shopLowcommFragment;
    private ShopCommPicFragment shopCommPicFragment;
    private  FragmentTransaction transaction;
    private TextView shopallcomments_num;
    private TextView shoplowcomments_num;
    private TextView shopcommentspic_num;
    private UserEntity user;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView =inflater.inflate(R.layout.fragment_goods_comment, null);
        // Prepares SharedPreUtil before getcomnum reads the user from it.
        SharedPreUtil.initSharedPreference(getActivity());
        initView(rootView);
        getcomnum();
        //重建后子Fragment已由子管理器恢复，取回它们的引用
        fragmentManager = getChildFragmentManager();
        // The null check covers a manager with no fragment list. Without this recovery, the
        // still-null fields would make setTabSelection add a second copy of a restored tab.
        if (fragmentManager.getFragments() != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                onAttachFragment(fragment);
            }
        }
        // Must come after initView and the recovery loop, since it uses the label views,
        // fragmentManager and the child fragment fields.
        setTabSelection(index);
        return rootView;
    }

    private void initView(View rootView){
        shopallcomments=(LinearLayout) rootView.findViewById(R.id.shop_allcomments);
        shoplowcomments=(LinearLayout) rootView.findViewById(R.id.shop_lowcomments);
        shopcommentspic=(LinearLayout)rootView.findViewById(R.id.shop_commentspic);
        shopallcomments.setOnClickListener(this);
        shoplowcomments.setOnClickListener(this);
        shopcommentspic.setOnClickListener(this);
        shopallcomments_num=(TextView) rootView.findViewById(R.id.shop_allcomments_num);
        shoplowcomments_num=(TextView) rootView.findViewById(R.id.shop_lowcomments_num);
        shopcommentspic_num=(TextView) rootView.findViewById(R.id.shop_commentspic_num);

    }

    //从服务器获取各个层次的评论数量
    private void getcomnum(){
        user= SharedPreUtil.getInstance().getUser();
        Map<String,Object> sendmap = new ArrayMap<>();
        // The shop id is sent as productId, with type fixed to "1".
        sendmap.put("productId",user.getShopId());
        sendmap.put("type","1");
        BaseNetwork.getInstance().postMultiData("https://www.shop-service.example/tcycScript/findScript/evaluationCount", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
            }
            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code==200){
                    Map<String,Object> gothermap = new ArrayMap<>();
                    gothermap = JsonManager.getInstance().toMap(strRecv);//转map
                    Object object=gothermap.get("errCode");
                    String errCode=String.valueOf(object);
                    // When errCode is "0", data is converted to text and parsed again as a map.
                    // Its totalEvaluate, scoreEvaluate and imgEvaluate values are placed in
                    // brackets in the three labels, so a totalEvaluate of 25 shows as 25 after the
                    // all-comments label.
                    if (errCode.equals("0")){
                        Map<String,Object> resultmap = new ArrayMap<>();
                        resultmap = JsonManager.getInstance().toMap(String.valueOf(gothermap.get("data")));
                        shopallcomments_num.setText("全部（"+resultmap.get("totalEvaluate")+")");
                        shoplowcomments_num.setText("低分（"+resultmap.get("scoreEvaluate")+")");
                        shopcommentspic_num.setText("图片（"+resultmap.get("imgEvaluate")+")");

                    }else if (getActivity() != null) {
                        Toast.makeText(getActivity(),"数据获取失败",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    //判断是哪个页面显示
    private void setTabSelection(int index){
       this.index=index;
        // Every label is reset and every existing child hidden before the chosen tab is
        // highlighted and shown, so at most one child is visible after commit. An index outside 0
        // to 2 leaves them all hidden.
        clearSelection();
        transaction=fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                shopallcomments_num.setTextColor(getActivity().getResources().getColor(R.color.mycirclelist_name));
                // The fragment is created and added only on the first visit, with the screen size
                // as arguments. Later visits just show the kept instance.
                if (shopAllcommFragment == null) {
                    shopAllcommFragment = new ShopAllcommFragment();
                    shopAllcommFragment.setArguments(getScreensize());
                    transaction.add(R.id.comments_content, shopAllcommFragment);
                } else {
                    transaction.show(shopAllcommFragment);
                }
                break;
            case 1:
                shoplowcomments_num.setTextColor(getActivity().getResources().getColor(R.color.mycirclelist_name));
                if (shopLowcommFragment == null) {
                    // Unlike the other two tabs, the low-score fragment gets no screen-size
                    // arguments.
                    shopLowcommFragment = new ShopLowcommFragment();
                    transaction.add(R.id.comments_content, shopLowcommFragment);
                } else {
                    transaction.show(shopLowcommFragment);
                }
                break;
            case 2:
                shopcommentspic_num.setTextColor(getActivity().getResources().getColor(R.color.mycirclelist_name));
                if(shopCommPicFragment == null){
                    shopCommPicFragment = new ShopCommPicFragment();
                    shopCommPicFragment.setArguments(getScreensize());
                    transaction.add(R.id.comments_content, shopCommPicFragment);
                } else {
                    transaction.show(shopCommPicFragment);
                }
                break;

            default:
                break;
        }

        // A single commit applies the hide, add and show steps together.
        transaction.commit();
    }

    //隐藏fragment
    private void hideFragments(FragmentTransaction transaction){
        // Only children that exist are hidden. A tab not yet visited has a null field and nothing
        // to hide.
        if (shopAllcommFragment != null) {
            transaction.hide(shopAllcommFragment);
        }
        if (shopLowcommFragment != null) {
            transaction.hide(shopLowcommFragment);
        }
        if (shopCommPicFragment != null) {
            transaction.hide(shopCommPicFragment);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void clearSelection(){
        // Uses text_color_app for all three labels. setTabSelection then recolours the selected
        // label with mycirclelist_name.
        shopallcomments_num.setTextColor(getActivity().getResources().getColor(R.color.text_color_app));
        shoplowcomments_num.setTextColor(getActivity().getResources().getColor(R.color.text_color_app));
        shopcommentspic_num.setTextColor(getActivity().getResources().getColor(R.color.text_color_app));
    }

    //获取屏幕参数
    private Bundle getScreensize(){
        // Values are stored as strings. For example, a 1080 by 1920 screen at density 3.0 gives
        // "1080", "1920" and "3.0".
        Bundle bundle=new Bundle();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        bundle.putString("width", String.valueOf(dm.widthPixels));
        bundle.putString("height", String.valueOf(dm.heightPixels));
        bundle.putString("density", String.valueOf(dm.density));
        return bundle;
    }

    public void onAttachFragment(Fragment childFragment) {
        // Each field is filled only while still null and only by a fragment of its own type, so
        // repeated calls keep the first instance of each. Fragments of any other type are ignored.
        if (shopAllcommFragment == null && childFragment instanceof ShopAllcommFragment) {
            shopAllcommFragment = (ShopAllcommFragment) childFragment;
        } else if (shopLowcommFragment == null && childFragment instanceof ShopLowcommFragment) {
            shopLowcommFragment=(ShopLowcommFragment) childFragment;
        }else if (shopCommPicFragment == null && childFragment instanceof ShopCommPicFragment) {
            shopCommPicFragment=(ShopCommPicFragment) childFragment;
        }
    }



    @Override
    public void onClick(View v) {
        // Each label's id selects its tab. Other ids do nothing.
        switch (v.getId()){
            case R.id.shop_allcomments:
                setTabSelection(0);
                break;
            case R.id.shop_lowcomments:
                setTabSelection(1);
                break;
            case R.id.shop_commentspic:
                setTabSelection(2);
                break;
            default:
                break;

        }
    }



}
