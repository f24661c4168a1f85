/*
 * Feeds a multi-select delete list whose rows are gateways, devices or scenes, depending on which
 * constructor is used. Each constructor stores its source list and flags, then calls initData,
 * which copies the items into list and marks every index unselected in the static isSelected map.
 * getView binds the icon, name and colour for the row type, and wires the checkbox and the whole
 * row to toggle selection through modSelectStatus. Because isSelected is static, the newest
 * adapter's map is the one every caller reads through getIsSelected.
 */
package com.h3c.shome.app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.data.entity.AppDevTypeEnum;
import com.h3c.shome.app.data.entity.DJAirConEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.GwItem;
import com.h3c.shome.app.data.entity.scene.SceneEntity;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DeleteListAdapter extends BaseAdapter {

	/**
	 * Items shown by the adapter, in source order. Each item's index here is its key in
	 * isSelected.
	 */
	public List<Object> list = new ArrayList<Object>();
	private List<GwItem> gwList = new ArrayList<GwItem>();
	private List<AdapterDeviceListView.DeviceTemp> deviceList = new ArrayList<AdapterDeviceListView.DeviceTemp>();
	private List<SceneEntity> sceneList = new ArrayList<SceneEntity>();
	private boolean isDevice = false;
	private boolean isScene = false;
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Map from index to checked state. Each constructor replaces it, and all instances share it.
	 * After initData every index from 0 to list.size()-1 holds a value, and getView reads it
	 * unboxed.
	 */
	private static HashMap<Integer,Boolean> isSelected;
	private DeviceService dservice = (DeviceService)ServiceFactory.getService(ServiceType.DEVICE_SERVICE);

	public DeleteListAdapter(List<GwItem> mList, Context context) {
		this.context = context;
		gwList = mList;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer,Boolean>();
		initData();
	}

	/**
	 * The device list is used only when isDevice is true. With false, initData falls through to
	 * the default empty gateway list.
	 */
	public DeleteListAdapter(List<AdapterDeviceListView.DeviceTemp> mList, Context context, boolean isDevice) {
		this.context = context;
		deviceList = mList;
		this.isDevice = isDevice;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer,Boolean>();
		initData();
	}
	
	/**
	 * The isDevice argument is ignored here. isScene picks the scene list, and when it is false
	 * the adapter shows the default empty gateway list.
	 */
	public DeleteListAdapter(List<SceneEntity> mList, Context context, boolean isDevice, boolean isScene) {
		this.context = context;
		sceneList = mList;
		this.isScene = isScene;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer,Boolean>();
		initData();
	}
	
	private void initData(){
		list.clear();
		if(isDevice){
			for (AdapterDeviceListView.DeviceTemp dev : deviceList) {
				list.add(dev);
			}
		} else if (isScene) {
			for (SceneEntity se : sceneList) {
				list.add(se);
			}
		} else {
			for (GwItem gw : gwList) {
				list.add(gw);
			}
		}
		for (int i = 0;i< list.size() ;i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		ViewHolder viewHolder = null;
		// item_delete is inflated only when no recycled row is offered, and its three views are
		// cached in a ViewHolder tag. A recycled row reuses its holder.
		if (convertView == null ) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_delete, null);
			viewHolder.mCbSelected = (CheckBox) convertView.findViewById(R.id.delete_cb_select);
			viewHolder.mIvIcon = (ImageView)convertView.findViewById(R.id.delete_iv_image);
			viewHolder.mTvGwName = (TextView)convertView.findViewById(R.id.delete_tv_name);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Drops the listener left over from the row's earlier position before a new one is set
		// below.
		convertView.setOnClickListener(null);
		if (isDevice) {
			AdapterDeviceListView.DeviceTemp device = (AdapterDeviceListView.DeviceTemp)list.get(index);
			viewHolder.mCbSelected.setSelected(false);
			// The icon name is the app type string plus _def, or plus _offline_def when
			// workStatusTemp is 0. It is lowercased with the English locale and resolved as a
			// drawable by name.
			String name = DeviceUtils.genAppType(dservice.getDeviceFromCatche(device.elePortNumTemp)) + "_def";
			viewHolder.mTvGwName.setTextColor(context.getResources().getColor(R.color.black));
			if (device.workStatusTemp == 0) {
				name = DeviceUtils.genAppType(dservice.getDeviceFromCatche(device.elePortNumTemp)) + "_offline_def";
				viewHolder.mTvGwName.setTextColor(context.getResources().getColor(R.color.gray));
			}
			viewHolder.mIvIcon.setImageResource(context.getResources().getIdentifier(name.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName()));
			// For the DAJIN_AIRCON type, the cached device's cold/hot choice decides the label:
			// when it equals MASTER's index, (主) is appended to the name.
			if (device.eleTypeTemp == AppDevTypeEnum.DAJIN_AIRCON) {                                                                
				Device<DJAirConEntity> de = dservice.getDeviceFromCatche(device.elePortNumTemp);
				if (de.getAttributeStatus().getColdHotChoice() == DJAirConEntity.ColdHotChoice.MASTER.getIndex()) { // 大金空调主机
					viewHolder.mTvGwName.setText(new StringBuilder(String.valueOf(deviceList.get(position).eleNameTemp)).append("(主)").toString());
				} else {
					viewHolder.mTvGwName.setText(deviceList.get(position).eleNameTemp);
				}
			} else {
				viewHolder.mTvGwName.setText(deviceList.get(position).eleNameTemp);
			}
		} else if (isScene) {
			SceneEntity se = (SceneEntity)list.get(index);
			viewHolder.mCbSelected.setSelected(false);
			String name = se.getPictureName();
			viewHolder.mIvIcon.setImageResource(context.getResources().getIdentifier(name.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName()));
			viewHolder.mTvGwName.setText(se.getSceneName());
			viewHolder.mTvGwName.setTextColor(context.getResources().getColor(R.color.black));
		} else {
			GwItem gw = (GwItem)list.get(index);
			viewHolder.mCbSelected.setSelected(false);
			// Gateway icons come from the product name plus _notbind. When the gateway is not
			// online, they are replaced by the _offline drawable and the text turns gray.
			String name = CommonUtils.getProductName(gw.gwVersion, gw.gwSn);		
			viewHolder.mIvIcon.setImageResource(AppContext.applicationContext.getResources()
					.getIdentifier(name +"_notbind", "drawable", AppContext.applicationContext.getPackageName()));
			viewHolder.mTvGwName.setText(gw.gwName);
			viewHolder.mTvGwName.setTextColor(context.getResources().getColor(R.color.black));
			if (!gw.online) {
				viewHolder.mIvIcon.setImageResource(AppContext.applicationContext.getResources()
						.getIdentifier(name+"_offline", "drawable", AppContext.applicationContext.getPackageName()));
				viewHolder.mTvGwName.setTextColor(context.getResources().getColor(R.color.gray));
			}
		}

		// Checked state comes from the map, not from the view, so a recycled row shows the
		// selection of its own position.
		viewHolder.mCbSelected.setChecked(getIsSelected().get(position));
		viewHolder.mCbSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled itself on click, so only the map is updated
				// here.
				if (getIsSelected().get(index)) {
					modSelectStatus(index,false);
				} else {
					modSelectStatus(index,true);
				}			
			}
		});
		final ViewHolder holder = viewHolder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the row body flips the checkbox by hand as well as updating the map.
				if (getIsSelected().get(index)) {
					holder.mCbSelected.setChecked(false);
					modSelectStatus(index,false);
				} else {
					holder.mCbSelected.setChecked(true);
					modSelectStatus(index,true);
				}
			}
		});

		return convertView;
	}
	
	private void modSelectStatus(int index,boolean isSelect){
		if (isDevice) {
			AdapterDeviceListView.DeviceTemp devTemp = (AdapterDeviceListView.DeviceTemp)list.get(index);
			// Rows of the four switch-key types that share a port number are selected together.
			// Example: keys 1ST and 2ND on port 5 sit at indices 3 and 4; a click on index 3 puts
			// true at both, and notifyDataSetChanged redraws row 4.
			if (devTemp.eleTypeTemp == AppDevTypeEnum.SWITCHKEY1ST || devTemp.eleTypeTemp == AppDevTypeEnum.SWITCHKEY2ND
					|| devTemp.eleTypeTemp == AppDevTypeEnum.SWITCHKEY3RD || devTemp.eleTypeTemp == AppDevTypeEnum.SWITCHKEY4TH) {
				// 同一端口的多路开关一起选中或取消
				int pn = devTemp.elePortNumTemp;
				for (int i=0;i<list.size();i++) {
					AdapterDeviceListView.DeviceTemp temp = (AdapterDeviceListView.DeviceTemp)list.get(i);
					if (temp.elePortNumTemp == pn) {
						getIsSelected().put(i, isSelect);
					}
				}
				notifyDataSetChanged();
			} else {
				getIsSelected().put(index, isSelect);
			}
		} else {
			getIsSelected().put(index, isSelect);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Replaces the map shared by all adapters. The new map needs a value for every index, because
	 * getView unboxes each lookup.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		DeleteListAdapter.isSelected = isSelected;
	}

	/**
	 * Caches a row's checkbox, icon and name views so recycled rows skip findViewById.
	 */
	public static  class ViewHolder {
		CheckBox mCbSelected;
		ImageView mIvIcon;
		TextView mTvGwName;
	}

}
