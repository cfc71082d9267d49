/*
 * Callback fired when one tag view inside a FlowTagLayout is clicked, with its position.
 */
package com.drarevan.merchantcitycar.shopdetails.ui;

import android.view.View;

public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
