/*
 * Callback for a finished region picker: the chosen province, city and county arrive together in
 * one call.
 */
package com.drarevan.merchantcitycar.address;

import com.drarevan.merchantcitycar.model.City;
import com.drarevan.merchantcitycar.model.County;
import com.drarevan.merchantcitycar.model.Province;

/**
 * 省市区选择完成
 */
public interface OnAddressSelectedListener {
    void onAddressSelected(Province province, City city, County county);
}
