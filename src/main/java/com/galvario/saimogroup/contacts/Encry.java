package com.galvario.saimogroup.contacts;

// SKELETON: replaced by the real helper.
public class Encry {
	public static String MD5(String s) throws Exception { return ""; }
}
