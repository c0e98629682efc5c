/*
 * Logging helpers whose bodies are empty, so calls to d and e produce nothing.
 */
package com.galvario.saimogroup.mobile;

public class Logs {
	private static final boolean debug = false;
	private static final String tag = "SaiMo";
	public static void d(String log) {
	}
	public static void e(String log) {
	}
}
