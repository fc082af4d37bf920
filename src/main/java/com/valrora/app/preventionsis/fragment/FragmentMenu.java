/*
 * Shows a row of seven image buttons and, when one is tapped, tells the hosting ShowActivity to
 * move to the page with that button's index. Each button's position in btnMenu is the page index
 * it opens.
 */
package com.valrora.app.preventionsis.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrora.app.preventionsis.R;
import com.valrora.app.preventionsis.ui.ShowActivity;

public class FragmentMenu extends Fragment {
	private View layout=null;
	/**
	 * Must equal the number of menu_N views assigned in onCreateView. A larger value leaves null
	 * slots, and the listener loop would throw on them.
	 */
	private static final int NOF_MENU = 7;
	private ImageView[] btnMenu = null;
	
	/**
	 * Builds the fragment with no arguments. The activity is looked up through getActivity when a
	 * button is clicked.
	 */
	public static FragmentMenu newInstance(ShowActivity act) {
		FragmentMenu fShow = new FragmentMenu();
		return fShow;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_menu, container, false);
		
		btnMenu = new ImageView[NOF_MENU];
		btnMenu[0] = (ImageView) layout.findViewById(R.id.menu_0);
		btnMenu[1] = (ImageView) layout.findViewById(R.id.menu_1);
		btnMenu[2] = (ImageView) layout.findViewById(R.id.menu_2);
		btnMenu[3] = (ImageView) layout.findViewById(R.id.menu_3);
		btnMenu[4] = (ImageView) layout.findViewById(R.id.menu_4);
		btnMenu[5] = (ImageView) layout.findViewById(R.id.menu_5);
		btnMenu[6] = (ImageView) layout.findViewById(R.id.menu_6);
		
		for (ImageView button : btnMenu) {
			button.setOnClickListener(new MyOnClickListener());
		}
		return layout;
	}
	
	/**
	 * Finds the clicked view by identity in btnMenu, so a tap on menu_3 calls pageToIndex(3). The
	 * cast requires the host activity to be a ShowActivity.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			for (int i=0; i<btnMenu.length; i++) {
				if (v == btnMenu[i]) {
					((ShowActivity) getActivity()).pageToIndex(i);
				}
			}
		}
	}
}
