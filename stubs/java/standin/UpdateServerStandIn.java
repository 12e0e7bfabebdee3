/*
 * Stand-in for the printer firmware update server (http://updates.example/...), written for this
 * project from its caller (util/Utility.checkFirmwareUpdate); it is not the maker's service.
 * HTTP on 127.0.0.1:80; stubs/hosts (-Djdk.net.hosts.file) points updates.example here.
 *   GET /<lang>/restservices/Software/LabelApp/FirmwareVersionCheck/<fw>
 *     -> {"error_code":0,"has_update":<true when the version in <fw> is below the latest one>}
 *     -> {"error_code":1,"has_update":false} when <fw> holds no version number.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServerStandIn {
    public static final int PORT = 80;
    private static final Pattern CHECK =
            Pattern.compile("/[^/]+/restservices/Software/LabelApp/FirmwareVersionCheck/(.*)");
    private static final Pattern VERSION = Pattern.compile("\\d{1,9}(\\.\\d{1,9})*");

    private volatile String latest;
    private final List<String> asked = new ArrayList<>();
    private HttpServer server;

    /** latest: the newest firmware version, e.g. "2.0.0"; older versions get has_update true. */
    public UpdateServerStandIn(String latest) {
        this.latest = latest;
    }

    public void setLatestVersion(String version) { latest = version; }

    /** The <fw> parts asked about so far, as received. */
    public synchronized List<String> getAsked() { return new ArrayList<>(asked); }

    public UpdateServerStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.createContext("/", ex -> {
            Matcher m = CHECK.matcher(ex.getRequestURI().getPath());
            if (!ex.getRequestMethod().equals("GET") || !m.matches()) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            String fw = m.group(1);
            synchronized (this) {
                asked.add(fw);
            }
            String version = null;
            Matcher v = VERSION.matcher(fw);
            while (v.find()) version = v.group();
            String json = version == null ? "{\"error_code\":1,\"has_update\":false}"
                    : "{\"error_code\":0,\"has_update\":" + (compare(version, latest) < 0) + "}";
            byte[] body = json.getBytes(StandardCharsets.US_ASCII);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
