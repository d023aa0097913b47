/*
 * Stand-in for an ADDP device on the LAN (an embedded module that answers ADDP, with a web server
 * for RCI and a telnet command line), as reached by com.pelviza.addp (AddpTool, Driver,
 * AddpClient, TelnetConfigurator) and com.pelviza.rci.RciHandler.
 *
 * Written from what that code sends and reads:
 * - ADDP (UDP, multicast group 224.0.5.128 port 2362). A request is: magic cookie (4 bytes),
 *   type (2 bytes), length (2 bytes), then the fields of AddpMessageData in the order it keeps for
 *   the type, then an optional payload. A reply goes back to the sender's address and port: the
 *   cookie, type + 1, length, then payload entries (opcode byte, length byte, value).
 *   Discovery (1) answers with MAC, IP, mask, gateway, name, hardware name, firmware, DHCP flag,
 *   serial port count, device id and the management-server setting; static network (3), DHCP (7),
 *   reboot (5) and management server (13, EDP) check the password and answer with MAC, result,
 *   message ("Authentication Failure" on a wrong password) and error code. Only requests with this
 *   device's cookie (DIGI) and its MAC (or the broadcast MAC for discovery) are answered.
 * - RCI: POST http://<device>/UE/rci with HTTP Basic auth (root and the device password):
 *   set_setting/mgmtconnection sets the management server, reboot reboots; other settings get an
 *   error element. GET / is the device's web page (its current settings).
 * - Telnet (port 23): login and password, then the command "set mgmtconnection svraddr1=...
 *   conntype=client connenabled=..." with the echo and "#>" prompt TelnetConfigurator reads.
 *
 * Settings change at once and discovery reports them; a reboot stops the device for --boot-ms and
 * then puts the saved static address on the interface named by --dev (with `ip`, so the device
 * runs as root inside its own network namespace: see netns-run.sh). With DHCP on, the device keeps
 * its address at reboot: no DHCP server runs in the namespace pair.
 *
 * Run: java AddpDevice.java --dev veth0 --ip 192.168.234.10 --mask 255.255.255.0
 *      --gateway 192.168.234.1 [--mac 00:40:9D:52:01:7A] [--name NAME] [--password dbps]
 *      [--boot-ms 1500]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AddpDevice {

    static final byte[] COOKIE = "DIGI".getBytes(StandardCharsets.US_ASCII);
    static final byte[] BROADCAST = { -1, -1, -1, -1, -1, -1 };
    static final int CONF = 1, ADDR = 3, REBOOT = 5, DHCP = 7, EDP = 13;
    // payload opcodes (DeviceData)
    static final int MAC = 0x01, IPADDR = 0x02, SUBMASK = 0x03, NAME = 0x04, FEPREV = 0x08, MSG = 0x09,
            RESULT = 0x0A, GATEWAY = 0x0B, HWNAME = 0x0D, DHCP_FLAG = 0x10, ERRCODE = 0x11, PORT_CNT = 0x12,
            EDP_DEVID = 0x1A, EDP_ENABLED = 0x1B, EDP_URL = 0x1C;

    // the device's settings
    static byte[] mac = { 0x00, 0x40, (byte) 0x9D, 0x52, 0x01, 0x7A };
    static byte[] ip, mask, gateway;
    static boolean dhcp;
    static String name = "addp-stand-in";
    static String password = "dbps";
    static String mgmtServer = "";
    static boolean mgmtEnabled;
    static String dev;
    static int bootMs = 1500;

    static byte[] activeIp; // the address on the interface, which a reboot replaces
    static int boots = 1;
    static volatile boolean up;
    static HttpServer http;
    static ServerSocket telnet;

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--mac": mac = parseMac(v); break;
                case "--ip": ip = InetAddress.getByName(v).getAddress(); break;
                case "--mask": mask = InetAddress.getByName(v).getAddress(); break;
                case "--gateway": gateway = InetAddress.getByName(v).getAddress(); break;
                case "--name": name = v; break;
                case "--password": password = v; break;
                case "--dev": dev = v; break;
                case "--boot-ms": bootMs = Integer.parseInt(v); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (ip == null || mask == null || gateway == null)
            throw new IllegalArgumentException("--ip, --mask and --gateway are required");
        activeIp = ip;

        MulticastSocket addp = new MulticastSocket(2362);
        NetworkInterface ni = dev != null ? NetworkInterface.getByName(dev) : null;
        addp.joinGroup(new InetSocketAddress(InetAddress.getByName("224.0.5.128"), 0), ni);
        startServers();
        up = true;
        log("ready: " + macString() + " " + addr(ip) + ", password \"" + password + "\"");

        byte[] buf = new byte[7168];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            addp.receive(p);
            byte[] reply;
            synchronized (AddpDevice.class) {
                reply = up ? answer(Arrays.copyOf(p.getData(), p.getLength()), p.getAddress()) : null;
            }
            if (reply != null)
                addp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
        }
    }

    // ---------------------------------------------------------------- ADDP

    /** The reply to one request, or null when the request is not for this device. */
    static byte[] answer(byte[] b, InetAddress from) {
        if (b.length < 8 || !Arrays.equals(Arrays.copyOf(b, 4), COOKIE))
            return null;
        int type = ((b[4] & 0xFF) << 8) | (b[5] & 0xFF);
        int len = ((b[6] & 0xFF) << 8) | (b[7] & 0xFF);
        if (len != b.length - 8) {
            log("ADDP type " + type + " from " + from.getHostAddress() + ": length " + len + " but " + (b.length - 8) + " bytes, ignored");
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(b, 8, len);
        try {
            switch (type) {
                case CONF: {
                    byte[] to = take(in, 6);
                    if (!Arrays.equals(to, mac) && !Arrays.equals(to, BROADCAST))
                        return null;
                    log("ADDP discovery from " + from.getHostAddress());
                    return reply(type, discovery());
                }
                case ADDR: {
                    byte[] newIp = take(in, 4), newMask = take(in, 4), newGateway = take(in, 4);
                    if (!forMe(in))
                        return null;
                    if (!passwordOk(in))
                        return refused(type, "static network");
                    ip = newIp;
                    mask = newMask;
                    gateway = newGateway;
                    dhcp = false;
                    log("ADDP static network: " + addr(ip) + " mask " + addr(mask) + " gateway " + addr(gateway));
                    return result(type, true, "Configuration Saved");
                }
                case DHCP: {
                    boolean on = take(in, 1)[0] != 0;
                    if (!forMe(in))
                        return null;
                    if (!passwordOk(in))
                        return refused(type, "DHCP");
                    dhcp = on;
                    log("ADDP DHCP " + (on ? "on" : "off"));
                    return result(type, true, "Configuration Saved");
                }
                case REBOOT: {
                    if (!forMe(in))
                        return null;
                    if (!passwordOk(in))
                        return refused(type, "reboot");
                    log("ADDP reboot");
                    reboot(0);
                    return result(type, true, "Rebooting");
                }
                case EDP: {
                    boolean on = take(in, 1)[0] != 0;
                    String url = new String(take(in, take(in, 1)[0] & 0xFF), StandardCharsets.UTF_8);
                    if (!forMe(in))
                        return null;
                    if (!passwordOk(in))
                        return refused(type, "management server");
                    mgmtEnabled = on;
                    mgmtServer = url;
                    log("ADDP management server: \"" + url + "\" " + (on ? "enabled" : "disabled"));
                    return result(type, true, "Configuration Saved");
                }
                default:
                    log("ADDP type " + type + " from " + from.getHostAddress() + ": not served");
                    return null;
            }
        } catch (java.nio.BufferUnderflowException e) {
            log("ADDP type " + type + " from " + from.getHostAddress() + ": fields cut short, ignored");
            return null;
        }
    }

    static byte[] take(ByteBuffer in, int n) {
        byte[] r = new byte[n];
        in.get(r);
        return r;
    }

    static boolean forMe(ByteBuffer in) {
        return Arrays.equals(take(in, 6), mac);
    }

    /** Reads the password length and password; what follows (the version payload) is not needed. */
    static boolean passwordOk(ByteBuffer in) {
        byte[] given = take(in, take(in, 1)[0] & 0xFF);
        return Arrays.equals(given, password.getBytes(StandardCharsets.UTF_8));
    }

    static Map<Integer, byte[]> discovery() {
        Map<Integer, byte[]> p = new java.util.LinkedHashMap<>();
        p.put(MAC, mac);
        p.put(IPADDR, ip);
        p.put(SUBMASK, mask);
        p.put(GATEWAY, gateway);
        p.put(NAME, name.getBytes(StandardCharsets.UTF_8));
        // The hardware name, firmware string and serial port count are fixed values here, while a
        // real device reports its own model, firmware and ports.
        p.put(HWNAME, "ADDP stand-in".getBytes(StandardCharsets.UTF_8));
        p.put(FEPREV, "Version 1.0.0".getBytes(StandardCharsets.UTF_8));
        p.put(DHCP_FLAG, new byte[] { 0, 0, 0, (byte) (dhcp ? 1 : 0) });
        p.put(PORT_CNT, new byte[] { 1 });
        p.put(EDP_DEVID, deviceId());
        p.put(EDP_ENABLED, new byte[] { (byte) (mgmtEnabled ? 1 : 0) });
        if (!mgmtServer.isEmpty())
            p.put(EDP_URL, mgmtServer.getBytes(StandardCharsets.UTF_8));
        return p;
    }

    /** 16 bytes: eight zero bytes, the MAC's first half, FF FF, the MAC's second half. */
    static byte[] deviceId() {
        byte[] id = new byte[16];
        System.arraycopy(mac, 0, id, 8, 3);
        id[11] = -1;
        id[12] = -1;
        System.arraycopy(mac, 3, id, 13, 3);
        return id;
    }

    static byte[] refused(int type, String what) {
        log("ADDP " + what + ": wrong password");
        return result(type, false, "Authentication Failure");
    }

    static byte[] result(int type, boolean ok, String message) {
        Map<Integer, byte[]> p = new java.util.LinkedHashMap<>();
        p.put(MAC, mac);
        p.put(RESULT, new byte[] { (byte) (ok ? 0xFF : 0x00) });
        p.put(MSG, message.getBytes(StandardCharsets.UTF_8));
        p.put(ERRCODE, new byte[] { (byte) (ok ? 0 : 1) });
        return reply(type, p);
    }

    static byte[] reply(int requestType, Map<Integer, byte[]> payload) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> e : payload.entrySet()) {
            body.write(e.getKey());
            body.write(e.getValue().length);
            body.writeBytes(e.getValue());
        }
        ByteBuffer out = ByteBuffer.allocate(8 + body.size());
        out.put(COOKIE).putShort((short) (requestType + 1)).putShort((short) body.size()).put(body.toByteArray());
        return out.array();
    }

    // ---------------------------------------------------------------- reboot

    /** Stops answering, then comes back after bootMs with the saved static address on its interface. */
    static void reboot(int delayMs) {
        new Thread(() -> {
            try {
                Thread.sleep(delayMs);
                synchronized (AddpDevice.class) {
                    up = false;
                }
                http.stop(0);
                telnet.close();
                Thread.sleep(bootMs);
                synchronized (AddpDevice.class) {
                    if (!dhcp && !Arrays.equals(ip, activeIp) && dev != null) {
                        run("ip", "addr", "flush", "dev", dev, "scope", "global");
                        run("ip", "addr", "add", addr(ip) + "/" + prefix(mask), "dev", dev);
                    }
                    activeIp = ip;
                    startServers();
                    boots++;
                    up = true;
                }
                log("up again (boot " + boots + ") at " + addr(activeIp));
            } catch (Exception e) {
                log("reboot failed: " + e);
            }
        }, "reboot").start();
    }

    static int prefix(byte[] m) {
        return Integer.bitCount(ByteBuffer.wrap(m).getInt());
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0)
            log(String.join(" ", cmd) + ": exit " + p.exitValue());
    }

    static void startServers() throws IOException {
        http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/UE/rci", AddpDevice::rci);
        http.createContext("/", AddpDevice::page);
        http.start();
        telnet = new ServerSocket(23);
        ServerSocket s = telnet;
        new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    new Thread(() -> telnetSession(c), "telnet").start();
                } catch (IOException e) {
                    // closed by a reboot
                }
            }
        }, "telnet server").start();
    }

    // ---------------------------------------------------------------- web server

    static void page(HttpExchange x) throws IOException {
        String body;
        synchronized (AddpDevice.class) {
            body = "<html><head><title>" + esc(name) + "</title></head><body><h1>" + esc(name) + "</h1><table>"
                    + row("MAC address", macString()) + row("IP address", addr(activeIp))
                    + row("Saved network", dhcp ? "DHCP" : addr(ip) + " mask " + addr(mask) + " gateway " + addr(gateway))
                    + row("Management server", mgmtServer + (mgmtEnabled ? " (enabled)" : " (disabled)"))
                    + row("Boots", String.valueOf(boots)) + "</table></body></html>";
        }
        send(x, 200, "text/html", body);
    }

    static String row(String k, String v) {
        return "<tr><td>" + k + "</td><td>" + esc(v) + "</td></tr>";
    }

    static void rci(HttpExchange x) throws IOException {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString(("root:" + password).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(auth)) {
            log("RCI: wrong user or password");
            x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + name + "\"");
            send(x, 401, "text/plain", "Unauthorized");
            return;
        }
        if (!"POST".equals(x.getRequestMethod())) {
            send(x, 405, "text/plain", "POST an rci_request");
            return;
        }
        byte[] request = x.getRequestBody().readAllBytes();
        StringBuilder reply = new StringBuilder("<rci_reply version=\"1.1\">");
        boolean reboot = false;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(request));
            Element root = doc.getDocumentElement();
            if (!root.getTagName().equals("rci_request"))
                throw new IllegalArgumentException("not an rci_request");
            for (Element cmd : children(root)) {
                if (cmd.getTagName().equals("set_setting")) {
                    reply.append("<set_setting>");
                    for (Element group : children(cmd))
                        reply.append(setSetting(group));
                    reply.append("</set_setting>");
                } else if (cmd.getTagName().equals("reboot")) {
                    reply.append("<reboot/>");
                    reboot = true;
                } else {
                    reply.append("<").append(cmd.getTagName()).append("><error id=\"1\"><desc>Unknown command</desc></error></")
                            .append(cmd.getTagName()).append(">");
                }
            }
        } catch (Exception e) {
            reply.append("<error id=\"1\"><desc>").append(esc(String.valueOf(e.getMessage()))).append("</desc></error>");
        }
        reply.append("</rci_reply>");
        send(x, 200, "text/xml", reply.toString());
        if (reboot) {
            log("RCI reboot");
            reboot(200);
        }
    }

    static String setSetting(Element group) {
        String tag = group.getTagName();
        String index = group.getAttribute("index");
        String open = "<" + tag + (index.isEmpty() ? "" : " index=\"" + index + "\"") + ">";
        if (!tag.equals("mgmtconnection"))
            return open + "<error id=\"1\"><desc>Setting group not served</desc></error></" + tag + ">";
        String enabled = text(group, "connectionEnabled");
        String server = text(group, "serverAddress");
        synchronized (AddpDevice.class) {
            if (enabled != null)
                mgmtEnabled = enabled.equals("on");
            if (server != null)
                mgmtServer = server;
            log("RCI management server: \"" + mgmtServer + "\" " + (mgmtEnabled ? "enabled" : "disabled"));
        }
        return open + "</" + tag + ">";
    }

    static java.util.List<Element> children(Element e) {
        java.util.List<Element> r = new java.util.ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                r.add((Element) n);
        return r;
    }

    static String text(Element e, String tag) {
        org.w3c.dom.NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    static void send(HttpExchange x, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- telnet

    static final Pattern SET_MGMT = Pattern.compile("set mgmtconnection(( +\\w+=(\"[^\"]*\"|\\S*))*) *");
    static final Pattern ASSIGN = Pattern.compile("(\\w+)=(\"([^\"]*)\"|(\\S*))");

    static void telnetSession(Socket c) {
        try (c) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8);
            say(out, "login: ");
            String user = in.readLine();
            if (user == null)
                return;
            say(out, "password: ");
            String pass = in.readLine();
            if (user == null || pass == null || !user.trim().equals("root") || !pass.trim().equals(password)) {
                log("telnet: wrong user or password");
                say(out, "\r\nLogin incorrect\r\n");
                return;
            }
            say(out, "\r\n#> ");
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                say(out, line + "\r\n"); // the echo of what was typed
                Matcher m = SET_MGMT.matcher(line);
                if (m.matches()) {
                    Map<String, String> values = new HashMap<>();
                    Matcher a = ASSIGN.matcher(m.group(1));
                    while (a.find())
                        values.put(a.group(1), a.group(3) != null ? a.group(3) : a.group(4));
                    synchronized (AddpDevice.class) {
                        if (values.containsKey("svraddr1"))
                            mgmtServer = values.get("svraddr1");
                        if (values.containsKey("connenabled"))
                            mgmtEnabled = values.get("connenabled").equals("on");
                        log("telnet management server: \"" + mgmtServer + "\" " + (mgmtEnabled ? "enabled" : "disabled"));
                    }
                } else if (line.equals("exit") || line.equals("quit")) {
                    return;
                } else if (!line.isEmpty()) {
                    say(out, "Command not found: " + line + "\r\n");
                }
                say(out, "#> ");
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    static void say(Writer out, String s) throws IOException {
        out.write(s);
        out.flush();
    }

    // ---------------------------------------------------------------- helpers

    static byte[] parseMac(String s) {
        String[] p = s.split("[:-]");
        byte[] r = new byte[6];
        for (int i = 0; i < 6; i++)
            r[i] = (byte) Integer.parseInt(p[i], 16);
        return r;
    }

    static String macString() {
        StringBuilder s = new StringBuilder();
        for (byte b : mac)
            s.append(s.length() > 0 ? ":" : "").append(String.format("%02X", b));
        return s.toString();
    }

    static String addr(byte[] a) {
        return (a[0] & 0xFF) + "." + (a[1] & 0xFF) + "." + (a[2] & 0xFF) + "." + (a[3] & 0xFF);
    }

    static void log(String s) {
        System.out.println(s);
        System.out.flush();
    }
}
