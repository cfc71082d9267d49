/*
 * Spec tag whose text and id are fixed by the constructor while the checked flag can change.
 * ProperyTagAdapter.isSelect uses that flag to keep at most one tag checked.
 */
package com.drarevan.merchantcitycar.shopdetails.bean;

/**
 * describe: 一个规格标签
 */
public class TagInfo {

    private boolean checked;    //是否选中
    private String text;        //规格名称
    private String tagid;       //规格id

    public TagInfo(boolean checked, String text, String tagid) {
        this.checked = checked;
        this.text = text;
        this.tagid = tagid;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    public String getTagid() {
        return tagid;
    }
}
