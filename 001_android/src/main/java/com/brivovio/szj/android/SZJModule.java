package com.brivovio.szj.android;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK module as the widget library sees it.
 */
public interface SZJModule {

	void initValue(ConcurrentHashMap params);

	void start();

	HashMap getSizeNO();

	AdvObject requestAd(int sizeNo, int flag);

	void saveShowNum(long st, long et, String tid, int showtype);

	void saveClickOP(String tid, int showtype);
}
