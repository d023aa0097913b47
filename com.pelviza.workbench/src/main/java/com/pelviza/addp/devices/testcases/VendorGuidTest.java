/*
 * Round-trip tests for VendorGuid. Each constant's bytes must map back to the same constant
 * through guidFromId, and unknown bytes must raise IllegalVendor.
 */
package com.pelviza.addp.devices.testcases;

import com.pelviza.addp.devices.IllegalVendor;
import com.pelviza.addp.devices.VendorGuid;

import org.junit.Assert;
import org.junit.Test;

public class VendorGuidTest {

	@Test
	public void testVenderGuid() {
		for (VendorGuid set : VendorGuid.values()) {
			byte[] vendorGuid = set.getValue();
			try {
				// An IllegalVendor thrown here means a constant's own value is not recognised,
				// which is reported as a failure.
				if (VendorGuid.guidFromId(vendorGuid) != set)
					Assert.assertTrue("guidFromId on VendorGuid.getValue where not the same!", false);
			} catch (IllegalVendor e) {

				Assert.assertTrue("Illegal guid from guids own getValue method", false);

			}
			Assert.assertTrue(true);
		}
	}

	@Test(expected = IllegalVendor.class)
	public void testIllegalVendor() throws IllegalVendor {
		byte[] mac =
		{ (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05 };

		VendorGuid.guidFromId(mac);
	}

}
