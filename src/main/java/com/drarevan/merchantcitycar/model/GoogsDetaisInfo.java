/*
 * Carries the display data for one product entry: its id, name, current and original price,
 * specification and image. All six fields are Strings with plain getters and setters and no logic.
 * Prices therefore arrive unparsed, so comparing the current price with the original price means
 * converting both first. Unset fields read as null.
 */
package com.drarevan.merchantcitycar.model;

public class GoogsDetaisInfo {


    private String goodsid;               //展示id
    private String goodsname;               //商品名字
    private String goodsnowprice;           //现价
    private String goodsoldprice;           //原价
    private String goodsstyle;              //商品规格
    /**
     * Stored exactly as given; this class neither loads nor checks the image value.
     */
    private String goodsimg;                //商品图片

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getGoodsnowprice() {
        return goodsnowprice;
    }

    public void setGoodsnowprice(String goodsnowprice) {
        this.goodsnowprice = goodsnowprice;
    }

    public String getGoodsoldprice() {
        return goodsoldprice;
    }

    public void setGoodsoldprice(String goodsoldprice) {
        this.goodsoldprice = goodsoldprice;
    }

    public String getGoodsstyle() {
        return goodsstyle;
    }

    public void setGoodsstyle(String goodsstyle) {
        this.goodsstyle = goodsstyle;
    }

    public String getGoodsimg() {
        return goodsimg;
    }

    public void setGoodsimg(String goodsimg) {
        this.goodsimg = goodsimg;
    }
}
