/*
 * Shows a curtain controller as a seek bar plus a scrolling area whose vertical offset mirrors the
 * open percentage. The port number comes from the launch intent, and the base class supplies a
 * cached or fetched device. updateActivity accepts that device only when its type is WACURCONTR;
 * it stores it, shows the seek bar and scrolls the area to height/100 times the open ratio.
 * Dragging the bar updates the label and moves the area either step by step or in a jump, and a
 * failed fetch by port number closes the page.
 */
package com.h3c.shome.app.ui.devmgr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CustomView;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.data.entity.AutoCurtainEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * <p>
 * Title:窗帘的控制界面
 * </p>
 */

public class AutoCurtainActivity extends BaseDeviceAsyncActivity{

	@BindView(id = R.id.autocurt_ibtn_open, click = true)
	private ImageButton mIbtnOpen;
	@BindView(id = R.id.autocurt_ibtn_stop, click = true)
	private ImageButton mIbtnStop;
	@BindView(id = R.id.autocurt_ibtn_close, click = true)
	private ImageButton close;
	@BindView(id = R.id.autocurt_cv_area)
	private CustomView mCvArea;
	@BindView(id = R.id.autocurt_sb_progrbar)
	private SeekBar mSbProgreBar;
	@BindView(id = R.id.autocurt_tv_desc)
	private TextView mTvDesc;

	/**
	 * Last progress seen by the seek-bar listener, starting at 0; it decides whether the next
	 * change is a one-step relative scroll or an absolute jump.
	 */
	private int curProgres = 0;

	private String message = null;
	private Device<AutoCurtainEntity> autoCurtain;
	private DeviceService devService;
	private int pn;

	public AutoCurtainActivity() {
		devService = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// getExtras() is used without a null check, so the page expects a launch intent that
		// carries portNum.
		pn = intent.getExtras().getInt("portNum");
		super.onCreate(savedInstanceState);
	}
	@Override
	public void setRootView() {
		
			setContentView(R.layout.aty_autocurtain);
						
	}

	@Override
	public void initWidget() {
		super.initWidget();
		
		String Title ;
		// 设备信息尚未获取时使用默认名称
		if(autoCurtain == null || autoCurtain.getEleName() == null || "".equals(autoCurtain.getEleName()))
			Title=this.getResources().getString(R.string.name_curtain);
		else
			Title=autoCurtain.getEleName();
		setTopBar(R.id.autocurtain_tb_topbar,Title, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.topbar_rl_left:
					AutoCurtainActivity.this.finish();
					break;
				}

			}
		}, TopBarVisiEnum.ONLY_LEFT_VISIBILITY);

		mSbProgreBar.setSecondaryProgress(20);
		mSbProgreBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			/**
			 * 拖动停止
			 */
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				 message=getResources().getString(R.string.sendctrl);
				 mTvDesc.setText(message);
			}

			/**
			 * 开始拖动
			 */
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				 // This label is replaced by the open-percentage text as soon as onProgressChanged
				 // fires during the drag.
				 message=getResources().getString(R.string.barmoving);
				 mTvDesc.setText(message);
			}

			/**
			 * 当进度条发生改变时
			 */
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// ------------debug---------
				int currY = mCvArea.getmScroller().getCurrY();
				int finalY = mCvArea.getmScroller().getFinalY();
				int y = mCvArea.getmScroller().getStartY();
				int maxHeigth = mCvArea.getHeight();
 
				 message= getResources().getString(R.string.curopen);
				 mTvDesc.setText(message+progress+"%");
				
				// A change of exactly one unit moves the area by one hundredth of its height,
				// relative to where it is; any larger jump scrolls to an absolute offset. With a
				// height of 300, going from 40 to 41 calls smoothScrollBy(0, 3), while jumping
				// from 40 to 70 calls smoothScrollTo(0, 210).
				if (curProgres - progress == 1 || curProgres - progress == -1) {

					if (curProgres > progress)
						mCvArea.smoothScrollBy(0, -maxHeigth / 100);
					else
						mCvArea.smoothScrollBy(0, maxHeigth / 100);
				} else
					mCvArea.smoothScrollTo(0, (maxHeigth / 100) * progress);

				curProgres = progress;

			}
		});
		
		// The base class requests the device outside scene setting; this page fills only from the
		// reply, so in scene setting it is requested here.
		if (isSceneSet) {
			devService.getDeviceByPortNum(pn);
		}

	}



	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		// Open drives the area to its full height and close drives it back to offset 0, the two
		// ends of the range the seek bar maps onto.
		case R.id.autocurt_ibtn_open:
			mCvArea.smoothScrollTo(0, mCvArea.getHeight());
			break;
		case R.id.autocurt_ibtn_stop:
			mCvArea.smoothScrollTo(0, mCvArea.getHeight());
			break;
		case R.id.autocurt_ibtn_close:
			mCvArea.smoothScrollTo(0, 0);
			break;
		}
	}
	
	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		// The base class shows its fetch-failed toast first; the page then closes because it
		// cannot be filled without the device.
		super.failed(type, errorNo, strMsg);

		// 当前设备不存在，则退出界面
		if (type == BusinessRequestType.GETDEV_BY_PN) {
			finish();
		}
	}

	@Override
	protected boolean isDevAttrsComplete(Device dev) {
		// Only the device type is checked here, because the base class tests getAttributeStatus()
		// for null before calling this.
		return dev.getEleType() != null && dev.getEleType().intValue() == DeviceTypeEnum.WACURCONTR.getIndex();
	}

	@Override
	protected void updateActivity(Device dev) {
		super.updateActivity(dev);
		// The type is checked again here, and any other device is logged and the page closed
		// instead of being shown as a curtain.
		if( dev.getEleType() != null && dev.getEleType().intValue()==DeviceTypeEnum.WACURCONTR.getIndex()){
			
			autoCurtain=dev;
			mSbProgreBar.setVisibility(View.VISIBLE); 			
			// The offset is height/100*openRatio with the division done first. A height of 499 and
			// a ratio of 60 give 4*60 = 240, not 299.
			mCvArea.smoothScrollTo(0,mCvArea.getHeight()/100*autoCurtain.getAttributeStatus().getOpenRatio());
			// The label reuses the same open ratio, formatted into the openstatus string with a
			// trailing percent sign.
			message= getResources().getString(R.string.openstatus, String.valueOf(autoCurtain.getAttributeStatus().getOpenRatio())+"%");
		
			mTvDesc.setText(message);		
			
		}else{
			KJLoger.debug("The dev's portNum is "+dev.getPortNum()+", type is" + dev.getEleType() + " . But the device must be WACURCONTR.");
			finish();
			

		}
	}
	


}
