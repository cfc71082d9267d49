/*
 * Shows a shop's new orders in a pull-to-refresh list and lets the merchant redeem an order by its
 * verification code. getData posts the shop id with an offset (start) and a page size (sendnum),
 * appends each returned page to allorder and advances start. Refresh, becoming visible again, the
 * adapter's reforder callback and a successful redemption all reset start and allorder before
 * reloading, while load-more calls getData unchanged to fetch the next page. Redemption takes two
 * requests: getCheckOrder looks up the code, fills a details dialog and stores orderid and
 * projectId, and that dialog's button then triggers finishCheck, which submits those ids, clears
 * the input and reloads the list.
 */
package com.drarevan.merchantcitycar.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.lib.colordialog.ColorDialog;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.activity.HistoryOrderActivity;
import com.drarevan.merchantcitycar.adapter.OrderListAdapter;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.OrderInfo;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    private View orderLayout;
    private PullToRefreshLayout mRefreshLayout;
    private OrderListAdapter orderListAdapter;
    private PullListView orderListview;
    /**
     * orderData holds only the page from the latest response; allorder collects every page since
     * the last reset and is what the adapter is given.
     */
    private List<OrderInfo> orderData,allorder;
    private OrderInfo orderInfo;
    /**
     * The order-details dialog from showOrderinfoDialog, kept so finishCheck can dismiss it after
     * a successful submission.
     */
    private Dialog dialog;
    private LinearLayout history_order_btn, check_order_btn;
    private EditText order_code_edit;
    private ImageView delete_pic,new_order_tip;
    /**
     * Set from the code-lookup response in getCheckOrder and sent back by finishCheck; it keeps
     * the previous lookup's value until a later lookup overwrites it.
     */
    private String projectId;
    private AlertDialog.Builder customDialog;
    private TextView checkshow_ordernum, checkshow_time, checkshow_name, checkshow_newprice, checkshow_username, checkshow_userphone, checkshow_content, checkBtn,neworder_allnum, title;
    private UserEntity user;
    /**
     * orderid pairs with projectId for finishCheck; orderallNum is the count field of the latest
     * list response, as text.
     */
    private String orderid,orderallNum;
    /**
     * start is the offset sent as firstNum and is set to allorder.size() after each non-empty
     * page; sendnum is sent as secondNum on every request.
     */
    private int start=0,sendnum=10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        orderLayout = inflater.inflate(R.layout.fragment_order, container, false);
        // Runs before getData, which reads the user through SharedPreUtil.getInstance().
        SharedPreUtil.initSharedPreference(getActivity());
        allorder=new ArrayList<>();
        // getData comes before initView because it assigns orderData, the list the adapter is
        // constructed with in initView.
        getData();
        initView();

        return orderLayout;
    }

    private void initView() {
        new_order_tip=(ImageView)orderLayout.findViewById(R.id.new_order_tip);
        title = (TextView) orderLayout.findViewById(R.id.minecom_title_name);
        title.setVisibility(View.VISIBLE);
        title.setText("订单管理");
        orderListAdapter = new OrderListAdapter(getActivity(), orderData);
        mRefreshLayout = (PullToRefreshLayout) orderLayout.findViewById(R.id.pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        orderListview = (PullListView) orderLayout.findViewById(R.id.order_listview);
        orderListview.setAdapter(orderListAdapter);
        history_order_btn = (LinearLayout) orderLayout.findViewById(R.id.history_order_btn);
        history_order_btn.setOnClickListener(this);
        order_code_edit = (EditText) orderLayout.findViewById(R.id.order_code_edit);
        order_code_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_code_edit.setCursorVisible(true);

            }
        });
        order_code_edit.addTextChangedListener(watcher);
        delete_pic = (ImageView) orderLayout.findViewById(R.id.delete_pic);
        delete_pic.setOnClickListener(this);
        check_order_btn = (LinearLayout) orderLayout.findViewById(R.id.check_order_btn);
        check_order_btn.setOnClickListener(this);
        neworder_allnum=(TextView) orderLayout.findViewById(R.id.neworder_allnum);
        // When the adapter signals that the orders changed, the fragment reloads from the first
        // page instead of patching the list.
        orderListAdapter.setonRefneworder(new OrderListAdapter.onRefneworder() {
            @Override
            public void reforder() {
                start=0;
                allorder=new ArrayList<>();
                getData();
            }
        });

    }

    private void getData() {
        user = SharedPreUtil.getInstance().getUser();
        orderData = new ArrayList<>();
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("shopId",user.getShopId());
        // On the first load start is 0; if that page returns 10 orders start becomes 10, so
        // load-more sends firstNum 10, and after 3 more orders it sends 13.
        sendmap.put("firstNum",start);
        sendmap.put("secondNum",sendnum);
        BaseNetwork.getInstance().postMultiData("https://api.shop.example/script/orderScript/newOrder", sendmap, new BaseNetwork.ResultCallback() {
            // Network failures are ignored: the list, the count label and start stay as they were.
            @Override
            public void onError(IOException e) {

            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code == 200) {
                    Map<String, Object> map = new ArrayMap<>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object errCodeObj = map.get("errCode");
                    Object countObj=map.get("count");
                    // String.valueOf turns a missing count into the text null instead of throwing,
                    // and the label is updated even when errCode is not 0.
                    orderallNum=String.valueOf(countObj);
                    String resultcode = String.valueOf(errCodeObj);
                    neworder_allnum.setText("新订单("+orderallNum+")");
                    if (resultcode.equals("0")) {
                        JSONArray resultJsonArray = null;
                        try {
                            resultJsonArray = new JSONObject(strRecv).getJSONArray("data");
                            // A non-empty page is appended; an empty page with start 0 means there
                            // are no new orders, so the placeholder tip is shown and the adapter
                            // gets the empty list; an empty later page means load-more found
                            // nothing further and the list is left as it is.
                            if(!(resultJsonArray.length()==0)&&resultJsonArray!=null) {
                                new_order_tip.setVisibility(View.GONE);
                                JSONObject resultJsonObject;
                                for (int i = 0; i < resultJsonArray.length(); i++) {
                                    resultJsonObject = resultJsonArray.getJSONObject(i);
                                    orderInfo = new OrderInfo();
                                    orderInfo.setOrderid(resultJsonObject.getString("serviceId"));
                                    orderInfo.setOrdercode(resultJsonObject.getString("order_num"));
                                    orderInfo.setOrdername(resultJsonObject.getString("project_title"));
                                    orderInfo.setOrderperson(resultJsonObject.getString("username"));
                                    orderInfo.setFinishtime(resultJsonObject.getString("order_time"));
                                    orderInfo.setOrderphone(resultJsonObject.getString("contact_way"));
                                    orderInfo.setOrderprice("¥"+resultJsonObject.getString("cash"));
                                    orderInfo.setOrderremark(resultJsonObject.getString("message"));
                                    orderData.add(orderInfo);
                                }
                                allorder.addAll(orderData);
                                orderListAdapter.updateListView(allorder);
                                // start moves only here, so an empty or failed page leaves the
                                // offset unchanged and the next load-more sends the same request
                                // again.
                                start=allorder.size();
                            }else if(start==0){
                                new_order_tip.setVisibility(View.VISIBLE);
                                orderListAdapter.updateListView(allorder);
                            }else {
                                new_order_tip.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // A malformed item stops parsing at that point, and orders already
                            // added to orderData before it are not merged into allorder.
                            e.printStackTrace();
                        }

                    } else {
                        // Errors reported by the server only produce a toast; the list is not
                        // touched.
                        Toast.makeText(getActivity(), String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the list is rebuilt from the first page.
        if(!hidden){
            start=0;
            allorder=new ArrayList<>();
            getData();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_order_btn:
                Intent intent = new Intent(getActivity(), HistoryOrderActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.check_order_btn:
                // An empty code is rejected here, before any request is sent.
                if (TextUtils.isEmpty(order_code_edit.getText().toString())){
                    Toast.makeText(getActivity(), "核销码不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    getCheckOrder(v);
                }
                break;
            case R.id.delete_pic:
                order_code_edit.setText("");
                break;
            // This id belongs to the button in the details dialog, which showOrderinfoDialog wires
            // to this listener.
            case R.id.checkshow_cancel_order:
                finishCheck();
                break;
            default:
                break;
        }
    }

    private TextWatcher watcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is visible only while the field holds text.
            if (TextUtils.isEmpty(order_code_edit.getText().toString())){
                delete_pic.setVisibility(View.GONE);
            }else {
                delete_pic.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void getCheckOrder(final View view) {
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("validate_num", order_code_edit.getText().toString());
        BaseNetwork.getInstance().postMultiData("https://api.shop.example/script/orderScript/useShopCode", sendmap, new BaseNetwork.ResultCallback() {

            @Override
            public void onError(IOException e) {

            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code == 200) {
                    Map<String, Object> map = new ArrayMap<String, Object>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object errCodeObj = map.get("errCode");
                    String resultcode = String.valueOf(errCodeObj);

                    if (resultcode.equals("0")) {
                        // The dialog must be built first because it creates the checkshow_* views
                        // that the following lines fill.
                        showOrderinfoDialog(view);
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(strRecv).getJSONObject("data");
                            checkshow_ordernum.setText(jsonObj.getString("order_num"));
                            checkshow_time.setText(jsonObj.getString("order_time"));
                            checkshow_name.setText(jsonObj.getString("title"));
                            checkshow_newprice.setText("¥"+jsonObj.getString("cash"));
                            checkshow_username.setText(jsonObj.getString("username"));
                            // projectId and orderid are kept for finishCheck; a JSONException
                            // thrown before they are read leaves the values from the previous
                            // lookup in place.
                            projectId = jsonObj.getString("projectId");
                            checkshow_userphone.setText(jsonObj.getString("contact_way"));
                            checkshow_content.setText(jsonObj.getString("message"));
                            orderid = jsonObj.getString("serviceId");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A rejected code is reported twice, in a dialog and in a toast.
                        showTextDialog(view,String.valueOf(map.get("errMsg")));
                        Toast.makeText(getActivity(), String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void finishCheck() {
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("serviceId", orderid);
        sendmap.put("projectId", projectId);
        BaseNetwork.getInstance().postMultiData("https://api.shop.example/script/orderScript/submitPassCode", sendmap, new BaseNetwork.ResultCallback() {

            @Override
            public void onError(IOException e) {

            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code == 200) {
                    Map<String, Object> map = new ArrayMap<String, Object>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object errCodeObj = map.get("errCode");
                    String resultcode = String.valueOf(errCodeObj);

                    if (resultcode.equals("0")) {
                        // After redemption the list reloads from the first page, and clearing the
                        // input also hides the clear icon through the TextWatcher.
                        start=0;
                        allorder=new ArrayList<>();
                        getData();
                        order_code_edit.setText("");
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    public void showOrderinfoDialog(View view) {
        customDialog = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.code_check_dialog, null);
        checkshow_ordernum = (TextView) dialogView.findViewById(R.id.checkshow_ordernum);
        checkshow_time = (TextView) dialogView.findViewById(R.id.checkshow_time);
        checkshow_name = (TextView) dialogView.findViewById(R.id.checkshow_name);
        checkshow_newprice = (TextView) dialogView.findViewById(R.id.checkshow_newprice);
        checkshow_username = (TextView) dialogView.findViewById(R.id.checkshow_username);
        checkshow_userphone = (TextView) dialogView.findViewById(R.id.checkshow_userphone);
        checkshow_content = (TextView) dialogView.findViewById(R.id.checkshow_content);
        checkBtn=(TextView)dialogView.findViewById(R.id.checkshow_cancel_order);
        // Routing this button to the fragment's onClick sends it to the checkshow_cancel_order
        // case, which calls finishCheck.
        checkBtn.setOnClickListener(this);
        customDialog.setView(dialogView);
        dialog = customDialog.show();
    }

    public void showTextDialog(View view,String info) {
        // This local dialog shadows the field dialog, so finishCheck never dismisses it; it closes
        // through its own confirm button.
        ColorDialog dialog = new ColorDialog(getActivity());
        dialog.setColor("#ffffff");
        dialog.setAnimationEnable(true);
        dialog.setTitle("提示");
        dialog.setContentText(info);
        dialog.setPositiveListener("确认", new ColorDialog.OnPositiveListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                Toast.makeText(getActivity(),"确认",Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The reload starts after a 2000 ms delay, and refreshFinish is called as soon as the
        // request is sent rather than when its response arrives.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                start=0;
                allorder=new ArrayList<>();
                getData();
                mRefreshLayout.refreshFinish(true);
            }
        }, 2000);

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Load-more keeps start and allorder, so getData sends the count of orders already held as
        // firstNum and appends whatever page comes back.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
                mRefreshLayout.loadMoreFinish(true);
            }
        }, 2000);
    }
}
