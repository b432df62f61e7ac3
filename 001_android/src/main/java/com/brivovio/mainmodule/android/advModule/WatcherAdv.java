package com.brivovio.mainmodule.android.advModule;

import com.brivovio.mainmodule.android.MainModuleInstance;

/**
 * Loads the ad type that the watcher type names.
 */
public class WatcherAdv {
	/** the watcher type of the embedded ad views, and its ad type */
	public static final String EMBEDED = "embeded";
	public static final int EMBEDED_TYPE = 8;

	public void loadAdvType() {
		MainModuleInstance mmi = MainModuleInstance.getInstance();
		if (EMBEDED.equals(mmi.getWatcherType())) {
			mmi.setAdvType(EMBEDED_TYPE);
		}
	}
}
