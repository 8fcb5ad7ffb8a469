/*
 * Holds one scanned file's absolute path; the grid cell shows only the last part of its name.
 */
package com.lannoro.vis.eagaudioimage.bean;

/**
 * One file of EAGVIS/Other.
 */
public class OtherBean {
    private String otherPath;

    public String getOtherPath() {
        return otherPath;
    }

    public void setOtherPath(String otherPath) {
        this.otherPath = otherPath;
    }
}
