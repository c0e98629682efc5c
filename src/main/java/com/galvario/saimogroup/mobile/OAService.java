package com.galvario.saimogroup.mobile;

/**
 * Push notice state: NotifyAskActivity marks the current notice read here.
 */
public class OAService {
	public static boolean PUSH_IS_READ_NOTICE = false;
}
