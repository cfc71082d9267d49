/*
 * Shows a shop's fans as a letter-indexed list with a search box and a side letter bar, and
 * fetches that list from the server when the fragment is created and again whenever it is shown
 * after being hidden. getList posts the stored user's shop id, turns each returned entry into a
 * MyModel with a sort letter, sorts the models and hands them to MyAdapter. filterData narrows and
 * re-sorts the same sourceDateList as the user types. The side bar jumps to the first row for a
 * letter, and tapping a row opens FansInfoActivity with that fan's id.
 */
package com.drarevan.merchantcitycar.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.activity.FansInfoActivity;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.sortlist.CharacterParser;
import com.drarevan.merchantcitycar.sortlist.ClearEditText;
import com.drarevan.merchantcitycar.sortlist.MyAdapter;
import com.drarevan.merchantcitycar.sortlist.MyModel;
import com.drarevan.merchantcitycar.sortlist.SideBar;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonFragment extends Fragment implements View.OnClickListener {
    private View personLayout;
    private ListView sortListView;
    private TextView dialog;
    private SideBar sideBar;
    private TextView allperson_num;
    private MyAdapter adapter;
    private TextView title;
    private ClearEditText mClearEditText;
    /**
     * Full result of the last fetch; getList replaces it with a new list on every call, and
     * filterData always filters from it, so a search after a refresh runs over the new data.
     */
    private List<MyModel> sourceDateList;
    private CharacterParser characterParser;
    private UserEntity user;
    private TextView person_tip;
    /**
     * Scratch field shared by the fetch loop, which builds each entry in it, and the row click
     * handler, which stores the tapped item in it.
     */
    private MyModel myModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before getUser so the user is read after the shared-preference helper is set up
        // with the activity; getList needs that user's shop id straight away.
        SharedPreUtil.initSharedPreference(getActivity());
        user = SharedPreUtil.getInstance().getUser();
        // getList runs before initView, so sourceDateList already holds a fresh empty list when
        // the adapter is built around it; the server reply fills the adapter later through
        // updateListView.
        getList();
        personLayout = inflater.inflate(R.layout.fragment_person, container, false);
        initView();
        return personLayout;
    }


    private void initView() {
        person_tip = (TextView) personLayout.findViewById(R.id.person_tip);
        allperson_num = (TextView) personLayout.findViewById(R.id.allperson_num);
        this.characterParser = CharacterParser.getInstance();
        title = (TextView) personLayout.findViewById(R.id.minecom_title_name);
        title.setVisibility(View.VISIBLE);
        title.setText("粉丝管理");

        // The adapter starts with the list getList just created and is pointed at new lists only
        // through updateListView.
        adapter = new MyAdapter(sourceDateList, getActivity());

        sideBar = (SideBar) personLayout.findViewById(R.id.sidrbar);
        dialog = (TextView) personLayout.findViewById(R.id.dialog);

        sortListView = (ListView) personLayout.findViewById(R.id.sortlist);
        sortListView.setAdapter(adapter);

        sideBar.setTextView(dialog);
        sideBar.setOnSelectChangeListener(new SideBar.OnSelectChangeListener() {
            @Override
            public void onSelectChange(String letter) {
                // The first character's code is the lookup key, for example 'C' gives 67; a result
                // of -1 leaves the list where it is.
                int ascii = letter.charAt(0);
                int position = adapter.getPositionFroAscii(ascii);
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        mClearEditText = (ClearEditText) personLayout.findViewById(R.id.filter_edit);
        mClearEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mClearEditText.setCursorVisible(true);
            }
        });

        mClearEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                mClearEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
        });

        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the item through the adapter rather than sourceDateList, so the row tapped
                // in a filtered view maps to the right fan.
                myModel = (MyModel) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(getActivity(), FansInfoActivity.class);
                intent.putExtra("perid", myModel.getFansid());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refetches only when the fragment becomes visible, not when it is hidden.
        if (hidden == false) {
            getList();
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr 过滤关键字
     */
    private void filterData(String filterStr) {
        List<MyModel> filterDateList = new ArrayList<MyModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty query reuses sourceDateList itself, so the sort below reorders the full
            // list in place.
            filterDateList = sourceDateList;
        } else {
            filterDateList.clear();
            for (MyModel sortModel : sourceDateList) {
                String name = sortModel.getName();
                // A fan matches when the name contains the query anywhere, or when the getSelling
                // result for the name starts with it; both tests are case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, new Comparator<MyModel>() {
            @Override
            public int compare(MyModel o1, MyModel o2) {
                // Entries marked "#" sort after every letter and tie with each other; for example,
                // letters B, #, A come out as A, B, #.
                if (o1.getSortLetters().equals("#")) {
                    return o2.getSortLetters().equals("#") ? 0 : 1;
                } else if (o2.getSortLetters().equals("#")) {
                    return -1;
                } else {
                    return o1.getSortLetters().compareTo(o2.getSortLetters());
                }
            }
        });
        // The adapter always gets a sorted list, whether it is filtered or the full one.
        adapter.updateListView(filterDateList);
    }

    /**
     * 获取粉丝列表
     */
    private void getList() {
        // A new list is assigned at once, even though the adapter only receives it when the reply
        // arrives.
        sourceDateList = new ArrayList<MyModel>();
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("shopId", user.getShopId());
        BaseNetwork.getInstance().postMultiData("https://www.merchant-shop.example/tcycScript/userScript/userManage", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                // With a code other than 200 nothing is parsed, but the adapter is still given the
                // fresh empty list below.
                if (Code == 200) {
                    Map<String, Object> resultsMap = new ArrayMap<>();
                    resultsMap = JsonManager.getInstance().toMap(strRecv);
                    Object errCode = resultsMap.get("errCode");
                    // String.valueOf turns a missing errCode into "null", which fails the "0" test
                    // and goes to the error toast.
                    String errcode = String.valueOf(errCode);
                    try {
                        if (errcode.equals("0")) {
                            JSONObject jsonObject = new JSONObject(strRecv);
                            JSONArray resultJsonArray = jsonObject.getJSONArray("data");
                            // The total count is shown before any entry is parsed, so it is the
                            // array length even if a later entry fails to parse.
                            allperson_num.setText("全部用户(" + resultJsonArray.length() + ")");
                            if (resultJsonArray.length() != 0 && resultJsonArray != null) {
                                person_tip.setVisibility(View.GONE);
                                for (int i = 0; i < resultJsonArray.length(); i++) {
                                    JSONObject resultJsonObject = resultJsonArray.getJSONObject(i);
                                    myModel = new MyModel();
                                    myModel.setFansid(resultJsonObject.getString("userid"));
                                    myModel.setName(resultJsonObject.getString("nickname"));
                                    myModel.setFanscarnum(resultJsonObject.getString("licenseplate"));
                                    myModel.setIconurl("https://www.merchant-shop.example/userIcon/" + resultJsonObject.getString("icon"));
                                    String pinyin = CharacterParser.getInstance().getSelling(myModel.getName());
                                    // The first character of the getSelling result is upper-cased;
                                    // for example, "zhang" gives "Z", while a digit or an empty
                                    // result ends up as "#".
                                    String firstPinYin = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
                                    if (firstPinYin.matches("[A-Z]")) {
                                        myModel.setSortLetters(firstPinYin.toUpperCase());
                                    } else {
                                        myModel.setSortLetters("#");
                                    }

                                    // The list is re-sorted after each add with the same rule as
                                    // filterData, so it is fully ordered once the loop ends.
                                    sourceDateList.add(myModel);
                                    // 根据a-z进行排序
                                    Collections.sort(sourceDateList, new Comparator<MyModel>() {
                                        @Override
                                        public int compare(MyModel o1, MyModel o2) {
                                            if (o1.getSortLetters().equals("#")) {
                                                return o2.getSortLetters().equals("#") ? 0 : 1;
                                            } else if (o2.getSortLetters().equals("#")) {
                                                return -1;
                                            } else {
                                                return o1.getSortLetters().compareTo(o2.getSortLetters());
                                            }
                                        }
                                    });
                                }
                            } else {
                                person_tip.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A missing errMsg is shown as the text "null".
                            Toast.makeText(getActivity(), String.valueOf(resultsMap.get("errMsg")), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A parse failure keeps the entries added before it, and the adapter still
                        // receives them on the next line.
                        e.printStackTrace();
                    }
                }
                // Runs for every reply code and outcome, so the adapter always switches to the
                // list created by this getList call.
                adapter.updateListView(sourceDateList);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
