/*
 * Stand-in for CommonPullToRefresh's PtrClassicFrameLayout (com.syz.commonpulltorefresh.lib, not
 * served by any registry): the PtrFrameLayout with its text header, as declared in XML.
 */
package com.syz.commonpulltorefresh.lib;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
