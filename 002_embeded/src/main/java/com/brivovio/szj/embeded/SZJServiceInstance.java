/*
 * Holds one process-wide, eagerly built registry of started SDK modules keyed by name;
 * AdManager.initAd puts its module here under "bootableModule".
 */
package com.brivovio.szj.embeded;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the started SDK modules by name ("bootableModule").
 */
public class SZJServiceInstance {
	private static final SZJServiceInstance instance = new SZJServiceInstance();

	private final ConcurrentHashMap modulesMap = new ConcurrentHashMap();

	public static SZJServiceInstance getInstance() {
		return instance;
	}

	public ConcurrentHashMap getModulesMap() {
		return modulesMap;
	}
}
