/*
 * Shows the alarm settings screen: a master switch that shows or hides a list of alarm-type
 * devices, an on/off toggle for each device, and a dialog for choosing the alarm sound. Device
 * rows come from the DeviceService cache, filtered by DeviceUtils.isAlarm. Each toggle reads and
 * writes a boolean in the "alarmsetting" preferences, where a missing key counts as on and only
 * the off state is stored. The sound dialog fills mSoundList, tracks the chosen row through
 * states, lastposition and selectUri, previews it with the shared MediaPlayer, and on save writes
 * the choice under "alarmtag". initWidget relies on mLvAlarmList, which init looks up from
 * setRootView.
 */
package com.h3c.shome.app.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.websocket.WebsocketService;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView.DeviceTemp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class AlarmSettingActivity extends AsyncActivity {
	/**
	 * Renders one row per entry of deviceList; rows are recycled through the ViewHolder stored in
	 * each view's tag.
	 */
	private class AlarmAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public AlarmAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			final int index = position;
			final ViewHolder holder;
			View view = arg1;
			String imgsrc_def = "";
			String imgsrc_offline_def = "";
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(AlarmSettingActivity.this).inflate(R.layout.item_alarmlist, null);
				holder.imageViewTitle = (ImageView) view.findViewById(R.id.alarmlist_iv_image);
				holder.textView = (TextView) view.findViewById(R.id.alarmlist_tv_name);
				holder.imageViewBtn = (ImageView) view.findViewById(R.id.alarmlist_iv_opt);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The icon is picked by name at runtime: the app type of the cached device plus "_def"
			// or "_offline_def", lowercased, looked up as a drawable in this package.
			imgsrc_def = DeviceUtils.genAppType(dservice.getDeviceFromCatche(deviceList.get(index).elePortNumTemp))
					+ "_def";
			imgsrc_offline_def = DeviceUtils.genAppType(
					dservice.getDeviceFromCatche(deviceList.get(index).elePortNumTemp)) + "_offline_def";
			holder.textView.setText(deviceList.get(position).eleNameTemp);
			// 初始化文字颜色
			holder.textView.setTextColor(getResources().getColor(R.color.black));
			String snAndPort = String.valueOf(deviceList.get(position).elePortNumTemp);
			String deviceName = snAndPort;
			if (AbsSmartHomeHttp.curGwInfo != null && "".equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn())) {
				deviceName = AbsSmartHomeHttp.curGwInfo.getGateWaySn() + "-" + snAndPort;
			}
			// The toggle state comes from getShPre, which defaults to true, so a device that was
			// never switched off shows as selected.
			if (getShPre(deviceName)) {
				holder.imageViewBtn.setSelected(true);
			} else
				holder.imageViewBtn.setSelected(false);
			// A work status of 0 is shown as offline: the row is drawn at half opacity, its toggle
			// is not clickable and the offline icon is used.
			if (deviceList.get(index).workStatusTemp == 0) {
				view.setAlpha(0.5f);
				holder.imageViewBtn.setClickable(false);
				holder.imageViewTitle.setImageResource(getApplicationContext().getResources().getIdentifier(
						imgsrc_offline_def.toLowerCase(Locale.ENGLISH), "drawable",
						getApplicationContext().getPackageName()));
			} else {
				view.setAlpha(1);
				holder.imageViewBtn.setClickable(true);
				holder.imageViewTitle.setImageResource(getApplicationContext().getResources().getIdentifier(
						imgsrc_def.toLowerCase(Locale.ENGLISH), "drawable",
						getApplicationContext().getPackageName()));
				// Clicking flips the stored state: a selected toggle is saved as off, an
				// unselected one as on, and savePre updates the toggle's look to match.
				holder.imageViewBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder.imageViewBtn.isSelected())
							savePre(index, holder, false, deviceList);
						else
							savePre(index, holder, true, deviceList);
					}
				});
			}
			return view;
		}
	}

	/**
	 * Sound 封装
	 */
	class Sound {
		/**
		 * mSoundName is the title shown in the dialog, soundId is the entry's position in
		 * mSoundList as assigned by getRingtoneList, and a null mUri marks the silent entry.
		 */
		private String mSoundName;
		private int soundId;

		public int getSoundId() {
			return soundId;
		}

		private Uri mUri;

		public Sound() {
			super();
		}

		public Sound(int soundId, Uri mUri) {
			super();
			this.soundId = soundId;
			this.mUri = mUri;
		}

		public void setSoundId(int soundId) {
			this.soundId = soundId;
		}

		public Uri getmUri() {
			return mUri;
		}

		public void setmUri(Uri uri) {
			this.mUri = uri;
		}

		public String getmSoundName() {
			return mSoundName;
		}

		public void setmSoundName(String mSoundName) {
			this.mSoundName = mSoundName;
		}

	}

	/**
	 * Cached view references for one device row, stored as the row view's tag.
	 */
	class ViewHolder {
		ImageView imageViewTitle;
		TextView textView;
		ImageView imageViewBtn;
	}

	/**
	 * Static so that getDialog can return the last sound dialog shown from outside this activity.
	 */
	private static Dialog dialog;

	/**
	 * The sound currently chosen; null means silent. init loads it from preferences, clicking a
	 * row in the dialog updates it, and the save button persists it.
	 */
	Uri selectUri;

	public static Map<String, Uri> map = new HashMap<String, Uri>();

	private ListView mLvAlarmList;

	@BindView(id = R.id.alarmsetting_lv_show, click = false)
	ListView mLvShow;

	@BindView(id = R.id.alarmsetting_iv_receiveswitch, click = true)
	ImageView mIvGetvoice;

	@BindView(id = R.id.alarmsetting_rl_setvoice, click = true)
	RelativeLayout mTvSetvoice;

	@BindView(id = R.id.alarmsetting_tb_topbar, click = false)
	RelativeLayout mRlTopbar;

	/**
	 * Filled by getData with alarm devices only; AlarmAdapter reads its size and entries directly.
	 */
	private List<DeviceTemp> deviceList = new ArrayList<DeviceTemp>();
	private Collection<Device> deviceSet = new HashSet<Device>();

	private DeviceService dservice = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);

	private List<Sound> mSoundList = new ArrayList<Sound>();

	/**
	 * Index in mSoundList of the checked sound. It is set when a ringtone URI matches selectUri
	 * and whenever a row is clicked.
	 */
	int lastposition = 0;

	private SharedPreferences sharedPreferences;

	/**
	 * One player is shared by preview and stopMp; after a stop it is released and replaced rather
	 * than reused.
	 */
	MediaPlayer mp = new MediaPlayer();

	// 用于单选列表
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_alarmsetting);
		init();
	}

	/**
	 * Rebuilds mSoundList from scratch: index 0 is the bundled "notes" raw resource, index 1 is
	 * silence with a null URI, and up to 13 system ringtones follow at indexes 2 to 14. With 20
	 * system ringtones the loop ends at i=14, giving 15 entries; with 3 it ends at i=4, giving 5.
	 * If no ringtone matches selectUri, lastposition keeps its earlier value.
	 */
	public void getRingtoneList(int mode) {
		mSoundList.clear();

		RingtoneManager manager = new RingtoneManager(this);
		manager.setType(mode);

		Cursor mCursor = manager.getCursor();
		int ringNumber = mCursor.getCount();

		Sound defaultSound = new Sound();
		defaultSound.setSoundId(0);
		defaultSound.setmSoundName("Alarm(默认)");
		defaultSound.setmUri(Uri.parse("android.resource://" + getPackageName() + "/raw/" + "notes"));
		mSoundList.add(defaultSound);
		if (selectUri != null && "".equals(selectUri.toString())) {
			lastposition = 0;
		}

		Sound silientSound = new Sound();
		silientSound.setSoundId(1);
		silientSound.setmSoundName("静音");
		silientSound.setmUri(null);
		mSoundList.add(silientSound);
		// 最多列出 13 个系统铃声
		for (int i = 2; i < 15 && i < ringNumber + 2; i++) {
			Sound mSound = new Sound();
			mSound.setSoundId(i);
			// Cursor position is i-2 because the first two slots are taken by the default and
			// silent entries.
			mSound.setmSoundName(manager.getRingtone(i - 2).getTitle(this));
			Uri mUri = manager.getRingtoneUri(i - 2);
			if (mUri != null && selectUri != null) {
				if (mUri.toString().equals(selectUri.toString())) {
					lastposition = i;
				}
			}
			mSound.setmUri(mUri);
			mSoundList.add(mSound);
		}
	}

	/**
	 * 从SharePreference获取数据
	 */
	private Uri getSharep() {
		// Maps the stored "alarmtag" value to a URI: "slient" gives null, meaning silent; any
		// other stored text is parsed as a URI; no stored value gives the bundled "notes"
		// resource.
		SharedPreferences share = AppContext.applicationContext.getSharedPreferences("alarmtag", MODE_PRIVATE);
		String res = share.getString("alarmtag", "");
		Uri res1 = null;
		if (!res.equals("")) {
			if ("slient".equals(res)) {
				res1 = null;
			} else
				res1 = Uri.parse(res);
		} else {
			String pkgName = getPackageName();
			res1 = Uri.parse("android.resource://" + pkgName + "/raw/" + "notes");
		}
		return res1;
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.alarmsetting_rl_setvoice:
			// Before opening the sound dialog, cancelAll is called on WebsocketService.manager if
			// it has been created.
			if (WebsocketService.manager != null) {
				WebsocketService.manager.cancelAll();
			}
			showSetVoice();
			break;
		case R.id.alarmsetting_iv_receiveswitch:
			// The master switch flips its own selection, shows or hides the device list to match,
			// and persists the new state through saveSwitchAll.
			if (mIvGetvoice.isSelected()) {
				mIvGetvoice.setSelected(false);
				mLvShow.setVisibility(View.GONE);
				saveSwitchAll(false);
			} else {
				mIvGetvoice.setSelected(true);
				mLvShow.setVisibility(View.VISIBLE);
				saveSwitchAll(true);
			}
			break;
		default:
			break;
		}
		super.widgetClick(v);
	}

	/**
	 * 设定 listView 的 adapter
	 */
	private void init() {
		// getData runs before the adapter is attached so the list has its rows when first drawn.
		// The stored "alarmtag" string is parsed as-is into selectUri.
		getData();
		mLvAlarmList = (ListView) findViewById(R.id.alarmsetting_lv_show);
		AlarmAdapter adapterList = new AlarmAdapter(this);
		mLvAlarmList.setAdapter(adapterList);
		sharedPreferences = AppContext.applicationContext.getSharedPreferences("alarmtag", MODE_PRIVATE);
		String ringtoneUri = sharedPreferences.getString("alarmtag", "");
		if (ringtoneUri == null || "".equals(ringtoneUri)) {
			selectUri = Uri.parse("");
		} else {
			selectUri = Uri.parse(ringtoneUri);
		}
	}

	private void getData() {
		// getData appends to deviceList without clearing it, so calling it a second time would
		// list each alarm device again.
		deviceSet.clear();
		deviceSet = dservice.getDevicesFromCache();
		List<Device> deviceListSort = new ArrayList<Device>();
		deviceListSort = dservice.getSortDeviceFromCache();
		List<DeviceTemp> appDeviceList = new ArrayList<AdapterDeviceListView.DeviceTemp>();
		appDeviceList = DeviceUtils.genAppDeviceList(deviceListSort, 0);
		for (DeviceTemp temp : appDeviceList) {
			if (DeviceUtils.isAlarm(temp.eleTypeTemp.getDteIndex())) {
				deviceList.add(temp);
			}
		}
	}

	@Override
	public void initWidget() {
		initTopbar();
		String spreName = "dev_voice";

		if (AbsSmartHomeHttp.curGwInfo != null && "".equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn())) {
			spreName = AbsSmartHomeHttp.curGwInfo.getGateWaySn() + "-" + spreName;
		}
		if (getShPre(spreName)) {
			mLvAlarmList.setVisibility(View.VISIBLE);
			mIvGetvoice.setSelected(true);
		} else {
			mLvAlarmList.setVisibility(View.GONE);
			mIvGetvoice.setSelected(false);
		}
		super.initWidget();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopbar() {
		// The top bar shows only the left icon, and tapping topbar_rl_left closes the activity.
		int topbarId = R.id.alarmsetting_tb_topbar;
		mRlTopbar.setBackground(getResources().getDrawable(R.drawable.draw_main_top_blue));
		String title = getString(R.string.alarm_setting);
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.topbar_rl_left:
					finish();
					break;
				default:
					break;
				}
			}
		};
		setTopBar(topbarId, title, clickListener, TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
	}

	private void showSetVoice() {
		// The ringtone list is rebuilt each time the dialog opens so lastposition matches the
		// current selectUri. The list adapter and save button are wired inside the overridden
		// show, before super.show displays the dialog.
		getRingtoneList(RingtoneManager.TYPE_RINGTONE);
		dialog = new CommonDialog(this, false, R.layout.dialog_alarm_list, true, true) {
			@Override
			public void show() {
				TextView save = (TextView) findViewById(R.id.dialogalarm_tv_save);
				ListView mLvList = (ListView) findViewById(R.id.dialogalarm_lv_content);
				MyAdapter mAdapter = new MyAdapter(AlarmSettingActivity.this, R.layout.item_alarm_list);
				mLvList.setAdapter(mAdapter);
				// Marks the previously chosen row as checked before the list is drawn.
				states.put(String.valueOf(lastposition), true);
				save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Any preview is stopped before the choice is saved. A null selectUri is
						// stored as the text "slient", which getSharep turns back into null.
						// commit writes synchronously.
						stopMp();
						SharedPreferences.Editor editor = sharedPreferences.edit();
						Uri temp = selectUri;
						if (temp == null) {
							editor.putString("alarmtag", "slient");
							editor.commit();
						} else {
							editor.putString("alarmtag", temp.toString());
							editor.commit();
						}
						dismiss();
					}
				});
				super.show();
			}
		};
		// The back key stops the preview and closes the dialog. Only the back key is consumed;
		// other keys return false and keep their default handling.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				boolean backFlag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					stopMp();
					arg0.dismiss();
					backFlag = true;
				}
				return backFlag;
			}
		});
		dialog.show();
	}

	public static Dialog getDialog() {
		return dialog;
	}

	private void refreshgetData() {
		// Appends to mSoundList without clearing it: for each i from 11 below the cursor count, it
		// adds the ringtone at cursor position i-2 with soundId i.
		RingtoneManager manager = new RingtoneManager(this);
		manager.setType(RingtoneManager.TYPE_RINGTONE);

		Cursor mCursor = manager.getCursor();
		int ringNumber = mCursor.getCount();

		for (int i = 11; i < ringNumber; i++) {
			Sound mSound = new Sound();
			mSound.setSoundId(i);
			mSound.setmSoundName(manager.getRingtone(i - 2).getTitle(this));
			mSound.setmUri(manager.getRingtoneUri(i - 2));
			mSoundList.add(mSound);
		}
	}

	/**
	 * Rows come from mSoundList; the ArrayAdapter's own item list stays empty, so getCount and
	 * getItem are overridden to read mSoundList.
	 */
	class MyAdapter extends ArrayAdapter<Sound> {

		private Context context;
		private int resourceId;

		public MyAdapter(Context context, int resource) {
			super(context, resource);
			this.context = context;
			resourceId = resource;
		}

		@Override
		public int getCount() {
			return mSoundList.size();
		}

		@Override
		public Sound getItem(int position) {
			return mSoundList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int index, View arg1, ViewGroup arg2) {
			final Holder holder;
			View mView = arg1;
			if (mView == null) {
				holder = new Holder();
				mView = LayoutInflater.from(context).inflate(resourceId, null);
				holder.text = (TextView) mView.findViewById(R.id.singlelist_tv_name);
				holder.iv = (RadioButton) mView.findViewById(R.id.singlelist_cb_btn);
				mView.setTag(holder);
			} else {
				holder = (Holder) mView.getTag();
			}
			holder.text.setText(mSoundList.get(index).getmSoundName());
			holder.iv.setButtonDrawable(R.drawable.alarmsetting_check_style);
			// A click clears every entry in states, checks only this index, records its URI in
			// selectUri, redraws the list and starts a preview of the sound.
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (String key : states.keySet()) {
						states.put(key, false);
					}
					selectUri = mSoundList.get(index).getmUri();
					states.put(String.valueOf(lastposition), false);// 上一个设为false
					lastposition = index;
					states.put(String.valueOf(index), true);
					MyAdapter.this.notifyDataSetChanged();
					RingtonePlay(index);
				}
			});

			boolean res = false;
			// An index with no entry is treated as unchecked and stored as false, so the clearing
			// loop in later clicks covers it too.
			if (states.get(String.valueOf(index)) == null || states.get(String.valueOf(index)) == false) {
				res = false;
				states.put(String.valueOf(index), false);
			} else
				res = true;

			holder.iv.setChecked(res);
			return mView;
		}
	}

	class Holder {
		RadioButton iv;
		TextView text;
	}

	/**
	 * 停止播放音频
	 */
	private void stopMp() {

		// isPlaying throws IllegalStateException when the player is in an error state; the player
		// is then replaced. A playing player is stopped, released and replaced, while an idle one
		// is kept.
		if (mp == null) {
			mp = new MediaPlayer();
		}
		boolean playState;
		try {
			playState = mp.isPlaying();
		} catch (IllegalStateException e) {
			mp = null;
			mp = new MediaPlayer();
			playState = false;
		}
		if (playState) {
			mp.stop();
			mp.release();
			mp = null;
			mp = new MediaPlayer();
		}
	}

	/**
	 * 播放音频文件
	 */
	private void RingtonePlay(int position) {
		// Negative positions are ignored. For position 1, the silent entry, the return inside the
		// try leaves the method with a fresh, unstarted player. Otherwise the URI is loaded,
		// prepared synchronously and played once without looping.
		if (position >= 0) {
			stopMp();
			try {
				mp = new MediaPlayer();
				if (position == 1) {
					return;
				}
				mp.setDataSource(AlarmSettingActivity.this, mSoundList.get(position).getmUri());
				mp.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mp.setLooping(false);
			mp.start();
		}
	}

	@Override
	public void success(BusinessRequestType businessType, Object object) {

	}

	@Override
	public void failed(BusinessRequestType businessType, int failureType, String errorMsg) {

	}

	/**
	 * 存储选择结果
	 */
	private void savePre(int position, ViewHolder holder, boolean isSelected, List<DeviceTemp> deviceList) {
		// Turning a device on removes its key so the default of true applies, and turning it off
		// stores false. The key is the port number as text, so port 5 is stored as "5". The
		// toggle's look is updated at the same time.
		SharedPreferences share = AppContext.applicationContext.getSharedPreferences("alarmsetting", MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();

		int spreName = deviceList.get(position).elePortNumTemp;
		String spreNameS = String.valueOf(spreName);

		if (AbsSmartHomeHttp.curGwInfo != null && "".equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn())) {
			spreNameS = AbsSmartHomeHttp.curGwInfo.getGateWaySn() + "-" + spreNameS;
		}
		if (isSelected) {
			edit.remove(spreNameS);
			holder.imageViewBtn.setSelected(true);
		} else {
			edit.putBoolean(spreNameS, false);
			holder.imageViewBtn.setSelected(false);
		}
		edit.commit();
	}

	/**
	 * 存储设置全关选择结果
	 */
	private void saveSwitchAll(boolean isSelected) {
		// Same scheme as savePre for the "dev_voice" key: on removes the key, off stores false,
		// and the master switch's look follows.
		SharedPreferences share = AppContext.applicationContext.getSharedPreferences("alarmsetting", MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		String spreName = "dev_voice";
		if (AbsSmartHomeHttp.curGwInfo != null && "".equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn())) {
			spreName = AbsSmartHomeHttp.curGwInfo.getGateWaySn() + "-" + spreName;
		}
		if (isSelected) {
			edit.remove(spreName);
			mIvGetvoice.setSelected(true);
		} else {
			edit.putBoolean(spreName, false);
			mIvGetvoice.setSelected(false);
		}
		edit.commit();
	}

	/**
	 * Returns true for any key that was never written, so every device and the master switch count
	 * as enabled until switched off.
	 */
	private boolean getShPre(String pointTo) {
		SharedPreferences share = AppContext.applicationContext.getSharedPreferences("alarmsetting", MODE_PRIVATE);
		return share.getBoolean(pointTo, true);
	}
}
