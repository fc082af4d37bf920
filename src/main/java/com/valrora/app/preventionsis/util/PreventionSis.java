package com.valrora.app.preventionsis.util;

import android.app.Application;

import com.app.tianwan.tianwanframe.utils.CrashHandler;
import com.app.tianwan.tianwanframe.utils.LogUtil;
import com.valrora.app.preventionsis.config.GlobalCfg;
import com.valrora.app.preventionsis.config.ImageResManager;

import java.io.IOException;

/**
 * The Application named in the manifest: sets up the config and extracts and loads the image
 * resources at start.
 */
public class PreventionSis extends Application {

	private static PreventionSis instance;

	public static PreventionSis getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept first: GlobalCfg's static fields ask StorageUtil, which reads this instance.
		instance = this;
		CrashHandler.init(this);
		GlobalCfg.initConfig(this);
		ImageResManager imageResManager = ImageResManager.init(this);
		try {
			imageResManager.initRes();
			imageResManager.loadRes();
		} catch (IOException e) {
			LogUtil.e(e);
		}
	}
}
