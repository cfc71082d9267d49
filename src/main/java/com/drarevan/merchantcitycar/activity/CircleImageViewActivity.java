/*
 * Displays a list of images full screen in a ViewFlow pager, opening at a chosen one, and shows a
 * "current/total" counter above them. The image list, the start position and a url string all come
 * from the launching Intent's extras, and the url string is passed to CircleImagePagerAdapter
 * along with the list. The counter is set once from the start position and then updated on every
 * page switch.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.adapter.CircleImagePagerAdapter;
import com.drarevan.merchantcitycar.view.ViewFlow;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class CircleImageViewActivity extends AppCompatActivity{
	private TextView picIndexTextView;
	private List<String> imageList;
	private String imgposition,imgurl;
	private ViewFlow picViewFlow;
		
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR,0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checktopicnineimageview_activity);
		imageList = new ArrayList<>();
		Intent in = getIntent();
		imageList = in.getStringArrayListExtra("list");
		imgposition = in.getStringExtra("position");
		imgurl = in.getStringExtra("url");
		initView();
	}
	
	private void initView(){
		final int size = imageList.size();
		picIndexTextView = (TextView) findViewById(R.id.imageindex_text);
		// The "position" extra is a zero-based index held as a string. For example "2" with five
		// images shows "3/5"; a value that is not numeric makes parseInt throw.
		picIndexTextView.setText((Integer.parseInt(imgposition)+1)+"/"+size);
		picViewFlow = (ViewFlow) findViewById(R.id.id_viewpager);
		picViewFlow.setAdapter(new CircleImagePagerAdapter(CircleImageViewActivity.this,imageList,imgurl));
		// The side buffer is set to the number of images.
		picViewFlow.setmSideBuffer(size); // 实际的图片张数
		picViewFlow.setSelection(Integer.parseInt(imgposition));
		picViewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {		
			@Override
			public void onSwitched(View view, int position) {
				picIndexTextView.setText((position+1)+"/"+size);
			}
		});
	}
	
}
