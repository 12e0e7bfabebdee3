/*
 * Stand-in for the network label printer (a device), written for this project from the app's
 * own callers (printer/printing/PrinterDriver, printer/printers/PrinterStatus,
 * printer/discovery/NetworkPrinterScanner); it is not the printer's firmware. Loopback only.
 *   TCP 127.0.0.1:9100  ESC V (1B 56) -> "ID:<firmware>" ("SN:<firmware>" for the V3 model), one write;
 *                       ESC U (1B 55) -> "SKU=<code>;INIT=<capacity>;USED=<labels printed>;BATTERY=<n>",
 *                                        or the error phrase set with setError ("Door Open", ...);
 *                       anything else is a print job, read until EOF and kept as received.
 *   TCP 127.0.0.1:631   HTTP/1.1 POST of an IPP Get-Printer-Attributes request -> IPP 2.0 answer
 *                       with printer-uuid, printer-dns-sd-name "Daltemex Icon (ICON-<serial>)".
 * Jobs are the .prn files of stubs/native/DaltemexIconPrinting.c sent back to back; Job.labels()
 * decodes them into pictures (one per label).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class PrinterStandIn {
    public static final int RAW_PORT = 9100;
    public static final int IPP_PORT = 631;
    public static final int CAPACITY = 250;
    public static final int BATTERY = 100;
    public static final String SERIAL = "c3d4e5";

    private final String sku;
    private final boolean v3;
    private volatile String firmware = "1.2.3";
    private volatile String error;
    private int used;
    private final List<Job> jobs = new ArrayList<>();
    private ServerSocket raw;
    private HttpServer ipp;

    /** sku: the cartridge code it reports (e.g. "70030001"); v3: answers ESC V with "SN:". */
    public PrinterStandIn(String sku, boolean v3) {
        this.sku = sku;
        this.v3 = v3;
    }

    public PrinterStandIn start() throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        raw = new ServerSocket();
        raw.setReuseAddress(true);
        raw.bind(new InetSocketAddress(lo, RAW_PORT));
        Thread t = new Thread(this::acceptLoop, "printer-standin-9100");
        t.setDaemon(true);
        t.start();
        try {
            ipp = HttpServer.create(new InetSocketAddress(lo, IPP_PORT), 0);
        } catch (IOException e) {
            raw.close();
            throw e;
        }
        ipp.createContext("/", ex -> {
            byte[] body = ipp(ex.getRequestBody().readAllBytes());
            ex.getResponseHeaders().set("Content-Type", "application/ipp");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        ipp.start();
        return this;
    }

    public void stop() {
        if (ipp != null) ipp.stop(0);
        try {
            if (raw != null) raw.close();
        } catch (IOException ignored) {
        }
    }

    /** An error phrase to answer ESC U with ("Door Open", "No Cartridge", ...); null clears it. */
    public void setError(String phrase) { error = phrase; }

    /** The version in the ESC V identity reply. */
    public void setFirmware(String version) { firmware = version; }

    public synchronized int getUsed() { return used; }

    public synchronized List<Job> getJobs() { return new ArrayList<>(jobs); }

    /** Waits until at least count jobs have arrived; returns all jobs so far. */
    public synchronized List<Job> awaitJobs(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (jobs.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(jobs);
    }

    private void acceptLoop() {
        while (!raw.isClosed()) {
            try {
                Socket s = raw.accept();
                Thread t = new Thread(() -> serve(s), "printer-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] head = in.readNBytes(2);
            if (head.length == 2 && head[0] == 0x1B && head[1] == 0x56) {
                out.write(((v3 ? "SN:" : "ID:") + firmware).getBytes(StandardCharsets.US_ASCII));
            } else if (head.length == 2 && head[0] == 0x1B && head[1] == 0x55) {
                String e = error;
                String reply = e != null ? e
                        : "SKU=" + sku + ";INIT=" + CAPACITY + ";USED=" + getUsed() + ";BATTERY=" + BATTERY;
                out.write(reply.getBytes(StandardCharsets.US_ASCII));
            } else if (head.length > 0) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                data.write(head);
                in.transferTo(data);
                Job job = new Job(data.toByteArray());
                int count;
                try {
                    count = job.labels().size();
                } catch (IllegalArgumentException notPrn) {
                    count = 0;
                }
                synchronized (this) {
                    jobs.add(job);
                    used += count;
                    notifyAll();
                }
            }
            out.flush();
        } catch (IOException ignored) {
        }
    }

    /** IPP answer to a Get-Printer-Attributes request (NetworkPrinterScanner's rules: 7-bit bytes only, no CR). */
    private byte[] ipp(byte[] req) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        boolean getAttributes = req.length >= 8 && req[2] == 0 && req[3] == 0x0B;
        // version 2.0, status successful-ok or server-error-operation-not-supported (0x0501)
        byte[] head = {2, 0, (byte) (getAttributes ? 0 : 5), (byte) (getAttributes ? 0 : 1), 0, 0, 0, 0};
        for (int i = 4; i < 8 && i < req.length; i++) {
            head[i] = (req[i] & 0x80) != 0 || req[i] == 0x0D ? 0 : req[i]; // echo the request id
        }
        b.writeBytes(head);
        b.write(0x01);
        attr(b, 0x47, "attributes-charset", "utf-8");
        attr(b, 0x48, "attributes-natural-language", "en");
        if (getAttributes) {
            b.write(0x04);
            attr(b, 0x45, "printer-uuid", "urn:uuid:5e1f0a2b-7c3d-4e8f-9a0b-000000" + SERIAL);
            attr(b, 0x42, "printer-dns-sd-name", "Daltemex Icon (ICON-" + SERIAL + ")");
            attr(b, 0x42, "printer-name", v3 ? "Icon 900 Pro Turbo" : "Icon");
        }
        b.write(0x03);
        return b.toByteArray();
    }

    private static void attr(ByteArrayOutputStream b, int tag, String name, String value) {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] v = value.getBytes(StandardCharsets.US_ASCII);
        b.write(tag);
        b.write(0);
        b.write(n.length);
        b.writeBytes(n);
        b.write(0);
        b.write(v.length);
        b.writeBytes(v);
    }

    /** One print job as received: the .prn files of one connection, back to back. */
    public static final class Job {
        public final byte[] data;
        private List<Label> labels;

        Job(byte[] data) { this.data = data; }

        /** The labels in the job; IllegalArgumentException if the bytes are not .prn files. */
        public synchronized List<Label> labels() {
            if (labels == null) labels = decode(data);
            return labels;
        }
    }

    /** One label of a job: its header values and its dots as a picture. */
    public static final class Label {
        public final String model;
        public final Map<String, Integer> values;
        public final BufferedImage image;

        Label(String model, Map<String, Integer> values, BufferedImage image) {
            this.model = model;
            this.values = values;
            this.image = image;
        }

        public boolean flag(String name) { return values.getOrDefault(name, 0) != 0; }

        public boolean isBlack(int x, int y) { return (image.getRGB(x, y) & 0xFFFFFF) == 0; }

        public int blackDots() {
            int n = 0;
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++)
                    if (isBlack(x, y)) n++;
            return n;
        }

        public void savePng(File file) throws IOException { ImageIO.write(image, "png", file); }
    }

    /** Decodes back-to-back .prn files ("DXPRN <model> <cols> <rows> k=v ...\n" + packed rows). */
    public static List<Label> decode(byte[] data) {
        List<Label> result = new ArrayList<>();
        int pos = 0;
        while (pos < data.length) {
            int eol = pos;
            while (eol < data.length && data[eol] != '\n') eol++;
            String[] f = new String(data, pos, eol - pos, StandardCharsets.US_ASCII).split(" ");
            if (eol == data.length || f.length < 4 || !f[0].equals("DXPRN")) {
                throw new IllegalArgumentException("not a .prn file at byte " + pos);
            }
            int cols = Integer.parseInt(f[2]);
            int rows = Integer.parseInt(f[3]);
            Map<String, Integer> values = new HashMap<>();
            for (String kv : Arrays.copyOfRange(f, 4, f.length)) {
                String[] p = kv.split("=", 2);
                values.put(p[0], Integer.parseInt(p[1]));
            }
            int rowBytes = (cols + 7) / 8;
            pos = eol + 1;
            if (cols <= 0 || rows <= 0 || data.length - pos < (long) rowBytes * rows) {
                throw new IllegalArgumentException("truncated .prn raster");
            }
            BufferedImage img = new BufferedImage(cols, rows, BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < rows; y++, pos += rowBytes) {
                for (int x = 0; x < cols; x++) {
                    boolean black = (data[pos + (x >> 3)] & (0x80 >> (x & 7))) != 0;
                    img.setRGB(x, y, black ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            result.add(new Label(f[1], values, img));
        }
        return result;
    }
}
