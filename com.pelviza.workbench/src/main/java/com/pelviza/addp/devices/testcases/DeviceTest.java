/*
 * Declares an empty JUnit test class that holds no fields or test methods.
 */
package com.pelviza.addp.devices.testcases;

public class DeviceTest {

}
