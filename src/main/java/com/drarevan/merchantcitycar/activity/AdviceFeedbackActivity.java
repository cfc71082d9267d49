/*
 * Collects feedback text and posts it to the server along with the saved merchant and shop ids. A
 * submit click checks the trimmed text first. sendFeedback then reads the user from SharedPreUtil.
 * The network callback closes the page only when the reply's errCode is "0"; otherwise it shows
 * errMsg and keeps the text for another try.
 */
package com.drarevan.merchantcitycar.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.IOException;
import java.util.Map;

/**
 * 意见反馈
 */
public class AdviceFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText content;//反馈内容
    private Button feedback_submit;//提交
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_feedback);
        setTitle("意见反馈");
        setLeftBack(R.mipmap.back);
        // SharedPreUtil is initialized here so that sendFeedback can read the stored user through
        // getInstance() later.
        SharedPreUtil.initSharedPreference(getApplicationContext());
        initView();
    }

    private void initView() {
        content = (EditText) findViewById(R.id.feedback_content);
        feedback_submit = (Button) findViewById(R.id.feedback_submit);
        feedback_submit.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minecom_back_btn:
                finish();
                break;
            case R.id.feedback_submit:
                // Because the text is trimmed, input of only spaces counts as empty: "   " becomes
                // "" and shows the toast instead of being sent.
                if (TextUtils.isEmpty(content.getText().toString().trim())) {
                    Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    sendFeedback();
                }
                break;
        }
    }

    private void sendFeedback() {
        UserEntity user = SharedPreUtil.getInstance().getUser();
        // The body holds three fields: merchantId and shopId from the saved user, and the trimmed
        // content. It is posted through BaseNetwork.postMultiData.
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("merchantId", user.getMerchantId());
        sendmap.put("shopId", user.getShopId());
        sendmap.put("content", content.getText().toString().trim());
        BaseNetwork.getInstance().postMultiData("https://www.carshop.example/tcycScript/mineScript/adviceFeedback", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onSuccess(String strRecv, int Code) {
                // Only an HTTP 200 reply is read, and any other code leaves the page open with no
                // message. errCode is turned into text with String.valueOf and must equal "0" to
                // count as success.
                if (Code == 200) {
                    Map<String, Object> map = JsonManager.getInstance().toMap(strRecv);
                    if (String.valueOf(map.get("errCode")).equals("0")) {
                        Toast.makeText(AdviceFeedbackActivity.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(AdviceFeedbackActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(IOException e) {
            }
        });
    }
}
