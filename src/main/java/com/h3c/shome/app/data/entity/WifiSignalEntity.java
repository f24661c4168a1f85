/*
 * Carries on/off switches for the 2.4G and 5G radios and a one-shot channel-switch command for
 * each band. clone copies all four ints into a new instance. WorkStatus pairs a power percentage
 * label with a numeric code.
 */
package com.h3c.shome.app.data.entity;

public class WifiSignalEntity extends Device<WifiSignalEntity> {

    /**
     * 1 means off and 2 means on; radioCtrl5G uses the same codes.
     */
    int radioCtrl;//2.4G wifi开关  1关，2开
    
    int radioCtrl5G;//5g wifi开关  1关，2开

    /**
     * A value of 1 asks for a single channel switch; channelCtrl5G does the same for the 5G band.
     */
    int channelCtrl;//2.4G 信道一键切换 1一键切换
    
    int channelCtrl5G;//5G 信道一键切换 1一键切换
    
    
	public int getRadioCtrl() {
		return radioCtrl;
	}

	public void setRadioCtrl(int radioCtrl) {
		this.radioCtrl = radioCtrl;
	}

	public int getRadioCtrl5G() {
		return radioCtrl5G;
	}

	public void setRadioCtrl5G(int radioCtrl5g) {
		radioCtrl5G = radioCtrl5g;
	}

	public int getChannelCtrl() {
		return channelCtrl;
	}

	public void setChannelCtrl(int channelCtrl) {
		this.channelCtrl = channelCtrl;
	}

	public int getChannelCtrl5G() {
		return channelCtrl5G;
	}

	public void setChannelCtrl5G(int channelCtrl5g) {
		channelCtrl5G = channelCtrl5g;
	}

	
	@Override
	public Object clone() {
		WifiSignalEntity wse = new WifiSignalEntity();
		wse.radioCtrl = radioCtrl;
	    wse.radioCtrl5G = radioCtrl5G;
	    wse.channelCtrl = channelCtrl;
	    wse.channelCtrl5G = channelCtrl5G;
		return wse;
	}

	public enum WorkStatus{
		/**
		 * Codes run opposite to the percentages: 4 is 25% and 1 is 100%.
		 */
		TADIO_LOWWER("25%", 4),
		TADIO_NOMAL("50%", 3),
		TADIO_HIGH("75%", 2),
		TADIO_HHIGH("100%", 1);
		
		private String name;
		
		private int index;
		
		private WorkStatus(String name, int index)
		{
			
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
    
}
