package com.brivovio.android.config;

/**
 * The ad server's addresses. The host comes from the system property
 * szj.host (the debug host from szj.debughost), e.g. http://127.0.0.1:8089
 */
public class ModuleConfig {

	private static String HOST = System.getProperty("szj.host",
			"http://127.0.0.1:8089");

	public static String REGISTER_URL = HOST + "/register";

	public static String REQUESTADV_URL = HOST + "/acquire";

	public static String STATDATA_URL = HOST + "/stat";

	/**
	 * switch every address to the debug host
	 */
	public static void setDebugHost() {
		HOST = System.getProperty("szj.debughost", HOST);
		REGISTER_URL = HOST + "/register";
		REQUESTADV_URL = HOST + "/acquire";
		STATDATA_URL = HOST + "/stat";
	}
}
