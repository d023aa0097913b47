package com.pelviza.addp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * P1: what AddpTool does with a device (network, reboot, management server), through the
 * AddpClient, RciHandler and TelnetConfigurator calls, against the stand-in device. Each test runs
 * one method of DeviceJobs in the client namespace. Discovery and details: DriverTest and the
 * searches in DeviceJobs.
 */
public class AddpToolTest {

    private static void job(String name) throws Exception {
        NetnsRun run = NetnsRun.run(DeviceJobs.class, name);
        assertEquals(run.output, 0, run.exitCode);
    }

    @Test
    public void configuresStaticAddressAndDhcp() throws Exception {
        job("network");
    }

    @Test
    public void searchesGoOutOnlyFromTheChosenInterface() throws Exception {
        job("chosenInterface");
    }

    @Test
    public void rebootBringsUpTheSavedAddress() throws Exception {
        job("reboot");
    }

    @Test
    public void setsTheManagementServerOverRciAddpAndTelnet() throws Exception {
        job("managementServer");
    }
}
