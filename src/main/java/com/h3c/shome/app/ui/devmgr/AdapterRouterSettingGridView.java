/*
 * Supplies six fixed router-setting tiles to a GridView. The constructor builds one map per tile
 * from the parallel arrays. getView reads each map back into a recycled cell, caching the icon and
 * label views in an ItemViewTag. Cell height and icon size are worked out from the grid's current
 * size on every bind. The sixth tile's icon is re-chosen from AppContext.hasGwNewVer each time it
 * is drawn.
 */
package com.h3c.shome.app.ui.devmgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.ui.AppContext;

import java.util.ArrayList;
import java.util.HashMap;

import org.kymjs.kjframe.bitmap.BitmapHelper;

public class AdapterRouterSettingGridView extends BaseAdapter {

	private Context mContext;

	private String inflateLayoutStr;

	/**
	 * These four arrays are read in parallel by index 0 to 5 in setViewData, so each needs at
	 * least six entries in matching order.
	 */
	private int[] backgrounds = { R.drawable.white, R.drawable.white,
			R.drawable.white, R.drawable.white, R.drawable.white,
			R.drawable.white };

	private int[] imageIds = { R.drawable.routersetting_wifi_button,
			R.drawable.routersetting_ie_button,
			R.drawable.routersetting_clock_button,
			R.drawable.routersetting_user_button,
			R.drawable.routersetting_led_button,
			R.drawable.routersetting_setting_button };
	private String[] names = { "无线设置", "上网设置", "定时功能", "家长控制", "灯光控制",
			"高级设置" };
	private String[] description = { "wifiFunction", "internetFunction",
			"timerFunction", "userFunction", "lampFunction",
			"advancedFunction" };

	private GridView mGvSetting;

	private boolean mIsFrag;

	/**
	 * Each row is keyed by "BackgroundColor", "ItemImage", "ItemText" and "description", and
	 * getView reads back exactly these keys.
	 */
	ArrayList<HashMap<String, Object>> gridviewItem = new ArrayList<HashMap<String, Object>>();

	/**
	 * The grid's width and height are read later in getView, so they must be laid out before
	 * binding. isFragment is only stored.
	 */
	public AdapterRouterSettingGridView(Context context, GridView gvSetting,
			boolean isFragment) {
		this.mContext = context;
		this.mGvSetting = gvSetting;
		this.mIsFrag = isFragment;

		// 设置item样式
		inflateLayoutStr = "item_gridview_routesetting";
		setViewData();
	}

	/**
	 * 装载数据
	 * 
	 */
	private void setViewData() {
		HashMap<String, Object> map;
		// The bound is a fixed 6, not an array length, so an extra array entry is ignored and a
		// missing one throws.
		for (int i = 0; i < 6; i++) {
			map = new HashMap<String, Object>();

			map.put("BackgroundColor", backgrounds[i]);
			map.put("ItemImage", imageIds[i]);
			map.put("ItemText", names[i]);
			map.put("description", description[i]);
			gridviewItem.add(map);
		}
	}

	@Override
	public int getCount() {
		return gridviewItem.size();
	}

	@Override
	public Object getItem(int position) {
		return gridviewItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag = null;
		// A new cell is inflated only when there is no recycled view. Otherwise the holder stored
		// in the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					CommonUtils.getLayoutRsId(inflateLayoutStr), null);

			viewTag = new ItemViewTag((ImageView) convertView
					.findViewById(R.id.routersetting_iv_icon),
					(TextView) convertView
							.findViewById(R.id.routersetting_tv_name));

			convertView.setTag(viewTag);

			// Two rows fill the grid: with a 410 px grid and a 10 px length_10, each cell is (410
			// - 10) / 2 = 200 px high.
			convertView
					.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, (mGvSetting.getHeight()
									- (int) mContext.getResources()
											.getDimension(R.dimen.length_10))
									/ 2));

		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		// 设置名称
		HashMap<String, Object> map = gridviewItem.get(position);
		convertView.setBackgroundResource((Integer) map.get("BackgroundColor"));
		viewTag.mName.setText(map.get("ItemText").toString());
		// Position 5 is the sixth tile. Its map entry is overwritten on every bind, so the icon
		// follows the flag's current value.
		if(position==5)
		{
			if (AppContext.hasGwNewVer) {
				map.put("ItemImage",R.drawable.routersetting_setting_button_new);
			} else {
				map.put("ItemImage",
				R.drawable.routersetting_setting_button);
			}
		}

		// 设置图标

		Bitmap src = BitmapFactory.decodeResource(mContext.getResources(),
				(Integer) map.get("ItemImage"));
		// The icon is a square, one ninth of the grid width after two margins: a 320 px grid with
		// a 10 px margin gives (320 - 20) / 3 / 3 = 33 px.
		int iconLength = (mGvSetting.getWidth() - 2 * (int) mContext
				.getResources().getDimension(R.dimen.length_10)) / 3 / 3;
		Bitmap bit = BitmapHelper
				.scaleWithWH(src, iconLength, iconLength);
		viewTag.mIcon.setImageBitmap(bit);
		// Sizes are applied again here so that recycled cells also use the grid's current height.
		AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView
				.getLayoutParams();
		param.width = android.widget.AbsListView.LayoutParams.MATCH_PARENT;
		param.height = (mGvSetting.getHeight() - (int) mContext.getResources()
				.getDimension(R.dimen.length_10)) / 2;
		convertView.setContentDescription(map.get("description").toString());
		convertView.setLayoutParams(param);

		return convertView;
	}

	/**
	 * Holds the two child views so a recycled cell skips findViewById.
	 */
	class ItemViewTag {
		protected TextView mName;
		protected ImageView mIcon;

		public ItemViewTag(ImageView icon, TextView name) {
			this.mName = name;
			this.mIcon = icon;
		}
	}
}
