/*
 * Describes one home gateway: serial, name, online flag, LAN address, version and two password
 * flags. Identity rests on the serial alone. equals and hashCode both use gwSn, so two records
 * with the same serial are interchangeable in sets and maps, whatever their other fields hold.
 */
package com.h3c.shome.app.data.entity;

public class Gateway extends BaseEntity {

    private String gwSn;        //网关SN
    private String gwName;    //网关名称
    private boolean onLine;  //上下线
    private String gwLanIp;      //网关ip
    private String gwVersion;    //网关版本
    private int gwPasswdSyncFlag; //网关密码同步标志
    private int gwDefaultPasswd;//网关是否采用默认密码
    /**
     * Leaves both password flags at 0.
     */
    public Gateway(String gwSn, String gwName, boolean onLine, String gwLanIp, String gwVersion) {
        super();
        this.gwSn = gwSn;
        this.gwName = gwName;
        this.onLine = onLine;
        this.gwLanIp = gwLanIp;
        this.gwVersion = gwVersion;
    }

    public Gateway() {
        super();
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public String getGwLanIp() {
        return gwLanIp;
    }

    public void setGwLanIp(String gwLanIp) {
        this.gwLanIp = gwLanIp;
    }

    public String getGwSn() {
        return gwSn;
    }

    public void setGwSn(String gwSn) {
        this.gwSn = gwSn;
    }

    public String getGwName() {
        return gwName;
    }

    public void setGwName(String gwName) {
        this.gwName = gwName;
    }

    public String getGwVersion() {
        return gwVersion;
    }

    public void setGwVersion(String gwVersion) {
        this.gwVersion = gwVersion;
    }

    public int getGwPasswdSyncFlag() {
        return gwPasswdSyncFlag;
    }

    public int getGwDefaultPasswd() {
        return gwDefaultPasswd;
    }

    public void setGwDefaultPasswd(int gwDefaultPasswd) {
        this.gwDefaultPasswd = gwDefaultPasswd;
    }

    public void setGwPasswdSyncFlag(int gwPasswdSyncFlag) {
        this.gwPasswdSyncFlag = gwPasswdSyncFlag;
    }


    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            return true;
        }
        if (o == null || !(o instanceof Gateway)) {
            return false;
        }
        Gateway d = (Gateway) o;
        // A null or empty serial on the other gateway never matches, even when this gateway's
        // serial is also empty.
        if (d.getGwSn() == null || "".equals(d.getGwSn())) {
            return false;
        } else {
            d.getGwSn();
        }
        // Compares the other serial against this one's, so a null gwSn here gives false.
        return d.getGwSn().equals(gwSn);

    }

    @Override
    public int hashCode() {
        int result = 17;
        // The result is 17*31 plus the serial's hash, that is 527 + gwSn.hashCode(). gwSn must be
        // set before a Gateway is hashed.
        result = 31 * result + gwSn.hashCode();
        return result;
    }
}
