/*
 * Row in a mixed list of category headers and items, told apart by the int type. All other fields
 * are strings set through setters with no validation.
 */
package com.drarevan.merchantcitycar.model;

/**
 * 服务项目/促销活动列表的一行：type 1 为分类标题，0 为项目
 */
public class SaleActiveInfo {

    private int type;
    private String id;
    private String title;
    /**
     * Old and new prices stay as text, so a discount can only be computed by parsing both.
     */
    private String oldprice;
    private String newprice;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOldprice() {
        return oldprice;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }

    public String getNewprice() {
        return newprice;
    }

    public void setNewprice(String newprice) {
        this.newprice = newprice;
    }

}
