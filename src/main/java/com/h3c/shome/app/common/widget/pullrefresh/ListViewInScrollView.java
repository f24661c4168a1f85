package com.h3c.shome.app.common.widget.pullrefresh;

import android.content.Context;
import android.widget.ListView;

/**
 * ListView to put inside a ScrollView: it measures itself tall enough for all its rows, so the
 * ScrollView scrolls them and the list itself never does.
 */
public class ListViewInScrollView extends ListView {

	public ListViewInScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不限，显示全部条目
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
