/*
 * Shows one image page loaded from files in app storage, optionally with a looping frame animation
 * placed in one of six cells laid out in two rows. newInstance packs the ImageRes, folder type and
 * position into arguments, and onCreate unpacks them. onCreateView then builds the view: with no
 * animation frames it loads only the main image and hides both rows. Otherwise it sizes the rows
 * and cells from the animLayout list, loads the main image and plays the frames in the chosen
 * cell.
 */
package com.valrora.app.preventionsis.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.tianwan.tianwanframe.utils.LogUtil;
import com.app.tianwan.tianwanframe.utils.SystemTool;
import com.squareup.picasso.Picasso;
import com.valrora.app.preventionsis.R;
import com.valrora.app.preventionsis.bean.ImageRes;
import com.valrora.app.preventionsis.config.GlobalCfg;
import com.valrora.app.preventionsis.util.PreventionSis;
import com.valrora.app.preventionsis.util.StorageUtil;

import java.io.File;

public class FragmentShow extends Fragment {
	private static final int SHOW_TYPE_IMG = 0;
	private static final String ARG_IMG_RES = "imgRes";
	private static final String ARG_IMG_TYPE = "imgType";
	private static final String ARG_POSITION = "positon";
	private ImageRes imgRes;
	private int imgType;
	/**
	 * Held as text, so a position of 4 is stored as "4".
	 */
	private String position;
	
	private Activity activity;
	private View layout=null;
	private ImageView showImg = null;
	/**
	 * Static, so every FragmentShow instance shares this one reference; onDestroy recycles its
	 * bitmap.
	 */
	private static BitmapDrawable drawableTmp; 
	private LinearLayout[] showAnimLinearlo = null;
	private View[] showAnimViewlo = null;
	
	/**
	 * The activity goes into a plain field rather than the arguments, so it is not restored when
	 * the system recreates the fragment from its arguments.
	 */
	public static FragmentShow newInstance(Activity act, ImageRes imgRes, int imgType, int position) {
		FragmentShow fShow = new FragmentShow();
		Bundle args = new Bundle();
		fShow.activity = act;
		args.putSerializable(ARG_IMG_RES, imgRes);
		args.putInt(ARG_IMG_TYPE, imgType);
		args.putString(ARG_POSITION, "" + position);
		fShow.setArguments(args);
		return fShow;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgRes = (ImageRes) getArguments().getSerializable(ARG_IMG_RES);
		imgType = getArguments().getInt(ARG_IMG_TYPE);
		position = getArguments().getString(ARG_POSITION).trim();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 回收图片所占的内存
		if (drawableTmp!=null && drawableTmp.getBitmap()!=null) {
			drawableTmp.getBitmap().recycle();
			drawableTmp = null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragmemt_show, null);
		showImg = (ImageView) layout.findViewById(R.id.show_img);
		
		// 动画
		showAnimLinearlo = new LinearLayout[2];
		showAnimLinearlo[0] = (LinearLayout) layout.findViewById(R.id.show_lo_top);
		showAnimLinearlo[1] = (LinearLayout) layout.findViewById(R.id.show_lo_bottom);
		// 图片的6个位置
		showAnimViewlo = new View[6];
		showAnimViewlo[0] = layout.findViewById(R.id.show_lo_top_l);
		showAnimViewlo[1] = layout.findViewById(R.id.show_lo_top_c);
		showAnimViewlo[2] = layout.findViewById(R.id.show_lo_top_r);
		showAnimViewlo[3] = layout.findViewById(R.id.show_lo_bottom_l);
		showAnimViewlo[4] = layout.findViewById(R.id.show_lo_bottom_c);
		showAnimViewlo[5] = layout.findViewById(R.id.show_lo_bottom_r);
		
		// Path relative to the app storage root, with the subfolder picked by imgType as an index
		// into GlobalCfg.FOLDERS. For example, index 2 gives "res/" + FOLDERS[2] + "/".
		String imgFolder = "res" + File.separator + GlobalCfg.FOLDERS[imgType] + File.separator;
		// A null or empty frame list means a still image only, with both animation rows removed
		// from layout.
		if (SystemTool.isArrayNullOrEmpty(imgRes.getAnimImgs())) {
			// 加载到图片显示控件上
			Picasso.with(PreventionSis.getInstance().getApplicationContext())
				.load(new File(StorageUtil.getAppFilePath().getAbsolutePath() + File.separator + imgFolder + imgRes.getImgPath()))
				.into(showImg);
			drawableTmp = null;
			showAnimLinearlo[0].setVisibility(View.GONE);
			showAnimLinearlo[1].setVisibility(View.GONE);
		} else {
			showAnimLinearlo[0].setVisibility(View.VISIBLE);
			showAnimLinearlo[1].setVisibility(View.VISIBLE);
			// animLayout is read by index. Entry 0 is the cell that plays the animation, entries 1
			// and 2 are the weights of the top and bottom rows, and entries 3 to 8 are the weights
			// of the six cells, so at least nine entries are needed. Height 0 plus a weight lets
			// the parent split its height, so weights 1 and 3 give the top row a quarter.
			showAnimLinearlo[0].setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, Float.parseFloat(imgRes.getAnimLayout().get(1))));
			showAnimLinearlo[1].setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, Float.parseFloat(imgRes.getAnimLayout().get(2))));
			// Cells 0 to 2 are the top row from left to right and cells 3 to 5 the bottom row.
			// Cell i takes its weight from entry 3+i.
			for (int i=0; i<showAnimViewlo.length; i++) {
				showAnimViewlo[i].setLayoutParams(new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, Float.parseFloat(imgRes.getAnimLayout().get(3+i))));
			}
			// 加载到图片显示控件上
			LogUtil.d("show img: " + imgFolder + imgRes.getImgPath());
			Picasso.with(PreventionSis.getInstance().getApplicationContext())
				.load(new File(StorageUtil.getAppFilePath().getAbsolutePath() + File.separator + imgFolder + imgRes.getImgPath()))
				.into(showImg);
			drawableTmp = null;
			// 加载动画
			AnimationDrawable animationDrawable = new AnimationDrawable();  
			//第一个参数为图片  
			//第二个参数为此帧动画所播放的时间  
			for (int i=0; i<imgRes.getAnimImgs().size(); i++) {
				// Frames come from the same folder as the main image. animDuration is read with
				// the same index, as milliseconds, so it needs at least as many entries as
				// animImgs.
				String animPath = StorageUtil.getAppFilePath().getAbsolutePath() + File.separator + imgFolder + imgRes.getAnimImgs().get(i);
				LogUtil.d("show imgAnim: " + animPath);
				animationDrawable.addFrame(
						Drawable.createFromPath(animPath),
						Integer.parseInt(imgRes.getAnimDuration().get(i)));  
			}
			// The animation becomes the background of the cell whose index is given in entry 0,
			// which must be in the range 0 to 5.
			showAnimViewlo[Integer.parseInt(imgRes.getAnimLayout().get(0))].setBackgroundDrawable(animationDrawable); 
			// false makes the frames loop instead of stopping on the last one.
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}
		return layout;
	}

}
