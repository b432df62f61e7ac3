package com.brivovio.mainmodule.android.embeded.advModule;

import com.brivovio.android.entity.ResourceAdv;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;

import java.util.HashMap;

/**
 * Picks the stored ad task for an embedded ad view.
 */
public class EmbededAdvModuleInstance {
	private static EmbededAdvModuleInstance instance;

	public static synchronized EmbededAdvModuleInstance getInstance() {
		if (instance == null) {
			instance = new EmbededAdvModuleInstance();
		}
		return instance;
	}

	/**
	 * a stored task whose time window holds now and whose resource has the
	 * size's width and height; size number 0 takes any size
	 * 
	 * @return resPath, time, width, height, tid, showtype; empty when there
	 *         is none
	 */
	public HashMap getTaskByApp(int flag, int sizeNo) {
		HashMap hashMap = new HashMap();
		String size = null;
		if (sizeNo != 0) {
			HashMap sizes = MainModuleInstance.getInstance().getSizeNoHashMap();
			size = sizes == null ? null : (String) sizes.get(sizeNo);
			if (size == null) {
				return hashMap;
			}
		}
		DBModuleInstance db = DBModuleInstance.getInstance();
		long now = System.currentTimeMillis();
		for (TaskAdv task : db.loadAllTaskAdv()) {
			if (task.getStime() > now || task.getEtime() < now) {
				continue;
			}
			for (ResourceAdv res : db.loadResourceAdvByTid(task.getTid())) {
				if (size == null
						|| size.equals(res.getWidth() + "," + res.getHeight())) {
					hashMap.put("resPath", res.getImagePath());
					hashMap.put("time", task.getShowtime());
					hashMap.put("width", res.getWidth());
					hashMap.put("height", res.getHeight());
					hashMap.put("tid", task.getTid());
					hashMap.put("showtype", task.getShowType());
					return hashMap;
				}
			}
		}
		return hashMap;
	}
}
