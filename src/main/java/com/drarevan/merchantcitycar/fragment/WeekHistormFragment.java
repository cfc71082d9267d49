/*
 * Draws a week bar chart from the Double array passed in the arguments under sendate. getSort
 * orders the positions by value to find the largest, setnewDate scales every value against that
 * maximum into a 0–8000 range, and initView hands the scaled and raw arrays plus the position of
 * the maximum to WeekHistogramView. The three calls must run in that order because each reads what
 * the previous one filled.
 */
package com.drarevan.merchantcitycar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.view.WeekHistogramView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WeekHistormFragment extends Fragment {

    private int changedate[];
    private double ratio;
    private Double data[];
    private WeekHistogramView weekHistogramView;
    private Bundle bundle;
    private int text[] = {0, 0, 0, 0, 0, 0, 0};
    private View weekView;
    /**
     * Position-to-value map filled in getSort; being a TreeMap it iterates in position order
     * before sorting.
     */
    private Map<Integer, Double> map = new TreeMap<Integer, Double>();
    /**
     * Positions in ascending order of value, so the last entry is the position of the largest
     * value.
     */
    private List<Integer> list = new ArrayList<Integer>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        weekView = inflater.inflate(R.layout.weekhistogram_fragment, container, false);
        bundle = getArguments();
        data = (Double[]) bundle.getSerializable("sendate");
        getSort();
        setnewDate();
        initView();
        return weekView;
    }

    //对数据处理
    private void setnewDate() {
        changedate = new int[list.size()];
        for (int i = 0; i < list.size(); i++){
            // Divides by the largest value, e.g. with a maximum of 200 a value of 50 gives 0.25
            // and a bar of 2000; if the maximum is 0, every ratio is 0/0, which is NaN, and the
            // cast yields 0.
            ratio = data[list.get(i)] / data[list.get(list.size() - 1)];
            // Written at the original position, not the sorted one, so changedate lines up with
            // data.
            changedate[list.get(i)] = (int) (8000 * ratio);
        }
    }

    //显示
    private void initView() {
        weekHistogramView = (WeekHistogramView) weekView.findViewById(R.id.week_historm_view);
        weekHistogramView.setProgress(changedate, data);
        weekHistogramView.setText(changedate, list.get(list.size()-1));
    }

    //排序
    private void getSort() {
        list.clear();
        for (int i = 0; i < data.length; i++) {
            map.put(i, data[i]);
        }
        // sortMapByValue returns null for an empty map, so the arguments must hold at least one
        // value.
        Map<Integer, Double> resultmap = sortMapByValue(map);
        for (Map.Entry<Integer, Double> entry : resultmap.entrySet()) {
            System.out.println(entry.getKey() + " " + entry.getValue());
            list.add(entry.getKey());
        }
    }


    public static Map<Integer, Double> sortMapByValue(Map<Integer, Double> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        Map<Integer, Double> sortedMap = new LinkedHashMap<Integer, Double>();
        // Sorts a copy of the entries and rebuilds a LinkedHashMap that keeps that order;
        // Collections.sort is stable, so equal values keep their position order and the highest
        // such position counts as the maximum.
        List<Map.Entry<Integer, Double>> entryList = new ArrayList<Map.Entry<Integer, Double>>(
                oriMap.entrySet());
        Collections.sort(entryList, new MapValueComparator());

        Iterator<Map.Entry<Integer, Double>> iter = entryList.iterator();
        Map.Entry<Integer, Double> tmpEntry = null;
        while (iter.hasNext()) {
            tmpEntry = iter.next();
            sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());
        }
        return sortedMap;
    }

    static class MapValueComparator implements Comparator<Map.Entry<Integer, Double>> {

        @Override
        public int compare(Map.Entry<Integer, Double> me1, Map.Entry<Integer, Double> me2) {

            // Ascending by value; Double.compareTo places NaN after every number, and a null value
            // would throw.
            return me1.getValue().compareTo(me2.getValue());
        }
    }
}
