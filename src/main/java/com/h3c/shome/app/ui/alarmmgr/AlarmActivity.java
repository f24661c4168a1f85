/*
 * Lists stored alarm messages and lets the user filter them by a begin and end time, or delete
 * them. getAlarmMsg loads the alarms from the database in reverse of findAll order, deletes any
 * beyond the first MAX_ALARM_SUM, and keeps the rest in alarmList. A MessageAdapter then shows
 * them, with the first newMsgNum rows tagged as new. A search builds a separate result list,
 * stores it in deleteList and sets searchShown, so the top bar's delete button knows which set to
 * remove. alarmListRefresh reloads everything and returns to the full list, both after a delete
 * and when called through AlarmChangeListener.
 */
package com.h3c.shome.app.ui.alarmmgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.colorblock.DateTimePickerUtils;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.AlarmEntity;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.websocket.WebsocketService;
import com.h3c.shome.app.ui.devmgr.BaseDeviceAsyncActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.kymjs.kjframe.ui.BindView;

/**
 * 
 * TODO(消息Activity)<br>
 */
public class AlarmActivity extends BaseDeviceAsyncActivity implements
		AlarmChangeListener {
	/**
	 * Every load removes from the database any alarm past this count, so at most 50 stay stored.
	 */
	public static final int MAX_ALARM_SUM = 50;

	@BindView(id = R.id.alarmmsg_tb_topbar)
	RelativeLayout mRlTopbar;

	@BindView(id = R.id.alarmmsg_tv_begin, click = true)
	TextView mTvBeginTime;
	@BindView(id = R.id.alarmmsg_tv_end, click = true)
	TextView mTvEndTime;
	@BindView(id = R.id.alarmmsg_btn_search, click = true)
	Button mBtnSearch;

	private ListView mLvAlarmList;
	List<AlarmEntity> alarmList = new ArrayList<AlarmEntity>();
	private int newMsgNum = 0;
	private MessageAdapter adapter;
	/**
	 * Holds the last search result. The delete button removes these while a search result is
	 * shown, or every listed alarm when the full list is shown.
	 */
	List<AlarmEntity> deleteList = new ArrayList<AlarmEntity>();
	/**
	 * True while the list shows a search result rather than the full list.
	 */
	private boolean searchShown = false;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_alarm);

	}

	/**
	 * init Data
	 * 
	 * @return void
	 */
	@Override
	public void initData() {

	}

	private void initTopbar() {
		int layoutId = R.id.alarmmsg_tb_topbar;
		mRlTopbar.setBackgroundColor(getResources().getColor(
				R.color.color_main_top_blue));
		// topbar 0：设置导航栏的中间显示名称
		String Title = getResources().getString(R.string.business_menu_alarmmsg);
		TextView mTvRight = (TextView) mRlTopbar
				.findViewById(R.id.topbar_tv_right);
		mTvRight.setText(getString(R.string.delete_alarmmsg));
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.topbar_rl_right:
					// With no search result shown, every alarm in alarmList is deleted.
					if (!searchShown) {
						// The loop deletes the rows from the database only; alarmListRefresh then
						// rebuilds the list from what remains.
						for (AlarmEntity ae : alarmList) {
							AbsSmartHomeDB.getInstance().delete(ae);

						}
					} else {
						for (AlarmEntity ae : deleteList) {
							AbsSmartHomeDB.getInstance().delete(ae);

						}
					}
					deleteList.clear();
					alarmListRefresh();
					break;
				case R.id.topbar_rl_left:
					// Clears the new-alarm counter on the way out so those alarms are no longer
					// counted as new.
					MemoryDataManager.resetAlarmNum();
					deleteList.clear();
					finish();
					break;
				default:
					break;
				}

			}
		};
		setTopBar(layoutId, Title, listener, TopBarVisiEnum.LEFT_IV_RIGHT_TV_VISIBILITY);

	}

	@Override
	public void initWidget() {
		
		initTopbar();
		initTextData();
		// The count is read before resetAlarmNum at the end of this method, so the new rows are
		// tagged while the shared counter is cleared for next time.
		newMsgNum = MemoryDataManager.getAlarmNum();
		alarmList = getAlarmMsg();

		mLvAlarmList = (ListView) findViewById(R.id.alarmmsg_lv_show);
		adapter = new MessageAdapter(this);
		mLvAlarmList.setAdapter(adapter);
		MemoryDataManager.resetAlarmNum();

		if (WebsocketService.manager != null) {
			WebsocketService.manager.cancelAll();
		}

	}

	private void initTextData() {
		// Restores the range from the last search, which is kept in the static initTimeMap across
		// visits; a missing or empty value falls back to the current time.
		if (DateTimePickerUtils.initTimeMap != null
				&& DateTimePickerUtils.initTimeMap.size() > 0) {
			String initStart = DateTimePickerUtils.initTimeMap
					.get("starttime");
			String initEnd = DateTimePickerUtils.initTimeMap
					.get("stoptime");
			if (initStart == null || initStart.equals("")) {
				mTvBeginTime.setText(setFormatTime(getCurTime()));
			} else {
				mTvBeginTime.setText(setFormatTime(initStart));
			}
			if (initEnd == null || initEnd.equals("")) {
				mTvEndTime.setText(setFormatTime(getCurTime()));
			} else {
				mTvEndTime.setText(setFormatTime(initEnd));
			}
		} else {
			mTvBeginTime.setText(setFormatTime(getCurTime()));
			mTvEndTime.setText(setFormatTime(getCurTime()));
		}

	}

	private String getCurTime() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());
		Date curDate = new Date();
		return formatter.format(curDate);
	}

	/**
	 * Turns "D T", with D the yyyy-MM-dd date and T the HH:mm time, into "T\nD" for the two-line
	 * label. Input without a space throws ArrayIndexOutOfBoundsException.
	 */
	private String setFormatTime(String time) {
		String formatTime = new String();
		String[] subTime = time.split(" ");
		formatTime = new StringBuilder(subTime[1]).append("\n")
				.append(subTime[0]).toString();
		return formatTime;

	}

	/**
	 * Reverses setFormatTime, turning "T\nD" back into "D T" for the picker, the search and
	 * initTimeMap.
	 */
	private String setUnFormatTime(String formatTime) {
		String time = new String();
		String[] subTime = formatTime.split("\n");
		time = new StringBuilder(subTime[1]).append(" ").append(subTime[0])
				.toString();
		return time;

	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.alarmmsg_tv_begin:
			// Each picker gets its own label's time and the other label's time, and SelectButton
			// says which end is being edited.
			DateTimePickerUtils beginDialog = new DateTimePickerUtils(this,
					setUnFormatTime(mTvBeginTime.getText().toString()),
					setUnFormatTime(mTvEndTime.getText().toString()),
					DateTimePickerUtils.SelectButton.BEGIN_TIME);
			beginDialog.dateTimePicKDialog(mTvBeginTime);
			break;
		case R.id.alarmmsg_tv_end:
			DateTimePickerUtils endDialog = new DateTimePickerUtils(this,
					setUnFormatTime(mTvEndTime.getText().toString()),
					setUnFormatTime(mTvBeginTime.getText().toString()),
					DateTimePickerUtils.SelectButton.END_TIME);
			endDialog.dateTimePicKDialog(mTvEndTime);
			break;
		case R.id.alarmmsg_btn_search:
			// Saving the range here lets initTextData prefill the same range the next time the
			// screen opens.
			DateTimePickerUtils.initTimeMap.put("starttime",
					setUnFormatTime(mTvBeginTime.getText().toString()));
			DateTimePickerUtils.initTimeMap.put("stoptime",
					setUnFormatTime(mTvEndTime.getText().toString()));
			List<AlarmEntity> searchList = searchAlarmMsg(
					setUnFormatTime(mTvBeginTime.getText().toString()),
					setUnFormatTime(mTvEndTime.getText().toString()));
			if (deleteList.size() > 0) {
				deleteList.clear();
			}
			// deleteList now refers to the same list the search adapter shows, so the delete
			// button removes exactly the rows listed.
			deleteList = searchList;
			searchShown = true;
			ListView mLvAlarmList = (ListView) findViewById(R.id.alarmmsg_lv_show);
			MessageAdapter adapter = new MessageAdapter(this, searchList);
			mLvAlarmList.setAdapter(adapter);
			break;
		default:
			break;
		}
		super.widgetClick(v);
	}

	private List<AlarmEntity> getAlarmMsg() {

		try {
			alarmList = AbsSmartHomeDB.getInstance().findAll(AlarmEntity.class);
			if (alarmList != null && alarmList.size() > 0) {
				// alarmList is both assigned and returned. The subLists below are views of the
				// reversed list, so alarmList ends up as a view of its first 50 entries. A null
				// from findAll is returned as it is, and after an exception the field keeps
				// whatever was last assigned.
				Collections.reverse(alarmList);
				if (alarmList.size() > MAX_ALARM_SUM) {
					List<AlarmEntity> showAlarmList = alarmList.subList(0,
							MAX_ALARM_SUM);
					List<AlarmEntity> deleteAlarmList = alarmList.subList(
							MAX_ALARM_SUM, alarmList.size());
					for (AlarmEntity ae : deleteAlarmList) {
						AbsSmartHomeDB.getInstance().delete(ae);

					}
					alarmList = showAlarmList;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarmList;

	}

	/**
	 * Searches only the alarms already loaded in alarmList. Each time is split by
	 * CommonUtils.getDateTime, and the five fields are compared in order against begin, then
	 * against end. Example: begin [1,2,3,10,0], alarm [1,2,3,10,30], end [1,2,3,11,0]. The first
	 * difference from begin is at index 4 (0 < 30). Against end the first difference is at index 3
	 * (10 < 11), so the alarm is added. An alarm that equals begin or end in all five fields is
	 * also added.
	 */
	private List<AlarmEntity> searchAlarmMsg(String beginTime, String endTime) {
		List<AlarmEntity> searchList = new ArrayList<AlarmEntity>();
		int[] begin = CommonUtils.getDateTime(beginTime);
		int[] end = CommonUtils.getDateTime(endTime);
		for (AlarmEntity alarm : alarmList) {
			String time = alarm.getCurTime();
			int[] msg = CommonUtils.getDateTime(time);
			for (int i = 0; i < msg.length; i++) {
				if (begin[i] < msg[i]) {
					for (int k = 0; k < msg.length; k++) {
						if (msg[k] < end[k]) {
							searchList.add(alarm);
							break;
						} else if (msg[k] != end[k]) {
							break;
						} else if (k == 4) {
							searchList.add(alarm);
						}
					}
					break;
				} else if (begin[i] != msg[i]) {
					break;
				} else if (i == 4) {
					searchList.add(alarm);
				}

			}
		}
		return searchList;
	}

	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<AlarmEntity> mList;

		public MessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Captures the list that alarmList refers to now, so a later reassignment of alarmList
			// does not reach this adapter. That is why alarmListRefresh builds a new adapter.
			mList = alarmList;
		}

		public MessageAdapter(Context context, List<AlarmEntity> list) {
			inflater = LayoutInflater.from(context);
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_alarm_msg, null);
				holder.ivTag = (ImageView) convertView
						.findViewById(R.id.alarmmsg_iv_tag);
				holder.tvMessage = (TextView) convertView
						.findViewById(R.id.alarmmsg_tv_msg);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.alarmmsg_tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvMessage.setText(mList.get(position).getAlarmMsg());
			holder.tvTime.setText(mList.get(position).getCurTime());
			// Positions below newMsgNum, counted after the reversal in getAlarmMsg, get the new
			// tag. The else branch matters because a recycled row may still show the tag from an
			// earlier position.
			if (position < newMsgNum) {
				holder.ivTag.setVisibility(View.VISIBLE);
			} else {
				holder.ivTag.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView ivTag;
			TextView tvMessage;
			TextView tvTime;
		}
	}

	@Override
	public void alarmListRefresh() {
		// Going back to the full list also switches the delete button back to deleting every
		// listed alarm.
		searchShown = false;
		newMsgNum = MemoryDataManager.getAlarmNum();
		alarmList = getAlarmMsg();

		mLvAlarmList = (ListView) findViewById(R.id.alarmmsg_lv_show);
		adapter = new MessageAdapter(this);
		mLvAlarmList.setAdapter(adapter);

		
	}

	@Override
	public void onBackPressed() {
		// Does the same as the top bar's left button and finishes without calling
		// super.onBackPressed.
		MemoryDataManager.resetAlarmNum();
		deleteList.clear();
		finish();
	}

}
