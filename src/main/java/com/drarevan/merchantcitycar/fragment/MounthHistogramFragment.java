/*
 * Turns the Double values from the fragment arguments into bar heights for a MounthHistogramView,
 * shown with the String labels passed alongside. getSort orders the array indices by ascending
 * value, setnewDate scales each value against the largest so that the largest becomes 8000, and
 * initView hands the heights, raw values, labels and the index of the largest value to the view.
 * Each step reads what the one before it filled, so the order of calls in onCreateView matters.
 */
package com.drarevan.merchantcitycar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.view.MounthHistogramView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MounthHistogramFragment extends Fragment {
    private View mounthhistogram;
    private Bundle bundle;
    private Double[] data;
    private String[] timedate;
    private int[] changedate;
    private double ratio;
    private int[] text;
    private MounthHistogramView mounthHistogramView;
    private Map<Integer,Double> map=new TreeMap<>();
    /**
     * Array indices in ascending order of their values, so the last entry is the index of the
     * largest value.
     */
    private List<Integer> list=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        mounthhistogram = inflater.inflate(R.layout.mounthhistogram_fragment, container, false);
       bundle=getArguments();
       data=(Double[])bundle.getSerializable("mounthsendate");
       timedate=(String[])bundle.getSerializable("mounthsentimedate");
       getSort();
       setnewDate();
       initView();
        return mounthhistogram;
    }
    private void setnewDate() {
        changedate=new int[list.size()];
        // scale each value relative to the largest one (last in the sorted index list)
        for (int i=0;i<list.size();i++){
            ratio=data[list.get(i)]/data[list.get(list.size()-1)];
            // For data {2.0, 8.0, 4.0}, list is [0, 2, 1] and the maximum 8.0 gives heights {2000,
            // 8000, 4000}, each stored at the value's original index rather than its sorted
            // position.
            changedate[list.get(i)]=(int)(8000*ratio);
        }
    }

    private void initView() {
        mounthHistogramView=(MounthHistogramView)mounthhistogram.findViewById(R.id.mounth_historm_view);
        mounthHistogramView.setProgress(changedate,data,timedate);
        // data needs at least one value, since this reads the last entry of list.
        mounthHistogramView.setText(changedate,list.get(list.size()-1));
    }
    private void getSort(){
        list.clear();
        for(int i=0;i<data.length;i++){
            map.put(i,data[i]) ;
        }
        Map<Integer, Double> resultmap = sortMapByValue(map);
        for(Map.Entry<Integer,Double> entry : resultmap.entrySet()){
            System.out.println(entry.getKey()+" "+entry.getValue());
            list.add(entry.getKey());
        }
    }
    /**
     * Returns null for a null or empty map; otherwise returns a LinkedHashMap that iterates in
     * ascending value order.
     */
    public static Map<Integer, Double> sortMapByValue(Map<Integer, Double> oriMap) {
        Map<Integer, Double> sortedMap = null;
        if(oriMap != null && !oriMap.isEmpty()) {
            sortedMap = new LinkedHashMap<>();
            List<Map.Entry<Integer, Double>> entryList = new ArrayList(oriMap.entrySet());
            // Collections.sort is stable, so equal values keep their incoming order, which for the
            // TreeMap built in getSort is ascending index.
            Collections.sort(entryList, new MounthHistogramFragment.MapValueComparator());
            Iterator iter = entryList.iterator();
            while(iter.hasNext()) {
                Map.Entry<Integer, Double> tmpEntry = (Map.Entry)iter.next();
                sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());
            }
        }

        return sortedMap;
    }

    static class MapValueComparator implements Comparator<Map.Entry<Integer, Double>> {

        @Override
        public int compare(Map.Entry<Integer, Double> me1, Map.Entry<Integer, Double> me2) {
            return me1.getValue().compareTo(me2.getValue());
        }
    }
}
