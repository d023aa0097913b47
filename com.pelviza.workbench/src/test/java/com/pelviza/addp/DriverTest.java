/*
 * Runs the console discovery in a separate process and checks its ending output after dropping the
 * lines that start with "[device]". The second-to-last remaining line must describe the device by
 * MAC and IP, and the last line must be the count 1.
 */
package com.pelviza.addp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * P2: the console discovery finds the stand-in device, prints it and the count, and ends.
 */
public class DriverTest {

    @Test
    public void printsTheDeviceAndTheCount() throws Exception {
        NetnsRun run = NetnsRun.run(Driver.class);
        assertEquals(run.output, 0, run.exitCode);
        // Dropping the prefixed lines leaves the device line and the count as the final two lines.
        String[] lines = run.output.lines().filter(l -> !l.startsWith("[device]")).toArray(String[]::new);
        String device = lines[lines.length - 2];
        assertTrue(run.output, device.startsWith("DIGI ") && device.contains("ADDP_MAC ( 0, 64, 157, 82, 1, 122 )")
                && device.contains("ADDP_IPADDR ( 192, 168, 234, 10 )"));
        assertEquals(run.output, "1", lines[lines.length - 1]);
    }
}
