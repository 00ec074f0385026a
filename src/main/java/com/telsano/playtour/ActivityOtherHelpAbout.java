/*
 * Shows a two-page screen of help and about content that the user can switch with either a segment
 * control or a swipe of a ViewPager, and keeps the two in step. initPages builds both page objects
 * and their views before the adapter is attached. Each page is told onPause or onResume as it is
 * left or shown, and onDestroy along with the activity. The chosen page is kept in a static field
 * so that a later instance of the screen reopens on it. A button toggles a stored developer-mode
 * setting after five quick taps.
 */
package com.telsano.playtour;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.syrozo.obd_logic_frame.OLMgrCtrl;

import java.util.ArrayList;
import java.util.List;

public class ActivityOtherHelpAbout extends ActivityChildBase
{
	private Button devButton;

	private HelpPagerAdapter pagerAdapter = new HelpPagerAdapter();
	private PageChangeListener pageChangeListener = new PageChangeListener();

	/**
	 * Static, so it outlives this activity instance; onCreate reads it to reopen the last page
	 * shown.
	 */
	public static int currentPage = 0;
	private static final int[] tabTitles = new int[] { R.string.RootMenuItemHelp, R.string.RootMenuItemAbout };
	/**
	 * Indexed like tabTitles and pageViews: index 0 is the help page and index 1 the about page.
	 */
	private BaseView[] pages = { null, null };

	protected LayoutInflater inflater;
	private ViewPager viewPager;
	private List<View> pageViews = new ArrayList<View>();
	private SegmentControl segmentControl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_other_help_about);

		inflater = LayoutInflater.from(this);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
		toolbar.setTitle(R.string.RootMenuItemHelpAbout);
		setupToolbar(toolbar);

		devButton = (Button) findViewById(R.id.btn_dev);
		devButton.setOnClickListener(new DevModeClickListener());

		viewPager = (ViewPager) findViewById(R.id.vp_container);
		
		// 设置SegmentControl
		View segmentView = findViewById(R.id.mysegment);
		segmentControl = new SegmentControl(segmentView, tabTitles);
		segmentControl.setSegmentListener(new SegmentControl.SegmentSelectListener()
		{
			@Override
			public void onSegmentSelected(int oldIndex, int newIndex)
			{
				// The page being left is paused before the pager moves and the new one is resumed
				// after, so only the visible page is active.
				pages[oldIndex].onPause();
				viewPager.setCurrentItem(newIndex);
				pages[newIndex].onResume();
				currentPage = newIndex;
			}
		});

		// Must run before setAdapter, because getCount reads pageViews and would report 0 pages
		// while it is still empty.
		initPages();
		viewPager.setAdapter(pagerAdapter);
		// ViewPager滑动事件
		viewPager.setOnPageChangeListener(pageChangeListener);
		// Page 0 is the pager's default, so only a nonzero stored page needs to be selected
		// explicitly.
		if (currentPage != 0)
		{
			segmentControl.selectSegment(currentPage);
			viewPager.setCurrentItem(currentPage);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The keep-screen-on flag is added only when the setting asks for it, and onPause clears
		// it each time.
		if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight())
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void onPause()
	{
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected void onDestroy()
	{
		for (int i = 0; i < 2; i++)
		{
			if (pages[i] != null)
			{
				pages[i].onDestroy();
			}
		}
		super.onDestroy();
	}

	@SuppressLint("InflateParams")
	void initPages()
	{
		LayoutInflater inflater = this.getLayoutInflater();

		pages[0] = new HelpView();
		View page0View = inflater.inflate(R.layout.activity_other_help, null);
		pageViews.add(page0View);
		
		pages[0].init(page0View, this);
		pages[1] = new AboutView();
		View page1View = inflater.inflate(R.layout.activity_other_about, null);

		pageViews.add(page1View);

		pages[1].init(page1View, this);
	}

	private class HelpPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1)
		{
			((ViewPager) arg0).addView(pageViews.get(arg1), 0);

			// The page view itself serves as the key object, which is why isViewFromObject
			// compares by identity.
			return pageViews.get(arg1);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2)
		{
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		int currentPosition = 0;

		// 当新的页面被选中时调用
		public void onPageSelected(int arg0)
		{
			currentPosition = arg0;
			
			currentPage = arg0;
		}

		// 当当前页面被滑动时调用
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
			//Here do nothing
		}

		// 当滑动状态改变时调用
		public void onPageScrollStateChanged(int state)
		{
			switch (state)
			{
			case ViewPager.SCROLL_STATE_IDLE:
				// Swipes only update currentPosition. Once scrolling settles, the segment control
				// is moved and the pages are paused and resumed if the swipe ended on a different
				// page than the segment shows.
				if (currentPosition != segmentControl.getSelectedIndex())
				{
					pages[segmentControl.getSelectedIndex()].onPause();
					segmentControl.selectSegment(currentPosition);
					pages[currentPosition].onResume();
				}
				break;
			default:
				break;
			}
			
		}
	}
	
	// 用于点击五次后开启/关闭 开发者模式
	class DevModeClickListener implements View.OnClickListener
	{
		long clickStartTime = 0;
		int clickCount = 0;

		public DevModeClickListener()
		{
		}

		@Override
		public void onClick(View v)
		{
			// A zero start time marks a fresh sequence, so the count starts at 0 and this click
			// makes it 1 below.
			if (clickStartTime == 0)
			{
				clickStartTime = System.currentTimeMillis();
				clickCount = 0;
			}
			// 两次点击间隔超过五秒则重新计数
			if (System.currentTimeMillis() - clickStartTime > 5000)
			{
				clickStartTime = System.currentTimeMillis();
				clickCount = 1;
			} 
			else
			{
				clickCount++;
				clickStartTime = System.currentTimeMillis();
				// On the fifth tap the stored flag is inverted and the sequence is cleared, so the
				// next five taps toggle it back.
				if (clickCount >= 5)
				{
					if (OLMgrCtrl.GetCtrl().SettingIsOpenDevMode())
					{
						OLMgrCtrl.GetCtrl().SettingSetOpenDevMode(false);
						ToastUtil.showToastText("Closed Dev Mode", Toast.LENGTH_SHORT);
					}
					else
					{
						OLMgrCtrl.GetCtrl().SettingSetOpenDevMode(true);
						ToastUtil.showToastText("Opened Dev Mode", Toast.LENGTH_SHORT);
					}

					clickStartTime = 0;
					clickCount = 0;
				}
			}
		}
	}
}
