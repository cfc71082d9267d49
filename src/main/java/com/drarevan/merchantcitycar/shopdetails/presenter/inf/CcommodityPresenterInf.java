/*
 * Declares the one presenter call that shows a dialog for a shop id, good name and list id.
 */
package com.drarevan.merchantcitycar.shopdetails.presenter.inf;

public abstract interface CcommodityPresenterInf {

    public void showDialog(String shopid,String goodname,int listid);

}
