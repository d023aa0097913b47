/*
 * JUnit tests for MacAddress, covering the length checks in its constructor and the equals and
 * hashCode contract that lets it serve as a HashMap key. The bounds tests expect
 * AddpOutOfBoundsException for seven, five, zero and null bytes, so six bytes is the only length
 * accepted here. The other tests build separate byte arrays with identical contents. This shows
 * that equality and hashing must depend on the bytes, not on which array instance was passed in.
 */
package com.pelviza.addp.devices.testcases;

import com.pelviza.addp.devices.AddpOutOfBoundsException;
import com.pelviza.addp.devices.MacAddress;

import java.util.HashMap;

import org.junit.Assert;
import org.junit.Test;

public class MacAddressTest {

	@Test
	public void testHashCode() throws AddpOutOfBoundsException {
		byte[] mac1 =
		{ (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05,
				(byte) 0x06 };
		byte[] mac2 =
		{ (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05,
				(byte) 0x06 };
		byte[] mac3 =
		{ (byte) 0x7f, (byte) 0xff, (byte) 0x00, (byte) 0x00, (byte) 0x80, (byte) 0x01 };
		// mac4 differs from mac1 only in the last byte (0x05 against 0x06), so the hash must take
		// the final byte into account.
		byte[] mac4 =
		{ (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05,
				(byte) 0x05 };
		MacAddress m1 = new MacAddress(mac1);
		MacAddress m2 = new MacAddress(mac2);
		MacAddress m3 = new MacAddress(mac3);
		MacAddress m4 = new MacAddress(mac4);

		if (m1.hashCode() != m2.hashCode()) {
			Assert.fail("same MacAddress hashed to 2 different hashes");
		}

		if (m1.hashCode() == m3.hashCode()) {
			Assert.fail("different MacAddress hashed to same hash");
		}
		Assert.assertFalse("different MacAddress hashed to same hash",
				m1.hashCode() == m4.hashCode());
	}

	/**
	 * Seven bytes is one more than a MAC address holds and must be rejected at construction.
	 */
	@Test(expected = AddpOutOfBoundsException.class)
	public void testLargeMacAddress() throws AddpOutOfBoundsException {
		byte[] mac =
		{ (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05,
				(byte) 0x06, (byte) 0x07 };

		new MacAddress(mac);
	}

	/**
	 * Five bytes is one short and must also be rejected.
	 */
	@Test(expected = AddpOutOfBoundsException.class)
	public void testSmallMacAddress() throws AddpOutOfBoundsException {
		byte[] mac =
		{ (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05 };

		new MacAddress(mac);
	}

	/**
	 * An empty array is the zero-length edge case.
	 */
	@Test(expected = AddpOutOfBoundsException.class)
	public void testEmptyMacAddress() throws AddpOutOfBoundsException {
		byte[] mac = {};

		new MacAddress(mac);
	}

	/**
	 * Null must raise the library's own exception, not a NullPointerException, or this
	 * expected-exception test fails.
	 */
	@Test(expected = AddpOutOfBoundsException.class)
	public void testNullMacAddress() throws AddpOutOfBoundsException {

		new MacAddress(null);
	}

	/**
	 * Mirrors testHashCode for equals: equal content means equal, and a one-byte difference (m4)
	 * means unequal.
	 */
	@Test
	public void testEqualsObject() throws AddpOutOfBoundsException {
		byte[] mac1 =
		{ (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05,
				(byte) 0x06 };
		byte[] mac2 =
		{ (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05,
				(byte) 0x06 };
		byte[] mac3 =
		{ (byte) 0x7f, (byte) 0xff, (byte) 0x00, (byte) 0x00, (byte) 0x80, (byte) 0x01 };
		byte[] mac4 =
		{ (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05,
				(byte) 0x05 };
		MacAddress m1 = new MacAddress(mac1);
		MacAddress m2 = new MacAddress(mac2);
		MacAddress m3 = new MacAddress(mac3);
		MacAddress m4 = new MacAddress(mac4);

		if (!m1.equals(m2)) {
			Assert.fail("same MacAddress is not equal !");
		}

		if (m1.equals(m3)) {
			Assert.fail("different MacAddress .equals returned true! ");
		}
		Assert.assertFalse("different MacAddress .equals returned true! ", m1.equals(m4));
	}

	/**
	 * HashMap finds a key only when hashCode and equals both agree, so a lookup through ma2 of the
	 * entry stored under ma1 checks both together.
	 */
	@Test
	public void testMacAsHashMapKey() throws AddpOutOfBoundsException {
		byte[] m1 =
		{ 0x01, 0x02, 0x03, 0x04, 0x05, 0x06 };
		byte[] m2 =
		{ 0x01, 0x02, 0x03, 0x04, 0x05, 0x06 };
		// The casts give negative byte values (0xff is -1, 0x80 is -128), so sign handling in
		// hashing and comparison is exercised.
		byte[] m3 =
		{ 0x7f, (byte) 0xff, 0x00, 0x00, (byte) 0x80, 0x01 };
		// m4 differs from m1 only in its last byte, testing that near-identical keys stay
		// separate.
		byte[] m4 =
		{ 0x01, 0x02, 0x03, 0x04, 0x05, 0x01 };

		MacAddress ma1 = new MacAddress(m1);
		MacAddress ma2 = new MacAddress(m2);
		MacAddress ma3 = new MacAddress(m3);
		MacAddress ma4 = new MacAddress(m4);

		HashMap<MacAddress, String> map = new HashMap<MacAddress, String>();

		map.put(ma1, "one");

		if (!map.get(ma2).equals("one")) {
			Assert.fail("different MacAddress objects with same MacAddress did not show eqiuvilant key");
		}
		// ma2 equals ma1, so this put replaces the "one" value instead of adding an entry; after
		// the next two puts the map holds three keys.
		map.put(ma2, "sameOne");
		map.put(ma3, "diffOne");
		map.put(ma4, "simOne");

		if (!map.get(ma2).equals("sameOne")) {
			Assert.fail("put/get on single key failed");
		}
		if (!map.get(ma1).equals("sameOne")) {
			Assert.fail("Failed to override map with same key");
		}
		if (!map.get(ma3).equals("diffOne")) {
			Assert.fail("put/get on single key failed");
		}
		Assert.assertTrue("put/get on single key failed (similiar key)",
				map.get(ma4).equals("simOne"));
	}

	@Test
	public void testGetHwaddress() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testSetHwaddress() {
		Assert.fail("Not yet implemented");
	}

}
