package com.h3c.shome.app.data.entity;

import org.kymjs.kjframe.database.annotate.Table;

/**
 * A gateway the user has logged in to, kept in the "gw" table, and the current gateway
 * (AbsSmartHomeHttp.curGwInfo). The column names are the ones the table upgrades in KjfDbAdapter
 * copy.
 */
@Table(name = "gw")
public class GWInfoEntity extends BaseEntity {

    private int id;  //自增长的ID

    private String gateWaySn;  //网关SN

    private String gateWayName;  //网关名称

    private String passwd;  //网关控制密码

    private String ipAddress;  //网关局域网ip

    private long loginTime;  //最后登录时间(毫秒)

    private int gwPasswdSyncFlag;  //网关密码同步标志

    private String gateWayVer;  //网关版本

    private int gwDefaultPasswd;  //网关是否采用默认密码

    public GWInfoEntity() {
    }

    /**
     * The sync flag, default-password flag and login time stay 0.
     */
    public GWInfoEntity(String gateWaySn, String gateWayName, String passwd, String ipAddress,
                        String gateWayVer) {
        this.gateWaySn = gateWaySn;
        this.gateWayName = gateWayName;
        this.passwd = passwd;
        this.ipAddress = ipAddress;
        this.gateWayVer = gateWayVer;
    }

    public String getGateWaySn() {
        return gateWaySn;
    }

    public void setGateWaySn(String gateWaySn) {
        this.gateWaySn = gateWaySn;
    }

    public String getGateWayName() {
        return gateWayName;
    }

    public void setGateWayName(String gateWayName) {
        this.gateWayName = gateWayName;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public int getGwPasswdSyncFlag() {
        return gwPasswdSyncFlag;
    }

    public void setGwPasswdSyncFlag(int gwPasswdSyncFlag) {
        this.gwPasswdSyncFlag = gwPasswdSyncFlag;
    }

    public String getGateWayVer() {
        return gateWayVer;
    }

    public void setGateWayVer(String gateWayVer) {
        this.gateWayVer = gateWayVer;
    }

    public int getGwDefaultPasswd() {
        return gwDefaultPasswd;
    }

    public void setGwDefaultPasswd(int gwDefaultPasswd) {
        this.gwDefaultPasswd = gwDefaultPasswd;
    }

    /**
     * Shallow copy; every field is a primitive or a String, so the copy shares nothing mutable.
     */
    @Override
    public Object clone() {
        GWInfoEntity gw = null;
        try {
            gw = (GWInfoEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return gw;
    }
}
