/*
 * Round-trip tests for MagicCookie. Every constant's byte value must resolve back to that same
 * constant through getMagicCookieByBytes, and an unknown five-byte array must raise
 * IllegalMagicCookie.
 */
package com.pelviza.addp.devices.testcases;

import com.pelviza.addp.devices.IllegalMagicCookie;
import com.pelviza.addp.devices.MagicCookie;

import org.junit.Assert;
import org.junit.Test;

public class MagicCookieTest {

	@Test
	public void testMagicCookie() {

		for (MagicCookie set : MagicCookie.values()) {
			byte[] cookie = set.getValue();
			try {
				// Comparing with != is an identity check, which is exact for enum constants.
				if (MagicCookie.getMagicCookieByBytes(cookie) != set) {
					Assert.fail("getMagicCookieByBytes on MagicCookie.getValue where not the same: "
							+ MagicCookie.getMagicCookieByBytes(cookie) + " :: " + set);
				}
			} catch (IllegalMagicCookie e) {
				Assert.fail("Illegal cookie passed from MagicCookie.getValue");
			}

			Assert.assertTrue("success", true);
		}

	}

	@Test(expected = IllegalMagicCookie.class)
	public void testIllegalCookie() throws IllegalMagicCookie {
		// The test expects these five bytes to match no cookie.
		byte[] mac =
		{ (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05 };

		MagicCookie.getMagicCookieByBytes(mac);
	}

}
