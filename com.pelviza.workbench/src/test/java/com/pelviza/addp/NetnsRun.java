package com.pelviza.addp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a class of this module's test classpath in the client namespace of stubs/addp/netns-run.sh,
 * against the stand-in ADDP device (192.168.234.10, password "dbps"). ADDP multicasts on every
 * non-loopback interface, so the project's ADDP code never runs in the test JVM itself.
 */
class NetnsRun {

    static final String DEVICE_IP = "192.168.234.10";

    final int exitCode;
    final String output;

    private NetnsRun(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    static NetnsRun run(Class<?> main, String... args) throws Exception {
        File script = new File(System.getProperty("basedir", "."), "../stubs/addp/netns-run.sh");
        List<String> cmd = new ArrayList<>(Arrays.asList(script.getCanonicalPath(), "--",
                System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().close();
        StringBuilder out = new StringBuilder();
        Thread reader = new Thread(() -> {
            try {
                out.append(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                out.append(e);
            }
        });
        reader.start();
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroy();
            p.waitFor(10, TimeUnit.SECONDS);
        }
        reader.join(10000);
        return new NetnsRun(p.isAlive() ? -1 : p.exitValue(), out.toString());
    }
}
