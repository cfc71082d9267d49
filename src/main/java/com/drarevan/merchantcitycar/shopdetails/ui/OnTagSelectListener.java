/*
 * Callback that delivers the positions now selected in a FlowTagLayout after a selection change.
 */
package com.drarevan.merchantcitycar.shopdetails.ui;

import java.util.List;

public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
