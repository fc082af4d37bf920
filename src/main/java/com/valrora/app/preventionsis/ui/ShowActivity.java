/*
 * Builds one pager for the whole slideshow. Page 0 is the menu, followed by the show pages of the
 * seven categories from ImageResManager, in a fixed order. While building, it records where each
 * category starts, so pageToIndex can jump straight to that category. All fragments are created up
 * front and kept in mPages, which the adapter indexes directly.
 */
package com.valrora.app.preventionsis.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.valrora.app.preventionsis.R;
import com.valrora.app.preventionsis.bean.ImageRes;
import com.valrora.app.preventionsis.config.ImageResManager;
import com.valrora.app.preventionsis.fragment.FragmentMenu;
import com.valrora.app.preventionsis.fragment.FragmentShow;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the menu, then one page for each ImageRes of each category in IMG_TYPE order.
 */
public class ShowActivity extends FragmentActivity {

	private ViewPager mPager;
	private final List<Fragment> mPages = new ArrayList<Fragment>();
	/** Pager index of each category's first page, by IMG_TYPE. */
	private final List<Integer> mFirstPages = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);

		ImageResManager manager = ImageResManager.getInstance();
		List<List<ImageRes>> types = new ArrayList<List<ImageRes>>();
		types.add(manager.getImgIntro());
		types.add(manager.getImgCheat());
		types.add(manager.getImgFire());
		types.add(manager.getImgRob());
		types.add(manager.getImgSteal());
		types.add(manager.getImgSelfSave());
		types.add(manager.getImgterror());

		mPages.add(FragmentMenu.newInstance(this));
		for (int type = 0; type < types.size(); type++) {
			// Recorded before the category's pages are added, so an empty category shares its
			// index with whatever comes next. Example: the menu plus categories of 3 and 2 pages
			// give first pages 1 and 4.
			mFirstPages.add(mPages.size());
			List<ImageRes> imageResList = types.get(type);
			for (int position = 0; position < imageResList.size(); position++) {
				// type and position give each page its category index and its place within that
				// category.
				mPages.add(FragmentShow.newInstance(this, imageResList.get(position), type, position));
			}
		}

		mPager = (ViewPager) findViewById(R.id.show_pager);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Returns the prebuilt fragment for this slot rather than creating a new one.
				return mPages.get(position);
			}

			@Override
			public int getCount() {
				return mPages.size();
			}
		});
	}

	/**
	 * Shows the first page of category index (GlobalCfg.FOLDERS order).
	 */
	public void pageToIndex(int index) {
		// index must run from 0 to 6, matching the order of the types list in onCreate. false
		// jumps without the scroll animation.
		mPager.setCurrentItem(mFirstPages.get(index), false);
	}
}
