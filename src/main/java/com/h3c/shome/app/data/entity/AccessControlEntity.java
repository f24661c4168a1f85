/*
 * Device entity carrying the online user count and a list of access users, each with name, IP, MAC
 * and an access-control code. clone deep-copies the user list, one AccessUser clone per element.
 */
package com.h3c.shome.app.data.entity;

import java.util.ArrayList;
import java.util.List;

public class AccessControlEntity extends Device<AccessControlEntity> {
    //在线用户数量
    int userNum;
    //在线用户列表
    List<AccessUser> userList;

    public int getUserNum() {
        return userNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public List<AccessUser> getUserList() {
        return userList;
    }

    public void setUserList(List<AccessUser> userList) {
        this.userList = userList;
    }

    @Override
    public Object clone() {
        AccessControlEntity ace = new AccessControlEntity();
        // The clone always gets a non-null list, so cloning an entity whose list is null yields an
        // empty list rather than null.
        ace.userList = new ArrayList<>();
        ace.userNum = userNum;
        // Both branches return the same object; the check only skips the copy loop when there are
        // no users.
        if (userList != null && userList.size() > 0) {
            for (AccessUser au : userList) {
                ace.userList.add((AccessUser) au.clone());
            }
            return ace;
        } else {
            return ace;
        }
    }

    /**
     * ACCESS has code 2 and DENY code 1, so getIndex is the reverse of declaration order and
     * differs from ordinal().
     */
    public enum AccessCtrlEnum {
        ACCESS("允许",2),
        DENY("不允许",1);

        private String name;
        private int index;

        AccessCtrlEnum(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }

    }

    /**
     * A single online client with its access-control code. Its clone copies all four fields into a
     * new object.
     */
    public static class AccessUser implements Cloneable {
        //用户名
        String name;
        //IP地址
        String ip;
        //mac地址
        String mac;
        //访问控制
        int accessCtrl;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getAccessCtrl() {
            return accessCtrl;
        }

        public void setAccessCtrl(int accessCtrl) {
            this.accessCtrl = accessCtrl;
        }

        @Override
        public Object clone() {
            AccessUser au = new AccessUser();
            au.name = this.name;
            au.ip = this.ip;
            au.mac = this.mac;
            au.accessCtrl = this.accessCtrl;

            return au;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }
}
