package com.brivovio.mainmodule.android.databaseModule;

/**
 * Helpers for values read from the database.
 */
public class DBUtils {

	/**
	 * @return the value, or the default when the value is null
	 */
	public static String getValue(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}
}
