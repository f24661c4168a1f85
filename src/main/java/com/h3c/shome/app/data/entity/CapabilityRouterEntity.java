/*
 * Describes what a gateway supports as an int id, twenty-three int capability fields and three
 * strings for version, serial and supported Android version. Getters and setters pass values
 * through unchanged. clone gives a field-by-field copy, so the copy and the original share the
 * same String references, which is harmless because strings are immutable.
 */
package com.h3c.shome.app.data.entity;

import org.kymjs.kjframe.database.annotate.Table;

/**
 * KJFrame's Table annotation binds instances to the table named gwcapability; fields are
 * package-private, so same-package code can also change them without setters.
 */
@Table(name = "gwcapability")
public class CapabilityRouterEntity extends BaseEntity {
	int id;
	int wifi5G;
	int ssid5G;
	int radio5G;
	int channel5G;
	int staticIp;
	int dhcp;
	int advancedSsid;
	int wifi24G;
	int radio24G;
	int channel24G;
	int autoChannel;
	int doubleBand;
	int pppoe;
	int repeater;
	int wireRepeater;
	int timer;
	int timerWifi;
	int access;
	int nightLed;
	int led;
	int scene;
	int zigbee;
	int rebootGw;
	/**
	 * These strings stay null until set, unlike the int fields, which default to 0.
	 */
	String gwVersion;
	String gwSn;
	String supportAndroidVer;
	
	public String getGwSn() {
		return gwSn;
	}

	public void setGwSn(String gwSn) {
		this.gwSn = gwSn;
	}

	public String getSupportAndroidVer() {
		return supportAndroidVer;
	}

	public void setSupportAndroidVer(String supportAndroidVer) {
		this.supportAndroidVer = supportAndroidVer;
	}

	public int getWireRepeater() {
		return wireRepeater;
	}

	public void setWireRepeater(int wireRepeater) {
		this.wireRepeater = wireRepeater;
	}

	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGwVersion() {
		return gwVersion;
	}

	public void setGwVersion(String gwVersion) {
		this.gwVersion = gwVersion;
	}

	public int getSsid5G() {
		return ssid5G;
	}

	public void setSsid5G(int ssid5g) {
		// The parameter differs from the field only in case, so the bare name on the left is the
		// field; renaming the parameter to ssid5G would turn this into a self-assignment and drop
		// the value. The same holds for the other setters written this way.
		ssid5G = ssid5g;
	}

	public int getDoubleBand() {
		return doubleBand;
	}

	public void setDoubleBand(int doubleBand) {
		this.doubleBand = doubleBand;
	}

	public int getAdvancedSsid() {
		return advancedSsid;
	}

	public void setAdvancedSsid(int advanceSsid) {
		this.advancedSsid = advanceSsid;
	}

	public int getWifi24G() {
		return wifi24G;
	}

	public void setWifi24G(int wifi24g) {
		wifi24G = wifi24g;
	}

	public int getRadio24G() {
		return radio24G;
	}

	public void setRadio24G(int radio24g) {
		radio24G = radio24g;
	}

	public int getChannel24G() {
		return channel24G;
	}

	public void setChannel24G(int channel24g) {
		channel24G = channel24g;
	}

	public int getAutoChannel() {
		return autoChannel;
	}

	public void setAutoChannel(int autochannel) {
		autoChannel = autochannel;
	}

	public int getWifi5G() {
		return wifi5G;
	}

	public void setWifi5G(int wifi5g) {
		wifi5G = wifi5g;
	}

	public int getRadio5G() {
		return radio5G;
	}

	public void setRadio5G(int radio5g) {
		radio5G = radio5g;
	}

	public int getChannel5G() {
		return channel5G;
	}

	public void setChannel5G(int channel5g) {
		channel5G = channel5g;
	}

	public int getStaticIp() {
		return staticIp;
	}

	public void setStaticIp(int staticIp) {
		this.staticIp = staticIp;
	}

	public int getDhcp() {
		return dhcp;
	}

	public void setDhcp(int dhcp) {
		this.dhcp = dhcp;
	}

	public int getPppoe() {
		return pppoe;
	}

	public void setPppoe(int pppoe) {
		this.pppoe = pppoe;
	}

	public int getRepeater() {
		return repeater;
	}

	public void setRepeater(int repeater) {
		this.repeater = repeater;
	}

	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}

	public int getTimerWifi() {
		return timerWifi;
	}

	public void setTimerWifi(int timerWifi) {
		this.timerWifi = timerWifi;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	public int getNightLed() {
		return nightLed;
	}

	public void setNightLed(int nightLed) {
		this.nightLed = nightLed;
	}

	public int getLed() {
		return led;
	}

	public void setLed(int led) {
		this.led = led;
	}

	public int getScene() {
		return scene;
	}

	public void setScene(int scene) {
		this.scene = scene;
	}

	public int getZigbee() {
		return zigbee;
	}

	public void setZigbee(int zigbee) {
		this.zigbee = zigbee;
	}

	public int getRebootGw() {
		return rebootGw;
	}

	public void setRebootGw(int rebootGw) {
		this.rebootGw = rebootGw;
	}

	/**
	 * Public override so any caller can copy a record; the result is an Object and must be cast
	 * back to CapabilityRouterEntity.
	 */
	@Override
    public Object clone() {
        Object o = null;
        try {
            // BaseEntity implements Cloneable, so Object.clone copies every field here and does
            // not throw; the catch would only return a fresh instance holding zeros and nulls.
            o = (CapabilityRouterEntity) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            o = new CapabilityRouterEntity();

        }
        return o;
    }
}
