/*
 * Hosts three scene pages (manual, timer, status) in a ViewPager whose selection stays in step
 * with a top-bar RadioGroup, and offers a drop-down popup whose two rows open the scene create and
 * delete activities. onCreateView sizes the main layout from the screen size minus heights passed
 * in through the setters, fills mFragments, then attaches the pager adapter, which writes the
 * fragment instances it actually gets back into the list and into static fields. Other classes
 * reach those pages through the static getters, and refresh() updates the visible one. Each page
 * or radio change calls showTopText to enlarge the top bar with labels, and a one-second
 * ShowTextTimer then shrinks it and clears them. As an async result listener it shows a toast for
 * scene-apply results and refreshes the current page for any other request type.
 */
package com.h3c.shome.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.business.scene.SceneService;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.scenemgr.SceneCreateActivity;
import com.h3c.shome.app.ui.scenemgr.SceneDeleteActivity;
import com.h3c.shome.app.ui.scenemgr.SceneManualFragment;
import com.h3c.shome.app.ui.scenemgr.SceneStatusFragment;
import com.h3c.shome.app.ui.scenemgr.SceneTimerFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.utils.KJLoger;

public class SceneFragment extends Fragment implements IAsyncOptResult
{
	
	// 此处为布局相关
	private LinearLayout mLlMain;
	private LinearLayout mLlTopBar;
	private View mView;
	private RelativeLayout mRlTopBar;
	private RadioGroup mRgMode;
	private RadioButton mRbtnManual;
	private RadioButton mRbtnTimer;
	private RadioButton mRbtnStatus;
	private ShowTextTimer timer;
	/**
	 * Read only in onCreateView, so setStatusBarHeight and setBottomHeight must be called before
	 * the view is created, otherwise both stay 0.
	 */
	private int statusBarHeight;
	private int bottomHeight;
	private RelativeLayout mRlRight;
	
	// 只处理viewpager相关的代码
	private ViewPager pager;
	private PagerAdapter adapter;
	/**
	 * The list position is the pager index: 0 manual, 1 timer, 2 status; instantiateItem replaces
	 * entries with the instances the FragmentManager returns.
	 */
	List<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * Static so the getters work without a reference to this fragment; they are reset to null in
	 * onDestroy, so callers may get null.
	 */
	private static Fragment sceneManualFragment;
	private static Fragment sceneTimerFragment;
	private static Fragment sceneStatusFragment;

	private List<Map<String, Object>> list = null;    

    private PopupWindow scenePopWindow;
    
    private ListView rightPopupList;
    
    private SimpleAdapter popupAdapter  = null;
	
    /**
     * Multiplier for the popup height in iniPopuWindow, matching the two rows added by
     * getPopupData.
     */
    private int NUM_OF_VISIBLE_LIST_ROWS = 2;   // 具体要显示的条目计算见下面的方法

	private SceneService ss = (SceneService) ServiceFactory.getService(ServiceType.SCENE_SERVICE);

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		KJLoger.debug("SceneFragment, onCreateView");
		View view = inflater.inflate(R.layout.fragment_scene, container, false);
		mLlMain = (LinearLayout) view.findViewById(R.id.scene_fragment_ll_main);
		mLlTopBar = (LinearLayout) view.findViewById(R.id.scene_fragment_ll_topbar);
		mView = view.findViewById(R.id.scene_view);
		mRlTopBar = (RelativeLayout) view.findViewById(R.id.scene_rl_topbar);
		ViewGroup.LayoutParams mainLayoutParam = mLlMain.getLayoutParams();
		mainLayoutParam.width = AppContext.screenWidth;
		// The main area fills the screen minus status bar and bottom bar, e.g. a 1920 px screen
		// with 75 and 150 px bars gives 1695 px.
		mainLayoutParam.height = AppContext.screenHeight - statusBarHeight - bottomHeight;
		mLlMain.setLayoutParams(mainLayoutParam);
		// One-shot one-second countdown; onTick does nothing, so only onFinish has an effect.
		timer = new ShowTextTimer(1000, 1000);
		pager = (ViewPager) view.findViewById(R.id.scene_viewpager);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.scene_rl_topbar);
		mRgMode = (RadioGroup) view.findViewById(R.id.scene_rg_topbar);
		mRbtnManual = (RadioButton) view.findViewById(R.id.scene_rbtn_manual);
		mRbtnTimer = (RadioButton) view.findViewById(R.id.scene_rbtn_timer);
		mRbtnStatus = (RadioButton) view.findViewById(R.id.scene_rbtn_status);
		
		mRlRight = (RelativeLayout) view.findViewById(R.id.scene_rl_more);
		mRlRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new PopupWindow, list and adapter are built on every tap before the showing
				// check runs.
				iniPopuWindow();
				if (scenePopWindow.isShowing())
				{
					scenePopWindow.dismiss();
				}
				else
				{
					scenePopWindow.showAsDropDown(v);
				}
			}
		});
		// Manual starts as the selected page, and its icon uses narrower bounds than the other
		// two.
		changeRbtnDrawable(mRbtnManual, true);
		changeRbtnDrawable(mRbtnTimer, false);
		changeRbtnDrawable(mRbtnStatus, false);
		mRgMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Branches on the page shown now and moves the pager only when the checked button
				// belongs to another page, e.g. on page 0 checking timer goes to page 1 and any
				// other non-manual id goes to 2. When onPageSelected checks the button for the new
				// page, this listener sees matching ids and does not call setCurrentItem again, so
				// the two listeners do not loop.
				if (pager.getCurrentItem() == 0) {

					showTopText();
					if (checkedId != mRbtnManual.getId()) {
						if (checkedId == mRbtnTimer.getId()) {
							pager.setCurrentItem(1);
						} else {
							pager.setCurrentItem(2);
						}
					}

				} else if (pager.getCurrentItem() == 1) {

					showTopText();
					if (checkedId != mRbtnTimer.getId()) {
						if (checkedId == mRbtnManual.getId()) {
							pager.setCurrentItem(0);
						} else {
							pager.setCurrentItem(2);
						}
					}

				} else if (pager.getCurrentItem() == 2) {

					showTopText();
					if (checkedId != mRbtnStatus.getId()) {
						if (checkedId == mRbtnManual.getId()) {
							pager.setCurrentItem(0);
						} else {
							pager.setCurrentItem(1);
						}
					}

				}
			}
		});
		
		initFragment();
		initPager();
		
		return view;
	}
	
	
	private void iniPopuWindow(){
        View contentView = null;
        // Uses getActivity, so the fragment must be attached when the "more" area is clicked.
        LayoutInflater inflater = (LayoutInflater) getActivity() .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.item_more_right, null);
        rightPopupList = (ListView) contentView.findViewById(R.id.more_popup_rightlist);
        scenePopWindow = new PopupWindow(contentView);
        // 设置获取焦点
        scenePopWindow.setFocusable(true);
         // Must run before the adapter is built, because it fills the list the adapter reads.
         getPopupData();
        popupAdapter = new SimpleAdapter(getActivity(),list,
                R.layout.item_popupwin_more,
                new String[] { "itemicon", "itemname"},
                new int[] { R.id.more_iv_icon,R.id.more_tv_name});
        rightPopupList.setAdapter(popupAdapter);

        rightPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions follow the insertion order in getPopupData: 0 is add, 1 is delete; any
                // other position does nothing.
                switch (position) {

                case 0:
                	scenePopWindow.dismiss();
                	Intent intent = new Intent(getActivity().getApplicationContext(), SceneCreateActivity.class);
        			startActivity(intent);
                    break;

                case 1:
                	scenePopWindow.dismiss();
                	Intent delIntent = new Intent(getActivity().getApplicationContext(), SceneDeleteActivity.class);
        			startActivity(delIntent);
                    break;
                }
            }

        });
        // Measuring with zero specs (unspecified) gives the list's natural size; the height is
        // (measured + 20) times the row count, e.g. 60 px becomes (60+20)*2 = 160 px.
        rightPopupList.measure(0, 0);
        scenePopWindow.setWidth(rightPopupList.getMeasuredWidth());
        scenePopWindow.setHeight((rightPopupList.getMeasuredHeight()+20)*NUM_OF_VISIBLE_LIST_ROWS);
        // A background drawable is set alongside outside-touchable so that touches outside the
        // window can dismiss it.
        scenePopWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击窗口以外的区域消失
        scenePopWindow.setOutsideTouchable(true);
    }
	
	private void getPopupData(){
        // The keys "itemicon" and "itemname" must match the from-array given to the SimpleAdapter.
        list = new ArrayList<Map<String, Object>>();
        Map<String, Object> addmap = new HashMap<String, Object>();
        addmap.put("itemicon", R.drawable.topright_add);
        addmap.put("itemname",  getString(R.string.add));
        list.add(addmap);

        Map<String, Object> deletemap = new HashMap<String, Object>();
        deletemap.put("itemicon", R.drawable.delete_white);
        deletemap.put("itemname",  getString(R.string.delete));
        list.add(deletemap);
    }
	
	private void initFragment()
	{
		// Cleared first so a second onCreateView does not append a further three pages; the
		// adapter count is always the size of this list.
		mFragments.clear();
		sceneManualFragment = new SceneManualFragment();
		sceneTimerFragment = new SceneTimerFragment();
		sceneStatusFragment = new SceneStatusFragment();

		mFragments.add(sceneManualFragment);
		mFragments.add(sceneTimerFragment);
		mFragments.add(sceneStatusFragment);
	}

	public static Fragment getSceneManualFragment()
	{
		return sceneManualFragment;
	}

	public static Fragment getSceneTimerFragment()
	{
		return sceneTimerFragment;
	}
	
	public static Fragment getSceneStatusFragment()
	{
		return sceneStatusFragment;
	}

	/**
	 * Works only on the top compound drawable and drops any left, right or bottom ones; the button
	 * must have a top drawable or drawable[1] is null.
	 */
	private void changeRbtnDrawable(RadioButton rBtn, boolean isManual)
	{
		Drawable[] drawable = rBtn.getCompoundDrawables(); // drawable[0]:left;drawable[1]:top;drawable[2]:right;drawable[3]:bottom;
		// setBounds(int left,int top, int right, int bottom)
		// left,top 原图片（原点）的坐标值,调整改参数，可以将图片向不同的方向拉伸，
		// right，bottom，分别为图片右上角、右下角坐标，调整改参数可以将图片横向（right）、纵向（bottom）拉伸或缩小
		// for 手动组网
		float width;
		float height;
		if (isManual) {
			width = getResources().getDimension(R.dimen.length_22);
			height = getResources().getDimension(R.dimen.length_30);
		}
		// for 定时组网，状态组网
		else {
			width = getResources().getDimension(R.dimen.length_30);
			height = getResources().getDimension(R.dimen.length_30);
		}
		// The cast binds before the arithmetic, so the float is truncated and then integer-scaled
		// to two thirds, e.g. a 33.6 px dimension becomes 33*2/3 = 22 px.
		drawable[1].setBounds(0, 0, (int) width * 2 / 3, (int) height * 2 / 3);
		rBtn.setCompoundDrawables(null, drawable[1], null, null);
	}

	private void initPager()
	{
		// Pages are added through this fragment's child FragmentManager.
		adapter = new MyPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
        // With only three pages, a limit of 3 keeps every page alive, so the static references
        // stay attached while paging.
        pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Refreshes the newly shown page and checks its radio button, which re-enters
				// onCheckedChanged with matching ids, so showTopText runs twice per swipe.
				if (position == 0)
				{
                    ((SceneManualFragment)sceneManualFragment).refresh();
					mRbtnManual.setChecked(true);
					showTopText();
				} else if (position == 1)
				{
					mRbtnTimer.setChecked(true);
					((SceneTimerFragment)sceneTimerFragment).refresh();
					showTopText();
				} else if (position == 2)
				{
					mRbtnStatus.setChecked(true);
					((SceneStatusFragment)sceneStatusFragment).refresh();
					showTopText();
				}
			}
		});
	}

	/**
	 * On finish it shrinks the top bar to length_50, gives each side part one fifth of its width
	 * and the radio group three fifths, e.g. 1080 px gives 216, 216 and 648, aligns the buttons to
	 * the bottom and removes their labels.
	 */
	private class ShowTextTimer extends CountDownTimer
	{
		public ShowTextTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			LinearLayout.LayoutParams topbarLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) getActivity().getResources().getDimension(R.dimen.length_50));
			mLlTopBar.setLayoutParams(topbarLayoutParam);
			// Uses the bar's current laid-out width; before the first layout this is 0, so all the
			// computed widths are 0.
			int vwidth = mLlTopBar.getWidth() / 5;
			LinearLayout.LayoutParams viewLayoutParam = new LinearLayout.LayoutParams(vwidth,
					(int) getActivity().getResources().getDimension(R.dimen.length_50));
			mView.setLayoutParams(viewLayoutParam);
			mRlRight.setLayoutParams(viewLayoutParam);

			int rgwidth = mLlTopBar.getWidth() * 3 / 5;
			LinearLayout.LayoutParams rlLayoutParam = new LinearLayout.LayoutParams(rgwidth,
					(int) getActivity().getResources().getDimension(R.dimen.length_50));
			mRlTopBar.setLayoutParams(rlLayoutParam);
			RelativeLayout.LayoutParams gvLayoutParam = new RelativeLayout.LayoutParams(rgwidth,
					(int) getActivity().getResources().getDimension(R.dimen.length_50));
			mRgMode.setLayoutParams(gvLayoutParam);
			mRgMode.setVerticalGravity(Gravity.BOTTOM);
			mRbtnManual.setText("");
			mRbtnTimer.setText("");
			mRbtnStatus.setText("");
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
		}
	}

	/**
	 * Mirrors ShowTextTimer.onFinish with the taller length_60 height, centred buttons and visible
	 * labels, then starts the timer that collapses the bar again about a second later.
	 */
	private void showTopText()
	{
		LinearLayout.LayoutParams topbarLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) getActivity().getResources().getDimension(R.dimen.length_60));
		mLlTopBar.setLayoutParams(topbarLayoutParam);
		int vwidth = mLlTopBar.getWidth() / 5;
		LinearLayout.LayoutParams viewLayoutParam = new LinearLayout.LayoutParams(vwidth,
				(int) getActivity().getResources().getDimension(R.dimen.length_60));
		mView.setLayoutParams(viewLayoutParam);
		mRlRight.setLayoutParams(viewLayoutParam);
		
		int rgwidth = mLlTopBar.getWidth() * 3 / 5;
		LinearLayout.LayoutParams rlLayoutParam = new LinearLayout.LayoutParams(rgwidth,
				(int) getActivity().getResources().getDimension(R.dimen.length_60));
		mRlTopBar.setLayoutParams(rlLayoutParam);
		RelativeLayout.LayoutParams gvLayoutParam = new RelativeLayout.LayoutParams(rgwidth,
				(int) getActivity().getResources().getDimension(R.dimen.length_60));
		mRgMode.setLayoutParams(gvLayoutParam); 
		
		mRgMode.setVerticalGravity(Gravity.CENTER_VERTICAL);
		mRbtnManual.setText(getActivity().getString(R.string.name_scene_manual));
		mRbtnTimer.setText(getActivity().getString(R.string.name_scene_timer));
		mRbtnStatus.setText(getActivity().getString(R.string.name_scene_status));
		timer.start();
	}

	/**
	 * Serves pages from mFragments; getItem is only used when the FragmentManager holds no
	 * fragment for a position yet.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter
	{
		public MyPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int index)
		{
			return mFragments.get(index);
		}

		@Override
		public int getCount()
		{
			return mFragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The base class returns a fragment already held by the FragmentManager, such as one
			// restored after recreation, when there is one, so the list and static fields are
			// overwritten to point at the attached instance rather than the one made in
			// initFragment.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragments.set(position, fragment);
			if (position == 0)
			{
				sceneManualFragment = fragment;
			} else if (position == 1)
			{
				sceneTimerFragment = fragment;
			} else if (position == 2)
			{
				sceneStatusFragment = fragment;
			}
			return fragment;
		}
	}

	/**
	 * Must be called before onCreateView, which reads the value once to size the main layout.
	 */
	public void setBottomHeight(int bottomHeight)
	{
		this.bottomHeight = bottomHeight;
	}

	public void setStatusBarHeight(int statusBarHeight)
	{
		this.statusBarHeight = statusBarHeight;
	}

	/**
	 * Only the visible page is refreshed; the null checks cover the static references before the
	 * pager creates them and after onDestroy clears them.
	 */
	public void refresh() {
		if(0 == pager.getCurrentItem() && null != sceneManualFragment)
		{
			((SceneManualFragment)sceneManualFragment).refresh();
		}
		if(1 == pager.getCurrentItem() && null != sceneTimerFragment)
		{
			((SceneTimerFragment)sceneTimerFragment).refresh();
		}
		if(2 == pager.getCurrentItem() && null != sceneStatusFragment)
		{
			((SceneStatusFragment)sceneStatusFragment).refresh();
		}
	}

	@Override
	public void success(BusinessRequestType type, Object obj)
	{
		// A successful scene apply only shows a toast; every other request type refreshes the
		// current page.
		if(type == BusinessRequestType.SCENE_APPLY)
		{
			ViewInject.toast("场景应用成功");
		}
		else
		{
			refresh();
		}
	}

	@Override
	public void failed(BusinessRequestType type, int errNo, String errMsg)
	{
		if(type == BusinessRequestType.SCENE_APPLY)
		{
			// Stops the rotation on the manual page's operation icon when both the animation and
			// the view exist; this assumes the manual fragment and its adapter are not null.
			ViewInject.toast("场景应用失败");
			//清空动画
			RotateAnimation anim = ((SceneManualFragment) getSceneManualFragment()).getAdapter().getAnim();
			ImageView view = ((SceneManualFragment) getSceneManualFragment()).getAdapter().getManualOpt();
			if((anim != null) && (view != null))
			{
				view.clearAnimation();
			}
		}
		else
		{
			refresh();
		}
	}
	@Override
	public void onStart() {
		KJLoger.debug("SceneFragment, onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		KJLoger.debug("SceneFragment, onResume");
		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		// Cancelling stops onFinish from resizing views and calling getActivity after the view is
		// gone.
		timer.cancel();
		super.onDestroyView();
	}


	@Override
	public void onDetach()
	{
		super.onDetach();

		try
		{
			// Clears the support Fragment's private child manager by reflection so a later
			// re-attach creates a new one rather than reusing one bound to the old activity; if
			// the field is missing or not accessible, a RuntimeException is thrown.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		} catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

    @Override
    public void onDestroy()
    {
        super.onDestroy();
		// Clears the static page references so they do not keep the page fragments after this
		// fragment is destroyed; the getters return null from then on.
		sceneManualFragment = null;
		sceneTimerFragment = null;
		sceneStatusFragment = null;
    }

}
