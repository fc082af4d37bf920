/*
 * Button that counts down whole seconds and then restores its idle text. setText(countText,
 * pendingText) must be called first; otherwise startCount does nothing. The handler runs every
 * step: start shows the count and blocks clicks, ticks decrement it once a second, and stop
 * restores the idle state.
 */
package com.app.tianwan.tianwanframe.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

public class CountSecButton extends Button {

	private static final int MSG_STOP  = 100;
	private static final int MSG_START = 200;
	private static final int MSG_COUNT = 300;

	private String mCountText;
	private String mPendingText;
	private int mTimeout = 0;

	int time = 0;

	/**
	 * Created without a looper, so it binds to the looper of the thread that builds the view.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:
				time = mTimeout;
				setText(mCountText.replace("*", (time + "")));
				setClickable(false);
				// Drops any tick still queued, so only one chain decrements time.
				removeMessages(MSG_COUNT);
				sendEmptyMessageDelayed(MSG_COUNT, 1000L);
				break;
			case MSG_STOP:
				removeMessages(MSG_COUNT);
				time = 0;
				setText(mPendingText);
				setClickable(true);
				break;
			case MSG_COUNT:
				// With timeout 3, the button shows 3, 2 and 1 for a second each and is clickable
				// again at the third tick.
				if (time == 1) {
					time = 0;
					setText(mPendingText);
					setClickable(true);
				} else {
					time--;
					setText(mCountText.replace("*", (time + "")));
					sendEmptyMessageDelayed(MSG_COUNT, 1000L);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public CountSecButton(Context context) {
		super(context);
	}

	public CountSecButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountSecButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CountSecButton setText(String countText, String pendingText) {
		mCountText = countText;
		mPendingText = pendingText;
		setText(pendingText);
		return this;
	}

	public void startCount(int timeout) {
		setEnabled(true);
		if (isCounting()) {
			// MSG_STOP is queued ahead of MSG_START, so the old count resets before the new one
			// begins.
			stopCount();
		}
		if (timeout > 0 && mPendingText != null && mCountText != null) {
			mTimeout = timeout;
			mHandler.sendEmptyMessage(MSG_START);
		}
	}

	public void stopCount() {
		mHandler.sendEmptyMessage(MSG_STOP);
	}

	public boolean isCounting() {
		return time > 0;
	}
}
