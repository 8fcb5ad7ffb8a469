package com.lannoro.vis.eagaudioimage.bean;

/**
 * A head unit seen by the link service, with the MAC addresses it reports.
 */
public class User {
    private String IPadress;
    private String name;
    private String[] mac;
    private String port;

    public String getIPadress() {
        return IPadress;
    }

    public void setIPadress(String IPadress) {
        this.IPadress = IPadress;
    }

    /**
     * name and port are set but have no getter here, so only the IP and the MACs are read back.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String[] getMac() {
        return mac;
    }

    public void setMac(String[] mac) {
        this.mac = mac;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
