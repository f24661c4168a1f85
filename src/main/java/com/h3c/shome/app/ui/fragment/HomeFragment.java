/*
 * Builds the home screen fragment: it sizes a top banner and a grid of color blocks from the
 * screen size, shows the gateway name, shows a reconnect bar when the network state is not normal,
 * and supports pull-to-refresh. onCreateView computes the block height and publishes it to
 * ColorBlockLinearLayout before any block is laid out. refresh() runs on resume and after every
 * success callback and every failure callback except a timed-out or failed device command; it
 * redraws all registered color blocks, the gateway name and the reconnect bar. onRefresh reloads
 * devices and scenes and posts a delayed message that stops the spinner in case no device result
 * arrives first.
 */
package com.h3c.shome.app.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.business.scene.SceneService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.LengthLimitInputFilter;
import com.h3c.shome.app.common.NotConflictScrollView;
import com.h3c.shome.app.common.VertSliddingLayout;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.common.colorblock.ColorBlockLinearLayout;
import com.h3c.shome.app.common.colorblock.IRefreshColorBlock;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.scene.SceneEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.ui.AppContext;

import java.lang.ref.WeakReference;

import org.kymjs.kjframe.bitmap.BitmapCreate;
import org.kymjs.kjframe.utils.KJLoger;

public class HomeFragment extends Fragment implements IAsyncOptResult, SwipeRefreshLayout.OnRefreshListener {

	public RelativeLayout topRelLayout;
	public NotConflictScrollView ncScrollView; // 颜色块滚动区域
	public VertSliddingLayout homeLayout;
	public View contentView;
	public GestureDetector detectorForHome;
	public boolean isScrolling = false;
	public int curPositionHeight;
	ViewGroup.LayoutParams topLp;
	public int topBarHeight;
	private int blocksHeight; // 颜色块区域的高度
	private int bottomHeight; // 底部按钮区域高度
	private int statusBarHeight; // 电量栏高度
	private int topHeight;
	/**
	 * Number of pixels the scroll area shrinks by when changeColorBlockLayoutParms is called with
	 * isOpen true.
	 */
	private int distance = 200;
	public boolean dealVertScroll = false;
	public int flag = 0;
	public CustomProgressDialog resumeDialog;
	public SwipeRefreshLayout mSwipeLayout;
	private int blockMargin;
	private float percentHorVer = 1.0f;
	public RelativeLayout mRlMsg;
	private TextView gwNameTV;
	/**
	 * The handler holds the fragment only weakly, so a pending delayed refresh-stop message does
	 * not keep a destroyed fragment alive.
	 */
	private Handler mHandler = new MyHandler(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v("HomeFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		KJLoger.debug("HomeFragment   onCreateView");
		final int my_layout_margin = getResources()
				.getDimensionPixelSize(R.dimen.length_2);
		// A nonzero value set earlier through setBottomHeight wins; zero falls back to the
		// length_50 dimension.
		bottomHeight = (bottomHeight != 0) ? bottomHeight : getResources().getDimensionPixelSize(R.dimen.length_50);
		/**
		 * 如果屏幕高宽数据异常，重新获取
		 */
		if (AppContext.screenHeight <= AppContext.screenWidth) {
			DisplayMetrics dm = AppContext.applicationContext.getResources().getDisplayMetrics();
			// 屏幕宽度
			int nwidth  = dm.widthPixels;
			// 屏幕高度
			int nheight = dm.heightPixels;
			// If the metrics come back in landscape, the longer side is taken as the height; the
			// status bar and 10 more pixels are removed from it.
			if ( nwidth > nheight ) {
				AppContext.screenHeight = nwidth - CommonUtils.getStatusBarHeight() - 10;
				AppContext.screenWidth  = nheight;
			}else{
				AppContext.screenHeight = nheight - CommonUtils.getStatusBarHeight() - 10;
				AppContext.screenWidth  = nwidth;
			}
		}
		// Vertical space left for the blocks once the bottom button bar is removed.
		int blockArea           = AppContext.screenHeight - bottomHeight;
		int bigBlockWidth       = (AppContext.screenWidth - 4 * my_layout_margin) / 2;
		// Adds one pixel when bigBlockWidth minus two margins is odd, so the next line halves it
		// exactly; e.g. width 1082 and margin 4 give 533, 525 is odd, so 534 and small blocks of
		// 263.
		bigBlockWidth           = ((bigBlockWidth - 2 * my_layout_margin) % 2 != 0) ? bigBlockWidth + 1 : bigBlockWidth;
		int smallBlockWidth     = (bigBlockWidth - 2 * my_layout_margin) / 2;
		int blocksWidth         = 2 * bigBlockWidth + 2 * smallBlockWidth + 7 * my_layout_margin;
		int topViewWidth        = AppContext.screenWidth;
		int blockHeight         = 0;
		// The height is computed for every area, including one equal to blocksWidth.
		{
			// The area holds six block rows and eleven margins; a remainder above 1 rounds up, 0
			// or 1 rounds down. Example: area 1800, margin 4 gives 1756, and 1756 % 6 = 4, so 292
			// + 1 = 293.
			if ((blockArea - 11 * my_layout_margin) % 6 > 1) {
				blockHeight = (blockArea - 11 * my_layout_margin) / 6 + 1;
			} else {
				blockHeight = (blockArea - 11 * my_layout_margin) / 6;
			}
			KJLoger.debug("--bottome=" + bottomHeight + "--status="
					+ statusBarHeight + "--blockArea=" + blockArea
					+ "--bigBlockHeight=" + (blockHeight * 2 + 2 * my_layout_margin) + "--height=" + blockHeight);
			// Stored in a static field so every color block layout uses the same row height.
			ColorBlockLinearLayout.blockHeight = blockHeight;
		}
		// The top banner is exactly one block row tall.
		int topViewHeight       = blockHeight;
		final int topViewWidth2 = topViewWidth;
		final int topViewHeight2 = topViewHeight;

		View view = inflater.inflate(R.layout.item_fraghome_content, container, false);
		Log.v("HomeFragment", "onCreateView11");

		RelativeLayout topView = (RelativeLayout) view.findViewById(R.id.home_rl_top);
		Bitmap bitmapSrc = BitmapCreate.bitmapFromResource(getResources(), R.drawable.homepage_top, 0, 0);
		// Crops the source image to no more than the banner size; the drawable below then
		// stretches that crop to fill exactly topViewWidth2 by topViewHeight2.
		final Bitmap bitmap = Bitmap.createBitmap(bitmapSrc, 0, 0, topViewWidth <= bitmapSrc.getWidth() ? topViewWidth : bitmapSrc.getWidth(), topViewHeight <= bitmapSrc.getHeight() ? topViewHeight : bitmapSrc.getHeight());
		Drawable drawable = new Drawable() {
			public void setColorFilter(ColorFilter cf) {
			}

			public void setAlpha(int alpha) {
			}

			public int getOpacity() {
				return 0;
			}

			@Override
			public void draw(Canvas canvas) {
				Rect rect = new Rect();
				rect.set(0, 0, topViewWidth2, topViewHeight2);
				canvas.drawBitmap(bitmap, null, rect, null);
			}

		};
		topView.setBackground(drawable);
		// The banner height is forced to blockHeight so it lines up with the block rows.
		topView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, blockHeight));

		mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.home_swipe_ly);
		mSwipeLayout.setColorSchemeResources(R.drawable.draw_main_top_blue);
		mSwipeLayout.setOnRefreshListener(this);

		mRlMsg = (RelativeLayout)view.findViewById(R.id.home_rl_msg);
		// The reconnect bar is visible only while NetWorkStateService reports the app as not
		// normal.
		mRlMsg.setVisibility(NetWorkStateService.isAppNormal() ? View.GONE : View.VISIBLE);
		final Activity aty = getActivity();
		mRlMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KJLoger.debug("-------------恢复huifu");
				showProgressDialog(getResources().getString(R.string.msg_resume_login));
				// Clicks stay disabled until hideProgressDialog turns them back on, so a second
				// tap cannot start another relogin while one is running.
				mRlMsg.setClickable(false);

				NetWorkStateService.reLogin(aty);
			}
		});

		gwNameTV = (TextView)view.findViewById(R.id.home_tv_gwname);
		gwNameTV.setText(AbsSmartHomeHttp.curGwInfo.getGateWayName());
		// The gateway name length is limited against a third of the screen width.
		gwNameTV.setFilters(new InputFilter[]{new LengthLimitInputFilter(gwNameTV, AppContext.screenWidth / 3)});
		gwNameTV.setVisibility(View.VISIBLE);

		// UNSPECIFIED specs let the scroll view report its full content height, which becomes the
		// closed height used by changeColorBlockLayoutParms.
		final int wid = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		final int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		ncScrollView = (NotConflictScrollView) view.findViewById(R.id.fraghome_ncsv_scroll);
		ncScrollView.measure(wid, height);
		blocksHeight = ncScrollView.getMeasuredHeight();
		blockMargin = getResources().getDimensionPixelSize(R.dimen.length_2) * 2;

		return view;
	}

	/**
	 * Open shrinks the block area by distance and closed restores the measured height; homeLayout
	 * is never assigned in this class, so it must be set before this is called.
	 */
	public void changeColorBlockLayoutParms(boolean isOpen) {
		if (isOpen) {
			ViewGroup.LayoutParams contentLParams = ncScrollView.getLayoutParams();
			contentLParams.width = AppContext.screenWidth;
			contentLParams.height = blocksHeight - distance;
			ncScrollView.setLayoutParams(contentLParams);
			homeLayout.contentViewWidth = AppContext.screenWidth;
			homeLayout.contentViewHeight = blocksHeight - distance;
			homeLayout.layout(0, 0, 0, 0);


		} else {
			ViewGroup.LayoutParams contentLParams = ncScrollView.getLayoutParams();
			contentLParams.width = AppContext.screenWidth;
			contentLParams.height = blocksHeight;
			ncScrollView.setLayoutParams(contentLParams);
			homeLayout.contentViewWidth = AppContext.screenWidth;
			homeLayout.contentViewHeight = blocksHeight;
			homeLayout.layout(0, 0, 0, 1);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		KJLoger.debug("HomeFragment   onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		KJLoger.debug("HomeFragment   onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		KJLoger.debug("HomeFragment   onCreateView");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		KJLoger.debug("HomeFragment   onCreateView");
		super.onDetach();
	}

	@Override
	public void onPause() {
		KJLoger.debug("HomeFragment   onCreateView");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws everything on each return to the screen, as the device and network state may
		// have changed meanwhile.
		refresh();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Does nothing while the fragment is detached; the null checks cover callbacks that arrive
	 * before onCreateView has found the views. Hiding the dialog here also makes the reconnect bar
	 * clickable again.
	 */
	public void refresh() {
		if (isAdded()) {
			hideProgressDialog();
			if (ColorBlockLinearLayout.colorBlockMap.size() > 0) {
				// Every block registered in the shared static map redraws itself.
				for (IRefreshColorBlock ircb : ColorBlockLinearLayout.colorBlockMap.values()) {
					ircb.refreshColorBlock();
				}
			}
			if (gwNameTV != null) {
				gwNameTV.setText(AbsSmartHomeHttp.curGwInfo.getGateWayName());
			}
			if (mRlMsg != null) {
				mRlMsg.setVisibility(NetWorkStateService.isAppNormal() ? View.GONE : View.VISIBLE);
			}
		}
	}

	@Override
	public void success(BusinessRequestType type, Object o) {

		if (type != null) {
			// A device list result ends the pull-to-refresh spinner early, ahead of the delayed
			// handler message.
			switch (type) {
			case GETDEV_BY_TYPE:
				if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(false);
				}
				break;
			default:
				break;
			}

		}

		refresh();

	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		// The raw error number is mapped to RetCodeEnum to choose which message to show.
		RetCodeEnum ret = CommonUtils.switchInteger(errorNo);
		KJLoger.debug("HomeFragment[failed]:RequessType " + type + " ," + strMsg);
		if (type != null) {
			switch (type) {
			case GETDEV_BY_TYPE:
				if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(false);
				}
				break;
			case DEVICE_SEND_CMD:
				// Timeout and connection failures return before refresh(), so no toast is shown
				// and the screen is left as it was.
				if (ret == RetCodeEnum.RET_TIME_OUT
						|| ret == RetCodeEnum.RET_CONNECT_FAILED) {
					return;
				} else if (ret == RetCodeEnum.RET_CTRLPASSWORD_ERR) {
					ViewInject.toast(AppContext.applicationContext.getResources().getString(R.string.msg_ctrlpwd_err));
				} else if (ret == RetCodeEnum.RET_DEVICE_NOTFOUND
						|| ret == RetCodeEnum.RET_DEVICE_OFFLINE) {
					//设备下线
					ViewInject.toast(AppContext.applicationContext.getResources().getString(R.string.msg_device_off));
				} else {
					ViewInject.toast(AppContext.applicationContext.getResources().getString(R.string.msg_send_command_failed));
				}

				break;
			// A failed control password check uses the same toast as the password error from a
			// device command.
			case PWDCHECK:
				ViewInject.toast(AppContext.applicationContext.getResources().getString(R.string.msg_ctrlpwd_err));
				break;


			default:
				break;
			}

		}

		refresh();


	}


	public void setBottomHeight(int bottomHeight) {
		this.bottomHeight = bottomHeight;
	}

	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}

	/**
	 * Clears the cached devices before asking for them again, and also reloads the scenes; the
	 * spinner is stopped by a device result or by the delayed message, whichever comes first.
	 */
	@Override
	public void onRefresh() {
		((DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE)).cleanAllDevice();
		((DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE)).getDevices();
		((SceneService) ServiceFactory.getService(ServiceType.SCENE_SERVICE)).getAllBoneScenes(new SceneEntity());

		// Local control mode gets a 5 second spinner timeout; any other login mode gets 10
		// seconds.
		if (AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION) {
			mHandler.sendEmptyMessageDelayed(0, 5000);
		}else{
			mHandler.sendEmptyMessageDelayed(0, 10000);
		}
	}

	/**
	 * One dialog is created and reused after that; if show throws, the error is logged and not
	 * passed on.
	 */
	protected void showProgressDialog(String content) {  
		if (resumeDialog == null) {  
			resumeDialog = new CustomProgressDialog(getActivity(), R.style.CustomProgressDialog);
		}    
		resumeDialog.setMessage(content);  
		resumeDialog.setCanceledOnTouchOutside(false);
		try {
			resumeDialog.show();
		} catch (Exception e) {
			KJLoger.debug("showdialog exception:", e);
		}  
	}  
	/**
	 * Also makes the reconnect bar clickable again, undoing the setClickable(false) done in its
	 * click handler.
	 */
	public void hideProgressDialog() {  
		if (mRlMsg != null) {
			mRlMsg.setClickable(true);
		}
		if (resumeDialog != null && resumeDialog.isShowing()) {
			try {
				resumeDialog.dismiss();  
			} catch (Exception e) {
				KJLoger.debug("dismissdialog exception:", e);
			}
		}  
	}

	private static class MyHandler extends Handler {
		WeakReference<HomeFragment> mHf; 
		public MyHandler(HomeFragment hf){
			mHf = new WeakReference<HomeFragment>(hf);
		}

		@Override  
		public void handleMessage(Message msg) {  
			// Only message code 0, the refresh timeout, is handled; any other code is ignored.
			switch (msg.what) {  
			case 0:  
				HomeFragment hf = mHf.get();
				// 延时消息到达时页面可能已被回收
				if (hf != null && hf.mSwipeLayout != null) {
					// Stopping an already stopped spinner does no harm, so it is fine if a device
					// result ended the refresh first.
					hf.mSwipeLayout.setRefreshing(false);
				}
				break;
			}  
		}
	}
}
