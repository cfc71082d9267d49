/*
 * Indicator contract tied to a ViewFlow: it takes switch events as a ViewSwitchListener and is
 * told the scroll offsets.
 */
package com.drarevan.merchantcitycar.view;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener{

    public void setViewFlow(ViewFlow view);

    public void onScrolled(int h, int v, int oldh, int oldv);

}
