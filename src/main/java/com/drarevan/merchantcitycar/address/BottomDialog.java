/*
 * Walks the user through province, city and county in one list that reuses a single ArrayAdapter.
 * The tree is read from a raw JSON array whose objects carry "id", "name" and "children". Each tap
 * stores the current level and shows that item's children, and the third tap reports all three
 * picks to the listener. The province and city fields decide which level a tap belongs to, so they
 * are filled in that order.
 */
package com.drarevan.merchantcitycar.address;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.model.City;
import com.drarevan.merchantcitycar.model.County;
import com.drarevan.merchantcitycar.model.Province;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * 底部弹出的省 → 市 → 区县选择框，数据来自 res/raw/address.json
 */
public class BottomDialog extends Dialog implements AdapterView.OnItemClickListener {

    private OnAddressSelectedListener listener;
    private TextView selectedText;
    private ArrayAdapter<String> adapter;
    /**
     * Holds the JSON array behind the list, so onItemClick can map a tapped position back to its
     * object.
     */
    private JSONArray items;//当前一级的列表
    private Province province;
    private City city;

    public BottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bottom_address);
        selectedText = (TextView) findViewById(R.id.address_selected);
        ListView listView = (ListView) findViewById(R.id.address_list);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Reads the whole file and shows the top level at once, so the first list holds provinces.
        showItems(readAddress(context));
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    private static JSONArray readAddress(Context context) {
        try {
            InputStream in = context.getResources().openRawResource(R.raw.address);
            try {
                // The \A delimiter makes next() return the whole stream as one string.
                return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // On a read or parse failure, the list shows empty instead of crashing.
            return new JSONArray();
        }
    }

    private void showItems(JSONArray array) {
        items = array;
        adapter.clear();
        for (int i = 0; i < array.length(); i++) {
            // Positions in the adapter line up with indexes in items, which onItemClick relies on.
            adapter.add(array.optJSONObject(i).optString("name"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject item = items.optJSONObject(position);
        int code = item.optInt("id");
        String name = item.optString("name");
        // The first tap sets province and the label and loads its cities. The next tap sets city
        // and shows "province city". The third builds the County and calls the listener.
        if (province == null) {
            province = new Province(code, name);
            selectedText.setText(name);
            showItems(item.optJSONArray("children"));
        } else if (city == null) {
            city = new City(code, name);
            selectedText.setText(province.getPname() + " " + name);
            showItems(item.optJSONArray("children"));
        } else if (listener != null) {
            listener.onAddressSelected(province, city, new County(code, name));
        }
    }
}
