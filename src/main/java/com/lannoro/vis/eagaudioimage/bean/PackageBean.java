package com.lannoro.vis.eagaudioimage.bean;

/**
 * One package held by the head unit: type 1 can be downloaded, any other type deleted.
 */
public class PackageBean {
    /**
     * Epoch milliseconds, as PackageAdapter formats it with new Date.
     */
    private long date;
    private String url;
    /**
     * 1 shows as 下载; any other value as 删除.
     */
    private int type;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
