/*
 * A small stand-in for the operator's REST backend (app-api.example, chat04.example,
 * api.calling.example, store-api.example), with only the endpoints this app calls. It is an
 * HTTPS server on 127.0.0.1:443 that answers in the shapes the app's callers parse. It is not
 * the operator's sign-in and billing server, which is not rebuilt. Sign-in hands the code back
 * in the reply (verify_code). Billing answers unpaid: card, PayPal and paysafecard payments are
 * declined unless a test calls setPaid(true).
 * Answers come from the data file stubs/backend/data.json (system property backend.data). Changes
 * are kept in memory only. The TLS key store is read from target/tls/server.p12 (system property
 * backend.keystore), password "changeit".
 * Run alone: main() starts it and blocks (see the README for the command).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves HTTPS requests by taking the last path segment as the endpoint name, checking it and its
 * path against the ENDPOINTS table, and answering 404 for anything unlisted or 401 when a
 * five-segment /v1/user/ path carries a token that Gocheapappapiinserttokenmaster did not issue.
 * answer then checks the needed body fields and any account id, runs call, and wraps an object
 * reply in a one-element array for every endpoint whose shape is not O, errors included. call
 * reads and changes the in-memory data object, the issued tokens, the verification codes and the
 * authorised payments, all under the instance lock that handle takes. Some calls depend on earlier
 * ones: Gocheapgenerateverifcode before Gocheapregistermobileno, and GocheapappTopupStep1 or
 * paypalexecutepayment before Gocheapccdctopupprocess credits the amount. start runs one server
 * per JVM; a copy of the class from another class loader keeps a peer and forwards stop, reset and
 * the other test hooks to it by reflection.
 */
public class BackendStandIn implements HttpHandler {

    private static BackendStandIn instance;

    /** Endpoint name -> reply shape (A array, O object, S text) followed by the body fields it needs. */
    private static final Map<String, String[]> ENDPOINTS = new HashMap<String, String[]>();

    static {
        // app-api.example/v1/user/Gocheapappapiinserttokenmaster and app-api.example/v1/user/{token}/...
        e("O", "Gocheapappapiinserttokenmaster", "Proj_ID");
        e("A", "Gocheapgenerateverifcode", "mobileno");
        e("A", "gocheapappgetuserpindetail", "mobileno");
        e("A", "Gocheapregistermobileno", "mobileno");
        e("A", "gocheapappgetversioninfo", "device_type");
        e("O", "gcsubscription", "message_token");
        e("A", "Delightcallingappgetsbcipaddress", "device_type");
        e("A", "Gocheapgetaccmasterbalance", "accountid");
        e("A", "Delightcallapptransferbalance", "donor_mobileno", "receiver_number", "amount");
        e("A", "Gocheapratedetailsinfo", "country_code", "accountid");
        e("A", "Delightcallingappratedetailsinfo", "country_code", "accountid");
        e("A", "Delightcallappgetbundles", "accountid", "country_code");
        e("A", "Delightcallappgetbundlesv2", "accountid", "country_code");
        e("A", "Dcappvalidatebundlepurchase", "account_id", "bundleid", "bundle_type", "dest_number");
        e("A", "Delightcallapppurchasebundle", "accountid", "bundleid", "paymode");
        e("A", "Delightcallingsubscribedbundlelist", "account_id");
        e("A", "Delightcallingappgetoffers", "account_id");
        e("A", "Gocheapgettopupdenomination", "curr_code");
        e("O", "GocheapappTopupStep1", "accountId", "ccno", "cvv", "expDate", "amount", "currency");
        e("O", "GocheapappTopupStep2", "accountId", "merchantrefcode", "ccno");
        e("A", "Gocheapccdctopupprocess", "payment_ref", "amount", "account_id");
        e("A", "Callingcardsendemail", "email_id", "referenceid");
        e("O", "paypalclienttoken");
        e("O", "paypalexecutepayment", "amount", "nonce", "mobileno");
        e("A", "Delightcallappgetsavedcard", "accountId");
        e("O", "DelightcallingappRxSavedCardPayment", "account_id", "Last6digitsCC", "cvn", "amount", "currency");
        e("A", "Delightcallappremovesavedcard", "accountId", "Last6digitsCC");
        e("A", "Delightcallingenableautotopup", "accountid", "TopupAmount", "TopupCurr");
        e("A", "Delightcallingdisableautotopup", "accountid");
        e("A", "Delightcallinggetautotopupstatus", "accountid");
        e("A", "Deligtcallappvalidatepromocode", "promocode", "accountid");
        e("A", "Gocheapvouchertopupprocess", "pincode", "accountid");
        e("O", "Gocheapapppaysafeexecutepayment", "mobileno", "pin", "amount");
        e("A", "Delightcallingapppaymenthistorydetails", "account_id");
        e("A", "Delightcallappairtimeproducts", "recipient", "donor");
        e("O", "Delightcallappairtimetransfer", "donor", "productid", "recipient");
        e("O", "Gocheapgetaccessnumbercountry", "curr_code", "number_type");
        e("A", "Gocheapgetaccessnumbercitybycountry", "country", "number_type");
        e("A", "Gocheapgetaccessnumberbycountrywise", "country", "number_type");
        e("A", "Gocheappurchaseaccessnumber", "accountid", "country", "access_number");
        e("A", "Gocheapgetaccessnumberbyaccountid", "accountid", "number_type");
        e("A", "Delightcallingclimgtgetdefaultcli", "accountid", "contact_phone_no");
        e("A", "Delightcallingsetdefaultcli", "accountid", "default_cli", "contact_phone_no");
        e("A", "Delightcallappsavelocalnodest", "accountid", "local_number", "dest_no");
        e("A", "Delightcallinggetlocalaccessnumber", "accountid");
        e("A", "Delightcallingcreatereferal", "mobileno", "accountid");
        e("A", "Delightcallingappgetpersonalinfo", "account_id");
        e("A", "Delightcallingappupdatepersonalinfo", "account_id");
        e("A", "Delightcallappsendpstnsms", "mobileno", "dest_numbers", "SMSText");
        e("A", "Delightcallinglivechat", "mobileno", "email_id", "username", "accountid");
        e("A", "callingcardapplogoutprocess", "app_accountid");
        // api.calling.example/v1/user/{token}/...
        e("A", "Delightcallappgetdialercontactinfo", "accountid", "phoneno_list");
        // chat04.example/livechat/register.php and store-api.example/api/v1/...
        e("A", "register.php", "UserName", "Password");
        e("S", "Vectoneapptopuplocationinfo", "mobileno", "lang_code");
    }

    private static void e(String shape, String name, String... needs) {
        String[] spec = new String[needs.length + 1];
        spec[0] = shape;
        System.arraycopy(needs, 0, spec, 1, needs.length);
        ENDPOINTS.put(name, spec);
    }

    private HttpsServer server;
    /** When this copy of the class is not the system class loader's (e.g. in Robolectric's sandbox): the server that copy runs. */
    private Object peer;
    /** data.json as loaded, then changed by the requests. */
    private JsonObject data;
    private final Set<String> tokens = new HashSet<String>();
    private final Map<String, String> verifyCodes = new HashMap<String, String>();
    /** Payment reference -> amount, for payments authorised but not yet credited by Gocheapccdctopupprocess. */
    private final Map<String, BigDecimal> authorised = new HashMap<String, BigDecimal>();
    /** Makes the verification codes; reset() seeds it, so the codes come in the same order after each reset. */
    private final Random random = new Random();
    private String lastVerifyCode;
    private boolean paid;
    private int references;
    private byte[] photo;
    private int photoVersion;

    // ------------------------------------------------------------------ start, stop, test hooks

    /**
     * Starts the server once per JVM and returns it; later calls return the running one. The one
     * server belongs to the system class loader's copy of this class when it has one, so class
     * loaders that load their own copy (Robolectric's sandbox) share it.
     */
    public static synchronized BackendStandIn start() {
        if (instance != null) {
            return instance;
        }
        BackendStandIn b = new BackendStandIn();
        Class<?> shared = null;
        try {
            shared = Class.forName(BackendStandIn.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException ex) {
            // not on the system class path: this copy runs the server
        }
        if (shared != null && shared != BackendStandIn.class) {
            try {
                b.peer = shared.getMethod("start").invoke(null);
            } catch (Exception ex) {
                throw new IllegalStateException("backend stand-in could not start: " + ex, ex);
            }
        } else {
            try {
                b.load();
                HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
                s.setHttpsConfigurator(new HttpsConfigurator(tls()));
                s.createContext("/", b);
                s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "backend-stand-in");
                        t.setDaemon(true);
                        return t;
                    }
                }));
                s.start();
                b.server = s;
            } catch (Exception ex) {
                throw new IllegalStateException("backend stand-in could not start: " + ex, ex);
            }
        }
        instance = b;
        return b;
    }

    public synchronized void stop() {
        if (peer != null) {
            peer("stop");
        } else if (server != null) {
            server.stop(0);
            server = null;
        }
        synchronized (BackendStandIn.class) {
            instance = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in: https://127.0.0.1:443 for app-api.example, chat04.example, "
                + "api.calling.example, store-api.example (data " + dataPath() + ")");
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Test hook: billing answers paid (true) or declines (false, the default). */
    public synchronized void setPaid(boolean paid) {
        if (peer != null) {
            peer("setPaid", paid);
        } else {
            this.paid = paid;
        }
    }

    /** Test hook: sets the account balance, e.g. "3.00". */
    public synchronized void setBalance(String balance) {
        if (peer != null) {
            peer("setBalance", balance);
        } else {
            account().addProperty("balance", money(balance).toPlainString());
        }
    }

    public synchronized String getBalance() {
        return peer != null ? (String) peer("getBalance") : s(account(), "balance");
    }

    /** The last verification code made at sign-in (null before any). */
    public synchronized String getLastVerifyCode() {
        return peer != null ? (String) peer("getLastVerifyCode") : lastVerifyCode;
    }

    /** Test hook: reloads the data file and forgets tokens, codes, payments and the photo. */
    public synchronized void reset() {
        if (peer != null) {
            peer("reset");
            return;
        }
        load();
        tokens.clear();
        verifyCodes.clear();
        authorised.clear();
        lastVerifyCode = null;
        random.setSeed(0);
        paid = false;
        photo = null;
    }

    private Object peer(String method, Object... args) {
        try {
            for (Method m : peer.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    return m.invoke(peer, args);
                }
            }
            throw new IllegalStateException("no method " + method);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String dataPath() {
        return System.getProperty("backend.data", "stubs/backend/data.json");
    }

    private void load() {
        try {
            Reader in = new InputStreamReader(new FileInputStream(dataPath()), "UTF-8");
            try {
                data = new JsonParser().parse(in).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            throw new IllegalStateException("cannot read " + dataPath() + ": " + ex, ex);
        }
    }

    private static SSLContext tls() throws Exception {
        String path = System.getProperty("backend.keystore", "target/tls/server.p12");
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(path);
        try {
            store.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            byte[] in = readAll(exchange.getRequestBody());
            String[] parts = path.split("/");
            String name = parts.length > 0 ? parts[parts.length - 1] : "";
            synchronized (this) {
                if (path.startsWith("/profile-images/") && photo != null) {
                    out = photo;
                    type = (photo.length > 1 && (photo[0] & 0xff) == 0xff && (photo[1] & 0xff) == 0xd8) ? "image/jpeg" : "image/png";
                } else if (!ENDPOINTS.containsKey(name) || !knownPath(path, name)) {
                    status = 404;
                    type = "text/plain; charset=utf-8";
                    out = ("No such endpoint: " + path).getBytes("UTF-8");
                } else if (parts.length == 5 && path.startsWith("/v1/user/") && !tokens.contains(parts[3])) {
                    status = 401;
                    out = error("Access token is not valid").toString().getBytes("UTF-8");
                } else {
                    String text = answer(name, body(exchange.getRequestHeaders().getFirst("Content-Type"), new String(in, "UTF-8")));
                    out = text.getBytes("UTF-8");
                }
            }
        } catch (RuntimeException ex) {
            status = 500;
            type = "text/plain; charset=utf-8";
            out = ("Stand-in error: " + ex).getBytes("UTF-8");
            ex.printStackTrace();
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + path.replaceFirst("^/v1/user/[^/]+/", "/v1/user/{token}/") + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static boolean knownPath(String path, String name) {
        if (name.equals("register.php")) {
            return path.equals("/livechat/register.php");
        }
        if (name.equals("Vectoneapptopuplocationinfo")) {
            return path.equals("/api/v1/Vectoneapptopuplocationinfo");
        }
        if (name.equals("Gocheapappapiinserttokenmaster")) {
            return path.equals("/v1/user/Gocheapappapiinserttokenmaster");
        }
        return path.matches("/v1/user/[^/]*/" + name);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The request body as an object: JSON, or a form (StringRequest with getParams). */
    private static JsonObject body(String contentType, String text) throws IOException {
        JsonObject body = new JsonObject();
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    body.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } else if (text.trim().length() > 0) {
            try {
                JsonElement parsed = new JsonParser().parse(text);
                if (parsed.isJsonObject()) {
                    body = parsed.getAsJsonObject();
                }
            } catch (JsonParseException ignored) {
                // not JSON: treated as an empty body, so the needed fields are reported missing
            }
        }
        return body;
    }

    /** Checks the needed fields and the account, runs the endpoint and shapes its reply. */
    private String answer(String name, JsonObject b) {
        String[] spec = ENDPOINTS.get(name);
        JsonElement reply = null;
        for (int i = 1; i < spec.length && reply == null; i++) {
            if (s(b, spec[i]).length() == 0) {
                reply = error("Please provide " + spec[i]);
            }
        }
        for (String key : new String[]{"accountid", "account_id", "accountId"}) {
            if (reply == null && s(b, key).length() > 0 && !s(b, key).equals(s(account(), "accountid"))) {
                reply = error("Unknown account " + s(b, key));
            }
        }
        if (reply == null) {
            reply = call(name, b);
        }
        if (name.equals("paypalexecutepayment") && !reply.getAsJsonObject().has("order_id")) {
            reply.getAsJsonObject().addProperty("order_id", "");
        }
        if (!spec[0].equals("O") && reply.isJsonObject()) {
            JsonArray array = new JsonArray();
            array.add(reply);
            reply = array;
        }
        return reply.toString();
    }

    // ------------------------------------------------------------------ endpoints

    private JsonElement call(String name, JsonObject b) {
        JsonObject acc = account();
        String mobile = s(acc, "mobile");
        String symbol = s(acc, "currency_symbol");
        JsonObject r;
        JsonArray list = new JsonArray();
        if (name.equals("Gocheapappapiinserttokenmaster")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            r = ok("Access token issued");
            r.add("tokenlist", put(new JsonObject(), "AccessTokenID", token));
            return r;
        } else if (name.equals("Gocheapgenerateverifcode")) {
            String m = digits(s(b, "mobileno"));
            String code = verifyCodes.get(m);
            if (code == null) {
                code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
                verifyCodes.put(m, code);
            }
            lastVerifyCode = code;
            return put(ok("A verification code has been sent to +" + m), "verify_code", code);
        } else if (name.equals("gocheapappgetuserpindetail")) {
            String m = digits(s(b, "mobileno"));
            if (!verifyCodes.containsKey(m)) {
                return error("No verification code was requested for +" + m);
            }
            return put(ok("Your verification code has been sent again to +" + m), "current_password", verifyCodes.get(m));
        } else if (name.equals("Gocheapregistermobileno")) {
            String m = digits(s(b, "mobileno"));
            if (verifyCodes.remove(m) == null) {
                return error("Please verify +" + m + " with the code we sent first");
            }
            if (!m.equals(mobile)) {
                // A new number registers: it gets a new, empty account, which the stand-in serves from then on.
                acc = acc.deepCopy();
                put(acc, "mobile", m, "accountid", String.valueOf(Long.parseLong(s(acc, "accountid")) + 1), "balance", "0.00", "offer_id", "");
                put(acc.getAsJsonObject("profile"), "first_name", "", "last_name", "", "email_id", "");
                for (String key : new String[]{"numbers", "saved_cards", "purchased_bundles", "payments"}) {
                    acc.add(key, new JsonArray());
                }
                acc.getAsJsonObject("referral").add("referred", new JsonArray());
                acc.add("caller_ids", put(new JsonObject(), "*", m));
                data.add("account", acc);
            }
            return put(ok("Welcome, " + s(acc.getAsJsonObject("profile"), "first_name")), "balance", s(acc, "balance"),
                    "accountid", s(acc, "accountid"), "password", s(acc, "sip_password"), "currency_symbol", symbol,
                    "currency", s(acc, "currency"), "sitecode", s(acc, "sitecode"), "access_number", s(acc, "access_number"),
                    "referal_bonus", s(acc.getAsJsonObject("referral"), "bonus"), "offer_id", s(acc, "offer_id"), "appcode", s(acc, "appcode"));
        } else if (name.equals("gocheapappgetversioninfo")) {
            return put(ok("Version information"), "app_version", s(data.getAsJsonObject("app"), "app_version"),
                    "force_upgrade", s(data.getAsJsonObject("app"), "force_upgrade"));
        } else if (name.equals("gcsubscription")) {
            return ok("Push token saved");
        } else if (name.equals("Delightcallingappgetsbcipaddress")) {
            boolean tls = data.getAsJsonObject("app").get("sip_tls").getAsBoolean();
            return put(tls ? ok("Use TLS") : error("Use plain SIP"), "transport", tls ? "tls" : "udp");
        } else if (name.equals("Gocheapgetaccmasterbalance")) {
            // An empty balance comes as "0.0", the server's zero that the dial pad's balance check compares with.
            return put(ok("Your balance is " + symbol + s(acc, "balance")), "current_balance",
                    balance().signum() == 0 ? "0.0" : s(acc, "balance"),
                    "curr_symbol", symbol, "number_cost", s(acc, "number_cost"));
        } else if (name.equals("Delightcallapptransferbalance")) {
            String to = digits(s(b, "receiver_number"));
            BigDecimal amount = money(s(b, "amount"));
            if (!digits(s(b, "donor_mobileno")).equals(mobile)) {
                return error("Unknown number +" + digits(s(b, "donor_mobileno")));
            } else if (to.length() < 8) {
                return error("Please enter a valid number");
            } else if (to.equals(mobile)) {
                return error("You cannot share balance with your own number");
            } else if (amount == null || amount.signum() <= 0) {
                return error("Please enter a valid amount");
            } else if (amount.compareTo(balance()) > 0) {
                return error("You do not have enough balance to share " + symbol + amount);
            }
            addBalance(amount.negate());
            return ok(symbol + amount + " has been shared with +" + to + ". Your balance is now " + symbol + s(acc, "balance"));
        } else if (name.equals("Gocheapratedetailsinfo")) {
            for (JsonElement e : data.getAsJsonArray("rates")) {
                JsonObject rate = e.getAsJsonObject();
                if (s(b, "country_code").equalsIgnoreCase("ALL") || s(b, "country_code").equalsIgnoreCase(s(rate, "country_code"))) {
                    list.add(put(new JsonObject(), "country_code", s(rate, "country_code"), "cuntry_name", s(rate, "name"),
                            "phonecode", s(rate, "phonecode"), "mobile", s(rate, "mobile"), "fixed", s(rate, "fixed"), "SMS", s(rate, "sms")));
                }
            }
            return list.size() > 0 ? list : error("No rates found for " + s(b, "country_code"));
        } else if (name.equals("Delightcallingappratedetailsinfo")) {
            JsonObject rate = find("rates", "country_code", s(b, "country_code").toUpperCase(Locale.ROOT));
            if (rate == null) {
                return error("No rates found for " + s(b, "country_code"));
            }
            list.add(put(ok("Rates to " + s(rate, "name")), "operator", "DelightCalling", "mobile", s(rate, "mobile"),
                    "term_text", s(data, "rates_terms")));
            for (JsonElement e : rate.getAsJsonArray("compare")) {
                list.add(put(ok("Rates to " + s(rate, "name")), "operator", s(e.getAsJsonObject(), "operator"),
                        "mobile", s(e.getAsJsonObject(), "mobile")));
            }
            return list;
        } else if (name.equals("Delightcallappgetbundles") || name.equals("Delightcallappgetbundlesv2")) {
            String code = s(b, "country_code");
            for (JsonElement e : data.getAsJsonArray("bundles")) {
                JsonObject bundle = e.getAsJsonObject();
                JsonArray countries = new JsonArray();
                String names = "";
                boolean match = code.equalsIgnoreCase("ALL");
                for (JsonElement c : bundle.getAsJsonArray("countries")) {
                    JsonObject country = new JsonObject();
                    country.addProperty("country_name", s(find("rates", "country_code", c.getAsString()), "name"));
                    country.addProperty("country_code", c.getAsString());
                    countries.add(country);
                    names += (names.length() > 0 ? ", " : "") + s(country, "country_name");
                    match |= c.getAsString().equalsIgnoreCase(code);
                }
                if (!match) {
                    continue;
                }
                if (name.endsWith("v2")) {
                    JsonObject row = put(new JsonObject(), "title", s(bundle, "title"), "Price", s(bundle, "price"), "Desc", s(bundle, "desc"));
                    row.addProperty("bundle_id", bundle.get("bundle_id").getAsInt());
                    row.addProperty("bundle_type", bundle.get("type").getAsInt());
                    row.add("countries", countries);
                    list.add(row);
                } else {
                    list.add(put(ok("Bundle"), "country_name", names, "bundle_name", s(bundle, "title"), "bundle_price", s(bundle, "price"),
                            "bundle_call", s(bundle, "minutes") + " mins", "bundle_id", s(bundle, "bundle_id"), "image_path", s(bundle, "image_path")));
                }
            }
            if (list.size() == 0) {
                return error("No bundles found for " + code);
            } else if (name.endsWith("v2")) {
                r = ok(list.size() + " bundles");
                r.add("Bundles", list);
                return r;
            }
            return list;
        } else if (name.equals("Dcappvalidatebundlepurchase")) {
            JsonObject bundle = find("bundles", "bundle_id", s(b, "bundleid"));
            if (bundle == null || !s(bundle, "type").equals(s(b, "bundle_type"))) {
                return error("Unknown bundle " + s(b, "bundleid"));
            }
            String problem = destinationProblem(bundle, s(b, "dest_number"));
            return problem != null ? error(problem) : ok("+" + digits(s(b, "dest_number")) + " can receive " + s(bundle, "title"));
        } else if (name.equals("Delightcallapppurchasebundle")) {
            JsonObject bundle = find("bundles", "bundle_id", s(b, "bundleid"));
            if (bundle == null) {
                return error("Unknown bundle " + s(b, "bundleid"));
            } else if (!s(b, "paymode").equals("1")) {
                return error("Bundles can only be paid from your balance");
            }
            String problem = s(bundle, "type").equals("0") ? null : destinationProblem(bundle, s(b, "dest_msisdn"));
            BigDecimal price = money(s(bundle, "price"));
            if (problem != null) {
                return error(problem);
            } else if (price.compareTo(balance()) > 0) {
                return error("You do not have enough balance to buy " + s(bundle, "title") + " (" + symbol + price + ")");
            }
            addBalance(price.negate());
            JsonObject bought = new JsonObject();
            bought.addProperty("bundle_id", bundle.get("bundle_id").getAsInt());
            acc.getAsJsonArray("purchased_bundles").add(put(bought, "bundle_name", s(bundle, "title"), "assiged_balance", s(bundle, "minutes"),
                    "remaining_balance", s(bundle, "minutes"), "expiry_date", date(bundle.get("validity_days").getAsInt()),
                    "dest_msisdn", digits(s(b, "dest_msisdn"))));
            return ok(s(bundle, "title") + " bought for " + symbol + price + ". Your balance is now " + symbol + s(acc, "balance"));
        } else if (name.equals("Delightcallingsubscribedbundlelist")) {
            return rows(acc.getAsJsonArray("purchased_bundles"), "You have no bundles");
        } else if (name.equals("Delightcallingappgetoffers")) {
            for (JsonElement e : data.getAsJsonArray("offers")) {
                if (s(b, "offer_id").length() == 0 || s(b, "offer_id").equals(s(e.getAsJsonObject(), "offer_id"))) {
                    list.add(e);
                }
            }
            return rows(list, "There are no offers right now");
        } else if (name.equals("Gocheapgettopupdenomination")) {
            for (JsonElement e : data.getAsJsonArray("topup_amounts")) {
                if (s(e.getAsJsonObject(), "currency").equals(s(b, "curr_code"))) {
                    list.add(e);
                }
            }
            return rows(list, "No top-up amounts for " + s(b, "curr_code"));
        } else if (name.equals("GocheapappTopupStep1")) {
            if (!paid) {
                return error("Your card payment was declined (this stand-in takes no payments)");
            }
            BigDecimal amount = money(s(b, "amount"));
            if (amount == null || amount.signum() <= 0) {
                return error("Please enter a valid amount");
            }
            String ref = "MR" + (++references);
            authorised.put(ref, amount);
            String last6 = s(b, "ccno").substring(Math.max(0, s(b, "ccno").length() - 6));
            if (bool(b, "save_card") && find(acc.getAsJsonArray("saved_cards"), "Last6digitsCC", last6) == null) {
                acc.getAsJsonArray("saved_cards").add(put(new JsonObject(), "Last6digitsCC", last6,
                        "card_holder_name", s(b, "firstName"), "card_type", s(b, "cctype"), "expirydate", s(b, "expDate")));
            }
            return put(ok("Payment authorised"), "reasonCode", "100", "decision", "ACCEPT", "merchantRefCode", ref,
                    "description", "Request was processed successfully", "acsURL", "", "paReq", "", "subscriptionId", "SUB" + references);
        } else if (name.equals("GocheapappTopupStep2")) {
            if (!paid) {
                return error("Your card payment was declined (this stand-in takes no payments)");
            }
            return authorised.containsKey(s(b, "merchantrefcode")) ? ok("Card verified") : error("Unknown payment " + s(b, "merchantrefcode"));
        } else if (name.equals("Gocheapccdctopupprocess")) {
            BigDecimal amount = authorised.remove(s(b, "payment_ref"));
            if (amount == null) {
                return error("Payment " + s(b, "payment_ref") + " was not authorised");
            }
            String percent = s(data.getAsJsonObject("promo_codes"), s(b, "promocode").toUpperCase(Locale.ROOT));
            if (percent.length() > 0) {
                amount = amount.add(amount.multiply(new BigDecimal(percent)).divide(new BigDecimal(100)));
            }
            credit(amount, s(b, "payment_ref").startsWith("PP") ? "PayPal" : "Card");
            return ok(symbol + money(amount.toPlainString()) + " has been added" + (percent.length() > 0 ? " (with a " + percent + "% promo bonus)" : "")
                    + ". Your balance is now " + symbol + s(acc, "balance"));
        } else if (name.equals("Callingcardsendemail")) {
            return ok("A receipt for " + s(b, "referenceid") + " has been sent to " + s(b, "email_id"));
        } else if (name.equals("paypalclienttoken")) {
            return put(ok("PayPal client token"), "client_access_token", s(data.getAsJsonObject("app"), "paypal_client_token"));
        } else if (name.equals("paypalexecutepayment")) {
            BigDecimal amount = money(s(b, "amount"));
            if (!s(b, "mobileno").equals(s(acc, "accountid"))) {
                return error("Unknown account " + s(b, "mobileno"));
            } else if (!paid) {
                return error("Your PayPal payment was declined (this stand-in takes no payments)");
            } else if (amount == null || amount.signum() <= 0) {
                return error("Please enter a valid amount");
            }
            String ref = "PP" + (++references);
            authorised.put(ref, amount);
            return put(ok("PayPal payment approved"), "order_id", ref);
        } else if (name.equals("Delightcallappgetsavedcard")) {
            return rows(acc.getAsJsonArray("saved_cards"), "You have no saved cards");
        } else if (name.equals("DelightcallingappRxSavedCardPayment")) {
            BigDecimal amount = money(s(b, "amount"));
            if (find(acc.getAsJsonArray("saved_cards"), "Last6digitsCC", s(b, "Last6digitsCC")) == null) {
                return error("No saved card ends in " + s(b, "Last6digitsCC"));
            } else if (!paid) {
                return error("Your card payment was declined (this stand-in takes no payments)");
            } else if (amount == null || amount.signum() <= 0) {
                return error("Please enter a valid amount");
            }
            credit(amount, "Saved card");
            return ok(symbol + amount + " has been added. Your balance is now " + symbol + s(acc, "balance"));
        } else if (name.equals("Delightcallappremovesavedcard")) {
            JsonArray cards = acc.getAsJsonArray("saved_cards");
            JsonObject card = find(cards, "Last6digitsCC", s(b, "Last6digitsCC"));
            if (card == null) {
                return error("No saved card ends in " + s(b, "Last6digitsCC"));
            }
            cards.remove(card);
            return ok("The card ending in " + s(b, "Last6digitsCC") + " has been removed");
        } else if (name.equals("Delightcallingenableautotopup")) {
            if (money(s(b, "TopupAmount")) == null) {
                return error("Please choose a valid amount");
            }
            put(acc.getAsJsonObject("autotopup"), "status", "1", "topup_amount", s(b, "TopupAmount"), "currency", s(b, "TopupCurr"),
                    "product_id", s(b, "ProductID"));
            return ok("Auto top-up is on: " + symbol + s(b, "TopupAmount") + " is added when your balance runs low");
        } else if (name.equals("Delightcallingdisableautotopup")) {
            acc.getAsJsonObject("autotopup").addProperty("status", "0");
            return ok("Auto top-up is off");
        } else if (name.equals("Delightcallinggetautotopupstatus")) {
            JsonObject auto = acc.getAsJsonObject("autotopup");
            r = ok(s(auto, "status").equals("1") ? "Auto top-up is on" : "Auto top-up is off");
            for (String key : auto.keySet()) {
                r.add(key, auto.get(key));
            }
            return r;
        } else if (name.equals("Deligtcallappvalidatepromocode")) {
            String percent = s(data.getAsJsonObject("promo_codes"), s(b, "promocode").toUpperCase(Locale.ROOT));
            if (percent.length() == 0) {
                return error("The promo code " + s(b, "promocode") + " is not valid");
            }
            return put(ok(percent + "% of your next top-up will be added"), "promo_percentage", percent);
        } else if (name.equals("Gocheapvouchertopupprocess")) {
            JsonObject voucher = find("vouchers", "pin", digits(s(b, "pincode")));
            if (voucher == null || voucher.get("used").getAsBoolean()) {
                return error("The voucher PIN is not valid or has been used");
            }
            voucher.addProperty("used", true);
            credit(money(s(voucher, "amount")), "Voucher");
            return ok(symbol + s(voucher, "amount") + " has been added. Your balance is now " + symbol + s(acc, "balance"));
        } else if (name.equals("Gocheapapppaysafeexecutepayment")) {
            BigDecimal amount = money(s(b, "amount"));
            if (!digits(s(b, "mobileno")).equals(mobile)) {
                return error("Unknown number +" + digits(s(b, "mobileno")));
            } else if (!paid) {
                return error("Your paysafecard payment was declined (this stand-in takes no payments)");
            } else if (amount == null || amount.signum() <= 0) {
                return error("Please enter a valid amount");
            }
            credit(amount, "paysafecard");
            return ok(symbol + amount + " has been added. Your balance is now " + symbol + s(acc, "balance"));
        } else if (name.equals("Delightcallingapppaymenthistorydetails")) {
            return rows(acc.getAsJsonArray("payments"), "You have made no payments yet");
        } else if (name.equals("Delightcallappairtimeproducts") || name.equals("Delightcallappairtimetransfer")) {
            String to = digits(s(b, "recipient"));
            JsonObject country = null;
            for (JsonElement e : data.getAsJsonArray("airtime")) {
                if (to.length() >= 8 && to.startsWith(s(e.getAsJsonObject(), "phonecode"))) {
                    country = e.getAsJsonObject();
                }
            }
            if (!digits(s(b, "donor")).equals(mobile)) {
                return error("Unknown number +" + digits(s(b, "donor")));
            } else if (country == null) {
                return error("International top-up is not available for +" + to);
            } else if (name.equals("Delightcallappairtimeproducts")) {
                for (JsonElement e : country.getAsJsonArray("products")) {
                    list.add(put(ok("Top-up product"), "BaseCountryId", s(country, "country_code"),
                            "ProductId", s(e.getAsJsonObject(), "ProductId"), "ProductTitle", s(e.getAsJsonObject(), "ProductTitle")));
                }
                return list;
            }
            JsonObject product = find(country.getAsJsonArray("products"), "ProductId", s(b, "productid"));
            if (product == null) {
                return error("Unknown top-up product " + s(b, "productid"));
            } else if (money(s(product, "price")).compareTo(balance()) > 0) {
                return error("You do not have enough balance for " + s(product, "ProductTitle"));
            }
            addBalance(money(s(product, "price")).negate());
            return ok(s(product, "ProductTitle") + " has been sent to +" + to + ". Your balance is now " + symbol + s(acc, "balance"));
        } else if (name.startsWith("Gocheapgetaccessnumber") && !name.endsWith("byaccountid")) {
            boolean countries = name.equals("Gocheapgetaccessnumbercountry");
            boolean cities = name.equals("Gocheapgetaccessnumbercitybycountry");
            Set<String> seen = new HashSet<String>();
            for (JsonElement e : data.getAsJsonArray("available_numbers")) {
                JsonObject n = e.getAsJsonObject();
                if (!s(n, "type").equals(s(b, "number_type"))
                        || (!countries && !s(n, "country").equals(s(b, "country")))
                        || (!countries && !cities && s(b, "city").length() > 0 && !s(n, "city").equals(s(b, "city")))
                        || (countries && !seen.add(s(n, "country")))
                        || (cities && !seen.add(s(n, "city")))) {
                    continue;
                }
                JsonObject row = countries ? new JsonObject() : ok("Available");
                for (String key : countries ? new String[]{"country", "city"} : cities ? new String[]{"city"}
                        : new String[]{"access_number", "price", "country", "city"}) {
                    row.addProperty(key, s(n, key));
                }
                if (countries) {
                    row.addProperty("curr_code", s(b, "curr_code"));
                }
                list.add(row);
            }
            if (list.size() == 0) {
                return error("No numbers are available" + (s(b, "country").length() > 0 ? " in " + s(b, "country") : ""));
            } else if (countries) {
                r = ok("Countries with numbers");
                r.add("Country_city_list", list);
                return r;
            }
            return list;
        } else if (name.equals("Gocheappurchaseaccessnumber")) {
            String number = digits(s(b, "access_number"));
            JsonObject n = find("available_numbers", "access_number", number);
            if (n == null) {
                return error("+" + number + " is no longer available");
            } else if (money(s(n, "price")).compareTo(balance()) > 0) {
                return error("You do not have enough balance to buy +" + number + " (" + symbol + s(n, "price") + ")");
            }
            addBalance(money(s(n, "price")).negate());
            data.getAsJsonArray("available_numbers").remove(n);
            acc.getAsJsonArray("numbers").add(put(new JsonObject(), "number", number, "type", s(n, "type"),
                    "country", s(n, "country"), "city", s(n, "city"), "expiry", date(30)));
            return ok("+" + number + " is yours until " + date(30) + ". Your balance is now " + symbol + s(acc, "balance"));
        } else if (name.equals("Gocheapgetaccessnumberbyaccountid")) {
            for (JsonElement e : acc.getAsJsonArray("numbers")) {
                JsonObject n = e.getAsJsonObject();
                if (s(b, "number_type").equals("2") || s(b, "number_type").equals(s(n, "type"))) {
                    JsonObject row = put(ok("Your number"), "access_number", s(n, "number"), "number_type", s(n, "type"),
                            "expiry_date", s(n, "expiry"));
                    row.addProperty("is_expired", s(n, "expiry").compareTo(date(0)) < 0 ? 1 : 0);
                    list.add(row);
                }
            }
            return list.size() > 0 ? list : error("You have no numbers yet");
        } else if (name.equals("Delightcallingclimgtgetdefaultcli")) {
            JsonObject ids = acc.getAsJsonObject("caller_ids");
            String key = cliKey(s(b, "contact_phone_no"));
            return put(ok("Caller ID"), "default_cli", ids.has(key) ? s(ids, key) : ids.has("*") ? s(ids, "*") : mobile);
        } else if (name.equals("Delightcallingsetdefaultcli")) {
            String cli = digits(s(b, "default_cli"));
            boolean own = cli.equals(mobile);
            for (JsonElement e : acc.getAsJsonArray("numbers")) {
                own |= s(e.getAsJsonObject(), "number").equals(cli) && s(e.getAsJsonObject(), "expiry").compareTo(date(0)) >= 0;
            }
            if (!own) {
                return error("+" + cli + " is not one of your numbers");
            }
            String key = cliKey(s(b, "contact_phone_no"));
            acc.getAsJsonObject("caller_ids").addProperty(key, cli);
            return ok("+" + cli + " is now your caller ID for " + (key.equals("*") ? "all contacts"
                    : s(b, "contact_name").length() > 0 ? s(b, "contact_name") : "+" + key));
        } else if (name.equals("Delightcallappsavelocalnodest")) {
            String local = digits(s(b, "local_number"));
            if (!local.equals(s(acc, "access_number")) && find("access_numbers", "access_number", local) == null) {
                return error("+" + local + " is not an access number");
            }
            return ok("Calls to +" + digits(s(b, "dest_no")) + " can now be made through +" + local);
        } else if (name.equals("Delightcallinggetlocalaccessnumber")) {
            return rows(data.getAsJsonArray("access_numbers"), "No access numbers");
        } else if (name.equals("Delightcallingcreatereferal")) {
            String m = digits(s(b, "mobileno"));
            JsonObject referral = acc.getAsJsonObject("referral");
            if (m.length() < 8) {
                return error("Please enter a valid number");
            } else if (m.equals(mobile)) {
                return error("You cannot invite your own number");
            } else if (contains(data.getAsJsonArray("app_users"), m)) {
                return error("+" + m + " already uses the app");
            } else if (contains(referral.getAsJsonArray("referred"), m)) {
                return error("+" + m + " has already been invited");
            }
            referral.getAsJsonArray("referred").add(m);
            return ok("+" + m + " has been invited. You get " + symbol + s(referral, "bonus")
                    + " when they top up for the first time (" + referral.getAsJsonArray("referred").size() + " invited so far)");
        } else if (name.equals("Delightcallingappgetpersonalinfo")) {
            JsonObject profile = acc.getAsJsonObject("profile");
            r = ok("Profile");
            for (String key : profile.keySet()) {
                r.add(key, profile.get(key));
            }
            r.addProperty("image_name", photo == null ? "" : photoUrl());
            JsonArray mobiles = new JsonArray();
            JsonArray landlines = new JsonArray();
            for (JsonElement e : acc.getAsJsonArray("numbers")) {
                JsonObject n = e.getAsJsonObject();
                (s(n, "type").equals("1") ? mobiles : landlines).add(put(new JsonObject(),
                        s(n, "type").equals("1") ? "Delight_number" : "landline_number", s(n, "number"), "valid_upto", s(n, "expiry")));
            }
            r.add("Delight_numbers", mobiles);
            r.add("Local_landline_numbers", landlines);
            return r;
        } else if (name.equals("Delightcallingappupdatepersonalinfo")) {
            JsonObject profile = acc.getAsJsonObject("profile");
            if (!bool(b, "Photo_only")) {
                if (s(b, "email").length() > 0 && !s(b, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return error("Please enter a valid email address");
                }
                for (String[] pair : new String[][]{{"first_name", "first_name"}, {"last_name", "last_name"}, {"email", "email_id"}}) {
                    if (s(b, pair[0]).length() > 0) {
                        profile.addProperty(pair[1], s(b, pair[0]));
                    }
                }
            }
            if (bool(b, "Delete_image")) {
                photo = null;
            } else if (s(b, "photo_info").length() > 0) {
                try {
                    photo = Base64.getMimeDecoder().decode(s(b, "photo_info"));
                    photoVersion++;
                } catch (IllegalArgumentException ex) {
                    return error("The photo could not be read");
                }
            }
            return put(ok("Your profile has been updated"), "ImageURL", photo == null ? "null" : photoUrl());
        } else if (name.equals("Delightcallappsendpstnsms")) {
            String to = digits(s(b, "dest_numbers"));
            if (!digits(s(b, "mobileno")).equals(mobile)) {
                return error("Unknown number +" + digits(s(b, "mobileno")));
            }
            return to.length() < 8 ? error("Please enter a valid number") : ok("Your message has been sent to +" + to);
        } else if (name.equals("Delightcallinglivechat")) {
            return ok(s(b, "username") + ", you are registered for live chat");
        } else if (name.equals("callingcardapplogoutprocess")) {
            return s(b, "app_accountid").equals(s(acc, "accountid")) ? ok("You have been logged out")
                    : error("Unknown account " + s(b, "app_accountid"));
        } else if (name.equals("register.php")) {
            return ok("Chat user " + s(b, "UserName") + " registered");
        } else if (name.equals("Delightcallappgetdialercontactinfo")) {
            for (String number : s(b, "phoneno_list").split(",")) {
                list.add(put(ok("Contact"), "phone_no", contains(data.getAsJsonArray("app_users"), digits(number)) ? digits(number) : ""));
            }
            return list;
        } else if (name.equals("Vectoneapptopuplocationinfo")) {
            return rows(data.getAsJsonArray("voucher_stores"), "No shops found");
        }
        throw new IllegalStateException("endpoint without an answer: " + name);
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject account() {
        return data.getAsJsonObject("account");
    }

    private BigDecimal balance() {
        return money(s(account(), "balance"));
    }

    private void addBalance(BigDecimal amount) {
        account().addProperty("balance", balance().add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    /** Adds a payment to the balance and to the payment history. */
    private void credit(BigDecimal amount, String mode) {
        addBalance(amount);
        account().getAsJsonArray("payments").add(put(new JsonObject(), "topup_mode", mode, "topup_date", date(0),
                "topup_amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString()));
    }

    /** Why a bundle cannot go to this number, or null if it can (the number is in one of its countries). */
    private String destinationProblem(JsonObject bundle, String number) {
        String d = digits(number);
        if (d.length() < 8) {
            return "Please enter a valid mobile number";
        }
        for (JsonElement c : bundle.getAsJsonArray("countries")) {
            JsonObject rate = find("rates", "country_code", c.getAsString());
            if (rate != null && d.startsWith(s(rate, "phonecode"))) {
                return null;
            }
        }
        return "+" + d + " cannot receive " + s(bundle, "title");
    }

    private String photoUrl() {
        return "https://app-api.example/profile-images/" + s(account(), "accountid") + "/" + photoVersion;
    }

    /** Each item with errcode 0 added, or the error envelope when there are none. */
    private static JsonElement rows(JsonArray items, String none) {
        JsonArray list = new JsonArray();
        for (JsonElement e : items) {
            JsonObject row = ok("Success");
            for (String key : e.getAsJsonObject().keySet()) {
                row.add(key, e.getAsJsonObject().get(key));
            }
            list.add(row);
        }
        return list.size() > 0 ? list : error(none);
    }

    private JsonObject find(String listName, String key, String value) {
        return find(data.getAsJsonArray(listName), key, value);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean contains(JsonArray list, String value) {
        for (JsonElement e : list) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Adds text fields given as name, value, name, value... */
    private static JsonObject put(JsonObject o, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("errmsg", message);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", -1);
        o.addProperty("errmsg", message);
        return o;
    }

    /** A field as text: "" when missing or null. */
    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static boolean bool(JsonObject o, String key) {
        return s(o, key).equals("true") || s(o, key).equals("1");
    }

    /** Digits only, without a leading 00: "+44 7700 900123" gives "447700900123". */
    private static String digits(String number) {
        String d = number.replaceAll("[^0-9]", "");
        return d.startsWith("00") ? d.substring(2) : d;
    }

    /** Caller-ID key of a contact: "*" for all contacts, else its digits. */
    private static String cliKey(String contact) {
        return contact.equals("*") ? "*" : digits(contact);
    }

    private static BigDecimal money(String value) {
        try {
            return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** Today plus some days, as yyyy-MM-dd. */
    private static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
    }
}
