/*
 * Hosts a comment fragment in the store_comment_fragment container, below a back bar titled for
 * reviews. The shared ImageLoader is initialised before the fragment is created.
 */
package com.drarevan.merchantcitycar.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.fragment.GoodsCommentFragment;
import com.drarevan.statusbus_library.StatusBarCompat;

/**
 * 商品评论
 */

public class StoreCommentActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    private GoodsCommentFragment goodsCommentFragment;
    private ImageView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Initialised before super.onCreate, so a fragment restored during that call finds the
        // loader ready.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        StatusBarCompat.setStatusBarColor(StoreCommentActivity.this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_comment_activity);
        setLeftBack(R.mipmap.back);
        setTitle("评价");
        addFragment();
    }

    private void addFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        goodsCommentFragment = new GoodsCommentFragment();
        //重建时评论页已恢复，不再重复添加
        if (fragmentManager.findFragmentById(R.id.store_comment_fragment) == null) {
            fragmentTransaction.add(R.id.store_comment_fragment,goodsCommentFragment);
        }
        // The commit runs even when nothing was added, and then the transaction is empty.
        fragmentTransaction.commit();
        // The back button closes this screen.
        back=findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
