/*
 * Carries an air conditioner's capability values as fourteen int fields, each with a plain getter
 * and setter that store and return the value unchanged. It extends BaseEntity, so instances are
 * serializable.
 */
package com.h3c.shome.app.data.entity;

/**
 * No clone override here, so copying relies on the inherited protected Object.clone, which is
 * callable only from this package or subclasses and makes a field-by-field copy.
 */
public class CapabilityAirConEntity extends BaseEntity {
	/**
	 * Fields use package access, so code in the same package can read or write them directly,
	 * bypassing the accessors. Paired minimum and maximum temperatures are stored independently;
	 * nothing keeps a minimum at or below its maximum, so callers that set one bound must check
	 * the other.
	 */
	int minHotTemperate;
	int maxHotTemperate;
	int minColdTemperate;
	int maxColdTemperate;
	int coldHotChoice;
	int windStatus;
	int coldStatus;
	int hotStatus;
	int huminityStatus;
	int autoStatus;
	int redirectStatus;
	int laminaNumber;
	int rateStatus;
	int windSpeedMode;
	
	public int getMinHotTemperate() {
		return minHotTemperate;
	}
	public void setMinHotTemperate(int minHotTemperate) {
		this.minHotTemperate = minHotTemperate;
	}
	public int getMaxHotTemperate() {
		return maxHotTemperate;
	}
	public void setMaxHotTemperate(int maxHotTemperate) {
		this.maxHotTemperate = maxHotTemperate;
	}
	public int getMinColdTemperate() {
		return minColdTemperate;
	}
	public void setMinColdTemperate(int minColdTemperate) {
		this.minColdTemperate = minColdTemperate;
	}
	public int getMaxColdTemperate() {
		return maxColdTemperate;
	}
	public void setMaxColdTemperate(int maxColdTemperate) {
		this.maxColdTemperate = maxColdTemperate;
	}
	public int getColdHotChoice() {
		return coldHotChoice;
	}
	public void setColdHotChoice(int coldHotChoice) {
		this.coldHotChoice = coldHotChoice;
	}
	public int getWindStatus() {
		return windStatus;
	}
	public void setWindStatus(int windStatus) {
		this.windStatus = windStatus;
	}
	public int getColdStatus() {
		return coldStatus;
	}
	public void setColdStatus(int coldStatus) {
		this.coldStatus = coldStatus;
	}
	public int getHotStatus() {
		return hotStatus;
	}
	public void setHotStatus(int hotStatus) {
		this.hotStatus = hotStatus;
	}
	public int getHuminityStatus() {
		return huminityStatus;
	}
	public void setHuminityStatus(int huminityStatus) {
		this.huminityStatus = huminityStatus;
	}
	public int getAutoStatus() {
		return autoStatus;
	}
	public void setAutoStatus(int autoStatus) {
		this.autoStatus = autoStatus;
	}
	public int getRedirectStatus() {
		return redirectStatus;
	}
	public void setRedirectStatus(int redirectStatus) {
		this.redirectStatus = redirectStatus;
	}
	public int getLaminaNumber() {
		return laminaNumber;
	}
	public void setLaminaNumber(int laminaNumber) {
		this.laminaNumber = laminaNumber;
	}
	public int getRateStatus() {
		return rateStatus;
	}
	public void setRateStatus(int rateStatus) {
		this.rateStatus = rateStatus;
	}
	public int getWindSpeedMode() {
		return windSpeedMode;
	}
	public void setWindSpeedMode(int windSpeedMode) {
		this.windSpeedMode = windSpeedMode;
	}
	
}
