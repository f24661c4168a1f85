/*
 * Builds the list of devices that can be edited after being added, taking devices from the device
 * service's added-devices cache and showing each as an icon and name. initData flattens the cache
 * into deviceList through showlist, and the inner adapter draws straight from that list. Tapping a
 * row sends its port, app type and option code 1 to DeviceEditActivity and drops the row from the
 * list. When that screen returns, the list is redrawn without it.
 */
package com.h3c.shome.app.ui.devmgr;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.data.entity.AppDevTypeEnum;
import com.h3c.shome.app.data.entity.DJAirConEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.ISwitchEntity;
import com.h3c.shome.app.data.entity.RLAirconEntity;
import com.h3c.shome.app.data.entity.SingleSwitchCommonEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 开关风机添加设备的列表界面：
 * 
 */
public class DeviceAddListViewActivity extends BaseDeviceAsyncActivity {

	@BindView(id = R.id.adddevlist_tb_topbar)
	RelativeLayout mRlTopbar;

	@BindView(id = R.id.adddevlist_lv_show)
	ListView mLvShow;

	/**
	 * Shared by showlist, which fills it, the click handler, which removes from it, and the
	 * adapter, which reads it by position; changes appear only after notifyDataSetChanged.
	 */
	private List<DeviceTemp> deviceList = new ArrayList<DeviceTemp>();
	private AdapterAddDeviceList addDeviceListAdapter;
	private DeviceService dservice = (DeviceService) ServiceFactory
			.getService(ServiceType.DEVICE_SERVICE);

	private int curDevPosition; // 当前列表中选中的设备的位置

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_adddevlist);
	}

	@Override
	public void initData() {

		// showlist must fill deviceList before the adapter is created here, because initWidget
		// hands addDeviceListAdapter to the ListView and would otherwise pass null.
		Collection<Device> devices = dservice.getAddedDevicesCache();

		showlist(devices);
		addDeviceListAdapter = new AdapterAddDeviceList();

	}

	@Override
	public void initWidget() {
		mLvShow.setAdapter(addDeviceListAdapter);
		mLvShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击跳转到设备编辑
				Intent intent = new Intent(DeviceAddListViewActivity.this,
						DeviceEditActivity.class);
				// Both extras are read before the row is removed below; after removal the same
				// position would point at the next row's data.
				intent.putExtra("portNum", deviceList.get(position).elePortNumTemp);
				intent.putExtra("appDevType", deviceList.get(position).eleTypeTemp.getAppIndex());
				intent.putExtra("optionCode", 1);
				//获取当前点击就要编辑的设备的位置
				curDevPosition = position;
				//将点击的设备从列表中去除
				deviceList.remove(curDevPosition);
				// Request code 1; onActivityResult then redraws the list so the row removed above
				// is no longer shown.
				startActivityForResult(intent, 1);
			}
		});

		// 初始化顶部栏
		int layoutId = R.id.adddevlist_tb_topbar;
		String Title = getResources().getString(R.string.lab_device_add_list);
		mRlTopbar.setBackground(getResources().getDrawable(
				R.drawable.draw_main_top_blue));
		View.OnClickListener listener = new View.OnClickListener() {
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
		setTopBar(layoutId, Title, listener,
				TopBarVisiEnum.ONLY_LEFT_VISIBILITY);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Refreshes whatever the request or result code, so a row removed on click stays gone even
		// if the edit screen returns without saving.
		addDeviceListAdapter.notifyDataSetChanged();
	}

	/** 添加显示 */
	public void showlist(Collection<Device> devices) {
		// A null or empty cache leaves deviceList empty, so the list shows no rows.
		if(devices == null || devices.size() == 0){
			return;
		}
		for (Device device : devices) {
			String eleName;
			// 判断设备名称是否为空
			if (device.getEleName() != null && !"".equals(device.getEleName())) {
				eleName = device.getEleName();
			} else {
				// Without a stored name the type's name is used, and for type 28 or 31 a machine
				// number is appended: a type named "AC" with number 2 becomes "AC-2".
				eleName = DeviceUtils.switchInteger(device.getEleType())
						.getName();

				if (28 == device.getEleType()) {
					Device<DJAirConEntity> djAirConEntity = device;
					eleName = eleName
							+ "-"
							+ djAirConEntity.getAttributeStatus()
									.getInnerMachineNum();

				} else if (31 == device.getEleType()) {
					Device<RLAirconEntity> rlAirConEntity = device;
					eleName = eleName
							+ "-"
							+ rlAirConEntity.getAttributeStatus()
									.getMachineNumber();
				}
			}

			// 获取设计图片样式
			String imageName = DeviceUtils.genAppType(device) + "_DEF";
			// 判断是智能开关选择单路设备
			if (device.getEleType() == (DeviceTypeEnum.ISWITCH.getIndex())
					|| device.getEleType() == (DeviceTypeEnum.SOCKET.getIndex())) {
				// Types ISWITCH and SOCKET carry ISwitchEntity status; each channel in its
				// single-switch list becomes its own row.
				ISwitchEntity attributeStatus = (ISwitchEntity) device
						.getAttributeStatus();
				List<SingleSwitchCommonEntity> singleSwitchlist = attributeStatus
						.getSingleSwitchList();
				String devName = eleName;
				for (SingleSwitchCommonEntity sa : singleSwitchlist) {

					// An unnamed channel takes the device name resolved above, which is the
					// type-derived name when the device has no stored name.
					if (sa.getName() != null && !"".equals(sa.getName())) {
						eleName = sa.getName();
					} else {
						eleName = devName;
					}

					// 如果是智能开关则记录他的 对应设备端口 设备类型 图片位置
					DeviceTemp dt = new DeviceTemp(device.getPortNum(),
							eleName, CommonUtils.swDrawableToRId(imageName),
							sa.getAppType());
					// Every channel row shares the device's port and image, but takes its app type
					// from the channel, which is what DeviceEditActivity receives.
					deviceList.add(dt);
				}
			} else {
				// 如果不是智能开关则记录他的 对应设备端口 设备类型 图片位置
				DeviceTemp dt = new DeviceTemp(device.getPortNum(), eleName,
						CommonUtils.swDrawableToRId(imageName),
						DeviceUtils.genAppType(device));
				// Other devices give exactly one row, typed by DeviceUtils.genAppType like the
				// image name.
				deviceList.add(dt);
			}
		}
	}

	/** 添加新设备列表适配器 */
	class AdapterAddDeviceList extends BaseAdapter {

		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they shift when a row is removed on click.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A layout is inflated only when there is no recycled view; a recycled one brings its
			// ViewHolder through the tag set below.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						DeviceAddListViewActivity.this).inflate(
						R.layout.item_adddev, null);
				viewHolder.deviceImage = (ImageView) convertView
						.findViewById(R.id.adddev_iv_styleImage);
				viewHolder.deviceName = (TextView) convertView
						.findViewById(R.id.adddev_tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.deviceImage.setImageResource(deviceList.get(position).imageId);
			viewHolder.deviceName.setText(deviceList.get(position).eleNameTemp);

			return convertView;
		}

	}

	class ViewHolder {
		ImageView deviceImage;
		TextView deviceName;
	}

	/** 开关风机设备结构 */
	class DeviceTemp {

		int elePortNumTemp;// 子设备端口号
		String eleNameTemp;// 子设备名称
		int imageId;// 子设备图片
		AppDevTypeEnum eleTypeTemp;// 子设备类型

		/**
		 * One list row: port, display name, image resource id and app type, all fixed when
		 * showlist creates it.
		 */
		public DeviceTemp(int elePortNumTemp, String eleNameTemp, int imageId,
				AppDevTypeEnum at) {
			this.elePortNumTemp = elePortNumTemp;
			this.eleNameTemp = eleNameTemp;
			this.imageId = imageId;
			this.eleTypeTemp = at;
		}
	}

}
