/*
 * Holds Wi-Fi settings: on/off control codes for the main and 5G radios, the network name and a
 * new password, all copied in clone. WorkStatus names the control code values. The fields
 * themselves are plain ints that nothing here checks against it.
 */
package com.h3c.shome.app.data.entity;

public class WifiConfigEntity extends Device<WifiConfigEntity> {
    
    int wifiStatusCtrl;
    
    int wifi5GStatusCtrl;
    
    String wifiName;
    
    String wifiNewPassword;

    public int getWifiStatusCtrl() {
        return wifiStatusCtrl;
    }

    public void setWifiStatusCtrl(int wifiStatusCtrl) {
        this.wifiStatusCtrl = wifiStatusCtrl;
    }

    public int getWifi5GStatusCtrl() {
        return wifi5GStatusCtrl;
    }

    public void setWifi5GStatusCtrl(int wifi5gStatusCtrl) {
        this.wifi5GStatusCtrl = wifi5gStatusCtrl;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiNewPassword() {
        return wifiNewPassword;
    }

    public void setWifiNewPassword(String wifiNewPassword) {
        this.wifiNewPassword = wifiNewPassword;
    }

    /**
     * Copies the name and password string references along with both control codes, so the copy
     * carries the new password too.
     */
    @Override
    public Object clone() {
        
        WifiConfigEntity wce = new WifiConfigEntity();
        
        wce.wifiStatusCtrl = this.wifiStatusCtrl;
        wce.wifi5GStatusCtrl = this.wifi5GStatusCtrl;
        wce.wifiName = this.wifiName;
        wce.wifiNewPassword = this.wifiNewPassword;
        
        return wce;
    }

    public enum WorkStatus
    {
        /**
         * CLOSE is 1 and OPEN is 2 (written as 1 + 0 and 1 + 1), so the default int 0 of a fresh
         * entity matches neither.
         */
        CLOSE("关闭", 1 + 0), OPEN("打开", 1 + 1);
        private String name;
        
        private int index;
        
        private WorkStatus(String name, int index)
        {
            this.name = name;
            this.index = index;
        }
        
        public String getName()
        {
            return name;
        }
        
        public int getIndex()
        {
            return index;
        }
    }



}
