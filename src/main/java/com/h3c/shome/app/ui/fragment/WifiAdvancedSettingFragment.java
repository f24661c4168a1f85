/*
 * Shows and edits a gateway's Wi-Fi radio settings: on/off switches, signal degree and channel,
 * either for one band or for separate 2.4G and 5G bands, as the gateway's capability set decides.
 * onCreateView seeds the screen from cached device entities. Pick-list dialogs only change the
 * visible labels; a later confirmation dialog parses those labels back into the shared signal
 * entity and sends it. Switch taps flip a flag first and then ask for confirmation, which either
 * sends the Wi-Fi state (and LED mode) or flips the flag back. Pull-to-refresh requests fresh
 * routes, and success updates the entities and labels from the replies.
 */
package com.h3c.shome.app.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.APLightEntity;
import com.h3c.shome.app.data.entity.AbsCapabilitySet;
import com.h3c.shome.app.data.entity.CapwapConnEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.WifiConfigEntity;
import com.h3c.shome.app.data.entity.WifiSignalEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * Acts as its own click, pull-to-refresh and async-result listener, so every view tap and request
 * callback lands in onClick, onRefresh, success or failed.
 */
public class WifiAdvancedSettingFragment extends Fragment implements
		IAsyncOptResult, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	private LinearLayout mLlMagicB1, mLlShome;
	private ImageView mIvWifiswitch, mIvWifiswitchfor24, mIvWifiswitchfor5g;
	private RelativeLayout mRlDegree, mRlSubChannel, mRlChannel,
			mRlWifiDegreefor24, mRlWifiChannelfor24, mRlWifiDegreefor5g,
			mRlWifiChannelfor5g;
	private TextView mTvWifiDegree, mTvSubChannel, mTvWifiDegreefor24,
			mTvWifiChannelfor24, mTvWifiDegreefor5g, mTvWifiChannelfor5g;
	private SimpleAdapter mAdapter;
	/**
	 * Pick-list data built by initData each time the view is created. Each row maps "itemname" to
	 * the shown text, and degree rows add "testdesc". Row order matters because the item-click
	 * handler turns a position back into a value by indexing these lists.
	 */
	private List<Map<String, Object>> mDegreeList = null, mChannelList24 = null,
			mChannelList5g = null;

	private SwipeRefreshLayout mSrfRefresh = null;
	private DeviceService dservice = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
	private Button mBtnSave, mBtnSaveForB1, mBtnSaveChannel;
	/**
	 * has5G picks the dual-band layout. The three isOpen flags mirror the drawn switch images;
	 * onClick flips one before its confirmation dialog, and cancelling flips it back.
	 */
	private boolean has5G = false, isOpen = true, isOpen24 = true,
			isOpen5G = true;
	/**
	 * Shared, mutable signal settings: labels are drawn from it, the save dialog writes the chosen
	 * values into its attribute status and sends it, and cancel restores the labels from it.
	 */
	private Device<WifiSignalEntity> signalEntity;
	private Device<WifiConfigEntity> wifiEntity;
	private Device<CapwapConnEntity> capEntity;
	/**
	 * Progress dialog created lazily by showProgressDialog and reused; it is hidden at the start
	 * of every success or failed callback.
	 */
	public CustomProgressDialog dialog;
	/**
	 * Which switch the pending confirmation belongs to: 1 single-band, 2 for 2.4G, 3 for 5G.
	 * onClick sets it just before clickDealWifi, so that dialog can choose its text, the field to
	 * write and the flag to revert.
	 */
	private int index = 0;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v("WifiAdvancedSettingFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("WifiAdvancedSettingFragment", "onCreateView");
		View view = inflater.inflate(R.layout.frag_advancedsetting, container,
				false);

		// 2.4G/5G layout
		mLlMagicB1 = (LinearLayout) view
				.findViewById(R.id.advancedsetting_ll_magicb1);

		mIvWifiswitchfor24 = (ImageView) view
				.findViewById(R.id.advancedsetting_iv_24wifiswitch);
		mRlWifiDegreefor24 = (RelativeLayout) view
				.findViewById(R.id.advancedsetting_rl_24wifidegree);
		mTvWifiDegreefor24 = (TextView) view
				.findViewById(R.id.advancedsetting_tv_24wifidegree);
		mRlWifiChannelfor24 = (RelativeLayout) view
				.findViewById(R.id.advancedsetting_rl_24channel);
		mTvWifiChannelfor24 = (TextView) view
				.findViewById(R.id.advancedsetting_tv_24channel);

		mIvWifiswitchfor24.setOnClickListener(this);
		mRlWifiDegreefor24.setOnClickListener(this);
		mRlWifiChannelfor24.setOnClickListener(this);

		mIvWifiswitchfor5g = (ImageView) view
				.findViewById(R.id.advancedsetting_iv_5gwifiswitch);
		mRlWifiDegreefor5g = (RelativeLayout) view
				.findViewById(R.id.advancedsetting_rl_5gwifidegree);
		mTvWifiDegreefor5g = (TextView) view
				.findViewById(R.id.advancedsetting_tv_5gwifidegree);
		mRlWifiChannelfor5g = (RelativeLayout) view
				.findViewById(R.id.advancedsetting_rl_5gchannel);
		mTvWifiChannelfor5g = (TextView) view
				.findViewById(R.id.advancedsetting_tv_5gchannel);
		mBtnSaveForB1 = (Button) view
				.findViewById(R.id.advancedsetting_btn_save_magicb1);

		mIvWifiswitchfor5g.setOnClickListener(this);
		mRlWifiDegreefor5g.setOnClickListener(this);
		mRlWifiChannelfor5g.setOnClickListener(this);
		mBtnSaveForB1.setOnClickListener(this);

		// single-band layout
		mLlShome = (LinearLayout) view
				.findViewById(R.id.advancedsetting_ll_shome);
		mIvWifiswitch = (ImageView) view
				.findViewById(R.id.advancedsetting_iv_wifiswitch);
		mRlDegree = (RelativeLayout) view
				.findViewById(R.id.advancedsetting_rl_wifidegree);
		mTvWifiDegree = (TextView) view
				.findViewById(R.id.advancedsetting_tv_wifidegree);
		mBtnSave = (Button) view
				.findViewById(R.id.advancedsetting_btn_save_shome);

		// channel settings
		mBtnSaveChannel = (Button) view
				.findViewById(R.id.advancedsetting_btn_channel_shome);
		mRlChannel = (RelativeLayout) view
				.findViewById(R.id.advancedsetting_rl_channel);
		mRlSubChannel = (RelativeLayout) view
				.findViewById(R.id.advancedsetting_rl_subchannel);
		mTvSubChannel = (TextView) view
				.findViewById(R.id.advancedsetting_tv_subchannel);

		mSrfRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.advancedsetting_refresh_layout);

		mRlSubChannel.setOnClickListener(this);
		mIvWifiswitch.setOnClickListener(this);
		mRlDegree.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mBtnSaveChannel.setOnClickListener(this);

		// The WIFI_SSID_5G capability of the current gateway decides which layout is shown. Only
		// one is visible at a time, but the views of both were found and wired above, so later
		// code can write to either without failing.
		if (AbsCapabilitySet.getInstance(AbsSmartHomeHttp.curGwInfo.getGateWaySn())
				.hasCapability(AbsCapabilitySet.CapabilityEnum.WIFI_SSID_5G)) {
			has5G = true;
			mLlMagicB1.setVisibility(View.VISIBLE);
			mLlShome.setVisibility(View.GONE);
		} else {
			has5G = false;
			mLlMagicB1.setVisibility(View.GONE);
			mLlShome.setVisibility(View.VISIBLE);

			// Within single-band mode, a MAGIC_O2 gateway hides both channel rows, so only the
			// switch and the degree stay editable.
			if (CommonUtils.getGwType(
					AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
					AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2) {
				mRlChannel.setVisibility(View.GONE);
				mRlSubChannel.setVisibility(View.GONE);
			}
		}

		// Seeded from the cache rather than the network. Any of these may be null when nothing is
		// cached yet, and the code that uses them checks for that.
		signalEntity = dservice.getRouteFromCache(DeviceTypeEnum.SIGNALR_EGULATED);
		wifiEntity = dservice.getRouteFromCache(DeviceTypeEnum.WIFI_STATE);
		capEntity = dservice.getRouteFromCache(DeviceTypeEnum.CAPWAP_CONN);
		// The lists must exist before any pick-list dialog opens. The page fill that follows uses
		// the label set matching has5G.
		initData();
		if (has5G) {
			initpageShomeB1();
		} else {
			initpageShome();
		}

		// initWifiStatus needs all three switch images, which were found above, so it must run
		// after the lookups.
		if (wifiEntity != null) {
			initWifiStatus();
		}

		mSrfRefresh.setColorScheme(R.color.color_main_top_blue);
		mSrfRefresh.setOnRefreshListener(this);
		return view;
	}

	/**
	 * 初始化页面信号强度、信道
	 */
	private void initData() {
		initSignalDegree();
		initSignalChannel24();
		initSignalChannel5g();
	}

	/**
	 * 信号强度
	 */
	private void initSignalDegree() {
		// Ordered weakest to strongest, which the degree item click relies on: position p becomes
		// code 4 - p, so position 0 gives code 4 and position 3 gives code 1, matching the labels
		// in setDegree.
		mDegreeList = new ArrayList<Map<String, Object>>();
		Map<String, Object> addmap1 = new HashMap<String, Object>();
		addmap1.put("itemname", "较弱");
		addmap1.put("testdesc", "low");
		Map<String, Object> addmap2 = new HashMap<String, Object>();
		addmap2.put("itemname", "节能");
		addmap2.put("testdesc", "plain");
		Map<String, Object> addmap3 = new HashMap<String, Object>();
		addmap3.put("itemname", "标准");
		addmap3.put("testdesc", "normal");
		Map<String, Object> addmap4 = new HashMap<String, Object>();
		addmap4.put("itemname", "较强");
		addmap4.put("testdesc", "high");
		mDegreeList.add(addmap1);
		mDegreeList.add(addmap2);
		mDegreeList.add(addmap3);
		mDegreeList.add(addmap4);

	}

	/**
	 * 2.4G频率
	 */
	private void initSignalChannel24() {
		// Row 0 is AUTO, followed by channels 1 to 13 stored as Integers, giving 14 rows. AUTO is
		// written as channel 0 when saved.
		mChannelList24 = new ArrayList<Map<String, Object>>();
		Map<String, Object> automap = new HashMap<String, Object>();
		mChannelList24.add(automap);
		automap.put("itemname", "AUTO");
		for (int i = 1; i < 14; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("itemname", i);
			mChannelList24.add(map);
		}
	}

	/**
	 * 5G频率
	 */
	private void initSignalChannel5g() {
		mChannelList5g = new ArrayList<Map<String, Object>>();
		Map<String, Object> automap = new HashMap<String, Object>();
		mChannelList5g.add(automap);
		automap.put("itemname", "AUTO");
		// Two 5G ranges: 36 to 64 in steps of 4 (eight channels) and 149 to 165 in steps of 4
		// (five channels), so with AUTO the list has 14 rows.
		for (int i = 36; i < 65; i += 4) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("itemname", i);
			mChannelList5g.add(map);
		}
		for (int i = 149; i < 166; i += 4) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("itemname", i);
			mChannelList5g.add(map);
		}
	}

	/**
	 * 页面信号强度及信道初始化（单频）
	 */
	private void initpageShome() {
		// In single-band mode only the main degree and channel fields are shown. If the entity is
		// missing or incomplete, the labels keep the layout's text.
		if (signalEntity != null && isDevAttrsComplete(signalEntity)) {
			setDegree(signalEntity.getAttributeStatus().getRadioCtrl(),
					mTvWifiDegree);
			setChannel(signalEntity.getAttributeStatus().getChannelCtrl(), mTvSubChannel);
		}

	}

	/**
	 * 页面信号强度及信道初始化（2.4G/5G）
	 */
	private void initpageShomeB1() {
		if (signalEntity != null && isDevAttrsComplete(signalEntity)) {
			setDegree(signalEntity.getAttributeStatus().getRadioCtrl(),
					mTvWifiDegreefor24);
			setChannel(signalEntity.getAttributeStatus().getChannelCtrl(),
					mTvWifiChannelfor24);
			setDegree(signalEntity.getAttributeStatus().getRadioCtrl5G(),
					mTvWifiDegreefor5g);
			setChannel(signalEntity.getAttributeStatus().getChannelCtrl5G(),
					mTvWifiChannelfor5g);
		}
	}

	/**
	 * 信号强度
	 * 
	 * @param rate
	 * @param mTvTextView
	 */
	private void setDegree(int rate, TextView mTvTextView) {
		// Codes run opposite to the pick list: 1 is the strongest label and 4 the weakest. Any
		// other code, or a null view, leaves the text unchanged.
		if (mTvTextView != null) {
			switch (rate) {
			case 1:
				mTvTextView.setText("较强");
				break;
			case 2:
				mTvTextView.setText("标准");
				break;
			case 3:
				mTvTextView.setText("节能");
				break;
			case 4:
				mTvTextView.setText("较弱");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 信道
	 * 
	 * @param id
	 * @param mTvTextView
	 */
	private void setChannel(int id, TextView mTvTextView) {
		// Channel 0 means automatic and shows "AUTO". Any other value, for example 6, is shown as
		// its decimal text "6".
		if (mTvTextView != null) {
			if (id == 0) {
				mTvTextView.setText("AUTO");
			} else {
				mTvTextView.setText(String.valueOf(id));
			}
		}
	}

	/**
	 * Returns true only when both the element type and the attribute status are present. A device
	 * that has a type but no status is logged with its port number, then false is returned.
	 */
	private boolean isDevAttrsComplete(Device dev) {
		if (dev.getEleType() != null) {
			if (dev.getAttributeStatus() != null) {
				return true;
			} else {
				KJLoger.debug("The dev's AttributeStatus is null,portNum = "
						+ dev.getPortNum());
			}
		}

		return false;
	}

	private void initWifiStatus() {
		// Does nothing unless all three switch images exist and a Wi-Fi entity is cached. In
		// dual-band mode the 2.4G and 5G switches read separate status fields; single-band reads
		// only the main field. Each branch resets the matching isOpen flag, so the next tap
		// toggles from the reported state.
		if (mIvWifiswitch != null && mIvWifiswitchfor24 != null
				&& mIvWifiswitchfor5g != null && wifiEntity != null) {
			if (has5G) {
				if (wifiEntity.getAttributeStatus().getWifiStatusCtrl() == WifiConfigEntity.WorkStatus.OPEN
						.getIndex()) {
					mIvWifiswitchfor24.setImageResource(R.drawable.toggle_btn_checked);
					isOpen24 = true;
				} else {
					mIvWifiswitchfor24.setImageResource(R.drawable.toggle_btn_unchecked);
					isOpen24 = false;
				}
				if (wifiEntity.getAttributeStatus().getWifi5GStatusCtrl() == WifiConfigEntity.WorkStatus.OPEN
						.getIndex()) {
					mIvWifiswitchfor5g.setImageResource(R.drawable.toggle_btn_checked);
					isOpen5G = true;
				} else {
					mIvWifiswitchfor5g.setImageResource(R.drawable.toggle_btn_unchecked);
					isOpen5G = false;
				}
			} else {
				if (wifiEntity.getAttributeStatus().getWifiStatusCtrl() == WifiConfigEntity.WorkStatus.OPEN
						.getIndex()) {
					mIvWifiswitch.setImageResource(R.drawable.toggle_btn_checked);
					isOpen = true;
				} else {
					mIvWifiswitch.setImageResource(R.drawable.toggle_btn_unchecked);
					isOpen = false;
				}
			}

		}
	}

	@Override
	public void success(BusinessRequestType type, Object o) {
		// The progress dialog is hidden for every result, including result types this screen does
		// not handle.
		hideProgressDialog();
		if(type != null) {
			switch (type) {
			case GETROUTE_BY_TYPE: {
				// The reply body is parsed as a device list and only its first appliance is used.
				// Its element type separates signal replies from Wi-Fi-state replies, so both
				// kinds share this branch.
				DeviceList devicelist = DeviceUtils.getDeviceList(o.toString());
				// Stops the pull-to-refresh spinner on any reply of this type, even when the list
				// turns out empty.
				if (mSrfRefresh != null && mSrfRefresh.isRefreshing()) {
					mSrfRefresh.setRefreshing(false);
				}
				if (devicelist.getAppliances() != null && devicelist.getAppliances().size() > 0) {
					Device dev = devicelist.getAppliances().get(0);
					if (isDevAttrsComplete(dev)) {
						if (dev.getEleType().intValue() == DeviceTypeEnum.SIGNALR_EGULATED.getIndex()) {
							// The replaced entity is the one later save dialogs edit and send, so
							// the labels are redrawn from it right away to keep the two in step.
							signalEntity = (Device<WifiSignalEntity>) dev.clone();
							if (signalEntity != null) {
								if (has5G) {
									setDegree(signalEntity.getAttributeStatus().getRadioCtrl(), mTvWifiDegreefor24);
									setDegree(signalEntity.getAttributeStatus().getRadioCtrl5G(), mTvWifiDegreefor5g);
									setChannel(signalEntity.getAttributeStatus().getChannelCtrl(), mTvWifiChannelfor24);
									setChannel(signalEntity.getAttributeStatus().getChannelCtrl5G(), mTvWifiChannelfor5g);
								} else {
									setDegree(signalEntity.getAttributeStatus().getRadioCtrl(), mTvWifiDegree);
									setChannel(signalEntity.getAttributeStatus().getChannelCtrl(), mTvSubChannel);
								}
							}
						} else if (dev.getEleType().intValue() == DeviceTypeEnum.WIFI_STATE.getIndex()) {
							// A new Wi-Fi-state reply redraws the switches and resets the isOpen
							// flags from it.
							wifiEntity = (Device<WifiConfigEntity>) dev.clone();
							initWifiStatus();
						}
					}
				}
			}break;
			case ROUTE_SEND_CMD: {
				ViewInject.toast(getString(R.string.msg_route_cmd_successed));
			}break;
			default:
				break;
			}
		}
	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		hideProgressDialog();
		if(type != null) {
			switch (type) {
			case GETROUTE_BY_TYPE:
				// Only stops the spinner; the labels and entities keep their previous values.
				if (mSrfRefresh != null && mSrfRefresh.isRefreshing()) {
					mSrfRefresh.setRefreshing(false);
				}
				break;
			case ROUTE_SEND_CMD: {
				ViewInject.toast(getString(R.string.msg_device_cmd_failed));
			}break;
			default:
				break;
			}
		}
	}

	/**
	 * 确认对话框：保存信号强度/信道，或将信道恢复为自动
	 */
	private void showNotesDialog(final TextView mRadio, final TextView mChannel, final TextView mRadio5g,
			final TextView mChannel5g, final boolean isSetChannel) {

		// isSetChannel selects between two jobs. True resets the channel to automatic through
		// saveChannel and ignores the text views, which the single-band channel button passes as
		// null. False reads the given labels back into signalEntity and sends it.
		Dialog dialog = new CommonDialog(getActivity(), false, R.layout.dialog_alert_noinput, true, true) {
			@Override
			public void show() {
				Button yesBtn = (Button) findViewById(R.id.alert_noinput_btn_yes);
				Button cancelBtn = (Button) findViewById(R.id.alert_noinput_btn_cancel);
				TextView textView = (TextView) findViewById(R.id.alert_noinput_tv_content);
				if (isSetChannel) {
					textView.setText(getString(R.string.advanced_wifi_notes));
				} else {
					textView.setText(getString(R.string.wifi_setting_alarm_content));
				}

				yesBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (isSetChannel) {
							saveChannel();
						} else {
							// Without a cached signal entity there is nothing to edit, so the
							// dialog just closes.
							if (signalEntity == null) {
								dismiss();
								return;
							}

							int rate = signalEntity.getAttributeStatus().getRadioCtrl();

							// mRadio
							String ra = mRadio.getText().toString();

							// Reverse of setDegree, turning a label back into a code; for example,
							// the third list label becomes 2. An unrecognised label keeps the
							// entity's current code.
							if (ra.equals("较弱")) {
								rate = 4;
							} else if (ra.equals("节能")) {
								rate = 3;
							} else if (ra.equals("标准")) {
								rate = 2;
							} else if (ra.equals("较强")) {
								rate = 1;
							}
							signalEntity.getAttributeStatus().setRadioCtrl(rate);

							// mChannel
							if (mChannel != null) {
								// AUTO maps back to 0; any other text is parsed as a base-10
								// channel number, so "11" becomes 11.
								int channel = signalEntity.getAttributeStatus().getChannelCtrl();
								String ch = mChannel.getText().toString();
								if (ch.equals("AUTO")) {
									channel = 0;
								} else {
									channel = Integer.parseInt(ch, 10);
								}
								signalEntity.getAttributeStatus().setChannelCtrl(channel);
							}

							// mRadio5g
							if (mRadio5g != null && mChannel5g != null) {
								int rate5g = signalEntity.getAttributeStatus().getRadioCtrl5G();
								int channel5g = signalEntity.getAttributeStatus().getChannelCtrl5G();

								String ra5g = mRadio5g.getText().toString();
								if (!ra5g.equals("")) {
									if (ra5g.equals("较弱")) {
										rate5g = 4;
									} else if (ra5g.equals("节能")) {
										rate5g = 3;
									} else if (ra5g.equals("标准")) {
										rate5g = 2;
									} else if (ra5g.equals("较强")) {
										rate5g = 1;
									}
								}

								// mChannel5g
								String ch5g = mChannel5g.getText().toString();
								if (!ch5g.equals("")) {
									if (ch5g.equals("AUTO")) {
										channel5g = 0;
									} else {
										channel5g = Integer.parseInt(ch5g, 10);
									}
								}
								signalEntity.getAttributeStatus().setRadioCtrl5G(rate5g);
								signalEntity.getAttributeStatus().setChannelCtrl5G(channel5g);
							}

							// Sends the edited entity itself. The labels are not redrawn here, so
							// they keep the user's choice while success or failed later shows the
							// result toast.
							dservice.sendCtrlWifi(signalEntity);
							showProgressDialog(getResources().getString(R.string.ssidsetting_send_route_configure));
						}
						dismiss();
					}
				});

				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling a save redraws every passed label from signalEntity,
						// discarding choices made in the pick lists. The channel-reset path has
						// nothing to undo.
						if (!isSetChannel) {
							if (signalEntity != null) {
								// mRadio
								if (mRadio != null) {
									int rate = signalEntity.getAttributeStatus().getRadioCtrl();
									setDegree(rate, mRadio);
								}
								// mChannel
								if (mChannel != null) {
									int channel = signalEntity.getAttributeStatus().getChannelCtrl();
									setChannel(channel, mChannel);
								}
								// mRadio5g
								if (mRadio5g != null && mChannel5g != null) {
									int rate5g = signalEntity.getAttributeStatus().getRadioCtrl5G();
									setDegree(rate5g, mRadio5g);

									// mChannel5g
									int channel5g = signalEntity.getAttributeStatus().getChannelCtrl5G();
									setChannel(channel5g, mChannel5g);
								}
							}
						}

						dismiss();
					}
				});
				super.show();
			}
		};
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// A switch tap flips its flag and records index before asking for confirmation. A row tap
		// opens a pick list chosen by number. Only the save buttons open the confirmation that
		// actually sends.
		switch (v.getId()) {
		case R.id.advancedsetting_iv_24wifiswitch:
			isOpen24 = !isOpen24;
			index = 2;
			clickDealWifi(mIvWifiswitchfor24, isOpen24);
			break;
		case R.id.advancedsetting_rl_24wifidegree:
			showSingleListDialog(1, mTvWifiDegreefor24);
			break;
		case R.id.advancedsetting_rl_24channel:
			// Re-reads the CAPWAP entity from the cache on each tap. When it reports repeater
			// mode, a toast is shown and the 2.4G channel picker does not open.
			capEntity = dservice.getRouteFromCache(DeviceTypeEnum.CAPWAP_CONN);
			if(capEntity != null && capEntity.getAttributeStatus() != null) {
				if(capEntity.getAttributeStatus().getRepeaterStatus() == CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex()) {// 中继状态
					ViewInject.toast("设备处于中继状态,不能修改2.4G信道");
					break;
				}
			}
			showSingleListDialog(2, mTvWifiChannelfor24);
			break;
		case R.id.advancedsetting_iv_5gwifiswitch:
			isOpen5G = !isOpen5G;
			index = 3;
			clickDealWifi(mIvWifiswitchfor5g, isOpen5G);
			break;
		case R.id.advancedsetting_rl_5gwifidegree:
			showSingleListDialog(1, mTvWifiDegreefor5g);
			break;
		case R.id.advancedsetting_rl_5gchannel:
			// The 5G channel row has no repeater check, unlike the two 2.4G channel rows.
			showSingleListDialog(3, mTvWifiChannelfor5g);
			break;
		case R.id.advancedsetting_btn_save_magicb1:
			showNotesDialog(mTvWifiDegreefor24, mTvWifiChannelfor24,
					mTvWifiDegreefor5g, mTvWifiChannelfor5g, false);
			break;
		case R.id.advancedsetting_iv_wifiswitch:
			isOpen = !isOpen;
			index = 1;
			clickDealWifi(mIvWifiswitch, isOpen);
			break;
		case R.id.advancedsetting_rl_wifidegree:
			showSingleListDialog(1, mTvWifiDegree);
			break;
		case R.id.advancedsetting_btn_channel_shome:
			// Single-band channel button: the confirmation gets no labels and leads to
			// saveChannel.
			showNotesDialog(null, null, null, null, true);
			break;
		case R.id.advancedsetting_rl_subchannel:
			capEntity = dservice.getRouteFromCache(DeviceTypeEnum.CAPWAP_CONN);
			if(capEntity != null && capEntity.getAttributeStatus() != null) {
				if(capEntity.getAttributeStatus().getRepeaterStatus() == CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex()) {// 中继状态
					ViewInject.toast("设备处于中继状态,不能修改2.4G信道");
					break;
				}
			}
			// List 4 reuses the 2.4G channel data under the single-band title.
			showSingleListDialog(4, mTvSubChannel);
			break;
		case R.id.advancedsetting_btn_save_shome:
			showNotesDialog(mTvWifiDegree, mTvSubChannel, null, null, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存信道
	 */
	private void saveChannel() {
		// Writes channel 0 (AUTO) into the shared entity and sends it; the displayed channel label
		// is not updated here.
		if(signalEntity != null) {
			signalEntity.getAttributeStatus().setChannelCtrl(0);
			dservice.sendCtrlWifi(signalEntity);
			showProgressDialog(getResources().getString(R.string.ssidsetting_send_route_configure));
		}
	}

	/**
	 * 处理wifi开关
	 * 
	 * @param iswitch
	 * @param open
	 */
	private void clickDealWifi(final ImageView iswitch, final boolean open) {
		// 获取led灯信息
		final Device<APLightEntity> apLight = dservice.getRouteFromCache(DeviceTypeEnum.LED_SWITCH);

		// No dialog appears without a cached Wi-Fi entity. The LED entity read just above is
		// optional; when present, its LED mode follows the switch and is sent before the Wi-Fi
		// state.
		if(wifiEntity != null) {
			Dialog dialog = new CommonDialog(getActivity(), false, R.layout.dialog_alert_noinput, true, true) {
				@Override
				public void show() {
					Button yesBtn = (Button) findViewById(R.id.alert_noinput_btn_yes);
					Button cancelBtn = (Button) findViewById(R.id.alert_noinput_btn_cancel);
					TextView content = (TextView) findViewById(R.id.alert_noinput_tv_content);

					// open is the already-flipped flag, meaning the requested new state. index
					// picks the wording for turning on the single, 2.4G or 5G radio, while every
					// turn-off uses one shared warning.
					if (open) {
						if (index == 1) {
							content.setText(context.getString(R.string.wifi_setting_open_content));
						} else if (index == 2) {
							content.setText(context.getString(R.string.wifi_setting_open24_content));
						} else if (index == 3) {
							content.setText(context.getString(R.string.wifi_setting_open5g_content));
						}
					} else {
						content.setText(context.getString(R.string.wifi_setting_alarm_content));
					}

					yesBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// On confirm, the new switch image is drawn first and then the status
							// field is written. Index 3 writes the 5G field; 1 and 2 both write
							// the main field.
							if (open) {
								iswitch.setImageResource(R.drawable.toggle_btn_checked);
								if (index == 3) {
									wifiEntity.getAttributeStatus().setWifi5GStatusCtrl(WifiConfigEntity.WorkStatus.OPEN.getIndex());
								} else {
									wifiEntity.getAttributeStatus().setWifiStatusCtrl(WifiConfigEntity.WorkStatus.OPEN.getIndex());
								}
								// 打开指示灯
								if (apLight != null) {
									apLight.getAttributeStatus().setLedMode(APLightEntity.WorkStatus.OPEN.getIndex());
									dservice.sendCtrlWifi(apLight);
								}
								dservice.sendCtrlWifi(wifiEntity);
							} else {
								iswitch.setImageResource(R.drawable.toggle_btn_unchecked);
								if (index == 3) {
									wifiEntity.getAttributeStatus().setWifi5GStatusCtrl(WifiConfigEntity.WorkStatus.CLOSE.getIndex());
								} else {
									wifiEntity.getAttributeStatus().setWifiStatusCtrl(WifiConfigEntity.WorkStatus.CLOSE.getIndex());
								}
								// 关闭指示灯
								if (apLight != null) {
									apLight.getAttributeStatus().setLedMode(APLightEntity.WorkStatus.CLOSE.getIndex());
									dservice.sendCtrlWifi(apLight);
								}
								dservice.sendCtrlWifi(wifiEntity);
							}
							// dismiss(false) bypasses the overridden dismiss, so the
							// already-flipped flag is kept as the new state.
							dismiss(false);
						}
					});

					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss(true);
						}
					});
					super.show();
				}

				/**
				 * 取消时还原开关状态后关闭
				 */
				@Override
				public void dismiss() {
					// Reverting path: undoes the flip made in onClick for the switch recorded in
					// index. For example, cancelling a 2.4G turn-off sets isOpen24 back to true.
					// The switch image was never changed, so only the flag needs restoring.
					if (index == 1) {
						isOpen = !isOpen;
					} else if (index == 2) {
						isOpen24 = !isOpen24;
					} else if (index == 3) {
						isOpen5G = !isOpen5G;
					}
					super.dismiss();
				}

				/**
				 * @param flag
				 *            true: 取消，还原开关状态后关闭；false: 确认，直接关闭
				 */
				private void dismiss(boolean flag) {
					// true routes to the reverting dismiss (cancel), false to the plain one
					// (confirm).
					if (flag) {
						this.dismiss();// 关闭当前dialog
					} else {
						super.dismiss();
					}
				}
			};
			dialog.show();
		}
	}
	
	/**
	 * 从缓存重新加载并刷新页面
	 */
	public void refresh() {
		// Public entry point that re-reads both entities from the cache and redraws the switches
		// and labels without a network request. Unlike onCreateView, it also requires the Wi-Fi
		// entity to pass isDevAttrsComplete.
		hideProgressDialog();
		
		wifiEntity = dservice.getRouteFromCache(DeviceTypeEnum.WIFI_STATE);
		signalEntity = dservice.getRouteFromCache(DeviceTypeEnum.SIGNALR_EGULATED);
		if (wifiEntity != null && isDevAttrsComplete(wifiEntity)) {
			initWifiStatus();
		}
		if (signalEntity != null && isDevAttrsComplete(signalEntity)) {
			if (has5G) {
				setDegree(signalEntity.getAttributeStatus().getRadioCtrl(), mTvWifiDegreefor24);
				setDegree(signalEntity.getAttributeStatus().getRadioCtrl5G(), mTvWifiDegreefor5g);
				setChannel(signalEntity.getAttributeStatus().getChannelCtrl(), mTvWifiChannelfor24);
				setChannel(signalEntity.getAttributeStatus().getChannelCtrl5G(), mTvWifiChannelfor5g);
			} else {
				setDegree(signalEntity.getAttributeStatus().getRadioCtrl(), mTvWifiDegree);
				setChannel(signalEntity.getAttributeStatus().getChannelCtrl(), mTvSubChannel);
			}
		}
	}

	/**
	 * ListDialog
	 * 
	 * @param whichList
	 *            1 信号强度 2 2.4G信道 3 5G信道 4 信道
	 * 
	 * @param mTextview
	 *            显示所选项的控件
	 */
	private void showSingleListDialog(final int whichList, final TextView mTextview) {
		Dialog dialog = new CommonDialog(getActivity(), false, R.layout.dialog_alert_single_list, true, true) {
			@Override
			public void show() {
				LinearLayout mLlAlert = (LinearLayout) findViewById(R.id.alert_ll_all);
				// Sizes the dialog body from the length_260 and length_300 dimension resources, so
				// long channel lists scroll inside it.
				FrameLayout.LayoutParams params = new 
						FrameLayout.LayoutParams((int)getResources().getDimension(R.dimen.length_260),(int)getResources().getDimension(R.dimen.length_300));
				mLlAlert.setLayoutParams(params);
				
				TextView title = (TextView) findViewById(R.id.alert_tv_title);
				ListView mLvList = (ListView) findViewById(R.id.alert_lv_content);
				

				// whichList chooses the title and data: 1 degree, 2 for the 2.4G channel, 3 for
				// the 5G channel, 4 for the single-band channel. Each adapter also sets a content
				// description per row, using the degree's testdesc or the channel text.
				switch (whichList) {
				case 1:
					title.setText("设置Wi-Fi信号强度");
					mAdapter = new SimpleAdapter(getActivity(), mDegreeList,
							R.layout.item_single_list, new String[] { "itemname" },
							new int[] { R.id.singlelist_tv_name }) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = super.getView(position, convertView, parent);
							view.setContentDescription(mDegreeList.get(position).get("testdesc").toString());
							return view;
						}
					};
					break;
				case 2:
					title.setText("设置2.4G Wi-Fi信道");
					mAdapter = new SimpleAdapter(getActivity(), mChannelList24,
							R.layout.item_single_list,
							new String[] { "itemname" },
							new int[] { R.id.singlelist_tv_name }) {@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = super.getView(position, convertView, parent);
							view.setContentDescription("" + mChannelList24.get(position).get("itemname"));
							return view;
						}
					};
					break;
				case 3:
					title.setText("设置5G Wi-Fi信道");
					mAdapter = new SimpleAdapter(getActivity(), mChannelList5g,
							R.layout.item_single_list,
							new String[] { "itemname" },
							new int[] { R.id.singlelist_tv_name }) {@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = super.getView(position, convertView, parent);
							view.setContentDescription("" + mChannelList5g.get(position).get("itemname"));
							return view;
						}
					};
					break;
				case 4:
					title.setText("设置Wi-Fi信道");
					mAdapter = new SimpleAdapter(getActivity(), mChannelList24,
							R.layout.item_single_list,
							new String[] { "itemname" },
							new int[] { R.id.singlelist_tv_name }) {@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = super.getView(position, convertView, parent);
							view.setContentDescription("" + mChannelList24.get(position).get("itemname"));
							return view;
						}
					};
					break;
				default:
					break;
				}

				// mAdapter is a field that each new dialog overwrites before it is attached here.
				mLvList.setAdapter(mAdapter);
				// 点击事件
				mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking only changes mTextview; nothing is sent until a save
						// confirmation. Degree uses 4 - position, so position 1 gives code 3.
						// Channels copy the row's text, so AUTO stays "AUTO" for later parsing.
						switch (whichList) {
						case 1:
							setDegree(4 - position, mTextview);
							break;
						case 2:
							mTextview.setText(
									mChannelList24.get(position).get("itemname")
											.toString());
							break;
						case 3:
							mTextview.setText(
									mChannelList5g.get(position).get("itemname")
											.toString());
							break;
						case 4:
							mTextview.setText(
									mChannelList24.get(position).get("itemname")
											.toString());
							break;
						default:
							break;
						}
						dismiss();
					}
				});
				super.show();
			}
		};
		dialog.show();
	}
	
	protected void showProgressDialog(String content) {
		// Created on first use and reused, with the message updated on every call. Any exception
		// from show is logged instead of thrown, as is one from dismiss in hideProgressDialog.
		if (dialog == null) {
			dialog = new CustomProgressDialog(getActivity(),
					R.style.CustomProgressDialog);
		}
		dialog.setMessage(content);
		try {
			dialog.show();
		} catch (Exception e) {
			KJLoger.debug("showdialog exception:", e);
		}
	}

	protected void hideProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				KJLoger.debug("dismissdialog exception:", e);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Issues two separate requests, one for signal settings and one for Wi-Fi state. The
		// spinner stops on the first GETROUTE_BY_TYPE reply or failure.
		dservice.getRoute(DeviceTypeEnum.SIGNALR_EGULATED);
		dservice.getRoute(DeviceTypeEnum.WIFI_STATE);
	}

}
