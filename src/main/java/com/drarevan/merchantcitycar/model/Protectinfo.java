/*
 * Option for a selection dialog: a string id with its display title, both null until their setters
 * run.
 */
package com.drarevan.merchantcitycar.model;

/**
 * 选择对话框的一项：id 与标题
 */
public class Protectinfo {

    private String id;
    private String title;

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

}
