/*
 * Brand record with a string id, name and image address plus an int isused value, all filled
 * through setters with no checks. Unset strings read as null and isused reads as 0.
 */
package com.drarevan.merchantcitycar.model;

/**
 * 品牌采购中的一个品牌
 */
public class DZBean {

    private String dzid;
    private String name;
    private String imageurl;
    private int isused;

    public String getDzid() {
        return dzid;
    }

    public void setDzid(String dzid) {
        this.dzid = dzid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public int getIsused() {
        return isused;
    }

    public void setIsused(int isused) {
        this.isused = isused;
    }

}
