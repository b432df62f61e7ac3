package com.brivovio.mainmodule.android.trafficmonitor;

import com.brivovio.szj.android.Log;

/**
 * Counts the bytes the module sends (direction 1) and receives (direction
 * 2) since start().
 */
public class NetTrafficMointor {
	private static final String TAG = "trafficMonitor";

	private static NetTrafficMointor instance;

	private final long[] bytes = new long[3];

	public static synchronized NetTrafficMointor getInstance() {
		if (instance == null) {
			instance = new NetTrafficMointor();
		}
		return instance;
	}

	public synchronized void start() {
		bytes[1] = 0;
		bytes[2] = 0;
	}

	/**
	 * @param direction
	 *            1 sent, 2 received
	 * @param code
	 *            what the bytes were for (3002 ad request, 3003 report, 3004
	 *            ad reply)
	 */
	public synchronized void addRow(int direction, int code, long length) {
		bytes[direction] += length;
		Log.d(TAG, "direction " + direction + " code " + code + " bytes "
				+ length);
	}

	public synchronized long getBytes(int direction) {
		return bytes[direction];
	}
}
