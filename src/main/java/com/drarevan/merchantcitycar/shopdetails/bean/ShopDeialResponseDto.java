package com.drarevan.merchantcitycar.shopdetails.bean;

/**
 * describe: 商品规格接口的返回结构；CcommodityPresenter 只声明了这些类型的字段，
 * 实际数据用 GoogsDetaisInfo 保存
 */
public class ShopDeialResponseDto {

    public static class DataEntity {

        /**
         * Holds no fields, so nothing is ever parsed into it.
         */
        public static class ChildsEntity {
        }
    }
}
