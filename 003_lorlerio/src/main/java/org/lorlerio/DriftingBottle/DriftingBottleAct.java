/*
 * Shows the main layout and registers itself as the SDK's ad listener, along with a debug listener
 * that writes to the log. It then wires four buttons to their diary list screens. Each button
 * starts its list activity and finishes this one, and both ad callbacks do nothing.
 */
package org.lorlerio.DriftingBottle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivovio.szj.embeded.AdListener;
import com.brivovio.szj.embeded.AdManager;
import com.brivovio.szj.embeded.AdView;

import org.lorlerio.util.DebugListenerImpl;

/**
 * 主界面: 开心、伤心、抱怨、交友四个漂流瓶
 */
public class DriftingBottleAct extends Activity implements AdListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// 集成广告
		AdManager.setAdListener(this);
		// This runs on every create. If the module is already running, the listener reaches it at
		// once; otherwise it waits in AdManager for initAd.
		AdManager.openDebugListener(new DebugListenerImpl());

		open(R.id.happiness, HappyListAct.class);
		open(R.id.sad, SadListAct.class);
		open(R.id.grievance, GrievanceListAct.class);
		open(R.id.makefriend, MakeFriendListAct.class);
	}

	// 按钮打开对应的列表
	private void open(int buttonId, final Class<? extends Activity> listAct) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(DriftingBottleAct.this, listAct));
				// finish() takes this screen off the back stack once its list is started.
				finish();
			}
		});
	}

	// 广告获取失败的回调
	public void failedReceiveAd(AdView adView) {
	}

	// 收到广告的回调
	public void receiveAd(AdView adView) {
	}
}
