/*
 * Stand-in for the platform's HTTP server (sign-in, SMS codes, billing and coins, messages,
 * feedback, avatar upload, logs), which cannot be had here. It is not the real server: a small
 * program on the JDK's HttpServer, bound to 127.0.0.1, keeping all state in memory. It serves the
 * methods the SDK's screens call, in the form its code reads (http.ConnectHelper, util.JSONUtil,
 * model.MiriVanPlayer, vo.*), and computes every reply from the request and its state. SMS codes are random and printed on
 * System.out; nothing is ever paid by itself: only a test's own call (creditCoins, markPaid) adds
 * coins or marks an Alipay/JD order paid.
 *
 * Run alone: java stubs/server/standin/PlatformServer.java [port] [appId] [appSecret]
 * In a test:  PlatformServer server = PlatformServer.start(0); ... server.stop();
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance owns an HttpServer and all its state in memory. Every public method is synchronized
 * on the instance, and every HTTP path takes the same monitor before touching state, so a test's
 * calls and the server's requests never interleave.
 */
public class PlatformServer {

    /** A failed call: the reply is {"code": code, "data": message}. */
    static final class Fail extends RuntimeException {
        /**
         * Reply code: 1 for ordinary failures made by fail(), and 8005, 8006 or 2 for the few
         * cases a client must tell apart.
         */
        final int code;

        Fail(int code, String message) { super(message); this.code = code; }
    }

    /**
     * discount holds a decimal such as "8", meaning eight tenths of the coin price; null means
     * full price.
     */
    static final class App { String id, secret, name, discount; }

    /**
     * id comes from next(), model from the User-Agent, and time is the last login in epoch
     * milliseconds.
     */
    static final class Device { String id, model; long time; }

    /**
     * The string fields default to "" rather than null, so equals and isEmpty checks on them never
     * throw; an empty mobile means no phone is bound.
     */
    static final class Account {
        String id, name, password, nickname = "", mobile = "", avatar = "", truename = "",
                truecard = "", ltime = "", beforeLtime = "", token = "", checkToken = "", payPwd = "";
        boolean phoneCheck;
        long coins;
        /**
         * Keyed by the User-Agent's device field; device() removes and re-inserts an entry on each
         * login, so iteration order runs from the oldest to the latest login.
         */
        final Map<String, Device> devices = new LinkedHashMap<>(); // device id -> record
    }

    /**
     * fen is the price in fen (hundredths of a yuan); type "0" is a game purchase and "9" a coin
     * top-up of num coins; coins is the coin price, set only when payBy is "feihuobi".
     */
    static final class Order {
        String no, userId, appId, subject, body, payBy, ext, type, appOrderNo, sign;
        long fen, num, coins, time;
        boolean paid;
    }

    /**
     * rflag "0" means unread and "1" means read; Msg-set switches between the two.
     */
    static final class Message { String mid, userId, title, intro, rflag = "0"; }

    /** One /api call: method, caller's session, positional arguments and the caller's device. */
    static final class Req {
        /**
         * session comes from the s parameter; device and model come from the User-Agent fields.
         */
        String method, session, device, model;
        List<String> p = new ArrayList<>();

        /**
         * A missing argument, or a p given without '=', reads as "", so the methods below test for
         * emptiness and never see null.
         */
        String arg(int i) { return i < p.size() && p.get(i) != null ? p.get(i) : ""; }
    }

    /**
     * Codes are stored per phone and type, so a code sent for one type does not pass a check for
     * another; User-editPayPwd alone also accepts a "bind" code.
     */
    private static final String[] SMS_TYPES = {"register", "reset", "newmobile", "newmobilecheck", "paypwd", "bind"};
    /**
     * Mirivan-feihuobiList turns each entry into a pack, e.g. 30 yuan for 300 coins.
     */
    private static final long[] PACKS = {6, 30, 98, 198}; // coin packs, in yuan; 10 coins a yuan
    private static final String MERCHANT = "110290032001";
    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";

    private final HttpServer server;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    /**
     * Random for each instance, so signatures from one run never verify in another.
     */
    private final String key = hex(16); // signs coin and JD orders
    private final Map<String, App> apps = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /**
     * One code per phone and type; a later send replaces the earlier code.
     */
    private final Map<String, String> sms = new LinkedHashMap<>(); // phone|type -> code
    private final List<Order> orders = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<String[]> notices = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    private final List<String> postLogs = new ArrayList<>();
    /**
     * The n-th stored image is served at /img/<n>.jpg, counting from 1.
     */
    private final List<byte[]> images = new ArrayList<>();
    /**
     * next() increments before it returns, so the first id is "10001"; account ids, device ids,
     * message ids and order number suffixes all share this counter.
     */
    private long seq = 10000;

    private PlatformServer(int port) throws IOException {
        // Bound to the loopback address only; a backlog of 0 lets the system choose its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // The port is read back from the bound socket, so with start(0) base holds the port the OS
        // actually picked.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // One context at "/" sends every path to handle, which dispatches by path; with no
        // executor set, the JDK runs handlers on the single thread that start() creates.
        server.createContext("/", this::handle);
        server.start();
    }

    // ---------------------------------------------------------------- test-facing API

    /** Starts a server on 127.0.0.1 at the given port (0: any free port). */
    public static PlatformServer start(int port) throws IOException { return new PlatformServer(port); }

    /** "http://127.0.0.1:<port>"; the SDK's addresses are baseUrl() + "/api", "/upload", "/log", "/logs/new/". */
    public String baseUrl() { return base; }

    /** Stops serving at once. */
    public void stop() { server.stop(0); }

    /** Registers an app id and its secret (named "游戏<id>" in order lists). */
    public synchronized void addApp(String id, String secret) { addApp(id, secret, "游戏" + id); }

    /** Registers an app id, its secret and the name shown in order lists. */
    public synchronized void addApp(String id, String secret, String name) {
        App app = new App();
        app.id = id;
        app.secret = secret;
        app.name = name;
        // Adding an id that is already registered replaces its record, and any discount set for it
        // is lost.
        apps.put(id, app);
    }

    /** Coin price discount of an app, e.g. "8" for 80%; null for none. */
    public synchronized void setDiscount(String appId, String discount) {
        // Parsed only to reject a non-number with NumberFormatException before anything is stored;
        // coins() parses it again at each use.
        if (discount != null) Double.parseDouble(discount);
        // app() throws a Fail (a RuntimeException) when the id is not registered.
        app(appId).discount = discount;
    }

    /** Creates an account by user name and password; returns its id. */
    public synchronized String addAccount(String userName, String password) {
        // find matches bound phones as well as user names, so a name equal to another account's
        // bound phone is also rejected.
        if (find(userName) != null) throw new IllegalArgumentException("taken: " + userName);
        return newAccount(userName, password).id;
    }

    /** Binds a phone to an account. */
    public synchronized void setMobile(String userName, String phone) { accountNamed(userName).mobile = phone; }

    /** Turns the login SMS check of an account on or off. */
    public synchronized void setLoginPhoneCheck(String userName, boolean on) { accountNamed(userName).phoneCheck = on; }

    /** Sets the pay password of an account ("" for none). */
    public synchronized void setPayPassword(String userName, String pwd) { accountNamed(userName).payPwd = pwd; }

    /** Sets the real name and id card number of an account. */
    public synchronized void setRealName(String userName, String truename, String truecard) {
        Account a = accountNamed(userName);
        a.truename = truename;
        a.truecard = truecard;
    }

    /** The last SMS code sent to a phone for a type, or null. */
    public synchronized String smsCode(String phone, String type) { return sms.get(phone + "|" + type); }

    /** Adds coins to an account (a test's stand-in for a paid top-up). */
    public synchronized void creditCoins(String userName, long n) { accountNamed(userName).coins += n; }

    /** Marks an unpaid Alipay or JD order paid; a paid coin top-up (type "9") credits its coins. */
    public synchronized void markPaid(String orderNo) {
        // Order numbers end in a unique sequence number, so at most one order can match.
        Order o = orders.stream().filter(x -> x.no.equals(orderNo)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no order " + orderNo));
        // Coin-paid orders are settled only through Mirivan-pay, which deducts the coins itself.
        if (o.paid || o.payBy.equals("feihuobi")) {
            throw new IllegalStateException("paid already, or paid by coins: " + orderNo);
        }
        o.paid = true;
        // A paid top-up credits num coins to its buyer; a type "0" order adds nothing to the
        // balance.
        if (o.type.equals("9")) accounts.get(o.userId).coins += o.num;
    }

    /** Every order so far, oldest first, as read-only maps. */
    public synchronized List<Map<String, Object>> orders() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : orders) {
            // money is the yuan() text, e.g. 600 fen becomes "6.0"; the map is wrapped read-only,
            // so callers cannot alter it.
            list.add(Collections.unmodifiableMap(map("order_no", o.no, "user_name", accounts.get(o.userId).name,
                    "app_id", o.appId, "subject", o.subject, "money", yuan(o.fen), "pay_by", o.payBy, "type", o.type,
                    "num", o.num, "feihuobi", o.coins, "app_order_no", o.appOrderNo, "ext", o.ext, "paid", o.paid)));
        }
        return list;
    }

    /** Coin balance of an account. */
    public synchronized long coins(String userName) { return accountNamed(userName).coins; }

    /** Sends an unread message to an account. */
    public synchronized void addMessage(String userName, String title, String intro) {
        Message m = new Message();
        m.userId = accountNamed(userName).id;
        m.mid = next();
        m.title = title;
        m.intro = intro;
        messages.add(m);
    }

    /** Publishes a notice to everyone. */
    public synchronized void addNotice(String title, String intro) { notices.add(new String[]{title, intro}); }

    /** Texts (decoded JSON arrays) of the feedback received. */
    public synchronized List<String> feedback() { return new ArrayList<>(feedback); }

    /** Query parameters of each GET /log received. */
    public synchronized List<Map<String, String>> logs() { return new ArrayList<>(logs); }

    /** The v field of each POST /logs/new/ whose s matched. */
    public synchronized List<String> postLogs() { return new ArrayList<>(postLogs); }

    /** An account as the player object the SDK gets, plus "password", "pay_pwd", "devices" (device ids) and "unread" (messages). */
    public synchronized Map<String, Object> account(String userName) {
        Account a = accountNamed(userName);
        // player builds a new map on each call, so the extra keys added here never appear in the
        // SDK's replies.
        Map<String, Object> m = player(a);
        m.put("password", a.password);
        m.put("pay_pwd", a.payPwd);
        m.put("devices", new ArrayList<>(a.devices.keySet()));
        m.put("unread", unread(a));
        return Collections.unmodifiableMap(m);
    }

    // ---------------------------------------------------------------- HTTP

    /** /api, /upload, /img/<n>.jpg, /log and /logs/new/; the state is only touched while holding this. */
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            // The body is read in full for every request, GET included, before dispatching.
            byte[] body = ex.getRequestBody().readAllBytes();
            // A form body is ASCII once URL-encoded, and ISO-8859-1 maps any other byte to exactly
            // one char, so nothing is lost before percent-decoding.
            String post = ex.getRequestMethod().equals("POST") ? new String(body, StandardCharsets.ISO_8859_1) : null;
            if (path.equals("/api")) {
                // /api always answers 200; success or failure travels in the JSON code field.
                send(ex, 200, JSON, api(ex, post));
            } else if (path.equals("/upload") && post != null) {
                // The image is cut from the raw bytes rather than the post string, so its bytes
                // reach the list unchanged.
                byte[] img = part(body, ex.getRequestHeaders().getFirst("Content-Type"), "upload_img");
                synchronized (this) {
                    if (img != null && img.length > 0) images.add(img);
                    // Read after the add, size() is the 1-based index of the new image, so the
                    // first upload is served as /img/1.jpg.
                    send(ex, 200, JSON, img == null || img.length == 0 ? reply(1, "没有收到图片")
                            : reply(0, map("img", base + "/img/" + images.size() + ".jpg")));
                }
            } else if (path.matches("/img/\\d+\\.jpg")) {
                // Strips "/img/" and ".jpg", so "/img/12.jpg" gives 12; a number too large for int
                // throws and ends in the 500 reply below.
                int n = Integer.parseInt(path.substring(5, path.length() - 4));
                synchronized (this) {
                    if (n < 1 || n > images.size()) send(ex, 404, TEXT, "not found");
                    else send(ex, 200, "image/jpeg", images.get(n - 1));
                }
            } else if (path.equals("/log")) {
                Map<String, String> m = new LinkedHashMap<>();
                // A repeated name keeps its last value, and a name without '=' is stored with "".
                for (String[] kv : pairs(query)) m.put(kv[0], kv[1] == null ? "" : kv[1]);
                synchronized (this) {
                    logs.add(Collections.unmodifiableMap(m));
                }
                send(ex, 200, TEXT, "ok");
            } else if (path.startsWith("/logs/new") && post != null) {
                // v and s are each taken from the first pair with that name.
                String v = first(pairs(post), "v");
                // The entry is kept only when s is the MD5 of v; otherwise nothing is stored and
                // the reply is "error", still with status 200.
                boolean ok = v != null && md5(v).equals(first(pairs(post), "s"));
                synchronized (this) {
                    if (ok) postLogs.add(v);
                }
                send(ex, 200, TEXT, ok ? "success" : "error");
            } else {
                // Any other path, and a GET to /upload or /logs/new, ends here.
                send(ex, 404, TEXT, "not found");
            }
        } catch (RuntimeException e) {
            // A RuntimeException that escapes, such as a malformed image number, becomes a 500
            // reply carrying the exception text; an IOException from send goes to the HttpServer
            // instead.
            e.printStackTrace();
            send(ex, 500, TEXT, String.valueOf(e));
        } finally {
            // In finally, so the exchange is closed even when reading or sending failed.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // In the JDK's HttpServer a length of 0 means a chunked body and -1 means no body, so an
        // empty body is declared as -1.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        // Closing the body stream completes the response.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** GET: method, s and repeated p; POST (Feedback-add only): <method>=<content>, s, id, v. */
    private String api(HttpExchange ex, String post) {
        Req r = new Req();
        String ua = ex.getRequestHeaders().getFirst("User-Agent");
        // The -1 limit keeps empty fields, so the field positions stay fixed even when some fields
        // are blank.
        String[] uaFields = (ua == null ? "" : ua).split("\\|", -1);
        // Field 7 is the device key and field 2 the model, e.g. "a|b|Pixel|c|d|e|f|dev42" gives
        // model Pixel and device dev42; with fewer fields the whole User-Agent, or "null" when it
        // is absent, stands in for both.
        r.device = uaFields.length > 7 ? uaFields[7] : String.valueOf(ua);
        r.model = uaFields.length > 2 ? uaFields[2] : String.valueOf(ua);
        // A POST reads only its form body and a GET only its query string.
        List<String[]> pairs = pairs(post != null ? post : ex.getRequestURI().getRawQuery());
        String appId = null, v = null, content = null;
        for (String[] kv : pairs) {
            switch (kv[0]) {
                case "method": r.method = kv[1]; break;
                // The p values, in the order given, become the positional arguments that arg(i)
                // reads.
                case "p": r.p.add(kv[1]); break;
                case "s": r.session = kv[1]; break;
                case "id": appId = kv[1]; break;
                case "v": v = kv[1]; break;
                // In a POST, any other name is taken as the method and its value as the content,
                // e.g. Feedback-add=<encoded text>.
                default:
                    if (post != null) {
                        r.method = kv[0];
                        content = kv[1] == null ? "" : kv[1];
                    }
            }
        }
        // The lock is held for the whole call, so each request sees and changes state as one step.
        synchronized (this) {
            try {
                // A POST can only be Feedback-add; every GET goes through call.
                if (post != null) return reply(0, feedback(r, content, appId, v));
                return reply(0, call(r));
            } catch (Fail e) {
                // A Fail passes its own code and message to the client; any other RuntimeException
                // is logged and answered with code 1.
                return reply(e.code, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                return reply(1, "服务器错误");
            }
        }
    }

    /**
     * The reply always has the shape {"code":..,"data":..}, with data holding a message on failure
     * or the result on success.
     */
    private String reply(int code, Object data) { return json(map("code", code, "data", data)); }

    /** A protected account with a phone, signing in from a device it does not list. */
    private static boolean unknownDevice(Account a, Req r) {
        // All three conditions must hold, so an account with no bound phone is never asked for a
        // device check, even with phoneCheck on.
        return a.phoneCheck && !a.mobile.isEmpty() && !a.devices.containsKey(r.device);
    }

    // ---------------------------------------------------------------- methods

    private Object call(Req r) {
        // A request without a method falls through to the default case and fails as an unknown
        // method.
        String m = r.method == null ? "" : r.method;
        switch (m) {
            case "User-login": {
                // Arguments are (name or phone, password, appId); the app is checked first, so an
                // unknown app fails before the credentials are tried.
                app(r.arg(2));
                // find accepts either the user name or a bound phone.
                Account a = find(r.arg(0));
                if (a == null || !a.password.equals(r.arg(1))) throw fail("用户名或密码错误");
                // A "newmobile" code goes to the bound phone and the 8006 reply carries that
                // phone, with no session issued; User-checkNewMobile with that code records the
                // device, so a second login then passes.
                if (unknownDevice(a, r)) {
                    sendCode(a.mobile, "newmobile");
                    throw new Fail(8006, a.mobile);
                }
                // login issues a new token, so any earlier token stops working for User-autoLogin.
                return player(login(a, r));
            }
            case "User-autoLogin": {
                app(r.arg(1));
                // Arguments are (auto-login token, appId).
                Account a = bySession(r.arg(0));
                if (a == null) throw fail("登录已失效，请重新登录");
                // A device taken off the protected account's list must pass the phone check again.
                if (unknownDevice(a, r)) throw new Fail(8006, a.mobile);
                return player(login(a, r));
            }
            case "User-sendSms": {
                // Arguments are (phone, type); phone() rejects anything that is not a mainland
                // mobile number.
                String phone = phone(r.arg(0)), type = r.arg(1);
                if (!Arrays.asList(SMS_TYPES).contains(type)) throw fail("短信类型错误");
                Account owner = find(phone);
                if (type.equals("register") && owner != null) throw fail("该手机号已注册");
                // For "bind" the phone may already belong to the caller's own account; bySession
                // gives null without a session, so then any owner fails.
                if (type.equals("bind") && owner != null && owner != bySession(r.session)) throw fail("该手机号已绑定其他账号");
                // Sending again replaces the earlier code for that phone and type.
                sendCode(phone, type);
                return "验证码已发送";
            }
            case "User-checkSms":
                // Arguments are (phone, code, type); it answers true or false with code 0 and
                // leaves the code in place.
                return codeOk(r.arg(0), r.arg(2), r.arg(1));
            case "User-register": {
                // Arguments are (phone, password, code, flag); a flag of "true" means the code was
                // sent as type "reset" instead of "register".
                String phone = phone(r.arg(0)), type = "true".equals(r.arg(3)) ? "reset" : "register";
                password(r.arg(1));
                if (find(phone) != null) throw fail("该手机号已注册");
                // The code is used up only after the password and the phone have both passed their
                // checks.
                useCode(phone, type, r.arg(2), 1);
                Account a = newAccount(phone, r.arg(1));
                // The phone becomes both the user name and the bound phone of the new account.
                a.mobile = phone;
                return player(a);
            }
            case "User-resetPwd": {
                String phone = phone(r.arg(0));
                password(r.arg(1));
                Account a = find(phone);
                // Code 8005 lets the client tell an unregistered phone apart from other failures.
                if (a == null) throw new Fail(8005, "该手机号未注册");
                useCode(phone, "reset", r.arg(2), 1);
                a.password = r.arg(1);
                // Clearing the token ends every User-autoLogin session, because bySession never
                // matches an empty token.
                a.token = "";
                return "密码已重置";
            }
            case "User-addCommonUser": {
                String name = r.arg(0).trim();
                // A name shaped like a phone number is refused, so find cannot confuse a user name
                // with someone's bound phone.
                if (name.isEmpty() || name.matches("1[3-9]\\d{9}")) throw fail("用户名不能为空，也不能是手机号");
                password(r.arg(1));
                if (find(name) != null) throw fail("该用户名已被注册");
                return player(newAccount(name, r.arg(1)));
            }
            case "User-checkNewMobile": {
                String phone = phone(r.arg(0));
                // Arguments are (phone, code); the first account with that phone bound is the one
                // used.
                Account a = accounts.values().stream().filter(x -> x.mobile.equals(phone)).findFirst()
                        .orElseThrow(() -> fail("该手机号未绑定账号"));
                useCode(phone, "newmobile", r.arg(1), 1);
                // Records the calling device, so the next User-login from it no longer counts as
                // unknown.
                device(a, r);
                return "验证成功";
            }
            case "User-userInfo":
                // Argument 0 must be the caller's own id, or self() fails.
                return player(self(r, 0));
            case "User-editInfo": {
                Account a = self(r, 0);
                Map<String, String> in;
                try {
                    in = new JsonObjectParser(r.arg(1)).parse();
                } catch (IllegalArgumentException e) {
                    throw fail("参数格式错误");
                }
                String nick = in.get("nickname"), name = in.get("truename"), card = in.get("truecard"), avatar = in.get("avatar");
                // Only these four keys count; others are ignored, and a JSON null counts as not
                // given.
                if (nick == null && name == null && card == null && avatar == null) throw fail("没有要修改的资料");
                // The 20-character limit is checked on the untrimmed text, while the value stored
                // is trimmed.
                if (nick != null && (nick.trim().isEmpty() || nick.length() > 20)) throw fail("昵称须为1到20个字");
                if (name != null && name.trim().isEmpty()) throw fail("请输入真实姓名");
                // 15 digits, or 17 digits followed by a digit or X.
                if (card != null && !card.matches("\\d{15}|\\d{17}[\\dX]")) throw fail("身份证号码格式错误");
                a.nickname = nick != null ? nick.trim() : a.nickname;
                a.truename = name != null ? name.trim() : a.truename;
                a.truecard = card != null ? card : a.truecard;
                a.avatar = avatar != null ? avatar : a.avatar;
                return player(a);
            }
            case "User-bindMobile": {
                Account a = self(r, 0);
                String phone = phone(r.arg(1));
                Account owner = find(phone);
                // Arguments are (id, phone, code); a phone already bound to this same account may
                // be bound again.
                if (owner != null && owner != a) throw fail("该手机号已绑定其他账号");
                if (!codeOk(phone, "bind", r.arg(2))) { // kept: User-editPayPwd may send it again
                    throw fail("验证码错误");
                }
                a.mobile = phone;
                return player(a);
            }
            case "User-changePwd": {
                Account a = self(r, 0);
                // Arguments are (id, new password, old password).
                if (!a.password.equals(r.arg(2))) throw fail("原密码错误");
                password(r.arg(1));
                a.password = r.arg(1);
                // A new token is issued and returned, so sessions using the old one end.
                a.token = hex(16);
                return a.token;
            }
            case "User-editPayPwd": {
                Account a = self(r, 0);
                // Arguments are (id, pay password, code).
                if (!r.arg(1).matches("\\d{6}")) throw fail("支付密码须为6位数字");
                if (a.mobile.isEmpty()) throw fail("请先绑定手机");
                // A matching "paypwd" code is preferred; otherwise the code is tried as the "bind"
                // code, e.g. the one just used for User-bindMobile, which that method leaves in
                // place.
                String type = codeOk(a.mobile, "paypwd", r.arg(2)) ? "paypwd" : "bind";
                // Whichever type was chosen, a wrong code fails here with code 2, and a right one
                // is used up.
                useCode(a.mobile, type, r.arg(2), 2);
                a.payPwd = r.arg(1);
                return player(a);
            }
            case "User-setCheckNewMobile": {
                Account a = self(r, 0);
                if (a.mobile.isEmpty()) throw fail("请先绑定手机");
                // Arguments are (id, "1" or "0", code); turning the check on needs no code, while
                // turning it off uses up a "newmobilecheck" code.
                if (r.arg(1).equals("1")) {
                    a.phoneCheck = true;
                } else if (r.arg(1).equals("0")) {
                    useCode(a.mobile, "newmobilecheck", r.arg(2), 1);
                    a.phoneCheck = false;
                } else {
                    throw fail("参数错误");
                }
                return player(a);
            }
            case "User-getLoginMobileList": {
                List<Object> list = new ArrayList<>();
                for (Device d : self(r, 0).devices.values()) {
                    // add(0) reverses the map's order, so the latest login comes first; times use
                    // the JVM's default time zone.
                    list.add(0, map("id", d.id, "device", d.model, "loginTime", date("yyyy-MM-dd HH:mm", d.time)));
                }
                return list;
            }
            case "User-delLoginMobile": {
                Account a = self(r, 0);
                // Removed by the Device id that the server issued, not by the User-Agent key; with
                // the check on, the next login from that device counts as unknown again.
                if (!a.devices.values().removeIf(d -> d.id.equals(r.arg(1)))) throw fail("该设备不存在");
                return "已删除";
            }
            case "User-getPayAgreement":
                return map("content", "<h3>飞火币支付协议</h3><p>1 元可购买 10 个飞火币，飞火币只能在接入本平台的游戏内消费，购买后不予退还。</p>");
            case "Mirivan-feihuobiList": {
                List<Object> list = new ArrayList<>();
                // 10 coins per yuan, e.g. 6 yuan lists as 60 coins.
                for (long yuan : PACKS) list.add(map("feihuobi_num", yuan * 10, "feihuobi_money", yuan));
                return list;
            }
            case "AppDiscount-moneyToFeihuobi": {
                App app = app(r.arg(0));
                // Arguments are (appId, money in yuan); "6" is 600 fen, and 600 / 10 rounds to 60
                // coins before the discount.
                long ori = Math.round(fen(r.arg(1)) / 10.0);
                // With discount "8", 60 coins become 48; "10" is reported when the app has no
                // discount.
                return map("feihuobi", coins(app, ori), "ori_feihuobi", ori,
                        "discount", app.discount == null ? "10" : app.discount);
            }
            case "Order-create":
                return createOrder(r);
            case "Mirivan-pay": {
                Account a = me(r);
                // Arguments are (order_no, sign, pay password); only the caller's own orders are
                // found.
                Order o = orders.stream().filter(x -> x.no.equals(r.arg(0)) && x.userId.equals(a.id)).findFirst()
                        .orElseThrow(() -> fail("订单不存在"));
                // The sign must be the one Order-create returned, and only coin-priced orders can
                // be paid here.
                if (!o.payBy.equals("feihuobi") || !o.sign.equals(r.arg(1))) throw fail("订单签名错误");
                if (o.paid) throw fail("订单已支付");
                if (a.payPwd.isEmpty()) throw fail("请先设置支付密码");
                if (!a.payPwd.equals(r.arg(2))) throw fail("支付密码错误");
                // The balance is checked before the deduction, so it never goes below zero here.
                if (a.coins < o.coins) throw fail("飞火币余额不足");
                a.coins -= o.coins;
                o.paid = true;
                return map("order_no", o.no, "feihuobi", o.coins, "feihuobi_count", a.coins);
            }
            case "Order-getList": {
                Account a = me(r);
                // Arguments are (page, size[, type]); only paid orders of that type are listed,
                // "0" when the type is omitted.
                String type = r.p.size() > 2 ? r.arg(2) : "0";
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Order o : orders) {
                    if (o.userId.equals(a.id) && o.paid && o.type.equals(type)) {
                        App app = apps.get(o.appId);
                        Map<String, Object> row = map("subject", o.subject, "time", date("yyyy-MM-dd", o.time),
                                "minTime", date("HH:mm", o.time), "money", yuan(o.fen), "pay_by", o.payBy,
                                "order_no", o.no, "app", map("app_name", app.name, "icon_url", ""));
                        // Only top-up rows carry the number of coins bought.
                        if (type.equals("9")) row.put("num", o.num);
                        // Inserted at the front, so the newest order comes first before paging.
                        rows.add(0, row);
                    }
                }
                return page(rows, r.arg(0), r.arg(1));
            }
            case "Msg-getNew": {
                Account a = me(r);
                // The long count is narrowed to an int for the JSON reply.
                return (int) unread(a);
            }
            case "Msg-getNotice": {
                List<Object> list = new ArrayList<>();
                // add(0) lists the newest notice first.
                for (String[] n : notices) list.add(0, map("title", n[0], "intro", n[1]));
                return list;
            }
            case "Msg-get": {
                // Arguments are (id or "-1", page, size, rflag); "-1" takes the caller from the
                // session alone and skips the id check.
                Account a = r.arg(0).equals("-1") ? me(r) : self(r, 0);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Message x : messages) {
                    // An empty rflag lists every message; "0" or "1" lists only unread or only
                    // read ones.
                    if (x.userId.equals(a.id) && (r.arg(3).isEmpty() || x.rflag.equals(r.arg(3)))) {
                        rows.add(0, map("mid", x.mid, "pid", "0", "title", x.title, "intro", x.intro, "rflag", x.rflag));
                    }
                }
                return page(rows, r.arg(1), r.arg(2));
            }
            case "Msg-set": {
                Account a = me(r);
                Message x = messages.stream().filter(y -> y.mid.equals(r.arg(0)) && y.userId.equals(a.id)).findFirst()
                        .orElseThrow(() -> fail("消息不存在"));
                // Arguments are (mid, unused, rflag); the flag must be "0" or "1".
                if (!r.arg(2).equals("0") && !r.arg(2).equals("1")) throw fail("参数错误");
                x.rflag = r.arg(2);
                return x.mid;
            }
            default:
                throw fail("未知的方法：" + m);
        }
    }

    /** Order-create(appId, subject, body, money, app_order_no, pay_by, ext, "", token, wifi, type [, num]). */
    private Object createOrder(Req r) {
        Account a = me(r);
        App app = app(r.arg(0));
        // The type defaults to "0" when argument 10 is empty.
        String payBy = r.arg(5), type = r.arg(10).isEmpty() ? "0" : r.arg(10);
        if (!Arrays.asList("alipay", "jd", "feihuobi").contains(payBy)) throw fail("不支持的支付方式");
        if (!type.equals("0") && !type.equals("9")) throw fail("订单类型错误");
        Order o = new Order();
        // fen() fails on a bad amount before anything is stored, so a failed call leaves no order
        // behind.
        o.fen = fen(r.arg(3));
        if (type.equals("9")) {
            // A coin top-up paid with coins is refused.
            if (payBy.equals("feihuobi")) throw fail("不能用飞火币购买飞火币");
            // num() gives -1 for anything other than plain digits, so such input fails the check
            // below.
            o.num = num(r.arg(11));
            if (o.num <= 0) throw fail("购买数量错误");
        }
        o.time = System.currentTimeMillis();
        // The local time to the second, followed by the next sequence number, so numbers stay
        // unique even within one second.
        o.no = date("yyyyMMddHHmmss", o.time) + next();
        o.userId = a.id;
        o.appId = app.id;
        o.subject = r.arg(1);
        o.body = r.arg(2);
        o.appOrderNo = r.arg(4);
        o.payBy = payBy;
        o.ext = r.arg(6);
        o.type = type;
        // Coin price: fen / 10 rounded, then discounted, e.g. 600 fen is 60 coins, or 48 with
        // discount "8"; other payment methods store 0.
        o.coins = payBy.equals("feihuobi") ? coins(app, Math.round(o.fen / 10.0)) : 0;
        // Ties the order number, coin price and buyer to this instance's key; Mirivan-pay compares
        // against it.
        o.sign = md5(key + o.no + o.coins + a.id);
        // The order is stored unpaid; only Mirivan-pay or a test's markPaid marks it paid.
        orders.add(o);
        // BigDecimal.valueOf(600, 2) reads as "6.00".
        String fee = BigDecimal.valueOf(o.fen, 2).toPlainString();
        if (payBy.equals("alipay")) {
            // A key="value" order string joined by '&', holding fixed partner and seller values
            // and a notify URL on this server.
            String info = "partner=\"2088000000000000\"&seller_id=\"standin@example\"&out_trade_no=\"" + o.no
                    + "\"&subject=\"" + o.subject + "\"&body=\"" + o.body + "\"&total_fee=\"" + fee
                    + "\"&notify_url=\"" + base + "/notify/alipay\"&service=\"mobile.securitypay.pay\""
                    + "&payment_type=\"1\"&_input_charset=\"utf-8\"";
            // The MD5 covers the key followed by the whole order string before the sign fields.
            return info + "&sign=\"" + md5(key + info) + "\"&sign_type=\"MD5\"";
        }
        if (payBy.equals("jd")) {
            String time = date("yyyyMMddHHmmss", o.time);
            // The keys match TradeInfo's field names; the token is the caller's argument 8, and
            // merchantSign covers the merchant, order number, fen and time.
            return map("token", r.arg(8), "merchantNum", MERCHANT, "tradeNum", o.no, "tradeTime", time,
                    "tradeAmount", o.fen, "currency", "CNY", "notifyUrl", base + "/notify/jd",
                    "merchantSign", md5(key + MERCHANT + o.no + o.fen + time));
        }
        // The client passes this order_no and sign back to Mirivan-pay.
        return map("order_no", o.no, "sign", o.sign);
    }

    /** Feedback-add, the only POST: checks v against the app's secret, stores the decoded array text. */
    private Object feedback(Req r, String content, String appId, String v) {
        // The content is null when the form named no method of its own, and that is refused too.
        if (!"Feedback-add".equals(r.method) || content == null) throw fail("未知的方法：" + r.method);
        App app = appId == null ? null : apps.get(appId);
        // v must be the MD5 of secret, method, content, "s", session and "id", appId joined; a
        // missing s adds the text "null".
        if (app == null || v == null || !v.equals(md5(app.secret + r.method + content + "s" + r.session + "id" + appId))) {
            throw fail("签名错误");
        }
        // The content, already decoded once by pairs, is URL-decoded again before it is checked
        // and stored.
        String text = decode(content);
        if (text.trim().isEmpty()) throw fail("反馈内容不能为空");
        feedback.add(text);
        return "提交成功";
    }

    // ---------------------------------------------------------------- helpers

    private static Fail fail(String message) { return new Fail(1, message); }

    private App app(String id) {
        App app = apps.get(id);
        if (app == null) throw fail("应用未注册：" + id);
        return app;
    }

    /**
     * Used only by the test-facing methods, which fail with IllegalArgumentException rather than a
     * Fail reply.
     */
    private Account accountNamed(String userName) {
        for (Account a : accounts.values()) if (a.name.equals(userName)) return a;
        throw new IllegalArgumentException("no account " + userName);
    }

    /** The account with this user name, else the one with this phone bound, else null. */
    private Account find(String nameOrPhone) {
        // A user name match anywhere wins over a phone match; among phone matches the first one is
        // kept.
        Account byPhone = null;
        for (Account a : accounts.values()) {
            if (a.name.equals(nameOrPhone)) return a;
            if (byPhone == null && !a.mobile.isEmpty() && a.mobile.equals(nameOrPhone)) byPhone = a;
        }
        return byPhone;
    }

    private Account bySession(String token) {
        // An empty token and the text "null" never match, so an account whose token was cleared
        // cannot be reached by session.
        if (token == null || token.isEmpty() || token.equals("null")) return null;
        for (Account a : accounts.values()) if (a.token.equals(token)) return a;
        return null;
    }

    /** Unread messages of an account. */
    private long unread(Account a) {
        // Counts messages whose rflag is still "0".
        return messages.stream().filter(x -> x.userId.equals(a.id) && x.rflag.equals("0")).count();
    }

    /** The caller, by session. */
    private Account me(Req r) {
        Account a = bySession(r.session);
        if (a == null) throw fail("请先登录");
        return a;
    }

    /** The caller, who must be the user whose id is argument i. */
    private Account self(Req r, int i) {
        Account a = me(r);
        // The i-th argument must equal the caller's own id.
        if (!a.id.equals(r.arg(i))) throw fail("用户不匹配");
        return a;
    }

    private Account newAccount(String name, String password) {
        Account a = new Account();
        // Ids come from the shared sequence, so they never collide with order or message numbers.
        a.id = next();
        a.name = name;
        a.password = password;
        accounts.put(a.id, a);
        return a;
    }

    private Account login(Account a, Req r) {
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        // Times are epoch seconds; on a first login the previous login time is set to now.
        a.beforeLtime = a.ltime.isEmpty() ? now : a.ltime;
        a.ltime = now;
        // Both tokens are replaced at each login.
        a.token = hex(16);
        a.checkToken = hex(16);
        device(a, r);
        return a;
    }

    /** Records (or refreshes) the caller's device in the account's login devices. */
    private void device(Account a, Req r) {
        // Removing before putting moves the device to the end of the map, and a known device keeps
        // its id.
        Device d = a.devices.remove(r.device);
        if (d == null) (d = new Device()).id = next();
        d.model = r.model;
        d.time = System.currentTimeMillis();
        a.devices.put(r.device, d);
    }

    private Map<String, Object> player(Account a) {
        long paid = 0;
        // pay_total sums every paid order of the account, whatever its payment method or type.
        for (Order o : orders) paid += o.paid && o.userId.equals(a.id) ? o.fen : 0;
        return map("id", a.id, "user_name", a.name, "nickname", a.nickname, "mobile", a.mobile, "avatar", a.avatar,
                "truename", a.truename, "truecard", a.truecard, "ltime", a.ltime, "before_ltime", a.beforeLtime,
                "auto_login_token", a.token, "check_login_token", a.checkToken, "pay_total", yuan(paid),
                "feihuobi_count", a.coins, "pay_password", !a.payPwd.isEmpty(), "login_phone_check", a.phoneCheck);
    }

    private static String phone(String phone) {
        // Eleven digits: a 1, then 3 to 9, then nine more digits.
        if (!phone.matches("1[3-9]\\d{9}")) throw fail("手机号码格式错误");
        return phone;
    }

    private static void password(String pwd) {
        if (pwd.isEmpty()) throw fail("密码不能为空");
    }

    private void sendCode(String phone, String type) {
        // %06d pads, so 42 becomes "000042"; a code always has six digits.
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone + "|" + type, code);
        System.out.println("SMS " + type + " to " + phone + ": " + code);
    }

    private boolean codeOk(String phone, String type, String code) {
        // An empty code never matches, even when no code is stored; the check leaves the code in
        // place.
        return !code.isEmpty() && code.equals(sms.get(phone + "|" + type));
    }

    /** Checks a code and uses it up; a wrong or missing one fails with failCode. */
    private void useCode(String phone, String type, String code, int failCode) {
        if (!codeOk(phone, type, code)) throw new Fail(failCode, "验证码错误");
        // The code is removed only after it passes, so a wrong guess leaves it usable.
        sms.remove(phone + "|" + type);
    }

    /** Money in yuan ("6.0", "6") to fen. */
    private static long fen(String money) {
        try {
            // setScale(2) throws when there are more than two decimals, e.g. "0.005", and
            // longValueExact when the value is too large; "6" and "6.0" both give 600, while "0"
            // and "-1" fail below.
            long fen = new BigDecimal(money.trim()).setScale(2).movePointRight(2).longValueExact();
            if (fen > 0) return fen;
        } catch (NumberFormatException | ArithmeticException e) {
            // falls through
        }
        throw fail("金额错误");
    }

    /**
     * Computed as a double, e.g. 600 gives "6.0" and 1234 gives "12.34"; zero gives "0".
     */
    private static String yuan(long fen) { return fen == 0 ? "0" : String.valueOf(fen / 100.0); }

    /** Coins an app asks for ori coins' worth, after its discount. */
    private static long coins(App app, long ori) {
        // E.g. 60 coins with discount "8.5" give Math.round(51.0) = 51.
        return app.discount == null ? ori : Math.round(ori * Double.parseDouble(app.discount) / 10);
    }

    private static Map<String, Object> page(List<Map<String, Object>> rows, String page, String size) {
        // Pages count from 1; num() turns a missing or non-numeric value into -1, which fails
        // here.
        int p = num(page), n = num(size);
        if (p < 1 || n < 1) throw fail("分页参数错误");
        // from is clamped, so a page past the end gives empty rows rather than an exception.
        int from = Math.min(rows.size(), (p - 1) * n);
        // pages is rounded up, e.g. 25 rows of size 10 give 3 pages, with page 3 holding rows 20
        // to 24; no rows give 0 pages.
        return map("pages", (rows.size() + n - 1) / n, "rows", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + n))));
    }

    /** A whole number of up to 9 digits, or -1. */
    private static int num(String s) { return s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1; }

    /**
     * Called only while holding the instance lock, so each call gets a distinct value.
     */
    private String next() { return String.valueOf(++seq); }

    /** A random token of this many bytes, in hex. */
    private String hex(int bytes) {
        // 16 bytes give 32 hex characters.
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // x & 0xff turns a negative byte into 0 to 255, so -1 prints as "ff".
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, as the SDK's Utils.MD5Encode. */
    static String md5(String s) {
        try {
            // Every JDK provides MD5, so the checked exception is only wrapped.
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String date(String pattern, long millis) {
        // A new formatter for each call, as SimpleDateFormat keeps mutable state; it uses the
        // JVM's default time zone.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments alternate String key and value; an odd count throws, and the LinkedHashMap
        // keeps the given order in the JSON.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** URL-decodes as UTF-8 ('+' is a space); a malformed value is kept as it came. */
    static String decode(String s) {
        try {
            // With UTF-8 a '%' sequence decodes to its character and '+' to a space; a malformed
            // '%' makes decode throw.
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** name=value pairs of a query or form body, decoded; a name without '=' has a null value. */
    static List<String[]> pairs(String raw) {
        List<String[]> list = new ArrayList<>();
        if (raw != null && !raw.isEmpty()) {
            // split drops trailing empty pieces; "a&&b" yields a pair with name "" and a null
            // value.
            for (String pair : raw.split("&")) {
                // The split is at the first '=', so "x=a=b" gives the value "a=b".
                int eq = pair.indexOf('=');
                list.add(eq < 0 ? new String[]{decode(pair), null}
                        : new String[]{decode(pair.substring(0, eq)), decode(pair.substring(eq + 1))});
            }
        }
        return list;
    }

    private static String first(List<String[]> pairs, String name) {
        for (String[] kv : pairs) if (kv[0].equals(name)) return kv[1];
        return null;
    }

    /** The bytes of the multipart/form-data part with this name, or null. */
    static byte[] part(byte[] body, String contentType, String name) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        // E.g. multipart/form-data; boundary="abc" gives abc, taken up to a ';' and with quotes
        // removed.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        // Each delimiter after the first is CRLF--boundary, and that CRLF belongs to the
        // delimiter, not to the part's data.
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter can start the body with no CRLF before it, so the search uses
        // --boundary alone.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            // start points just past --boundary.
            int start = pos + delim.length - 2;
            // Two dashes after the boundary mark the closing delimiter; a body that ends right
            // there also stops the search.
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                return null; // closing delimiter
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            // The data run from after the blank line to the next CRLF--boundary.
            int end = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (end < 0) return null;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            // Matched case-insensitively and across lines, on name="<name>" inside the
            // Content-Disposition header.
            if (head.matches("(?is).*content-disposition:[^\r\n]*;\\s*name=\"" + name + "\".*")) {
                return Arrays.copyOfRange(body, headEnd + 4, end);
            }
            // Skips the CRLF, so pos points at --boundary again, as the loop expects.
            pos = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        // A negative from counts as 0, and i stops where the pattern would run past the end.
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A tiny JSON writer: Map, Collection, String, Number, Boolean, null. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        // null, numbers and booleans are written through toString, so null appears as the literal
        // null.
        if (o == null || o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                // Keys are always written as quoted strings.
                write(sb, String.valueOf(e.getKey()));
                write(sb.append(':'), e.getValue());
                sb.append(',');
            }
            close(sb, '}');
        } else if (o instanceof Collection) {
            sb.append('[');
            for (Object x : (Collection<?>) o) {
                write(sb, x);
                sb.append(',');
            }
            close(sb, ']');
        } else {
            // Any other object is written as a string through toString; non-ASCII characters are
            // written as they are, and send encodes them as UTF-8.
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** Ends an object or array, in place of a trailing comma. */
    private static void close(StringBuilder sb, char c) {
        // Only a trailing comma is dropped, so an empty map or list still gives {} or [].
        if (sb.charAt(sb.length() - 1) == ',') sb.setLength(sb.length() - 1);
        sb.append(c);
    }

    /** A tiny parser for one flat JSON object (string, number, true/false/null values) into strings. */
    static final class JsonObjectParser {
        private final String s;
        /**
         * Index of the next character to read; peek skips whitespace by moving it forward.
         */
        private int i;

        JsonObjectParser(String s) { this.s = s; }

        Map<String, String> parse() {
            Map<String, String> m = new LinkedHashMap<>();
            expect('{');
            // An empty object gives an empty map.
            if (peek() == '}') {
                i++;
            } else {
                do {
                    String k = string();
                    expect(':');
                    // Values are strings or bare tokens only; a nested object or array fails in
                    // bare().
                    m.put(k, peek() == '"' ? string() : bare());
                } while (next() == ',');
                // Steps back over the character just consumed, so expect('}') tests it; at the end
                // of the input this makes expect fail with "expected }".
                i--;
                expect('}');
            }
            // peek() gives 0 at the end, so any non-space text after the object is refused.
            if (peek() != 0) throw new IllegalArgumentException("trailing text");
            return m;
        }

        private char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            // 0 stands for the end of the input.
            return i < s.length() ? s.charAt(i) : 0;
        }

        private char next() {
            char c = peek();
            i++;
            return c;
        }

        private void expect(char c) {
            if (next() != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            // An unterminated string runs to the end of the input, and the expect('"') below then
            // throws.
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\' && i < s.length()) {
                    char e = s.charAt(i++);
                    int k = "\"\\/bfnrt".indexOf(e);
                    if (e == 'u' && i + 4 <= s.length()) {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if (k >= 0) {
                        // Both strings hold their characters at the same positions, e.g. 'n' at
                        // index 5 maps to a newline.
                        c = "\"\\/\b\f\n\r\t".charAt(k);
                    } else {
                        throw new IllegalArgumentException("bad escape");
                    }
                }
                sb.append(c);
            }
            expect('"');
            return sb.toString();
        }

        private String bare() {
            // A bare token runs up to a comma, a closing brace or whitespace.
            int from = i;
            while (i < s.length() && ",} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String v = s.substring(from, i);
            // Only true, false, null and decimal numbers pass; "1." and ".5" are refused.
            if (!v.matches("true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
                throw new IllegalArgumentException("bad value " + v);
            }
            // A JSON null becomes a Java null, which User-editInfo treats as not given.
            return v.equals("null") ? null : v;
        }
    }

    // ---------------------------------------------------------------- for a person

    /** java stubs/server/standin/PlatformServer.java [port=8080] [appId=1001] [appSecret=demo-secret] */
    public static void main(String[] args) throws IOException {
        // A port argument that is not a number makes parseInt throw before anything is started.
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String appId = args.length > 1 ? args[1] : "1001", secret = args.length > 2 ? args[2] : "demo-secret";
        s.addApp(appId, secret);
        String b = s.baseUrl();
        System.out.println("Stand-in platform server (not the real one) at " + b + ", app " + appId + " / " + secret);
        System.out.println("Point the SDK at it before its first request (com.mirivan.gamesdk.api.util.CommParams):");
        System.out.println("  PAY_URL = \"" + b + "/api\"; UPLOAD_URL = \"" + b + "/upload\";");
        System.out.println("  LOG_URL = \"" + b + "/log\"; LOG_POST_URL = \"" + b + "/logs/new/\";");
        System.out.println("(a device or emulator reaches it after: adb reverse tcp:" + s.server.getAddress().getPort()
                + " tcp:" + s.server.getAddress().getPort() + ")");
        System.out.println("SMS codes are printed here. Ctrl-C stops it.");
    }
}
