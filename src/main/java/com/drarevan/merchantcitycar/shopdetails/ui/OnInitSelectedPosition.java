/*
 * Lets a caller say whether a given position should start out selected.
 */
package com.drarevan.merchantcitycar.shopdetails.ui;

public interface OnInitSelectedPosition {
     boolean isSelectedPosition(int position);
}
