/*
 * Stand-in for the Deutsche Post Internetmarke services (the shop service and the product list
 * service) that DPost/DPostManager talks to, written for this project from DPostManager's
 * requests and the answer shapes DPost/DPostResponseParser reads; it is not Deutsche Post's code.
 * Loopback only (127.0.0.1, a free port). DPostManager is pointed at it with the system property
 * dpost.url = getUrl().
 *   POST /OneClickForAppV3/OneClickForAppServiceV3, SOAP 1.1:
 *     AuthenticateUserRequest{username,password}  -> userToken, walletBalance (euro cents)
 *     CreateShopOrderIdRequest{userToken}           -> shopOrderId
 *     RetrievePreviewVoucherPNGRequest{productCode} -> link to /preview/<productCode>.png
 *     CheckoutShoppingCartPNGRequest{userToken,shopOrderId,positions{productCode}...,total (cents)}
 *       -> link to /order/<shopOrderId>.zip (one stamp PNG per position), walletBalance,
 *          shoppingCart{shopOrderId,voucherList}; total must cover the products' prices and the
 *          balance must cover total, which is then taken off the balance.
 *     Refusals (unknown user or wrong password, bad token or order, unknown product, too small a
 *     total or balance) are SOAP faults with HTTP status 500. Three wrong passwords in a row lock
 *     the account (faultcode Client.Locked).
 *   POST /ProdWSProvider_1_1/prodws: getProductListRequest -> BasicProduct and SalesProduct items.
 *   GET /preview/<code>.png, GET /order/<shopOrderId>.zip.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class DPostStandIn {
    public static final String SHOP_PATH = "/OneClickForAppV3/OneClickForAppServiceV3";
    public static final String PRODUCTS_PATH = "/ProdWSProvider_1_1/prodws";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SHOP_NS = "http://oneclickforapp.dpag.de/V3";

    /** A product of the list. Basic products are the first step's choices; sales products refer
     *  to one of them and carry the product code (extern id) that is bought. */
    public static final class Product {
        public final boolean basic;
        public final String prodWSID;
        public final String name;
        public final String destination;
        public final String code;
        public final int priceCents;
        public final String basicProdWSID;

        Product(boolean basic, String prodWSID, String name, String destination, String code, int priceCents, String basicProdWSID) {
            this.basic = basic;
            this.prodWSID = prodWSID;
            this.name = name;
            this.destination = destination;
            this.code = code;
            this.priceCents = priceCents;
            this.basicProdWSID = basicProdWSID;
        }
    }

    /** The product codes are ones whose stamp sizes the app knows (Utility.getResultImageSize). */
    public static final List<Product> PRODUCTS = List.of(
            new Product(true, "1", "Standardbrief", "national", "", 85, ""),
            new Product(false, "10001", "Standardbrief", "national", "1", 85, "1"),
            new Product(false, "10002", "Standardbrief + Einschreiben Einwurf", "national", "1002", 320, "1"),
            new Product(true, "11", "Kompaktbrief", "national", "", 100, ""),
            new Product(false, "10011", "Kompaktbrief", "national", "11", 100, "11"),
            new Product(true, "122", "Großbrief", "national", "", 160, ""),
            new Product(false, "10021", "Großbrief", "national", "21", 160, "122"),
            new Product(true, "10051", "Standardbrief International", "international", "", 110, ""),
            new Product(false, "20051", "Standardbrief International", "international", "10051", 110, "10051"),
            new Product(true, "10071", "Kompaktbrief International", "international", "", 170, ""),
            new Product(false, "20071", "Kompaktbrief International", "international", "10071", 170, "10071"));

    private static final class Account {
        final String password;
        int balance;
        int failures;

        Account(String password, int balance) {
            this.password = password;
            this.balance = balance;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** Order id -> user, until the order is checked out. */
    private final Map<String, String> openOrders = new HashMap<>();
    private final Map<String, byte[]> orderZips = new HashMap<>();
    private int nextOrderId = 1000;
    private int nextVoucher = 1;
    private HttpServer server;

    public DPostStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext(SHOP_PATH, ex -> answerSoap(ex, true));
        server.createContext(PRODUCTS_PATH, ex -> answerSoap(ex, false));
        server.createContext("/preview/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/preview/".length());
            Product product = name.endsWith(".png") ? salesProduct(name.substring(0, name.length() - 4)) : null;
            send(ex, product == null ? 404 : 200, "image/png", product == null ? new byte[0] : png(product, 0));
        });
        server.createContext("/order/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/order/".length());
            byte[] zip;
            synchronized (this) {
                zip = orderZips.get(name.replace(".zip", ""));
            }
            send(ex, zip == null ? 404 : 200, "application/zip", zip == null ? new byte[0] : zip);
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** e.g. "http://127.0.0.1:40123"; the value for the system property dpost.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addAccount(String user, String password, int balanceCents) {
        accounts.put(user, new Account(password, balanceCents));
    }

    public synchronized int getBalance(String user) {
        return accounts.get(user).balance;
    }

    private void answerSoap(HttpExchange ex, boolean shop) throws IOException {
        String answer;
        int status = 200;
        try {
            // Only the first element of the SOAP body is read, so any SOAP header is ignored; the
            // real shop service expects the partner's identification and signature there and
            // refuses requests without them.
            Element request = requestElement(ex.getRequestBody().readAllBytes());
            answer = shop ? shop(request) : productList();
        } catch (Refusal refusal) {
            status = 500;
            answer = "<soapenv:Fault><faultcode>soapenv:" + refusal.code + "</faultcode><faultstring>"
                    + escape(refusal.getMessage()) + "</faultstring></soapenv:Fault>";
        } catch (Exception e) {
            status = 500;
            answer = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
                    + escape(String.valueOf(e)) + "</faultstring></soapenv:Fault>";
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS
                + "\"><soapenv:Body>" + answer + "</soapenv:Body></soapenv:Envelope>";
        send(ex, status, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String shop(Element request) throws Refusal, IOException {
        switch (request.getLocalName()) {
            case "AuthenticateUserRequest": {
                Account account = accounts.get(text(request, "username"));
                if (account != null && account.failures >= 3) {
                    throw new Refusal("Client.Locked", "User temporarily locked");
                }
                if (account == null || !account.password.equals(text(request, "password"))) {
                    if (account != null) account.failures++;
                    throw new Refusal("Client", "Unknown user or invalid password");
                }
                account.failures = 0;
                String token = UUID.randomUUID().toString();
                tokens.put(token, text(request, "username"));
                return "<ns2:AuthenticateUserResponse xmlns:ns2=\"" + SHOP_NS + "\"><userToken>" + token
                        + "</userToken><walletBalance>" + account.balance + "</walletBalance></ns2:AuthenticateUserResponse>";
            }
            case "CreateShopOrderIdRequest": {
                String user = user(request);
                String orderId = String.valueOf(nextOrderId++);
                openOrders.put(orderId, user);
                return "<ns2:CreateShopOrderIdResponse xmlns:ns2=\"" + SHOP_NS + "\"><shopOrderId>" + orderId
                        + "</shopOrderId></ns2:CreateShopOrderIdResponse>";
            }
            case "RetrievePreviewVoucherPNGRequest": {
                Product product = salesProduct(text(request, "productCode"));
                if (product == null) {
                    throw new Refusal("Client", "Unknown product code");
                }
                return "<ns2:RetrievePreviewVoucherResponse xmlns:ns2=\"" + SHOP_NS + "\"><link>" + getUrl()
                        + "/preview/" + product.code + ".png</link></ns2:RetrievePreviewVoucherResponse>";
            }
            case "CheckoutShoppingCartPNGRequest":
                return checkout(request);
            default:
                throw new Refusal("Client", "Unknown operation " + request.getLocalName());
        }
    }

    private String checkout(Element request) throws Refusal, IOException {
        String user = user(request);
        String orderId = text(request, "shopOrderId");
        if (!user.equals(openOrders.get(orderId))) {
            throw new Refusal("Client", "Unknown shop order id");
        }
        NodeList codes = request.getElementsByTagNameNS("*", "productCode");
        List<Product> positions = new ArrayList<>();
        int prices = 0;
        for (int i = 0; i < codes.getLength(); i++) {
            Product product = salesProduct(codes.item(i).getTextContent().trim());
            if (product == null) {
                throw new Refusal("Client", "Unknown product code");
            }
            positions.add(product);
            prices += product.priceCents;
        }
        int total = Integer.parseInt(text(request, "total"));
        if (positions.isEmpty() || total < prices) {
            throw new Refusal("Client", "Invalid total");
        }
        Account account = accounts.get(user);
        if (account.balance < total) {
            throw new Refusal("Server", "Insufficient wallet balance");
        }
        account.balance -= total;
        openOrders.remove(orderId);

        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        StringBuilder vouchers = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            for (int i = 0; i < positions.size(); i++) {
                int voucher = nextVoucher++;
                zip.putNextEntry(new ZipEntry(String.format(Locale.ROOT, "%03d.png", i + 1)));
                zip.write(png(positions.get(i), voucher));
                zip.closeEntry();
                vouchers.append("<voucher><voucherId>").append(voucher).append("</voucherId></voucher>");
            }
        }
        orderZips.put(orderId, zipBytes.toByteArray());
        return "<ns2:CheckoutShoppingCartResponse xmlns:ns2=\"" + SHOP_NS + "\"><link>" + getUrl() + "/order/" + orderId
                + ".zip</link><walletBalance>" + account.balance + "</walletBalance><shoppingCart><shopOrderId>" + orderId
                + "</shopOrderId><voucherList>" + vouchers + "</voucherList></shoppingCart></ns2:CheckoutShoppingCartResponse>";
    }

    private String productList() {
        StringBuilder basic = new StringBuilder();
        StringBuilder sales = new StringBuilder();
        for (Product product : PRODUCTS) {
            StringBuilder item = product.basic ? basic : sales;
            String tag = product.basic ? "BasicProduct" : "SalesProduct";
            item.append('<').append(tag).append("><extendedIdentifier ProdWS-ID=\"").append(product.prodWSID)
                    .append("\" name=\"").append(escape(product.name)).append("\" destination=\"")
                    .append(product.destination).append("\"/>");
            if (!product.basic) {
                item.append("<externIdentifier id=\"").append(product.code).append("\"/>");
            }
            item.append("<priceDefinition><grossPrice value=\"")
                    .append(String.format(Locale.ROOT, "%.2f", product.priceCents / 100.0)).append("\"/></priceDefinition>");
            if (!product.basic) {
                item.append("<accountProductReference ProdWS-ID=\"").append(product.basicProdWSID).append("\"/>");
            }
            item.append("</").append(tag).append('>');
        }
        return "<getProductListResponse success=\"true\"><Response><BasicProductList>" + basic
                + "</BasicProductList><SalesProductList>" + sales + "</SalesProductList></Response></getProductListResponse>";
    }

    private String user(Element request) throws Refusal {
        String user = tokens.get(text(request, "userToken"));
        if (user == null) {
            throw new Refusal("Client", "Invalid user token");
        }
        return user;
    }

    private static Product salesProduct(String code) {
        for (Product product : PRODUCTS) {
            if (!product.basic && product.code.equals(code)) {
                return product;
            }
        }
        return null;
    }

    /**
     * A stamp picture: a frame, the product's colour, and the voucher number as a row of black
     * and white squares (all white in a preview).
     */
    static byte[] png(Product product, int voucher) throws IOException {
        int width = 400, height = 297, square = 20;
        // Draws a test picture whose colour comes from the product code's hash, with the voucher
        // number as 16 black or white squares, instead of the real franking mark the real service
        // returns.
        int colour = Color.HSBtoRGB((product.code.hashCode() & 0xff) / 255f, 0.6f, 0.9f) & 0xFFFFFF;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean frame = x < 6 || y < 6 || x >= width - 6 || y >= height - 6;
                int bit = (x - 40) / square;
                boolean code = y >= 220 && y < 220 + square && x >= 40 && bit < 16;
                int rgb = colour;
                if (frame) {
                    rgb = 0;
                } else if (code) {
                    rgb = ((voucher >> (15 - bit)) & 1) == 1 ? 0 : 0xFFFFFF;
                }
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Element requestElement(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Node node = envelope.getElementsByTagNameNS(SOAP_NS, "Body").item(0).getFirstChild();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String text(Element parent, String name) {
        Node node = parent.getElementsByTagNameNS("*", name).item(0);
        return node == null ? "" : node.getTextContent().trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static final class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
