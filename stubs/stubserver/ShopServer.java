/*
 * Stands in for what the app reads from the addresses in Global and cannot have here: the shop's
 * REST backend (Global.Api_Url, "api/<endpoint>?...&access_token=local", every reply a JSON object
 * but addcart's for a product no longer sold; passwords come only in a POST's JSON body) and the shop's other addresses: product images
 * ("images/..."), order invoices ("invoice/<order>"),
 * the store map ("map"), its Facebook page ("facebook"), the Paytm checksum and callback ("paytm/..."),
 * the store's version of the app ("tools/android-store-version/?package=") and the account link the
 * sign-up mail carries ("verify?user_id="). One program on the JDK's HttpServer. Every answer comes
 * from its state, which starts from stubs/stubserver/seed.txt and changes with the calls.
 * Run from the project root: java -cp <classes> stubserver.ShopServer [port]   (default 8089)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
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
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * A request first reaches the front socket, where relay re-encodes the request target and passes
 * the request on to the JDK HttpServer, which listens on another loopback port. There, handle
 * routes the request by its path. Each /api/ name is looked up in the api map that routes fills.
 * Its flags tell callApi whether an unknown user is refused, and whether a Fail becomes a
 * top-level failure object or one wrapped in "data". All state lives in db, as tables of string
 * rows that load fills from the seed and that the endpoints change in place. handle and reset are
 * both synchronized on the server, so calls read and change this state one at a time.
 */
public class ShopServer {

    /** One API endpoint: the query and the calling user (null when unknown) give the reply. */
    interface Api { Object call(Map<String, String> q, Map<String, String> u); }

    /** A call about an unknown user, product, address or order: answered as the app's failure. */
    static class Fail extends RuntimeException { Fail(String m) { super(m); } }

    private static final int USER = 1, TOP = 2;   // endpoint needs a known user; its status is top-level
    private static final String[] ADDRESS = {"name", "email", "address", "landmark", "city_name", "city",
            "state_name", "state", "country_name", "country", "pincode", "phone"};

    private final Map<String, List<Map<String, String>>> db = new HashMap<>();
    private final Map<String, Api> api = new HashMap<>();
    private final Map<String, Integer> flags = new HashMap<>();
    private HttpServer http;
    private ServerSocket front;

    public static ShopServer start(int port) throws IOException {
        ShopServer s = new ShopServer();
        s.load(new File("stubs/stubserver/seed.txt"));
        s.routes();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(s::accept, "stubserver-front");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int port() { return front.getLocalPort(); }

    /** Back to the seed's state: tests call it before each test. */
    public synchronized void reset() throws IOException {
        db.clear();
        load(new File("stubs/stubserver/seed.txt"));
    }

    public void stop() {
        try { front.close(); } catch (IOException ignored) { }
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Shop stub backend listening on http://127.0.0.1:" + s.port() + "/ (API under /api/)");
    }

    // ---- front door: the app's URLs carry characters the JDK server refuses in a request line (a raw
    // '^' in category_page and subcategory_page), which the shop's web server took. Each request is
    // re-encoded here and handed to the HttpServer.

    private void accept() {
        while (!front.isClosed()) {
            try {
                final Socket c = front.accept();
                Thread t = new Thread(() -> relay(c));
                t.setDaemon(true);
                t.start();
            } catch (IOException ignored) { }
        }
    }

    private void relay(Socket c) {
        try (Socket client = c; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            client.setSoTimeout(30000);
            InputStream in = client.getInputStream();
            String line = readLine(in);
            int a = line.indexOf(' '), z = line.lastIndexOf(' ');
            if (a < 0 || z <= a) return;
            StringBuilder head = new StringBuilder(line.substring(0, a + 1)).append(escape(line.substring(a + 1, z)))
                    .append(line.substring(z)).append("\r\n");
            int length = 0;
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                if (!h.toLowerCase().startsWith("connection:")) head.append(h).append("\r\n");
                if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            }
            back.getOutputStream().write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            for (int i = 0; i < length; i++) back.getOutputStream().write(in.read());
            InputStream from = back.getInputStream();
            OutputStream to = client.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = from.read(buf)) > 0; ) to.write(buf, 0, n);
            to.flush();
        } catch (IOException ignored) { }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch; (ch = in.read()) >= 0 && ch != '\n'; ) if (ch != '\r') b.append((char) ch);
        return b.toString();
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            boolean escaped = ch == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0;
            if (ch > ' ' && ch < 127 && "\"<>\\^`{|}".indexOf(ch) < 0 && (ch != '%' || escaped)) b.append(ch);
            else b.append(String.format("%%%02X", (int) ch));
        }
        return b.toString();
    }

    // ---- requests

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        q.keySet().removeAll(Arrays.asList("password", "old_password"));
        if (ex.getRequestMethod().equals("POST")) q.putAll(fields(ex.getRequestBody()));
        try {
            if (path.startsWith("/api/")) {
                String name = path.substring(5);
                send(ex, api.containsKey(name) ? 200 : 404, "application/json", json(callApi(name, q)));
            } else if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", png(path.substring(path.lastIndexOf('/') + 1)));
            } else if (path.startsWith("/invoice/")) {
                Map<String, String> o = one("order", "order_id", path.substring(9));
                if (o == null || o.get("payment_id").isEmpty()) send(ex, 404, "text/plain", "No such order");
                else send(ex, 200, "application/pdf", pdf(invoice(o)));
            } else if (path.equals("/map")) {
                StringBuilder b = new StringBuilder("<h2>Chettinad Thari stores</h2>");
                for (Map<String, String> c : t("contact"))
                    b.append("<p>").append(c.get("address")).append("<br>Phone ").append(c.get("office_phone")).append("</p>");
                send(ex, 200, "text/html", html(b));
            } else if (path.equals("/facebook")) {
                StringBuilder b = new StringBuilder("<h2>Chettinad Thari on Facebook</h2>");
                for (Map<String, String> r : t("review"))
                    b.append("<p><b>").append(r.get("fb_name")).append("</b>: ").append(r.get("fb_desc")).append("</p>");
                send(ex, 200, "text/html", html(b));
            } else if (path.equals("/paytm/checksum")) {
                TreeMap<String, String> sorted = new TreeMap<>(q);
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] h = md.digest((sorted + setting("merchant_key")).getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte x : h) hex.append(String.format("%02x", x));
                send(ex, 200, "application/json", json(obj("CHECKSUMHASH", hex.toString(), "ORDER_ID", p(q, "ORDER_ID"))));
            } else if (path.equals("/paytm/callback")) {
                Map<String, String> o = one("order", "order_id", p(q, "ORDER_ID"));
                String st = o == null ? "TXN_FAILURE" : o.get("payment_id").isEmpty() ? "PENDING" : "TXN_SUCCESS";
                send(ex, 200, "application/json", json(obj("ORDER_ID", p(q, "ORDER_ID"), "STATUS", st)));
            } else if (path.startsWith("/tools/android-store-version")) {
                Map<String, String> a = one("app", "package", p(q, "package"));
                send(ex, 200, "application/json", json(a == null ? obj("message", "Unknown package") : obj("version", a.get("version"))));
            } else if (path.equals("/verify")) {
                Map<String, String> u = one("user", "id", p(q, "user_id"));
                if (u != null) u.put("verified", "1");
                send(ex, u == null ? 404 : 200, "text/html", html(new StringBuilder(u == null ? "<p>Unknown account</p>"
                        : "<p>Thank you, " + u.get("name") + ". Your account is verified; you can log in now.</p>")));
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Server error: " + e);
        }
    }

    private Object callApi(String name, Map<String, String> q) {
        if (!api.containsKey(name)) return obj("msg", "Unknown endpoint " + name);
        int f = flags.get(name);
        try {
            Map<String, String> u = one("user", "id", p(q, "user_id"));
            if (u == null && (f & USER) != 0) throw new Fail("User not found");
            return api.get(name).call(q, u);
        } catch (Fail e) {
            String m = e.getMessage();
            return (f & TOP) != 0 ? obj("success", "0", "status", "0", "error", "1", "msg", m)
                    : obj("msg", m, "data", obj("status", "0", "success", "0", "msg", m, "message", m));
        }
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + (body instanceof byte[] ? "" : "; charset=utf-8"));
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private static String html(StringBuilder body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Chettinad Thari</title></head><body>" + body + "</body></html>";
    }

    /** Query values, percent-decoded only: the app sends a raw '+' in phone numbers, meaning '+'. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            q.merge(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)), (x, y) -> x + "\n" + y);
        }
        return q;
    }

    private static String dec(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '%' && i + 2 < s.length()) { b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
            else b.write(s.charAt(i));
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The string values of a POST's flat JSON object body. */
    private static Map<String, String> fields(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        Map<String, String> f = new HashMap<>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                .matcher(new String(b.toByteArray(), StandardCharsets.UTF_8));
        while (m.find()) f.put(unescape(m.group(1)), unescape(m.group(2)));
        return f;
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '\\') b.append(ch);
            else if ((ch = s.charAt(++i)) == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else b.append(ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch);
        }
        return b.toString();
    }

    private static String p(Map<String, String> q, String k) { return q.containsKey(k) ? q.get(k) : ""; }

    // ---- the endpoints

    private void on(String name, int f, Api h) { api.put(name, h); flags.put(name, f); }

    private void routes() {
        // users
        on("login_users", 0, (q, u) -> {
            String email = p(q, "email").trim().toLowerCase();
            Map<String, String> x = one("user", "email", email);
            String st = email.isEmpty() ? "00" : x == null || !x.get("password").equals(p(q, "password")) ? "02"
                    : !"1".equals(x.get("verified")) ? "01" : "12";
            if (st.equals("12")) x.put("token_id", p(q, "token_id"));
            return obj("data", obj("status", st, "msg", st.equals("12") ? "Login successful" : st.equals("01")
                    ? "Account not activated" : st.equals("02") ? "Login failed" : "Enter your mail id",
                    "user_id", st.equals("12") ? x.get("id") : ""));
        });
        on("signup", 0, (q, u) -> {
            String name = p(q, "name").trim(), email = p(q, "email").trim().toLowerCase(), phone = p(q, "phone").trim();
            String st = name.isEmpty() || email.isEmpty() || phone.isEmpty() || p(q, "password").isEmpty() ? "15"
                    : one("user", "email", email) != null ? "13" : one("user", "phone", phone) != null ? "14" : "12";
            String id = st.equals("12") ? nextId("user", "id") : "";
            if (st.equals("12")) {
                add("user", "id", id, "name", name, "email", email, "password", p(q, "password"), "phone", phone,
                        "verified", "0", "currency", setting("base_currency"), "credits", "0", "token_id", "");
                // Prints the verification link to standard output instead of sending the mail that
                // the header describes, so a test or a person at the console can open it to verify
                // the account.
                System.out.println("Mail to " + email + ": verify your account at http://127.0.0.1:" + port() + "/verify?user_id=" + id);
            }
            return obj("data", obj("status", st, "success", st.equals("12") ? "Registered. A verification mail has been sent to " + email
                    : st.equals("13") ? "This email address is already registered" : st.equals("14")
                    ? "This phone number is already registered" : "Please fill in all the details", "user_id", id));
        });
        on("verifyo", 0, (q, u) -> u != null && "1".equals(u.get("verified"))
                ? obj("success", "1", "error", "0", "error_msg", "Your account is verified. Please log in.")
                : obj("success", "0", "error", "1", "error_msg", u == null ? "User not found"
                : "Your account is not verified yet. Please check your mailbox."));
        on("forget_password", 0, (q, u) -> {
            Map<String, String> x = one("user", "email", p(q, "email").trim().toLowerCase());
            if (x == null) return obj("data", obj("status", "0", "success", "This email address is not registered", "user_id", ""));
            // Only prints a line to standard output, with no reset link and no change to the
            // account; the password stays as it was.
            System.out.println("Mail to " + x.get("email") + ": a link to reset the password of account " + x.get("id"));
            return obj("data", obj("status", "12", "success", "Reset password link sent to " + x.get("email"), "user_id", x.get("id")));
        });
        on("ChangePwd", TOP, (q, u) -> {
            boolean ok = u != null && u.get("password").equals(p(q, "old_password")) && !p(q, "password").isEmpty();
            if (ok) u.put("password", p(q, "password"));
            return obj("status", ok ? "1" : "0", "success", ok ? "Password changed successfully"
                    : u == null ? "User not found" : "Your old password is not correct");
        });
        on("update_currency", USER, (q, u) -> {
            u.put("currency", must("rate", "code", p(q, "currency"), "Currency").get("code"));
            return obj("data", obj("message", "Currency updated", "currency", t("rate"), "data", cur(u, obj())));
        });
        on("counts", USER, (q, u) -> obj("data", obj("message", "Counts",
                "cart_count", Collections.singletonList(obj("cart_count", mine("cart", u).size())),
                "Wishlist_count", Collections.singletonList(obj("wishlist_count", mine("wishlist", u).size())))));
        on("refer_earn_status", 0, (q, u) -> obj("data", obj("message", "Refer and earn",
                "data", Collections.singletonList(obj("status", num(setting("refer_earn_status")))))));
        on("my_credits", USER, (q, u) -> obj("data", obj("message", "Credits", "Credits", d(u.get("credits")))));
        on("addrating", USER | TOP, (q, u) -> {
            if (!q.containsKey("rating") || d(p(q, "rating")) < 0 || d(p(q, "rating")) > 5) return obj("status", "0", "msg", "Invalid rating");
            add("rating", "user_id", u.get("id"), "rating", p(q, "rating"), "feedback", p(q, "feedback"), "date", now());
            return obj("status", "1", "msg", "Thanks for your feedback");
        });

        // catalogue
        on("categories", 0, (q, u) -> obj("success", "1", "data", obj("categories", map(t("category"), c -> obj(
                "id", c.get("id"), "name", c.get("name"), "images", c.get("images"),
                "subcategories", map(all("subcategory", "parent_id", c.get("id")), s -> {
                    Map<String, Object> m = subItem(s);
                    m.put("subsubcategories", map(all("subsubcategory", "subparent_id", s.get("id")), this::subSubItem));
                    return m;
                }))))));
        on("category_page", 0, (q, u) -> obj("msg", "Subcategories", "data", obj("subcategories",
                map(all("subcategory", "parent_id", after(p(q, "category"))), this::subItem))));
        on("subcategory_page", 0, (q, u) -> obj("msg", "Sub-subcategories", "data", obj("sub_menulist",
                map(all("subsubcategory", "subparent_id", after(p(q, "nmenusub"))), this::subSubItem))));
        on("productlistbasedonfilters", 0, (q, u) -> {
            List<Map<String, String>> base = new ArrayList<>(), hits = new ArrayList<>();
            for (Map<String, String> pr : t("product")) {
                List<Map<String, String>> ch = chain(pr);
                if ("1".equals(p(q, "new_arrival")) ? "1".equals(pr.get("new_arrival")) : is(q, "category_id", ch.get(0))
                        && is(q, "subcategory_id", ch.get(1)) && is(q, "subsubcategory_id", ch.get(2))) base.add(pr);
            }
            long min = 0, max = 0;
            for (Map<String, String> pr : base) {
                long price = (long) d(pr.get("price"));
                min = min == 0 ? price : Math.min(min, price);
                max = Math.max(max, price);
            }
            for (Map<String, String> pr : base)
                if (in(q, "type", pr) && in(q, "design", pr) && in(q, "color", pr) && inBand(q, d(pr.get("price")) * rate(u))) hits.add(pr);
            if (p(q, "sort").startsWith("price_")) hits.sort(Comparator.comparingDouble(x -> d(x.get("price"))));
            if (p(q, "sort").equals("price_desc")) Collections.reverse(hits);
            int size = num(setting("page_size")), page = Math.max(1, num(p(q, "page")));
            return obj("msg", "Products", "data", cur(u, obj("min", min, "max", max, "typelist", options("type", base),
                    "colorlist", options("color", base), "designlist", options("design", base),
                    "productlist", obj("current_page", page, "per_page", size, "total", hits.size(),
                            "data", map(page(hits, page, size), x -> productItem(x, u))))));
        });
        on("productsearch", 0, (q, u) -> {
            String term = p(q, "term").trim().toLowerCase();
            List<Object> found = new ArrayList<>();
            for (Map<String, String> pr : t("product")) {
                List<Map<String, String>> ch = chain(pr);
                String text = pr.get("name") + " " + ch.get(0).get("name") + " " + ch.get(1).get("name") + " " + ch.get(2).get("name");
                if (text.toLowerCase().contains(term)) found.add(obj("id", pr.get("id"), "name", pr.get("name"),
                        "category_id", ch.get(0).get("id"), "subcategory_id", ch.get(1).get("id"), "subsubcategory_id", ch.get(2).get("id"),
                        "price", pr.get("price"), "displayimages", variants(pr).get(0).get("image")));
            }
            return obj("msg", "Search results", "data", obj("product", found));
        });
        on("buy_product", 0, (q, u) -> {
            Map<String, String> pr = must("product", "id", after(p(q, "product_name")), "Product");
            List<Map<String, String>> ch = chain(pr);
            List<Object> similar = new ArrayList<>();
            for (Map<String, String> x : t("product"))
                if (x != pr && chain(x).get(1) == ch.get(1)) similar.add(obj("id", x.get("id"), "name", x.get("name"),
                        "subsubcategory", chain(x).get(2).get("name"), "image", variants(x).get(0).get("image"),
                        "price", x.get("price"), "offer_price", x.get("offer_price"), "discount", discount(x)));
            int inCart = 0;
            if (u != null) for (Map<String, String> c : mine("cart", u)) if (c.get("product_id").equals(pr.get("id"))) inCart++;
            return obj("msg", "Product details", "data", cur(u, obj(
                    "wishlist", Collections.singletonList(obj("count", wished(u, pr) ? 1 : 0)),
                    "cart", Collections.singletonList(obj("count", inCart)), "html", pr.get("html"),
                    "showproduct", Collections.singletonList(obj("id", pr.get("id"), "name", pr.get("name"),
                            "category", ch.get(0).get("name"), "price", pr.get("price"), "offer_price", pr.get("offer_price"),
                            "discount", discount(pr), "subcategory", ch.get(1).get("name"), "subcategory_id", ch.get(1).get("id"),
                            "subsubcategory", ch.get(2).get("name"), "subsubcategory_id", ch.get(2).get("id"),
                            "displayimages", json(map(variants(pr), v -> obj("product_id", v.get("id"), "image", v.get("image")))))),
                    "similarsearch", similar)));
        });

        // wishlist
        on("available_wishlist", USER, (q, u) -> obj("data", cur(u, obj("msg", "Wishlist", "wishlist", map(mine("wishlist", u), w -> {
            Map<String, String> pr = one("product", "id", w.get("product_id")), v = one("variant", "id", w.get("product_varyid"));
            boolean inCart = false;
            for (Map<String, String> c : mine("cart", u)) inCart |= c.get("product_id").equals(pr.get("id"));
            return obj("user_id", u.get("id"), "product_id", pr.get("id"), "product_name", pr.get("name"),
                    "product_varyid", v.get("id"), "price_perproduct", pr.get("price"), "available", inCart ? "1" : "0",
                    "subsubcategory_id", pr.get("subsubcategory_id"), "activo", "1".equals(pr.get("available")) ? 1 : 2,
                    "images", v.get("image"), "products", obj("subsubcategory", chain(pr).get(2).get("name")));
        })))));
        on("AddtoWishlist", USER, (q, u) -> {
            String[] pv = resolve(p(q, "product_id"));
            boolean added = wish(u, pv[0], pv[1]);
            return status(added ? "1" : "0", added ? "Product added to wishlist" : "Product is already in the wishlist");
        });
        on("RemoveFromWishlist", USER, (q, u) -> {
            String pid = resolve(p(q, "product_id"))[0];
            boolean gone = t("wishlist").removeIf(w -> w.get("user_id").equals(u.get("id")) && w.get("product_id").equals(pid));
            return status(gone ? "1" : "0", gone ? "Product removed from wishlist" : "Product is not in the wishlist");
        });
        on("RemoveallFromWishlist", USER, (q, u) -> {
            t("wishlist").removeAll(mine("wishlist", u));
            return status("1", "Wishlist cleared");
        });
        on("addalltocart", USER, (q, u) -> {
            int n = 0;
            for (Map<String, String> w : mine("wishlist", u))
                if (toCart(u, one("product", "id", w.get("product_id")), w.get("product_varyid"), 1) == null) { t("wishlist").remove(w); n++; }
            return obj("data", obj("msg", n + " products moved to the cart", "status", n > 0 ? 1 : 0));
        });

        // cart
        on("addcart", USER, (q, u) -> {
            String why = toCart(u, must("product", "id", p(q, "product"), "Product"), p(q, "productvary"), Math.max(1, num(p(q, "qty"))));
            if ("Product not available".equals(why)) return why;   // no JSON object: the app's "not available"
            return status(why == null ? "1" : "0", why == null ? "Product added to cart" : why);
        });
        on("ViewCartDetails", USER, (q, u) -> obj("data", obj("msg", "Cart details",
                "data", cur(u, obj("cartdetails", map(mine("cart", u), this::line))))));
        on("removefromcart", USER, (q, u) -> {
            List<Map<String, String>> lines = new ArrayList<>();
            for (Map<String, String> c : mine("cart", u)) if (c.get("product_id").equals(p(q, "product_id"))) lines.add(c);
            removeLines(lines);
            return status(lines.isEmpty() ? "0" : "1", lines.isEmpty() ? "Product is not in the cart" : "Product removed from cart");
        });
        on("UpdateCartquantity", USER | TOP, (q, u) -> {
            Map<String, String> c = one("cart", "id", p(q, "cid"));
            if (c == null || !c.get("user_id").equals(u.get("id"))) throw new Fail("Cart item not found");
            int n = num(p(q, "qty"));
            if (n < 1 || n > num(one("variant", "id", c.get("product_varyid")).get("stock")))
                return obj("success", "0", "msg", "Quantity not available");
            c.put("quantity", String.valueOf(n));
            return obj("success", "1", "msg", "Cart quantity updated");
        });
        on("removeallcart", USER, (q, u) -> {
            for (Map<String, String> c : mine("cart", u)) wish(u, c.get("product_id"), c.get("product_varyid"));
            removeLines(mine("cart", u));
            return obj("data", obj("msg", "Cart items moved to the wishlist", "status", 1));
        });
        on("addon", USER, (q, u) -> {
            Map<String, String> c = cartLine(u, p(q, "product_id"));
            Set<String> chosen = chosen(c);
            List<Object> already = new ArrayList<>(), available = new ArrayList<>();
            for (Map<String, String> a : all("addon", "category_id", chain(one("product", "id", c.get("product_id"))).get(0).get("id")))
                (chosen.contains(a.get("id")) ? already : available).add(obj("id", a.get("id"), "addons_id", a.get("id"),
                        "name", a.get("name"), "whole_sale_price", a.get("whole_sale_price"), "price", a.get("price"), "weight", a.get("weight")));
            return obj("data", obj("already_addons", already, "available_addons", available));
        });
        on("store_addonprice", USER | TOP, (q, u) -> {
            Map<String, String> c = cartLine(u, p(q, "pro_id"));
            for (String id : p(q, "unselected_already").split(","))
                t("cartaddon").removeIf(a -> a.get("cart_id").equals(c.get("id")) && a.get("addon_id").equals(id));
            for (String id : p(q, "selected_available").split(","))
                if (one("addon", "id", id) != null && !chosen(c).contains(id)) add("cartaddon", "cart_id", c.get("id"), "addon_id", id);
            return obj("success", "1", "msg", "Addons saved");
        });
        on("gift_wrap", USER | TOP, (q, u) -> obj("success", "1", "amount", obj("gift_wrapper", d(setting("gift_wrapper")))));
        on("addgiftwrap", USER | TOP, (q, u) -> {
            if (mine("cart", u).isEmpty()) throw new Fail("Your cart is empty");
            t("giftwrap").removeAll(mine("giftwrap", u));
            add("giftwrap", "user_id", u.get("id"), "from_name", p(q, "from_name"), "to_name", p(q, "to_name"),
                    "message_gift", p(q, "message_gift"));
            return obj("status", "1", "msg", "Gift wrap details saved");
        });

        // addresses
        on("countries", 0, (q, u) -> obj("data", obj("message", "Countries Listed", "data", t("country"))));
        on("states", 0, (q, u) -> obj("data", obj("message", "States Listed", "data", all("state", "cid", p(q, "country_id")))));
        on("cities", 0, (q, u) -> obj("data", obj("message", "Cities Listed", "data", all("city", "sid", p(q, "state_id")))));
        on("addresslist", USER, (q, u) -> obj("msg", "Addresses", "data", obj("address", map(mine("address", u), a -> {
            Map<String, Object> m = obj("id", num(a.get("id")));
            for (String k : new String[]{"name", "email", "address", "landmark", "city_name", "state_name", "country_name",
                    "pincode", "phone", "defaults", "reseller_type"}) m.put(k, a.get(k));
            return m;
        }))));
        on("address_available", USER | TOP, (q, u) -> {
            int own = 0, reseller = 0;
            for (Map<String, String> a : mine("address", u)) if ("1".equals(a.get("reseller_type"))) reseller = 1; else own = 1;
            return obj("success", 1, "data", obj("address", own, "reseller_address", reseller));
        });
        on("addadress", USER | TOP, (q, u) -> {
            if (incomplete(q)) return obj("success", "0", "msg", "Please fill all the fields");
            fill(add("address", "id", nextId("address", "id"), "user_id", u.get("id"), "defaults", mine("address", u).isEmpty() ? "1" : "0",
                    "reseller_type", "1".equals(p(q, "reseller_type")) ? "1" : "0"), q);
            return obj("success", "1", "msg", "Address added");
        });
        on("editaddress", USER | TOP, (q, u) -> {
            Map<String, String> a = address(u, p(q, "address_id"));
            if (incomplete(q)) return obj("success", "0", "msg", "Please fill all the fields");
            fill(a, q);
            a.put("reseller_type", "1".equals(p(q, "reseller_address")) ? "1" : "0");
            return obj("success", "1", "msg", "Address updated");
        });
        on("removeaddress", USER | TOP, (q, u) -> {
            boolean gone = t("address").removeIf(a -> a.get("id").equals(p(q, "address_id")) && a.get("user_id").equals(u.get("id")));
            return obj("success", gone ? "1" : "0", "msg", gone ? "Address removed" : "Address not found");
        });

        // orders
        on("address_shipping", USER, (q, u) -> obj("data", bill(u, address(u, p(q, "address_id")))));
        on("proceedToCheckout", USER | TOP, (q, u) -> {
            Map<String, String> to = address(u, p(q, "to_address_id"));
            String from = p(q, "from_address_id");
            if (!from.isEmpty() && !from.equals("0")) address(u, from);
            Map<String, Object> b = bill(u, to);
            List<?> lines = (List<?>) b.get("cart_list");
            if (lines.isEmpty()) throw new Fail("Your cart is empty");
            long amount = (Long) b.get("order_totals");
            if ("1".equals(p(q, "pay_vrl"))) amount -= (Long) b.get("shipping_charge");
            if ("1".equals(p(q, "gift_wrapper"))) amount += num(setting("gift_wrapper"));
            long credits = "1".equals(p(q, "use_credits")) ? Math.min(amount, (long) d(u.get("credits"))) : 0;
            amount -= credits;
            String id = nextId("order", "order_id"), tid = "TXN" + id, mode = "2".equals(p(q, "payment_mode")) ? "paytm" : "paypal";
            add("order", "order_id", id, "user_id", u.get("id"), "order_date", now(), "total_amount", String.valueOf(amount),
                    "confirmation_status", "0", "dispatch_status", "0", "move_delivery", "0", "payment_mode", mode, "payment_id", "",
                    "to_address_id", to.get("id"), "from_address_id", from, "credits_used", String.valueOf(credits),
                    "gift_wrap", p(q, "gift_wrapper"), "pay_vrl", p(q, "pay_vrl"), "special_instruct", p(q, "special_instruct"),
                    "tid", tid, "order_status", "");
            for (Object o : lines) {
                Map<?, ?> l = (Map<?, ?>) o;
                add("orderline", "order_id", id, "product_name", "" + l.get("product_name"), "product_varyid", "" + l.get("product_varyid"),
                        "quantity", "" + l.get("quantity"), "price", "" + l.get("price_perproduct"), "total", "" + l.get("total"));
            }
            return obj("success", "2", "error", "0", "msg", "Order created", "data", obj("tid", tid, "order_id", id,
                    "amount", amount, "customer_id", u.get("id"), "currency", setting("base_currency"), "language", "EN",
                    "dollarconversion", d(one("rate", "code", "USD").get("value")), "merchantId", mode));
        });
        on("thanking_you", USER | TOP, (q, u) -> {
            Map<String, String> o = one("order", "order_id", p(q, "order_id"));
            if (o == null || !o.get("user_id").equals(u.get("id"))) throw new Fail("Order not found");
            if (p(q, "payment_id").isEmpty()) throw new Fail("No payment id");
            if (o.get("payment_id").isEmpty()) {
                o.put("payment_id", p(q, "payment_id"));
                o.put("order_status", p(q, "order_status"));
                u.put("credits", String.valueOf((long) (d(u.get("credits")) - d(o.get("credits_used")))));
                for (Map<String, String> l : all("orderline", "order_id", o.get("order_id"))) {
                    Map<String, String> v = one("variant", "id", l.get("product_varyid"));
                    if (v != null) v.put("stock", String.valueOf(Math.max(0, num(v.get("stock")) - num(l.get("quantity")))));
                }
                removeLines(mine("cart", u));
                t("giftwrap").removeAll(mine("giftwrap", u));
                add("notification", "id", nextId("notification", "id"), "user_id", u.get("id"), "notification_type", "order",
                        "notification_message", "Your order " + o.get("order_id") + " has been placed", "image", "",
                        "promotional", "0", "reader", "0", "timestamp", now());
            }
            return obj("success", "1", "msg", "Payment recorded");
        });
        on("myorders", USER, (q, u) -> {
            List<Map<String, String>> paid = new ArrayList<>();
            for (Map<String, String> o : mine("order", u)) if (!o.get("payment_id").isEmpty()) paid.add(0, o);
            List<Object> current = new ArrayList<>();
            for (Map<String, String> o : paid) if (!"1".equals(o.get("move_delivery"))) current.add(orderItem(o));
            int size = num(setting("orders_page_size")), page = Math.max(1, num(p(q, "page")));
            return obj("msg", "My orders", "data", obj("currentorders", current, "allorders", obj("current_page", page,
                    "per_page", size, "total", paid.size(), "data", map(page(paid, page, size), this::orderItem))));
        });

        // notifications
        on("get_notifications", USER, (q, u) -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, String> n : mine("notification", u)) l.add(0, n);
            return note("1", "Notifications", l);
        });
        on("count_notifications", USER, (q, u) -> {
            int n = 0;
            for (Map<String, String> x : mine("notification", u)) if ("0".equals(x.get("reader"))) n++;
            return note("1", "Unread notifications", String.valueOf(n));   // the app reads the count from "user_id"
        });
        on("read_notifications", USER, (q, u) -> {
            for (Map<String, String> x : mine("notification", u)) x.put("reader", "1");
            return note("1", "Notifications read", u.get("id"));
        });
        on("delete_notification", USER, (q, u) -> {
            boolean gone = t("notification").removeIf(x -> x.get("id").equals(p(q, "notification_id")) && x.get("user_id").equals(u.get("id")));
            return note(gone ? "1" : "0", gone ? "Notification deleted" : "Notification not found", u.get("id"));
        });
        on("delete_all_notifications", USER, (q, u) -> {
            t("notification").removeAll(mine("notification", u));
            return note("1", "Notifications cleared", u.get("id"));
        });

        // the shop's pages
        on("static_content", 0, (q, u) -> obj("msg", "Static contents", "data", obj(
                "static_content", pages("static_content"), "static_content_add", pages("static_content_add"))));
        on("android_help", 0, (q, u) -> obj("data", obj("message", "Help", "data", pages("help"))));
        on("contact_us", 0, (q, u) -> obj("data", obj("message", "Contact us", "data", t("contact"))));
        on("facebook_reviews", 0, (q, u) -> obj("success", "1", "data", obj("facebook_reviews", t("review"))));
    }

    // ---- shapes and rules shared by the endpoints

    private Map<String, Object> subItem(Map<String, String> s) {
        Map<String, String> c = one("category", "id", s.get("parent_id"));
        return obj("id", s.get("id"), "name", s.get("name"), "images", s.get("images"), "description", s.get("description"),
                "parent", c.get("name"), "parent_id", c.get("id"));
    }

    private Map<String, Object> subSubItem(Map<String, String> ss) {
        Map<String, String> s = one("subcategory", "id", ss.get("subparent_id")), c = one("category", "id", s.get("parent_id"));
        return obj("id", ss.get("id"), "name", ss.get("name"), "images", ss.get("images"), "description", ss.get("description"),
                "parent", c.get("name"), "parent_id", c.get("id"), "subparent", s.get("name"), "subparent_id", s.get("id"));
    }

    /** A product's category, subcategory and sub-subcategory. */
    private List<Map<String, String>> chain(Map<String, String> pr) {
        Map<String, String> ss = one("subsubcategory", "id", pr.get("subsubcategory_id")), s = one("subcategory", "id", ss.get("subparent_id"));
        return Arrays.asList(one("category", "id", s.get("parent_id")), s, ss);
    }

    private List<Map<String, String>> variants(Map<String, String> pr) { return all("variant", "product_id", pr.get("id")); }

    private Map<String, Object> productItem(Map<String, String> pr, Map<String, String> u) {
        List<Map<String, String>> ch = chain(pr);
        return obj("id", pr.get("id"), "name", pr.get("name"), "price", pr.get("price"), "offer_price", pr.get("offer_price"),
                "discount", discount(pr), "subcategory", ch.get(1).get("name"), "subcategory_id", ch.get(1).get("id"),
                "subsubcategory", ch.get(2).get("name"), "subsubcategory_id", ch.get(2).get("id"),
                "displayimages", variants(pr).get(0).get("image"), "wishlist_c", wished(u, pr) ? "1" : "0");
    }

    /** Per cent off the struck-through price ("offer_price", 0 when there is none). */
    private static String discount(Map<String, String> pr) {
        double was = d(pr.get("offer_price")), now = d(pr.get("price"));
        return String.valueOf(was > now ? Math.round((was - now) * 100 / was) : 0);
    }

    private List<Object> options(String kind, List<Map<String, String>> products) {
        return map(t(kind), o -> {
            int n = 0;
            for (Map<String, String> pr : products) if (pr.get(kind).equals(o.get("id"))) n++;
            Map<String, Object> m = new LinkedHashMap<String, Object>(o);
            m.put("counto", String.valueOf(n));
            return m;
        });
    }

    private static boolean is(Map<String, String> q, String key, Map<String, String> row) {
        return p(q, key).isEmpty() || p(q, key).equals(row.get("id"));
    }

    private static boolean in(Map<String, String> q, String key, Map<String, String> pr) {
        return p(q, key).isEmpty() || Arrays.asList(p(q, key).split(",")).contains(pr.get(key));
    }

    /** Price bands "low - high" in the shown currency; "1,00,000" style grouping commas are dropped. */
    private static boolean inBand(Map<String, String> q, double price) {
        if (p(q, "price[]").isEmpty()) return true;
        for (String band : p(q, "price[]").split("\n")) {
            String[] lh = band.replace(",", "").split("-");
            if (lh.length == 2 && price >= d(lh[0]) && price <= d(lh[1])) return true;
        }
        return false;
    }

    private static <T> List<T> page(List<T> l, int page, int size) {
        int from = Math.min(l.size(), (page - 1) * size);
        return l.subList(from, Math.min(l.size(), from + size));
    }

    private double rate(Map<String, String> u) {
        return d(one("rate", "code", u == null ? setting("base_currency") : u.get("currency")).get("value"));
    }

    /** Adds the user's currency and its rate to the base currency, by which the app multiplies prices. */
    private Map<String, Object> cur(Map<String, String> u, Map<String, Object> m) {
        m.put("dollarValue", rate(u));
        m.put("cur", u == null ? setting("base_currency") : u.get("currency"));
        return m;
    }

    private boolean wished(Map<String, String> u, Map<String, String> pr) {
        if (u != null) for (Map<String, String> w : mine("wishlist", u)) if (w.get("product_id").equals(pr.get("id"))) return true;
        return false;
    }

    /** A product id or the id of one of its variants: {product id, variant id}. */
    private String[] resolve(String id) {
        Map<String, String> v = one("variant", "id", id);
        if (v != null) return new String[]{v.get("product_id"), id};
        Map<String, String> pr = must("product", "id", id, "Product");
        return new String[]{id, variants(pr).get(0).get("id")};
    }

    private boolean wish(Map<String, String> u, String pid, String vid) {
        for (Map<String, String> w : mine("wishlist", u)) if (w.get("product_id").equals(pid)) return false;
        add("wishlist", "user_id", u.get("id"), "product_id", pid, "product_varyid", vid);
        return true;
    }

    /** Puts qty of a variant in the cart; answers why not, or null when done. */
    private String toCart(Map<String, String> u, Map<String, String> pr, String vid, int qty) {
        Map<String, String> v = one("variant", "id", vid);
        if (v == null || !v.get("product_id").equals(pr.get("id"))) v = variants(pr).get(0);
        if (!"1".equals(pr.get("available"))) return "Product not available";
        Map<String, String> line = null;
        for (Map<String, String> c : mine("cart", u)) if (c.get("product_varyid").equals(v.get("id"))) line = c;
        int have = line == null ? 0 : num(line.get("quantity"));
        if (have + qty > num(v.get("stock"))) return "Not enough stock";
        if (line != null) line.put("quantity", String.valueOf(have + qty));
        else add("cart", "id", nextId("cart", "id"), "user_id", u.get("id"), "product_id", pr.get("id"),
                "product_varyid", v.get("id"), "quantity", String.valueOf(qty), "date_created", now());
        return null;
    }

    private Map<String, String> cartLine(Map<String, String> u, String productId) {
        for (Map<String, String> c : mine("cart", u)) if (c.get("product_id").equals(productId)) return c;
        throw new Fail("Product is not in the cart");
    }

    private Set<String> chosen(Map<String, String> cartLine) {
        Set<String> s = new HashSet<>();
        for (Map<String, String> a : all("cartaddon", "cart_id", cartLine.get("id"))) s.add(a.get("addon_id"));
        return s;
    }

    private void removeLines(List<Map<String, String>> lines) {
        Set<String> ids = new HashSet<>();
        for (Map<String, String> c : lines) ids.add(c.get("id"));
        t("cart").removeAll(lines);
        t("cartaddon").removeIf(a -> ids.contains(a.get("cart_id")));
    }

    /** A cart line as ViewCartDetails and address_shipping give it; total holds its add-ons. */
    private Map<String, Object> line(Map<String, String> c) {
        Map<String, String> pr = one("product", "id", c.get("product_id")), v = one("variant", "id", c.get("product_varyid"));
        long qty = num(c.get("quantity")), price = (long) d(pr.get("price")), each = price;
        List<Object> addons = new ArrayList<>();
        for (String id : chosen(c)) {
            Map<String, String> a = one("addon", "id", id);
            each += (long) d(a.get("price"));
            addons.add(obj("addon_name", a.get("name"), "price", a.get("price")));
        }
        return obj("id", c.get("id"), "user_id", c.get("user_id"), "product_id", pr.get("id"), "product_name", pr.get("name"),
                "product_varyid", v.get("id"), "quantity", c.get("quantity"),
                "original_price", Math.max(price, (long) d(pr.get("offer_price"))), "price_perproduct", price, "total", each * qty,
                "date_created", c.get("date_created"), "packing_price", (long) d(pr.get("packing_price")) * qty,
                "v_quantity", num(v.get("stock")) - qty, "subsubcategory_name", chain(pr).get(2).get("name"),
                "images", json(Collections.singletonList(obj("image", v.get("image")))), "imageo", v.get("image"),
                "addonnewer", addons, "weight", (long) d(pr.get("weight")) * qty);
    }

    /** The cart's bill to an address: cart total at full price, discount to the selling prices, tax, shipping by weight. */
    private Map<String, Object> bill(Map<String, String> u, Map<String, String> to) {
        long full = 0, total = 0, packing = 0, weight = 0;
        List<Object> lines = new ArrayList<>();
        for (Map<String, String> c : mine("cart", u)) {
            Map<String, Object> l = line(c);
            long qty = num(c.get("quantity"));
            full += (Long) l.get("total") + ((Long) l.get("original_price") - (Long) l.get("price_perproduct")) * qty;
            total += (Long) l.get("total");
            packing += (Long) l.get("packing_price");
            weight += (Long) l.get("weight");
            lines.add(l);
        }
        long tax = Math.round(total * d(setting("tax_percent")) / 100);
        boolean home = to.get("country_name").trim().equalsIgnoreCase(setting("home_country"));
        long shipping = (weight + 999) / 1000 * num(setting(home ? "ship_home_per_kg" : "ship_abroad_per_kg"));
        return cur(u, obj("total_weight", weight, "final_total", full, "discount", full - total, "shipping_charge", shipping,
                "packing_charge", packing, "tax", tax, "pay_vrl", 0, "available_credits", d(u.get("credits")),
                "order_totals", total + packing + tax + shipping, "paypal_percentage", setting("paypal_percentage"), "cart_list", lines));
    }

    private Map<String, String> address(Map<String, String> u, String id) {
        for (Map<String, String> a : mine("address", u)) if (a.get("id").equals(id)) return a;
        throw new Fail("Address not found");
    }

    private static boolean incomplete(Map<String, String> q) {
        for (String k : new String[]{"name", "address", "pincode", "phone", "country_name", "state_name"})
            if (p(q, k).trim().isEmpty()) return true;
        return false;
    }

    /** Copies the address fields; an empty city, state or country id keeps the one stored. */
    private static void fill(Map<String, String> a, Map<String, String> q) {
        for (String k : ADDRESS)
            if (!p(q, k).isEmpty() || !(k.equals("city") || k.equals("state") || k.equals("country"))) a.put(k, p(q, k).trim());
    }

    private Map<String, Object> orderItem(Map<String, String> o) {
        return obj("order_id", o.get("order_id"), "order_date", o.get("order_date"), "total_amount", o.get("total_amount"),
                "confirmation_status", o.get("confirmation_status"), "dispatch_status", o.get("dispatch_status"),
                "move_delivery", o.get("move_delivery"), "invoice_path", "invoice/" + o.get("order_id"));
    }

    private static Map<String, Object> status(String st, String msg) { return obj("data", obj("msg", msg, "status", st)); }

    private static Map<String, Object> note(String st, String msg, Object x) {
        return obj("data", obj("status", st, "success", msg, "user_id", x));
    }

    private Map<String, Object> pages(String group) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map<String, String> pg : all("page", "group", group)) m.put(pg.get("key"), pg.get("html"));
        return m;
    }

    private static String after(String nameAndId) { return nameAndId.substring(nameAndId.lastIndexOf('^') + 1); }

    // ---- invoice, images

    private List<String> invoice(Map<String, String> o) {
        Map<String, String> u = one("user", "id", o.get("user_id")), a = one("address", "id", o.get("to_address_id"));
        List<String> l = new ArrayList<>(Arrays.asList("Chettinad Thari - Invoice", "",
                "Order " + o.get("order_id") + "    Date " + o.get("order_date"), "Customer: " + u.get("name") + ", " + u.get("email")));
        if (a != null) l.add("Ship to: " + a.get("name") + ", " + a.get("address") + ", " + a.get("city_name") + ", "
                + a.get("state_name") + ", " + a.get("country_name") + " " + a.get("pincode"));
        l.add("");
        for (Map<String, String> x : all("orderline", "order_id", o.get("order_id")))
            l.add(x.get("product_name") + "  x " + x.get("quantity") + "  @ " + x.get("price") + "  = " + x.get("total"));
        if ("1".equals(o.get("gift_wrap"))) l.add("Gift wrap");
        if (d(o.get("credits_used")) > 0) l.add("Credits used: " + o.get("credits_used"));
        l.add("");
        l.add("Total paid (including tax and shipping): " + setting("base_currency") + " " + o.get("total_amount"));
        l.add("Payment: " + o.get("payment_mode") + " " + o.get("payment_id"));
        return l;
    }

    /** A one-page PDF showing the lines in Helvetica. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 16 TL");
        for (String s : lines) text.append(" (").append(s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(b.length());
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) b.append(String.format("%010d 00000 n \n", off));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A plain square in a colour taken from the image's name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int x = 0; x < 160; x++) for (int y = 0; y < 160; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    // ---- state: tables of rows, loaded from the seed

    private void load(File seed) throws IOException {
        List<Map<String, String>> table = null;
        String[] fields = null;
        for (String l : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            if (l.trim().isEmpty() || l.startsWith("#")) continue;
            if (l.startsWith("@")) {
                String[] h = l.substring(1).split(" ", 2);
                table = t(h[0]);
                fields = h[1].split("\\|");
                continue;
            }
            String[] v = l.split("\\|", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < fields.length; i++) row.put(fields[i], i < v.length ? v[i] : "");
            table.add(row);
        }
    }

    private List<Map<String, String>> t(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }

    private List<Map<String, String>> all(String table, String key, String val) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> row : t(table)) if (val.equals(row.get(key))) r.add(row);
        return r;
    }

    private Map<String, String> one(String table, String key, String val) {
        for (Map<String, String> row : t(table)) if (val.equals(row.get(key))) return row;
        return null;
    }

    private Map<String, String> must(String table, String key, String val, String what) {
        Map<String, String> row = one(table, key, val);
        if (row == null) throw new Fail(what + " not found");
        return row;
    }

    private List<Map<String, String>> mine(String table, Map<String, String> u) { return all(table, "user_id", u.get("id")); }

    private Map<String, String> add(String table, String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
        t(table).add(row);
        return row;
    }

    private String nextId(String table, String key) {
        long max = 0;
        for (Map<String, String> row : t(table)) max = Math.max(max, (long) d(row.get(key)));
        return String.valueOf(max + 1);
    }

    private String setting(String key) { return one("setting", "key", key).get("value"); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static double d(Object o) {
        try { return Double.parseDouble(String.valueOf(o).trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static int num(String s) { return (int) d(s); }

    // ---- JSON

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static <T> List<Object> map(List<T> l, Function<T, Object> f) {
        List<Object> r = new ArrayList<>();
        for (T x : l) r.add(f.apply(x));
        return r;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return b.append('}').toString();
        }
        if (o instanceof List) {
            b.append('[');
            for (Object x : (List<?>) o) b.append(b.length() > 1 ? "," : "").append(json(x));
            return b.append(']').toString();
        }
        if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        if (o == null) return "null";
        b.append('"');
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }
}
