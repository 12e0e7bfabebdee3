/*
 * Stand-in for the Dropbox API v2 server and its web sign-in, written for this project from the
 * calls that util/DropboxManager makes through the Dropbox SDK; it is not Dropbox's code.
 * HTTPS on 127.0.0.1:443 (the SDK always speaks https on the default port), with a self-signed
 * certificate that the JDK's keytool makes at start; start() also makes that certificate the
 * trust of HttpsURLConnection's default socket factory, which DropboxManager uses for a server
 * other than Dropbox's. The app is pointed at it with the system property dropbox.host = getHost().
 * One account; its files are the plain files of one folder (the root, no subfolders), which a
 * test or the start may also change directly.
 *   GET  /1/connect?k=<app key>&state=<state>: the sign-in page; it issues a token and redirects
 *        to db-<app key>://1/connect with it, the answer that the SDK's AuthActivity reads.
 *   POST /2/users/get_current_account, /2/auth/token/revoke, /2/files/list_folder,
 *        /2/files/list_folder/continue, /2/files/get_metadata, /2/files/delete, /2/files/move
 *        (JSON argument in the body); /2/files/download, /2/files/upload (mode add; argument in
 *        the Dropbox-API-Arg header). Each needs "Authorization: Bearer <token>" with a token it
 *        issued and has not revoked.
 * A cursor names a snapshot of the folder: list_folder/continue reports the files added or
 * changed since it and the files deleted since it.
 */
package standin;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.ArrayList;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

public class DropboxStandIn {
    private static final String ACCOUNT_ID = "dbid:AAStandInAccount0000000000000000000";
    private static final String NOT_FOUND = "{\".tag\":\"not_found\"}";

    private final File folder;
    private final String displayName;
    private final Set<String> tokens = new HashSet<>();
    /** Snapshots of the folder (file name -> rev); a cursor is an index into this list. */
    private final List<Map<String, String>> snapshots = new ArrayList<>();
    private SSLServerSocket server;

    public DropboxStandIn(File folder, String displayName) {
        this.folder = folder;
        this.displayName = displayName;
        folder.mkdirs();
    }

    public DropboxStandIn start() throws Exception {
        SSLContext tls = tls();
        server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The value for the system property dropbox.host. */
    public String getHost() {
        return "127.0.0.1";
    }

    public File getFolder() {
        return folder;
    }

    public synchronized boolean isTokenValid(String token) {
        return tokens.contains(token);
    }

    /** A key pair and self-signed certificate for 127.0.0.1, made by keytool for this run only. */
    private static SSLContext tls() throws Exception {
        File store = new File(Files.createTempDirectory("dropbox-standin").toFile(), "tls.p12");
        String password = UUID.randomUUID().toString();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", password)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        Files.delete(store.toPath());
        Files.delete(store.getParentFile().toPath());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        return tls;
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
            byte[] body = "chunked".equalsIgnoreCase(headers.get("transfer-encoding")) ? chunked(in)
                    : in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            answer(request[1], headers, body, s.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void answer(String target, Map<String, String> headers, byte[] body, OutputStream out) throws Exception {
        if (target.startsWith("/1/connect?")) {
            Map<String, String> query = new HashMap<>();
            for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            // The sign-in answers at once with a new token and shows no login or approval step,
            // unlike Dropbox, whose sign-in page asks the user to log in and allow the app before
            // it redirects back.
            send(out, 302, "Location: db-" + query.get("k") + "://1/connect?oauth_token=oauth2:&oauth_token_secret="
                    + token + "&uid=1&state=" + query.get("state") + "\r\n", new byte[0]);
            return;
        }
        String authorization = headers.getOrDefault("authorization", "");
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        if (!tokens.contains(token)) {
            send(out, 401, "", json("{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}"));
            return;
        }
        String route = target.substring("/2/".length());
        boolean content = route.equals("files/download") || route.equals("files/upload");
        Map<String, String> arg = arg(content ? headers.get("dropbox-api-arg") : new String(body, StandardCharsets.UTF_8));
        File file = find(arg.getOrDefault("path", arg.get("from_path")));
        switch (route) {
            case "users/get_current_account":
                // Every field here is fixed except the three names taken from displayName, whereas
                // Dropbox returns the signed-in account's own id, email, locale and other details.
                ok(out, "{\"account_id\":\"" + ACCOUNT_ID + "\",\"name\":{\"given_name\":" + q(displayName) + ",\"surname\":\"\""
                        + ",\"familiar_name\":" + q(displayName) + ",\"display_name\":" + q(displayName)
                        + ",\"abbreviated_name\":\"S\"},\"email\":\"standin@localhost\",\"email_verified\":true,\"disabled\":false"
                        + ",\"locale\":\"en\",\"referral_link\":\"https://127.0.0.1/\",\"is_paired\":false"
                        + ",\"account_type\":{\".tag\":\"basic\"},\"root_info\":{\".tag\":\"user\",\"root_namespace_id\":\"1\""
                        + ",\"home_namespace_id\":\"1\"}}");
                return;
            case "auth/token/revoke":
                tokens.remove(token);
                ok(out, "null");
                return;
            case "files/list_folder":
                // The argument of list_folder is not read, so any path lists the root and has_more
                // is always false; Dropbox lists the folder it is given, fails with not_found on a
                // missing path and may split a large listing over several pages.
                ok(out, list(null));
                return;
            case "files/list_folder/continue":
                int cursor = Integer.parseInt(arg.get("cursor"));
                if (cursor < 0 || cursor >= snapshots.size()) {
                    refuse(out, "reset/", "{\".tag\":\"reset\"}");
                } else {
                    ok(out, list(snapshots.get(cursor)));
                }
                return;
            case "files/get_metadata":
            case "files/download":
                // Only the current content can be fetched: a rev other than the current one
                // answers not_found here, whereas Dropbox keeps earlier revisions of a file and
                // serves them by rev.
                if (file == null || (arg.containsKey("rev") && !arg.get("rev").equals(rev(file)))) {
                    refuse(out, "path/not_found/", "{\".tag\":\"path\",\"path\":" + NOT_FOUND + "}");
                } else if (content) {
                    send(out, 200, "Dropbox-API-Result: " + metadata(file) + "\r\nContent-Type: application/octet-stream\r\n",
                            Files.readAllBytes(file.toPath()));
                } else {
                    ok(out, metadata(file));
                }
                return;
            case "files/upload":
                // The mode, autorename and client_modified arguments are not read, so an existing
                // name always conflicts, as with mode add without autorename; Dropbox replaces the
                // file in mode overwrite and picks a new name when autorename is set.
                if (file != null) {
                    refuse(out, "path/conflict/file/", "{\".tag\":\"path\",\"reason\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}},\"upload_session_id\":\"0\"}");
                } else {
                    File uploaded = new File(folder, name(arg.get("path")));
                    Files.write(uploaded.toPath(), body);
                    ok(out, metadata(uploaded));
                }
                return;
            case "files/delete":
                if (file == null) {
                    refuse(out, "path_lookup/not_found/", "{\".tag\":\"path_lookup\",\"path_lookup\":" + NOT_FOUND + "}");
                } else {
                    String metadata = metadata(file);
                    Files.delete(file.toPath());
                    ok(out, metadata);
                }
                return;
            case "files/move":
                File to = find(arg.get("to_path"));
                if (file == null) {
                    refuse(out, "from_lookup/not_found/", "{\".tag\":\"from_lookup\",\"from_lookup\":" + NOT_FOUND + "}");
                } else if (to != null && !to.equals(file)) {
                    refuse(out, "to/conflict/file/", "{\".tag\":\"to\",\"to\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}}}");
                } else {
                    File moved = new File(folder, name(arg.get("to_path")));
                    Files.move(file.toPath(), moved.toPath());
                    ok(out, metadata(moved));
                }
                return;
            default:
                send(out, 400, "Content-Type: text/plain\r\n", ("Unknown API function: " + route).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The folder's entries since the snapshot (all files when it is null), and a cursor. */
    private String list(Map<String, String> since) throws Exception {
        Map<String, String> now = new TreeMap<>();
        StringBuilder entries = new StringBuilder();
        for (File file : folder.listFiles(File::isFile)) {
            now.put(file.getName(), rev(file));
            if (since == null || !now.get(file.getName()).equals(since.get(file.getName()))) {
                entries.append(entries.length() > 0 ? "," : "").append(metadata(file));
            }
        }
        if (since != null) {
            for (String name : since.keySet()) {
                if (!now.containsKey(name)) {
                    entries.append(entries.length() > 0 ? "," : "").append("{\".tag\":\"deleted\",\"name\":").append(q(name))
                            .append(",\"path_lower\":").append(q("/" + name.toLowerCase(Locale.ROOT)))
                            .append(",\"path_display\":").append(q("/" + name)).append('}');
                }
            }
        }
        if (since == null || entries.length() > 0) {
            snapshots.add(now);
        }
        return "{\"entries\":[" + entries + "],\"cursor\":\"" + (snapshots.size() - 1) + "\",\"has_more\":false}";
    }

    private String metadata(File file) throws Exception {
        String name = file.getName();
        // Both timestamps are the file's modification time cut to whole seconds; Dropbox reports
        // client_modified as the client sent it and server_modified as the time it stored the
        // file.
        String time = Instant.ofEpochSecond(file.lastModified() / 1000).toString();
        return "{\".tag\":\"file\",\"name\":" + q(name) + ",\"id\":\"id:" + Integer.toHexString(name.toLowerCase(Locale.ROOT).hashCode())
                + "\",\"client_modified\":\"" + time + "\",\"server_modified\":\"" + time + "\",\"rev\":\"" + rev(file)
                + "\",\"size\":" + file.length() + ",\"path_lower\":" + q("/" + name.toLowerCase(Locale.ROOT))
                + ",\"path_display\":" + q("/" + name) + "}";
    }

    /** A revision changes with the content: the start of its SHA-256 in hex. */
    private static String rev(File file) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            hex.append(String.format("%02x", hash[i]));
        }
        return hex.toString();
    }

    /** The file at a root path, matched without regard to case as Dropbox does; null if none. */
    private File find(String path) {
        if (path == null) {
            return null;
        }
        for (File file : folder.listFiles(File::isFile)) {
            if (file.getName().equalsIgnoreCase(name(path))) {
                return file;
            }
        }
        return null;
    }

    private static String name(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** The string fields of a flat JSON object. */
    private static Map<String, String> arg(String json) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (json != null) {
            JsonParser parser = new JsonFactory().createParser(json);
            for (JsonToken token = parser.nextToken(); token != null; token = parser.nextToken()) {
                if (token == JsonToken.VALUE_STRING) {
                    fields.put(parser.getCurrentName(), parser.getText());
                }
            }
        }
        return fields;
    }

    /** A JSON string, ASCII only, so that it also fits in a header. */
    private static String q(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static byte[] json(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void ok(OutputStream out, String json) throws IOException {
        send(out, 200, "Content-Type: application/json\r\n", json(json));
    }

    private static void refuse(OutputStream out, String summary, String error) throws IOException {
        send(out, 409, "Content-Type: application/json\r\n", json("{\"error_summary\":\"" + summary + "\",\"error\":" + error + "}"));
    }

    private static void send(OutputStream out, int status, String headers, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Status") + "\r\n" + headers + "Content-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static byte[] chunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
            body.write(in.readNBytes(size));
            line(in);
        }
        line(in);
        return body.toByteArray();
    }
}
