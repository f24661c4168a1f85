/*
 * Device entity carrying three integer light readings. The one-argument constructor sets only lux,
 * so getlux and timelux stay 0 until their setters run.
 */
package com.h3c.shome.app.data.entity;

public class LightSensorEntity  extends Device<LightSensorEntity>{
	
	private int getlux;
	private int timelux;
	private int lux;
	
	public LightSensorEntity(){
		
	}
	public LightSensorEntity(int lux){
		this.lux = lux;
	}
	
	
	
	public int getGetlux() {
		return getlux;
	}
	public void setGetlux(int getlux) {
		this.getlux = getlux;
	}
	public int getTimelux() {
		return timelux;
	}
	public void setTimelux(int timelux) {
		this.timelux = timelux;
	}

	public int getLux() {
		return lux;
	}
	public void setLux(int lux) {
		this.lux = lux;
	}




}
