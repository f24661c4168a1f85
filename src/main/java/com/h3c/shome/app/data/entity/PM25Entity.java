/*
 * Device entity holding one PM2.5 reading, with a helper that buckets a value into four levels.
 */
package com.h3c.shome.app.data.entity;

public class PM25Entity extends Device<PM25Entity>{
	private int PM25;
	
	public int getPM25() {
		return PM25;
	}
	
	public void setPM25(int pM25) {
		PM25 = pM25;
	}
	
	/**
	 * Uses its argument, not the stored field. Below 100 gives BETTER, 100 to 199 gives GOOD, 200
	 * to 299 gives BAD, and 300 or more gives WORSE; for example, 150 gives GOOD.
	 */
	public PM25Enum swPMLevel(int PM25){
		return PM25<100?PM25Enum.BETTER:(PM25>=100&&PM25<200?PM25Enum.GOOD:(PM25>=200&&PM25<300?PM25Enum.BAD:PM25Enum.WORSE));
	}
	
	public enum PM25Enum {
		BETTER,GOOD,BAD,WORSE;
	}
	
}
