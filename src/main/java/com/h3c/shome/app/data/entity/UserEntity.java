package com.h3c.shome.app.data.entity;

import org.kymjs.kjframe.database.annotate.Table;

/**
 * A cloud account as kept on the phone, one row per user name and gateway sn.
 */
@Table(name = "user")
public class UserEntity extends BaseEntity {

    private int id;  //自增长的ID

    private String userName;  //用户名(手机号)

    private String userPassword;  //用户密码

    private String gwSn;  //登录的网关SN

    /**
     * Time of the last login in milliseconds; 0 for a user that was only added, never logged in.
     */
    private long userLoginTime;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getGwSn() {
        return gwSn;
    }

    public void setGwSn(String gwSn) {
        this.gwSn = gwSn;
    }

    public long getUserLoginTime() {
        return userLoginTime;
    }

    public void setUserLoginTime(long userLoginTime) {
        this.userLoginTime = userLoginTime;
    }
}
