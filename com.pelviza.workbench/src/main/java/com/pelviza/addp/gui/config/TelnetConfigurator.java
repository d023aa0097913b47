package com.pelviza.addp.gui.config;

import com.pelviza.addp.devices.Device;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.Socket;
import java.util.regex.Pattern;

public class TelnetConfigurator implements IDigiConfigurator {

    /**
     * Matches a login prompt anywhere in the first block of text the device sends.
     */
    private static final Pattern login = Pattern.compile(".*login:.*", Pattern.DOTALL | Pattern.MULTILINE);

    /**
     * Success means the device echoed the set command and then a #> prompt. One or two characters,
     * such as a line ending, may sit between them.
     */
    private static final Pattern ok = Pattern.compile(".*set mgmtconnection svraddr1=\"[^\"]+\" conntype=client connenabled=on..?#>.*", Pattern.DOTALL | Pattern.MULTILINE);

    public TelnetConfigurator() {}

    public String setIDigi(Device target, String user, String password, String cwmAddr) {

        try (Socket s = new Socket(target.getIpAddress().toString(), 23)) {

            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            Reader in = new InputStreamReader(s.getInputStream());

            // Gives the device a second to send its banner. Only one read of up to 512 characters
            // is checked.
            Thread.sleep(1000);

            char[] cbuf = new char[512];
            in.read(cbuf);
            String result = new String(cbuf);
            if (login.matcher(result).find()) {
                // An empty user name falls back to built-in default credentials.
                if(user.equals("")) {
                    user = "root";
                    password = "dbps";
                }
                
                out.println(user);
                out.println(password);
            }

            // This is sent whether or not a login prompt was seen.
            out.println("set mgmtconnection svraddr1=\"en://" + cwmAddr + "\" conntype=client connenabled=on");

            // The half-second pause lets the echo and prompt arrive before the next read.
            Thread.sleep(500);

            cbuf = new char[512];
            in.read(cbuf);
            result = new String(cbuf);
            System.out.println(result);
            if (ok.matcher(result).find()) {
                return null;
            }
            else {
                return "Telnet: Unexpected output (Operating System not supported?)";
            }
        }
        catch (Exception e) {
            return "Telnet: " + e.getMessage();
        }
    }
}
