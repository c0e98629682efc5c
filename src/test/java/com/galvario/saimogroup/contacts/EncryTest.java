/*
 * Checks that glSysProperty.getKey turns a subscriber-style string into a hex MD5 digest, that
 * Encry.MD5 gives the standard lowercase hex form, and that a shorter input yields an empty key.
 */
package com.galvario.saimogroup.contacts;

import static org.junit.Assert.assertEquals;

import com.galvario.saimogroup.mobile.glSysProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryTest {
	@Test
	public void getKeyIsMd5OfCharsThreeToEight() {
		// md5("GL000123TECH"), md5("a")
		assertEquals("d1305bb7f2c8bf068fed7329d3e0ca07", glSysProperty.getKey("@46000123456789"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Encry.MD5("a"));
		assertEquals("", glSysProperty.getKey("@460001234"));
	}
}
