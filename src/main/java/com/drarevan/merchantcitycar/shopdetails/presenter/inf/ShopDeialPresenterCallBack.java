/*
 * Callback contract a presenter uses to hand category lists, a parent name, completion results and
 * refresh results back to its caller.
 */
package com.drarevan.merchantcitycar.shopdetails.presenter.inf;

import java.util.List;

public interface ShopDeialPresenterCallBack {

    public void changeData(List<String> listCategory,String category);

    public void parentName(String parentName);

    public void complete(String completeMsg,String selectid ,int num);

    public void refreshSuccess(String id,String name);

}
