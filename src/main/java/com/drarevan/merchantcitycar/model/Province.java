/*
 * Province entry with an int id and a name, set once by the constructor and only read afterwards.
 */
package com.drarevan.merchantcitycar.model;

/**
 * 地区选择中的省份：行政区划代码与名称
 */
public class Province {

    private int pid;
    private String pname;

    public Province(int pid, String pname) {
        this.pid = pid;
        this.pname = pname;
    }

    public int getPid() {
        return pid;
    }

    public String getPname() {
        return pname;
    }
}
