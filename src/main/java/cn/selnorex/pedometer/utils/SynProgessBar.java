/*
 * Worker thread that resets the bar to 0, then 100 times sleeps 50 ms and sends empty message
 * 507507 to the handler, giving about 5 seconds of ticks; an interrupted sleep is only printed.
 */
package cn.selnorex.pedometer.utils;

import android.os.Handler;
import android.widget.ProgressBar;

public class SynProgessBar extends Thread {
	private ProgressBar sport_top_upseekbar;
	private Handler mHandler;
	public SynProgessBar(ProgressBar sport_top_upseekbar,Handler mHandler) {
		this.sport_top_upseekbar=sport_top_upseekbar;
		this.mHandler=mHandler;
	}

	@Override
	public void run() {
		sport_top_upseekbar.setProgress(0);
		for (int i = 0; i < 100; i++) {
			try {
				sleep(50);
				mHandler.sendEmptyMessage(507507);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
