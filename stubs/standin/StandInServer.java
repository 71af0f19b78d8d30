/*
 * A local stand-in for the app's servers, for tests and manual runs on one machine. It serves, on
 * 127.0.0.1 and a free port:
 *  - the book server (VersionInfo.PLUGIN_SERVER_URL, BOOK_SERVER_PATH): ajax/..., app/... and pay/...
 *    endpoints and the template/*.vhtml pages;
 *  - the MiGu platform (VersionInfo.MIGU_SERVER, MIGU_PATH);
 *  - the CMCC portal (VersionInfo.CMCC_SERVER_URL, CMCC_PATH), XML chosen by the Action header;
 *  - the XYPay pay URL (R.string.serverPayUrl, PAY_PATH);
 *  - files by URL (FILES_PATH): chapter text for getfreedownloads, whole-book .seeb files with
 *    HTTP Range, covers and a small file standing for an update APK;
 *  - and, on its own free port, the legacy push socket read by com.obvelia.PushService.
 * Its data is StandInData. State (login codes, users, tokens, balances, orders, recharges) lives
 * in memory. Signatures are not checked. Nothing is ever paid by itself: balances start at 0, a
 * recharge stays pending until a test calls markRechargePaid, and the CMCC portal never reports
 * an order.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInData.Book;

public class StandInServer {

    /** Book server root: VersionInfo.setSeverAddress(baseUrl()) appends exactly this. */
    public static final String BOOK_SERVER_PATH = "/interface/";
    /** Page root under the book server. */
    public static final String TEMPLATE_PATH = BOOK_SERVER_PATH + "template/";
    /** MiGu platform root: VersionInfo.MIGU_SERVER = baseUrl() + MIGU_PATH. */
    public static final String MIGU_PATH = "/migu";
    /** CMCC portal: VersionInfo.CMCC_SERVER_URL = baseUrl() + CMCC_PATH (reg.ajax sends it too). */
    public static final String CMCC_PATH = "/portalapi";
    /** XYPay order URL; serverPayUrl = "%1$s" + PAY_PATH + "?from=app" with the address baseUrl(). */
    public static final String PAY_PATH = "/pay/xypay";
    /** Page a "wap" recharge opens in the browser. */
    public static final String PAY_WAP_PATH = "/pay/wap";
    /** Files by URL. */
    public static final String FILES_PATH = "/files/";
    /** getfreedownloads' downloadUrl; the chapter comes from the chapterurl header. */
    public static final String CHAPTER_FILE_PATH = FILES_PATH + "chapter";
    public static final String BOOK_FILE_PATH = FILES_PATH + "books/";
    public static final String COVER_PATH = FILES_PATH + "covers/";
    public static final String APK_PATH = FILES_PATH + "app/";

    static final int OK = 1000;
    static final int ERR_PARAM = 1001;
    static final int ERR_CODE = 1002;
    static final int ERR_USER = 1003;
    static final int ERR_NOT_FOUND = 1004;
    static final int ERR_BALANCE = 2001;
    static final int ERR_PENDING = 2002;
    static final int ERR_NOT_PAID = 2003;

    /** Push heartbeat: a "receiveBack" line the client echoes. */
    static final long PUSH_HEARTBEAT_MS = 30 * 1000;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    static final class User {
        String userId;
        String phone;
        String account;
        String token;
        int coins;
    }

    static final class Order {
        String orderId;
        String userId;
        String bookId;
        int fromChapter;
        int count;
        int price;
        boolean paid;
        long time;
    }

    static final class Recharge {
        String rechargeId;
        String userId;
        String carrier;
        String type;
        String price;
        int coins;
        /** "0" pending, "1" paid; nothing here ever sets "2" (failed). */
        String result = "0";
        String verifyCode;
        long time;
    }

    private HttpServer http;
    private ExecutorService executor;
    private ServerSocket pushServer;
    private final List<Socket> pushClients = new ArrayList<Socket>();
    private Timer pushTimer;
    private volatile boolean stopped;
    /** The app version update.ajax offers; a test may raise it with offerVersion. */
    private volatile String latestVersion = StandInData.LATEST_VERSION;

    private final Random random = new Random();
    private int nextUserId = 10001;
    private int nextSerial = 1;
    private final Map<String, String> loginCodes = new HashMap<String, String>();
    /** Heartbeat lines echoed by push clients. */
    private int pushEchoes;
    /** The params of the last feedback.ajax call. */
    private Map<String, String> lastFeedback;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    /** The user who logged in last: this stand-in serves one device. */
    private User deviceUser;
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, Recharge> recharges = new LinkedHashMap<String, Recharge>();
    /** Chapters bought, as "userId/bookId/chapter". */
    private final List<String> purchases = new ArrayList<String>();
    /** Chapters served per book, for the ranking area. */
    private final Map<String, Integer> reads = new HashMap<String, Integer>();

    private StandInServer() {
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.startHttp();
        server.startPush();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int pushPort() {
        return pushServer.getLocalPort();
    }

    public void stop() {
        stopped = true;
        http.stop(0);
        executor.shutdownNow();
        pushTimer.cancel();
        try {
            pushServer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        synchronized (pushClients) {
            for (Socket socket : pushClients) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            pushClients.clear();
        }
    }

    /** The code getidentifycode.ajax last "sent" to this phone, or null. */
    public synchronized String lastLoginCode(String phone) {
        return loginCodes.get(phone);
    }

    /**
     * Marks a pending recharge (a MiGu recharge, an XYPay order or a legacy trade) paid and adds
     * the coins to its user. Returns false when no such pending recharge exists.
     */
    public synchronized boolean markRechargePaid(String rechargeId, int coins) {
        Recharge recharge = recharges.get(rechargeId);
        if (recharge == null || !"0".equals(recharge.result)) {
            return false;
        }
        recharge.result = "1";
        recharge.coins = coins;
        User user = recharge.userId != null ? users.get(recharge.userId) : null;
        if (user != null) {
            user.coins += coins;
        }
        return true;
    }

    /** The params of the last feedback.ajax call, or null. */
    public synchronized Map<String, String> lastFeedback() {
        return lastFeedback;
    }

    /** From now on update.ajax offers this app version to any older client. */
    public void offerVersion(String version) {
        latestVersion = version;
    }

    // ---------------------------------------------------------------- HTTP

    private void startHttp() throws IOException {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    private void dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        if (path.startsWith(TEMPLATE_PATH)) {
            sendHtml(exchange, page(exchange, path.substring(TEMPLATE_PATH.length()), params));
        } else if (path.startsWith(BOOK_SERVER_PATH)) {
            String action = path.substring(BOOK_SERVER_PATH.length());
            if (action.equals("ajax/user/reg.ajax")) {
                sendText(exchange, "application/json; charset=utf-8", reg(exchange).toString());
            } else {
                sendJson(exchange, bookServer(exchange, action, params));
            }
        } else if (path.startsWith(MIGU_PATH + "/")) {
            sendJson(exchange, migu(path.substring(MIGU_PATH.length()), params));
        } else if (path.equals(CMCC_PATH)) {
            cmcc(exchange, params);
        } else if (path.equals(PAY_PATH)) {
            sendJson(exchange, xyPay(exchange, params));
        } else if (path.equals(PAY_WAP_PATH)) {
            sendHtml(exchange, wapPayPage(params));
        } else if (path.startsWith(FILES_PATH)) {
            file(exchange, path);
        } else {
            sendJson(exchange, fail(ERR_NOT_FOUND, "接口不存在"));
        }
    }

    private JSONObject bookServer(HttpExchange exchange, String action, Map<String, String> p)
            throws JSONException {
        if (action.equals("ajax/user/update.ajax")) {
            return update(exchange);
        } else if (action.equals("ajax/user/user_login.ajax")) {
            return userLogin(exchange, p);
        } else if (action.equals("ajax/user/oauth.ajax")) {
            return oauth(p);
        } else if (action.equals("ajax/book/getbaseinfo.ajax")) {
            return baseInfo(p);
        } else if (action.equals("ajax/book/getcatalog.ajax")) {
            return catalog(p);
        } else if (action.equals("ajax/book/getcharpter.ajax")) {
            return chapter(exchange, p);
        } else if (action.equals("ajax/book/verifycharpter.ajax")) {
            return verifyChapter(p);
        } else if (action.equals("ajax/book/getbookupdateinfo.ajax")) {
            return bookUpdateInfo(p);
        } else if (action.equals("ajax/boss/content_update_check.ajax")) {
            return contentUpdateCheck(p);
        } else if (action.equals("ajax/download/getfreedownloads.ajax")) {
            return freeDownloads(p);
        } else if (action.equals("ajax/content/download.ajax")) {
            return contentDownload(p);
        } else if (action.equals("ajax/boss/purchase.ajax")) {
            return legacyPurchase(exchange, p);
        } else if (action.equals("ajax/boss/chinamobile_payment_update.ajax")) {
            JSONObject data = new JSONObject();
            data.put("pay", new JSONObject());
            return envelope(ERR_NOT_PAID, "订单未完成支付", data);
        } else if (action.equals("ajax/boss/szfPay.ajax")) {
            return legacyTrade(exchange, p.get("outTradeNo"));
        } else if (action.equals("ajax/boss/szfPayStatus.ajax")) {
            return legacyTradeState(p.get("outTradeNo"), true);
        } else if (action.equals("ajax/boss/kjzf_alipay.ajax")) {
            return legacyTradeState(p.get("tradeNo"), false);
        } else if (action.equals("app/user/getidentifycode.ajax")) {
            return sendCode(p);
        } else if (action.equals("app/user/login.ajax")) {
            return login(p);
        } else if (action.equals("app/user/feedback.ajax")) {
            synchronized (this) {
                lastFeedback = p;
            }
            return envelope(OK, "感谢您的反馈", null);
        } else if (action.equals("pay/getpaystate.ajax")) {
            return payState(p);
        } else if (action.equals("pay/postVerifycode.ajax")) {
            return postVerifyCode(p);
        } else if (action.equals("pay/getpurchase.ajax")) {
            return purchaseInfo(exchange, p);
        } else if (action.equals("pay/getbalance.ajax")) {
            User user = userFrom(exchange, p);
            JSONObject data = new JSONObject();
            data.put("balance", user != null ? balanceOf(user) : 0);
            return ok(data);
        }
        return fail(ERR_NOT_FOUND, "接口不存在");
    }

    // ---------------------------------------------------------------- book server

    private synchronized JSONObject reg(HttpExchange exchange) throws Exception {
        Headers headers = exchange.getRequestHeaders();
        User user = userByToken(headers.getFirst("Token"));
        String channelCode = headers.getFirst("X-Channel-Code");
        JSONObject constant = new JSONObject();
        constant.put("apiversion", "1.0.0");
        constant.put("channelCode", channelCode != null ? channelCode : "standin");
        // No client password is made; the client decodes an empty one to null.
        constant.put("clientPassword", "");
        constant.put("clientUrl", baseUrl() + CMCC_PATH);
        JSONObject data = new JSONObject();
        data.put("const", new JSONArray().put(constant));
        data.put("token", user != null ? user.token : newToken());
        data.put("update", updateInfo());
        data.put("pushSwitch", 1);
        data.put("storeSwitch", 1);
        data.put("loginImage", "");
        data.put("schemeId", "1");
        JSONArray channels = new JSONArray();
        for (String[] channel : StandInData.CHANNELS) {
            JSONObject c = new JSONObject();
            c.put("channelname", channel[1]);
            c.put("url", channelUrl(channel[0]));
            JSONArray areas = new JSONArray();
            for (int i = 2; i + 1 < channel.length; i += 2) {
                JSONObject area = new JSONObject();
                area.put("areaname", channel[i + 1]);
                area.put("url", areaUrl(channel[0], (i - 2) / 2));
                areas.put(area);
            }
            c.put("areas", areas);
            channels.put(c);
        }
        data.put("channels", channels);
        JSONObject result = envelope(OK, "操作成功", data);
        // Binary parts travel as ISO-8859-1 strings; the client turns them back into bytes.
        result.put("resourceData", new String(resourceZip(), LATIN1));
        result.put("homepageData", new String(channelPage(StandInData.CHANNELS[0], 0).getBytes(UTF8), LATIN1));
        result.put("loginReward", new String(
                html("登录奖励", "<p>今日已登录，暂无奖励。</p>").getBytes(UTF8), LATIN1));
        return result;
    }

    private JSONObject updateInfo() throws JSONException {
        JSONObject update = new JSONObject();
        update.put("isForce", "0");
        update.put("url", baseUrl() + APK_PATH + "ggread-" + latestVersion + ".apk");
        update.put("versionNo", latestVersion);
        update.put("message", "版本 " + latestVersion);
        return update;
    }

    /** "update" only when the version in Client-Agent is older than the latest one. */
    private JSONObject update(HttpExchange exchange) throws JSONException {
        String agent = exchange.getRequestHeaders().getFirst("Client-Agent");
        String version = agent != null && agent.indexOf('/') >= 0 ? agent.substring(0, agent.indexOf('/')) : agent;
        JSONObject data = new JSONObject();
        if (compareVersions(latestVersion, version) > 0) {
            JSONObject update = updateInfo();
            // update.ajax's readers (about screen, user center) take "1" as forced, "2" or "3" as
            // optional and "0" as no update.
            update.put("isForce", "2");
            data.put("update", update);
        }
        return ok(data);
    }

    private synchronized JSONObject userLogin(HttpExchange exchange, Map<String, String> p)
            throws JSONException {
        User user = userFrom(exchange, p);
        if (user == null) {
            return fail(ERR_USER, "请使用手机号和验证码登录");
        }
        JSONObject data = new JSONObject();
        data.put("userid", user.userId);
        data.put("token", user.token);
        data.put("useraccount", user.account);
        return ok(data);
    }

    private synchronized JSONObject oauth(Map<String, String> p) throws JSONException {
        String openId = p.get("openId");
        if (isEmpty(openId)) {
            return fail(ERR_PARAM, "缺少openId");
        }
        User user = null;
        for (User u : users.values()) {
            if (("oauth:" + openId).equals(u.account)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser(null, "oauth:" + openId);
        }
        JSONObject data = new JSONObject();
        data.put("userid", user.userId);
        data.put("token", user.token);
        return ok(data);
    }

    private JSONObject baseInfo(Map<String, String> p) throws JSONException {
        Book book = StandInData.find(p.get("contentid"));
        if (book == null) {
            return fail(ERR_NOT_FOUND, "书籍不存在");
        }
        JSONObject data = new JSONObject();
        data.put("contentId", book.id);
        data.put("name", book.name);
        data.put("author", book.author);
        data.put("coverUrl", coverUrl(book));
        data.put("count", book.count());
        data.put("feeChapter", StandInData.FIRST_FEE_CHAPTER);
        data.put("latestChapterIndex", book.count());
        data.put("bookType", book.finished ? 1 : 2);
        data.put("isOver", book.finished ? 1 : 0);
        data.put("description", book.intro);
        return ok(data);
    }

    private JSONObject catalog(Map<String, String> p) throws JSONException {
        Book book = StandInData.find(p.get("contentid"));
        if (book == null) {
            return fail(ERR_NOT_FOUND, "书籍不存在");
        }
        int pageIndex = toInt(p.get("pageindex"), 1);
        int pageSize = toInt(p.get("pagesize"), 100);
        JSONArray lists = new JSONArray();
        for (int i = 1; i <= book.count(); i++) {
            if (inPage(i, pageIndex, pageSize)) {
                JSONObject item = new JSONObject();
                item.put("chapterIndex", i);
                item.put("chapterName", book.chapterName(i));
                lists.put(item);
            }
        }
        JSONObject data = new JSONObject();
        data.put("contentId", book.id);
        data.put("totalSize", book.count());
        data.put("lists", lists);
        return ok(data);
    }

    private synchronized JSONObject chapter(HttpExchange exchange, Map<String, String> p)
            throws JSONException {
        Book book = StandInData.find(p.get("contentid"));
        int index = toInt(p.get("chapterindex"), 0);
        if (book == null || !book.hasChapter(index)) {
            return fail(ERR_NOT_FOUND, "章节不存在");
        }
        countRead(book);
        boolean open = isOpen(userFrom(exchange, p), book, index);
        JSONObject download = new JSONObject();
        download.put("contentID", book.id);
        JSONObject data = new JSONObject();
        data.put("chapter", open ? book.chapterText(index) : feeNotice(book, index));
        data.put("chapterIndex", index);
        data.put("isOrder", open);
        data.put("download", download);
        return ok(data);
    }

    /**
     * Compares the MD5 the client sends with the MD5 of the chapter computed the same way
     * (CR, LF and tab removed, upper-case hex), and the catalog MD5 when one is sent.
     */
    private JSONObject verifyChapter(Map<String, String> p) throws JSONException {
        Book book = StandInData.find(p.get("contentid"));
        int index = toInt(p.get("chapterindex"), 0);
        if (book == null || !book.hasChapter(index)) {
            return fail(ERR_NOT_FOUND, "章节不存在");
        }
        String text = book.chapterText(index).replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "");
        boolean same = md5(text).equalsIgnoreCase(String.valueOf(p.get("chapterMD5")));
        String catalogMD5 = p.get("catalogMD5");
        if (same && catalogMD5 != null) {
            StringBuilder b = new StringBuilder("[");
            for (int i = 1; i <= book.count(); i++) {
                if (i > 1) {
                    b.append(",");
                }
                b.append("{\"chapterIndex\":").append(i).append(",\"chapterName\":\"")
                        .append(book.chapterName(i)).append("\"}");
            }
            b.append("]");
            same = md5(b.toString()).equalsIgnoreCase(catalogMD5);
        }
        JSONObject data = new JSONObject();
        data.put("verifyResult", same ? 1 : 0);
        return ok(data);
    }

    private JSONObject bookUpdateInfo(Map<String, String> p) throws JSONException {
        JSONArray books = new JSONArray();
        for (Book book : booksOf(p.get("contentid"))) {
            JSONObject item = new JSONObject();
            item.put("contentId", book.id);
            item.put("latestChapterIndex", book.count());
            item.put("count", book.count());
            item.put("feechapter", StandInData.FIRST_FEE_CHAPTER);
            books.put(item);
        }
        JSONObject data = new JSONObject();
        data.put("books", books);
        return ok(data);
    }

    private JSONObject contentUpdateCheck(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (Book book : booksOf(p.get("updateContentIDs"))) {
            JSONObject item = new JSONObject();
            item.put("id", book.id);
            item.put("lastUpdate", book.count());
            item.put("chapterName", book.chapterName(book.count()));
            item.put("isOver", book.finished);
            list.put(item);
        }
        JSONObject data = new JSONObject();
        data.put("ContentVOList", list);
        return ok(data);
    }

    /** Free chapters only; the list runs from chapter 1 because the client indexes it so. */
    private JSONObject freeDownloads(Map<String, String> p) throws JSONException {
        Book book = StandInData.find(p.get("contentid"));
        if (book == null) {
            return fail(ERR_NOT_FOUND, "书籍不存在");
        }
        int pageIndex = toInt(p.get("pageindex"), 1);
        int pageSize = toInt(p.get("pagesize"), 100);
        JSONArray lists = new JSONArray();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        for (int i = 1; i <= book.count(); i++) {
            if (book.isFree(i) && inPage(i, pageIndex, pageSize)) {
                String chapterUrl = book.id + "/" + i;
                JSONObject item = new JSONObject();
                item.put("sign", md5(chapterUrl + timeStamp).toLowerCase());
                item.put("timeStamp", timeStamp);
                item.put("chapterUrl", chapterUrl);
                item.put("chapterName", book.chapterName(i));
                item.put("chapterIndex", i);
                lists.put(item);
            }
        }
        JSONObject data = new JSONObject();
        data.put("contentId", Integer.parseInt(book.id));
        data.put("totalSize", book.count());
        data.put("port", String.valueOf(port()));
        data.put("downloadUrl", baseUrl() + CHAPTER_FILE_PATH);
        data.put("lists", lists);
        return ok(data);
    }

    private JSONObject contentDownload(Map<String, String> p) throws JSONException {
        Book book = StandInData.find(p.get("bookid"));
        if (book == null) {
            return fail(ERR_NOT_FOUND, "书籍不存在");
        }
        JSONObject data = new JSONObject();
        data.put("download", downloadInfo(book));
        data.put("pay", noPayment());
        return ok(data);
    }

    /**
     * purchase.ajax: buys chapterNum chapters from chapterIndex with the user's coins, or fails
     * when the balance can't cover them.
     */
    private synchronized JSONObject legacyPurchase(HttpExchange exchange, Map<String, String> p)
            throws JSONException {
        User user = userFrom(exchange, p);
        if (user == null) {
            return fail(ERR_USER, "请先登录");
        }
        Book book = StandInData.find(p.get("bookid"));
        if (book == null) {
            return fail(ERR_NOT_FOUND, "书籍不存在");
        }
        int from = toInt(p.get("chapterIndex"), StandInData.FIRST_FEE_CHAPTER);
        Order order = newOrder(user, book, from, toInt(p.get("chapterNum"), 1));
        if (!pay(user, order)) {
            return fail(ERR_BALANCE, "余额不足");
        }
        JSONObject data = new JSONObject();
        data.put("download", downloadInfo(book));
        data.put("pay", noPayment());
        return ok(data);
    }

    /** szfPay.ajax: the trade is kept as a pending recharge under its outTradeNo. */
    private synchronized JSONObject legacyTrade(HttpExchange exchange, String tradeNo)
            throws JSONException {
        User user = userFrom(exchange, new HashMap<String, String>());
        Recharge recharge = newRecharge(user, "", "szf", "wap", "0");
        if (!isEmpty(tradeNo)) {
            recharges.remove(recharge.rechargeId);
            recharge.rechargeId = tradeNo;
            recharges.put(tradeNo, recharge);
        }
        JSONObject data = new JSONObject();
        data.put("outTradeNo", recharge.rechargeId);
        return ok(data);
    }

    private synchronized JSONObject legacyTradeState(String tradeNo, boolean backUrl)
            throws JSONException {
        Recharge recharge = tradeNo != null ? recharges.get(tradeNo) : null;
        if (recharge == null || !"1".equals(recharge.result)) {
            return fail(ERR_PENDING, "支付尚未完成");
        }
        JSONObject data = new JSONObject();
        if (backUrl) {
            data.put("success_back_url", baseUrl() + TEMPLATE_PATH + "user/square_recharge.vhtml");
        }
        return ok(data);
    }

    private synchronized JSONObject sendCode(Map<String, String> p) throws JSONException {
        String phone = p.get("phonenum");
        if (isEmpty(phone)) {
            return fail(ERR_PARAM, "请输入手机号");
        }
        // Four digits: the login screen takes the four characters before the SMS's marker text.
        loginCodes.put(phone, String.valueOf(1000 + random.nextInt(9000)));
        return envelope(OK, "验证码已发送", null);
    }

    private synchronized JSONObject login(Map<String, String> p) throws JSONException {
        String phone = p.get("phonenum");
        String code = p.get("code");
        if (isEmpty(phone) || code == null || !code.equals(loginCodes.get(phone))) {
            return fail(ERR_CODE, "验证码错误或已过期");
        }
        loginCodes.remove(phone);
        User user = userByPhone(phone);
        if (user == null) {
            user = newUser(phone, phone);
        } else {
            user.token = newToken();
        }
        JSONObject data = new JSONObject();
        data.put("userid", user.userId);
        data.put("useraccount", user.account);
        data.put("token", user.token);
        data.put("operators", operatorOf(phone));
        deviceUser = user;
        return ok(data);
    }

    private synchronized JSONObject payState(Map<String, String> p) throws JSONException {
        Recharge recharge = recharges.get(String.valueOf(p.get("orderNo")));
        if (recharge == null) {
            return fail(ERR_NOT_FOUND, "订单不存在");
        }
        JSONObject data = new JSONObject();
        data.put("orderNo", recharge.rechargeId);
        data.put("payState", recharge.result);
        if (!"1".equals(recharge.result)) {
            return envelope(ERR_PENDING, "支付尚未完成", data);
        }
        return ok(data);
    }

    private synchronized JSONObject postVerifyCode(Map<String, String> p) throws JSONException {
        Recharge recharge = recharges.get(String.valueOf(p.get("orderNo")));
        if (recharge == null) {
            return fail(ERR_NOT_FOUND, "订单不存在");
        }
        recharge.verifyCode = p.get("verifyCode");
        JSONObject data = new JSONObject();
        data.put("orderNo", recharge.rechargeId);
        return ok(data);
    }

    private synchronized JSONObject purchaseInfo(HttpExchange exchange, Map<String, String> p)
            throws JSONException {
        User user = userFrom(exchange, p);
        JSONObject plan = new JSONObject();
        plan.put("coins", StandInData.CHAPTER_PRICE);
        plan.put("price", yuan(StandInData.CHAPTER_PRICE));
        JSONObject data = new JSONObject();
        data.put("chargeWay", 1);
        data.put("coins", StandInData.CHAPTER_PRICE);
        data.put("price", yuan(StandInData.CHAPTER_PRICE));
        data.put("pricePlanList", new JSONArray().put(plan));
        data.put("userCoins", user != null ? user.coins : 0);
        return ok(data);
    }

    // ---------------------------------------------------------------- MiGu

    private synchronized JSONObject migu(String action, Map<String, String> p) throws JSONException {
        if (action.equals("/book/detail")) {
            Book book = StandInData.find(p.get("bookid"));
            if (book == null) {
                return fail(ERR_NOT_FOUND, "书籍不存在");
            }
            JSONObject data = new JSONObject();
            data.put("bookId", book.id);
            data.put("showName", book.name);
            data.put("author", book.author);
            data.put("bigCoverLogo", coverUrl(book));
            data.put("chapterSize", book.count());
            data.put("freeChapterCount", StandInData.FIRST_FEE_CHAPTER - 1);
            data.put("status", book.finished ? "1" : "0");
            return ok(data);
        } else if (action.equals("/book/catalog")) {
            Book book = StandInData.find(p.get("bookid"));
            if (book == null) {
                return fail(ERR_NOT_FOUND, "书籍不存在");
            }
            int page = toInt(p.get("page"), 1);
            int perPage = toInt(p.get("perpage"), 100);
            JSONArray list = new JSONArray();
            for (int i = 1; i <= book.count(); i++) {
                if (inPage(i, page, perPage)) {
                    JSONObject item = new JSONObject();
                    item.put("chapterSort", i);
                    item.put("chapterName", book.chapterName(i));
                    list.put(item);
                }
            }
            JSONObject data = new JSONObject();
            data.put("bookId", book.id);
            data.put("chapterList", list);
            return ok(data);
        } else if (action.equals("/book/chapter")) {
            Book book = StandInData.find(p.get("bookid"));
            int index = toInt(p.get("chaptersort"), 0);
            if (book == null || !book.hasChapter(index)) {
                return fail(ERR_NOT_FOUND, "章节不存在");
            }
            countRead(book);
            boolean open = isOpen(userOf(p), book, index);
            JSONObject data = new JSONObject();
            data.put("content", open ? book.chapterText(index) : feeNotice(book, index));
            data.put("chapterSort", index);
            data.put("isOrdered", open ? "1" : "0");
            data.put("bookId", book.id);
            return ok(data);
        } else if (action.equals("/user/balance")) {
            User user = userOf(p);
            int coins = user != null ? balanceOf(user) : 0;
            JSONObject data = new JSONObject();
            data.put("balance", coins);
            data.put("ticket", coins);
            return ok(data);
        } else if (action.equals("/user/token")) {
            User user = userByPhone(p.get("phone"));
            if (user == null) {
                return fail(ERR_USER, "用户不存在");
            }
            JSONObject data = new JSONObject();
            data.put("token", user.token);
            return ok(data);
        } else if (action.equals("/order/list")) {
            return orderTypes(p);
        } else if (action.equals("/order/creation")) {
            User user = userOf(p);
            Book book = StandInData.find(p.get("bookid"));
            if (user == null) {
                return fail(ERR_USER, "请先登录");
            }
            if (book == null) {
                return fail(ERR_NOT_FOUND, "书籍不存在");
            }
            Order order = newOrder(user, book, toInt(p.get("chaptersort"), 0), toInt(p.get("type"), 1));
            if (order.price > user.coins) {
                orders.remove(order.orderId);
                return fail(ERR_BALANCE, "余额不足");
            }
            JSONObject data = new JSONObject();
            data.put("orderId", order.orderId);
            data.put("price", order.price);
            return ok(data);
        } else if (action.equals("/order/confirmation")) {
            Order order = orders.get(String.valueOf(p.get("orderid")));
            if (order == null) {
                return fail(ERR_NOT_FOUND, "订单不存在");
            }
            if (!order.paid && !pay(users.get(order.userId), order)) {
                return fail(ERR_BALANCE, "余额不足");
            }
            JSONObject data = new JSONObject();
            data.put("orderId", order.orderId);
            return ok(data);
        } else if (action.equals("/recharge/creation")) {
            User user = userOf(p);
            if (user == null) {
                return fail(ERR_USER, "请先登录");
            }
            String carrier = isEmpty(p.get("carrier")) ? operatorOf(user.phone) : p.get("carrier");
            String type = carrier.equals("mobile") ? "sms" : carrier.equals("unicom") ? "verifycode" : "wap";
            Recharge recharge = newRecharge(user, String.valueOf(p.get("price")), carrier, type, null);
            JSONObject data = new JSONObject();
            data.put("rechargeId", recharge.rechargeId);
            data.put("carrier", carrier);
            data.put("type", type);
            data.put("coin", String.valueOf(recharge.coins));
            data.put("port", type.equals("sms") ? "10658000" : "");
            data.put("message", type.equals("sms") ? "CZ" + recharge.rechargeId : "");
            data.put("url", type.equals("wap")
                    ? baseUrl() + PAY_WAP_PATH + "?rechargeid=" + recharge.rechargeId : "");
            return ok(data);
        } else if (action.equals("/recharge/query")) {
            Recharge recharge = recharges.get(String.valueOf(p.get("rechargeid")));
            if (recharge == null) {
                return fail(ERR_NOT_FOUND, "充值记录不存在");
            }
            JSONObject data = new JSONObject();
            data.put("result", recharge.result);
            return ok(data);
        } else if (action.equals("/recharge/verification")) {
            Recharge recharge = recharges.get(String.valueOf(p.get("rechargeid")));
            if (recharge == null) {
                return fail(ERR_NOT_FOUND, "充值记录不存在");
            }
            recharge.verifyCode = p.get("verifycode");
            return envelope(OK, "验证码已提交", null);
        }
        return fail(ERR_NOT_FOUND, "接口不存在");
    }

    /** The chapter alone, and the rest of the fee chapters from it when there are more. */
    private JSONObject orderTypes(Map<String, String> p) throws JSONException {
        Book book = StandInData.find(p.get("bookid"));
        int from = toInt(p.get("chaptersort"), 0);
        if (book == null || !book.hasChapter(from)) {
            return fail(ERR_NOT_FOUND, "章节不存在");
        }
        int rest = book.count() - Math.max(from, StandInData.FIRST_FEE_CHAPTER) + 1;
        JSONArray lists = new JSONArray();
        JSONObject one = new JSONObject();
        one.put("type", "1");
        one.put("price", StandInData.CHAPTER_PRICE);
        one.put("description", "购买本章");
        lists.put(one);
        if (rest > 1) {
            JSONObject all = new JSONObject();
            all.put("type", String.valueOf(rest));
            all.put("price", rest * StandInData.CHAPTER_PRICE);
            all.put("description", "购买本章及之后" + rest + "章");
            lists.put(all);
        }
        JSONObject data = new JSONObject();
        data.put("lists", lists);
        return ok(data);
    }

    // ---------------------------------------------------------------- CMCC portal and XYPay

    /** Answers every product query "not ordered" with no product to subscribe to. */
    private void cmcc(HttpExchange exchange, Map<String, String> p) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("Action");
        String resultCode = "0";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
        if ("getContentProductInfo".equals(action)) {
            xml.append("<GetContentProductInfoRsp><contentId>").append(esc(p.get("contentId")))
                    .append("</contentId><isOrdered>false</isOrdered><chargeMode>1</chargeMode>")
                    .append("<ProductInfo><productID/></ProductInfo></GetContentProductInfoRsp>");
        } else {
            resultCode = "3001";
            xml.append("<ErrorRsp><isOrdered>false</isOrdered><message>订购未完成</message></ErrorRsp>");
        }
        xml.append("</Response>");
        exchange.getResponseHeaders().set("result-code", resultCode);
        sendText(exchange, "text/xml; charset=utf-8", xml.toString());
    }

    /** The XYPay order: a pending recharge whose id is the orderNo. */
    private synchronized JSONObject xyPay(HttpExchange exchange, Map<String, String> p)
            throws JSONException {
        User user = users.get(String.valueOf(exchange.getRequestHeaders().getFirst("UserId")));
        String price = String.valueOf(p.get("price"));
        Recharge recharge = newRecharge(user, price, String.valueOf(p.get("type")), "sms", null);
        JSONObject data = new JSONObject();
        data.put("msgPayInfo", "XY" + recharge.rechargeId);
        data.put("msgPayPhone", "10690000");
        data.put("orderNo", recharge.rechargeId);
        return ok(data);
    }

    private synchronized String wapPayPage(Map<String, String> p) {
        Recharge recharge = recharges.get(String.valueOf(p.get("rechargeid")));
        if (recharge == null) {
            return html("充值", "<p>充值记录不存在。</p>");
        }
        return html("充值", "<p>充值单号：" + esc(recharge.rechargeId) + "</p><p>金额：" + esc(recharge.price)
                + "元</p><p>状态：" + ("1".equals(recharge.result) ? "已到账" : "等待支付") + "</p>");
    }

    // ---------------------------------------------------------------- files

    private void file(HttpExchange exchange, String path) throws IOException {
        if (path.equals(CHAPTER_FILE_PATH)) {
            String chapterUrl = String.valueOf(exchange.getRequestHeaders().getFirst("chapterurl"));
            int slash = chapterUrl.indexOf('/');
            Book book = slash > 0 ? StandInData.find(chapterUrl.substring(0, slash)) : null;
            int index = slash > 0 ? toInt(chapterUrl.substring(slash + 1), 0) : 0;
            if (book == null || !book.hasChapter(index)) {
                send(exchange, 404, "text/plain; charset=utf-8", "no such chapter".getBytes(UTF8));
            } else if (!book.isFree(index)) {
                send(exchange, 403, "text/plain; charset=utf-8", "fee chapter".getBytes(UTF8));
            } else {
                sendText(exchange, "text/plain; charset=utf-8", book.chapterText(index));
            }
        } else if (path.startsWith(BOOK_FILE_PATH) && path.endsWith(".seeb")) {
            Book book = StandInData.find(path.substring(BOOK_FILE_PATH.length(), path.length() - 5));
            if (book == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "no such book".getBytes(UTF8));
            } else {
                sendRange(exchange, seebFile(book));
            }
        } else if (path.startsWith(COVER_PATH) && path.endsWith(".png")) {
            Book book = StandInData.find(path.substring(COVER_PATH.length(), path.length() - 4));
            if (book == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "no such cover".getBytes(UTF8));
            } else {
                send(exchange, 200, "image/png", cover(book));
            }
        } else if (path.startsWith(APK_PATH) && path.endsWith(".apk")) {
            sendRange(exchange, apkFile(path.substring(APK_PATH.length())));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
        }
    }

    /** 200 with the whole file, or 206 with Content-Range for "Range: bytes=from-[to]". */
    private void sendRange(HttpExchange exchange, byte[] bytes) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=") || range.indexOf('-') < 0) {
            send(exchange, 200, "application/octet-stream", bytes);
            return;
        }
        String spec = range.substring("bytes=".length());
        int dash = spec.indexOf('-');
        // A suffix range such as bytes=-500 is read here as bytes 0 to 500, whereas HTTP means the
        // last 500 bytes; a list of ranges is read as its first start to the end of the file.
        int from = toInt(spec.substring(0, dash).trim(), 0);
        int to = dash + 1 < spec.length() ? toInt(spec.substring(dash + 1).trim(), bytes.length - 1)
                : bytes.length - 1;
        to = Math.min(to, bytes.length - 1);
        // A range whose end is before its start gets 416 here; HTTP counts such a range invalid
        // and serves the whole file with 200.
        if (from >= bytes.length || from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(exchange, 416, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(bytes, from, part, 0, part.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        send(exchange, 206, "application/octet-stream", part);
    }

    /** The book file: a header line and the free chapters; fee chapters are not in it. */
    private byte[] seebFile(Book book) {
        StringBuilder b = new StringBuilder();
        b.append("SEEB standin;").append(book.id).append(";").append(book.name).append(";")
                .append(book.author).append(";").append(book.count()).append("\n");
        for (int i = 1; i <= book.count(); i++) {
            if (book.isFree(i)) {
                b.append(book.chapterText(i)).append("\n");
            }
        }
        return b.toString().getBytes(UTF8);
    }

    /** A small zip standing for an update APK. */
    private byte[] apkFile(String name) throws IOException {
        // One text entry and no manifest or signature, so Android's package installer refuses it,
        // unlike a real APK.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("standin.txt"));
        zip.write(("stand-in for " + name + ", version " + StandInData.LATEST_VERSION + "\n").getBytes(UTF8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    /** A plain 60x80 PNG in one colour a book, written with java.util.zip alone. */
    private byte[] cover(Book book) throws IOException {
        int width = 60;
        int height = 80;
        int shade = 0x30 + 0x30 * (Integer.parseInt(book.id) % 3);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            pixels.write(0);
            for (int x = 0; x < width; x++) {
                pixels.write(shade);
                pixels.write(0x80);
                pixels.write(0xa0);
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(compressed);
        deflater.write(pixels.toByteArray());
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] { 8, 2, 0, 0, 0 });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        pngChunk(out, "IHDR", header.toByteArray());
        pngChunk(out, "IDAT", compressed.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(LATIN1));
        crc.update(data);
        d.writeInt(data.length);
        d.write(type.getBytes(LATIN1));
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** reg.ajax's resourceData: a resources folder with the start page. */
    private byte[] resourceZip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("resources/"));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("resources/initpage.htm"));
        zip.write(html("书城", "<p>正在加载书城……</p>").getBytes(UTF8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- pages

    private String page(HttpExchange exchange, String name, Map<String, String> p) {
        if (name.equals("store/channel.vhtml")) {
            String[] channel = StandInData.findChannel(String.valueOf(p.get("channel")));
            return channel != null ? channelPage(channel, 0) : html("书城", "<p>频道不存在。</p>");
        } else if (name.equals("store/area.vhtml")) {
            String[] channel = StandInData.findChannel(String.valueOf(p.get("channel")));
            int area = toInt(p.get("area"), 0);
            if (channel == null || 2 + area * 2 + 1 >= channel.length) {
                return html("书城", "<p>分区不存在。</p>");
            }
            return channelPage(channel, area);
        } else if (name.equals("content/book_detail.vhtml")) {
            return detailPage(StandInData.find(p.get("bookid")));
        } else if (name.equals("content/comments.vhtml")) {
            Book book = StandInData.find(p.get("bookid"));
            return html("评论", "<h3>" + (book != null ? "《" + book.name + "》" : "") + "书评</h3><p>暂无评论。</p>");
        } else if (name.equals("content/book_search.vhtml")) {
            return searchPage(p.get("keyword"));
        } else if (name.equals("user/login.vhtml") || name.equals("user/register.vhtml")) {
            return loginPage(name.equals("user/register.vhtml"));
        } else if (name.equals("user/feedback.vhtml")) {
            return html("意见反馈", "<form method=\"post\" action=\"" + baseUrl() + BOOK_SERVER_PATH
                    + "app/user/feedback.ajax\"><p><textarea name=\"content\" rows=\"5\"></textarea></p>"
                    + "<p>联系方式 <input name=\"contact\"></p><p><input type=\"submit\" value=\"提交\"></p></form>");
        } else if (name.equals("user/square_book.vhtml")) {
            return purchaseRecordPage(userFrom(exchange, p));
        } else if (name.equals("user/square_recharge.vhtml")) {
            return rechargeRecordPage(userFrom(exchange, p));
        }
        return html("页面不存在", "<p>页面不存在。</p>");
    }

    private String channelPage(String[] channel, int area) {
        StringBuilder b = new StringBuilder();
        b.append("<div class=\"tabs\">");
        for (int i = 2; i + 1 < channel.length; i += 2) {
            int index = (i - 2) / 2;
            b.append(index == area ? "<b>" : "<a href=\"" + areaUrl(channel[0], index) + "\">")
                    .append(channel[i + 1]).append(index == area ? "</b> " : "</a> ");
        }
        b.append("</div>");
        String selector = channel[2 + area * 2];
        List<Book> books = StandInData.select(selector);
        if (selector.equals("rank")) {
            synchronized (this) {
                Collections.sort(books, new Comparator<Book>() {
                    @Override
                    public int compare(Book a, Book c) {
                        return readsOf(c) - readsOf(a);
                    }
                });
            }
        }
        b.append(bookList(books));
        return html(channel[1], b.toString());
    }

    private String bookList(List<Book> books) {
        StringBuilder b = new StringBuilder();
        if (books.isEmpty()) {
            b.append("<p>没有找到书籍。</p>");
        }
        for (Book book : books) {
            // The bridge opens the book where the page has one; elsewhere (the search tab) the link.
            b.append("<div class=\"book\" onclick=\"if(window.Android){window.Android.OpenBookDetail('")
                    .append(book.id).append("','").append(book.name).append("','").append(detailUrl(book))
                    .append("');return false}\"><img src=\"").append(coverUrl(book))
                    .append("\" width=\"45\" height=\"60\"><b><a href=\"").append(detailUrl(book)).append("\">")
                    .append(book.name).append("</a></b><br>").append(book.author).append(" · ")
                    .append(book.category).append(" · ").append(book.finished ? "完结" : "连载")
                    .append(" · 共").append(book.count()).append("章<br><small>").append(book.intro)
                    .append("</small></div>");
        }
        return b.toString();
    }

    private String detailPage(Book book) {
        if (book == null) {
            return html("书籍详情", "<p>书籍不存在。</p>");
        }
        String id = "'" + book.id + "'";
        StringBuilder b = new StringBuilder();
        b.append("<img src=\"").append(coverUrl(book)).append("\" width=\"60\" height=\"80\">")
                .append("<h3>").append(book.name).append("</h3><p>作者：").append(book.author)
                .append("</p><p>").append(book.finished ? "已完结" : "连载中").append("，共")
                .append(book.count()).append("章，第1章免费，之后每章").append(StandInData.CHAPTER_PRICE)
                .append("币</p><p>").append(book.intro).append("</p><p>");
        if (book.migu) {
            b.append(button("免费试读", "readMiGuBook(" + id + ",'1')"))
                    .append(button("目录", "showMiGuCatalog(" + id + ")"))
                    .append(button("听书", "OnStartPlayByMigu(" + id + ",'')"));
        } else {
            b.append(button("免费试读", "ReadOnline(" + id + ",'1')"))
                    .append(button("目录", "ShowChapterList(" + id + ")"))
                    .append(button("听书", "OnStartPlay(" + id + ",'')"))
                    .append(button("下载", "DownloadContent(" + id + ",'1')"));
        }
        b.append(button("书评", "MoreComments('" + baseUrl() + TEMPLATE_PATH + "content/comments.vhtml?bookid="
                + book.id + "')"));
        b.append("</p><h4>目录</h4><ol>");
        for (int i = 1; i <= book.count(); i++) {
            b.append("<li>").append(book.chapterName(i)).append(book.isFree(i) ? "（免费）" : "").append("</li>");
        }
        b.append("</ol><script>if(window.Android)window.Android.SetPageTitle('").append(book.name)
                .append("');</script>");
        return html(book.name, b.toString());
    }

    private String searchPage(String keyword) {
        StringBuilder b = new StringBuilder();
        b.append("<form method=\"get\" action=\"").append(baseUrl()).append(TEMPLATE_PATH)
                .append("content/book_search.vhtml\"><input name=\"keyword\" value=\"")
                .append(esc(keyword == null ? "" : keyword)).append("\"> <input type=\"submit\" value=\"搜索\"></form>");
        List<Book> found = new ArrayList<Book>();
        if (isEmpty(keyword)) {
            b.append("<p>热门搜索</p>");
            found = StandInData.select("all");
        } else {
            for (Book book : StandInData.BOOKS) {
                if (book.name.contains(keyword) || book.author.contains(keyword)) {
                    found.add(book);
                }
            }
        }
        b.append(bookList(found));
        return html("搜索", b.toString());
    }

    private String loginPage(boolean register) {
        return html(register ? "注册" : "登录",
                "<p>手机号 <input id=\"account\"></p><p>密码 <input id=\"pass\" type=\"password\"></p>"
                + "<p>" + button(register ? "注册" : "登录", register
                        ? "DoLLReadRegister('0',document.getElementById('account').value,"
                                + "document.getElementById('pass').value,'','','')"
                        : "DoLLReadLogin(document.getElementById('account').value,"
                                + "document.getElementById('pass').value)")
                + "</p><p><small>也可以在“我的”页面用手机验证码登录。</small></p>");
    }

    private synchronized String purchaseRecordPage(User user) {
        if (user == null) {
            return html("消费记录", "<p>请先登录。</p>");
        }
        StringBuilder b = new StringBuilder("<table><tr><th>书名</th><th>章节</th><th>花费</th><th>时间</th></tr>");
        int rows = 0;
        for (Order order : orders.values()) {
            if (order.paid && order.userId.equals(user.userId)) {
                Book book = StandInData.find(order.bookId);
                b.append("<tr><td>").append(book != null ? book.name : order.bookId).append("</td><td>第")
                        .append(order.fromChapter).append("章起").append(order.count).append("章</td><td>")
                        .append(order.price).append("币</td><td>").append(time(order.time)).append("</td></tr>");
                rows++;
            }
        }
        b.append("</table>");
        if (rows == 0) {
            b.append("<p>暂无消费记录。</p>");
        }
        return html("消费记录", "<p>余额：" + user.coins + "币</p>" + b);
    }

    private synchronized String rechargeRecordPage(User user) {
        if (user == null) {
            return html("充值记录", "<p>请先登录。</p>");
        }
        StringBuilder b = new StringBuilder("<table><tr><th>单号</th><th>金额</th><th>状态</th><th>时间</th></tr>");
        int rows = 0;
        for (Recharge recharge : recharges.values()) {
            if (user.userId.equals(recharge.userId)) {
                b.append("<tr><td>").append(esc(recharge.rechargeId)).append("</td><td>").append(esc(recharge.price))
                        .append("元</td><td>").append("1".equals(recharge.result) ? "已到账" + recharge.coins + "币" : "等待支付")
                        .append("</td><td>").append(time(recharge.time)).append("</td></tr>");
                rows++;
            }
        }
        b.append("</table>");
        if (rows == 0) {
            b.append("<p>暂无充值记录。</p>");
        }
        return html("充值记录", b.toString());
    }

    private static String button(String label, String call) {
        return "<button onclick=\"if(window.Android)window.Android." + call + "\">" + label + "</button> ";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title><style>"
                + "body{font-family:sans-serif;margin:8px}.book{border-bottom:1px solid #ddd;padding:6px}"
                + ".book img{float:left;margin-right:8px}.book:after{content:'';display:block;clear:both}"
                + "</style></head><body>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- push socket

    private void startPush() throws IOException {
        pushServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    try {
                        pushClient(pushServer.accept());
                    } catch (IOException e) {
                        if (!stopped) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "standin-push");
        accept.setDaemon(true);
        accept.start();
        pushTimer = new Timer("standin-push-heartbeat", true);
        pushTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                pushHeartbeat();
            }
        }, PUSH_HEARTBEAT_MS, PUSH_HEARTBEAT_MS);
    }

    /** Sends a heartbeat to every push client now, as the timer does every PUSH_HEARTBEAT_MS. */
    public void pushHeartbeat() {
        List<Socket> clients;
        synchronized (pushClients) {
            clients = new ArrayList<Socket>(pushClients);
        }
        for (Socket socket : clients) {
            pushLine(socket, "receiveBack" + System.currentTimeMillis());
        }
    }

    /** The heartbeat lines the push clients have echoed so far. */
    public synchronized int pushEchoes() {
        return pushEchoes;
    }

    /**
     * The client may first send one line ("llread" + its user id); after that it only echoes
     * "receiveBack" lines. The server sends one line a serial book, eight ';'-separated fields:
     * text, book id, chapter id, buy flag, content url, book name, content type, fee chapter.
     */
    private void pushClient(final Socket socket) {
        synchronized (pushClients) {
            pushClients.add(socket);
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        // The identity line and the echoes need no answer; echoes are counted.
                        if (line.startsWith("receiveBack")) {
                            synchronized (StandInServer.this) {
                                pushEchoes++;
                            }
                        }
                    }
                } catch (IOException e) {
                    // The client went away.
                }
                synchronized (pushClients) {
                    pushClients.remove(socket);
                }
            }
        }, "standin-push-client");
        reader.setDaemon(true);
        reader.start();
        for (Book book : StandInData.BOOKS) {
            if (!book.finished) {
                pushLine(socket, "《" + book.name + "》更新到" + book.chapterName(book.count()) + ";" + book.id + ";"
                        + book.count() + ";0;" + detailUrl(book) + ";" + book.name + ";2;"
                        + StandInData.FIRST_FEE_CHAPTER);
            }
        }
    }

    private void pushLine(Socket socket, String line) {
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (socket) {
                out.write((line + "\n").getBytes(UTF8));
                out.flush();
            }
        } catch (IOException e) {
            synchronized (pushClients) {
                pushClients.remove(socket);
            }
        }
    }

    // ---------------------------------------------------------------- state helpers

    private User newUser(String phone, String account) {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.phone = phone;
        user.account = account;
        user.token = newToken();
        users.put(user.userId, user);
        return user;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
    }

    private synchronized User userByToken(String token) {
        if (token != null) {
            for (User user : users.values()) {
                if (token.equals(user.token)) {
                    return user;
                }
            }
        }
        return null;
    }

    private synchronized User userByPhone(String phone) {
        if (phone != null) {
            for (User user : users.values()) {
                if (phone.equals(user.phone)) {
                    return user;
                }
            }
        }
        return null;
    }

    /** MiGu calls name the user by userid, else by phone. */
    private synchronized User userOf(Map<String, String> p) {
        User user = users.get(String.valueOf(p.get("userid")));
        return user != null ? user : userByPhone(p.get("phone"));
    }

    /**
     * Book server calls: the Token header, else a userid parameter, else the Userid header, else
     * (the signed API names no user) the device's user.
     */
    private synchronized User userFrom(HttpExchange exchange, Map<String, String> p) {
        User user = userByToken(exchange.getRequestHeaders().getFirst("Token"));
        if (user == null) {
            user = users.get(String.valueOf(p.get("userid")));
        }
        if (user == null) {
            user = users.get(String.valueOf(exchange.getRequestHeaders().getFirst("Userid")));
        }
        return user != null ? user : deviceUser;
    }

    private synchronized int balanceOf(User user) {
        return user.coins;
    }

    private synchronized boolean isOpen(User user, Book book, int index) {
        return book.isFree(index)
                || (user != null && purchases.contains(user.userId + "/" + book.id + "/" + index));
    }

    /** An unpaid order for count fee chapters from the given one. */
    private synchronized Order newOrder(User user, Book book, int from, int count) {
        Order order = new Order();
        order.orderId = "O" + (nextSerial++) + System.currentTimeMillis();
        order.userId = user.userId;
        order.bookId = book.id;
        order.fromChapter = Math.max(from, 1);
        order.time = System.currentTimeMillis();
        for (int i = order.fromChapter; i < order.fromChapter + Math.max(count, 1) && book.hasChapter(i); i++) {
            if (!book.isFree(i) && !purchases.contains(user.userId + "/" + book.id + "/" + i)) {
                order.price += StandInData.CHAPTER_PRICE;
            }
            order.count++;
        }
        orders.put(order.orderId, order);
        return order;
    }

    /** Takes the price from the balance and opens the chapters; false when it can't cover it. */
    private synchronized boolean pay(User user, Order order) {
        if (user == null || user.coins < order.price) {
            return false;
        }
        user.coins -= order.price;
        for (int i = order.fromChapter; i < order.fromChapter + order.count; i++) {
            String key = user.userId + "/" + order.bookId + "/" + i;
            if (!purchases.contains(key)) {
                purchases.add(key);
            }
        }
        order.paid = true;
        return true;
    }

    private synchronized Recharge newRecharge(User user, String price, String carrier, String type,
            String result) {
        Recharge recharge = new Recharge();
        recharge.rechargeId = "R" + (nextSerial++) + System.currentTimeMillis();
        recharge.userId = user != null ? user.userId : null;
        recharge.carrier = carrier;
        recharge.type = type;
        recharge.price = price;
        recharge.coins = (int) Math.round(toDouble(price) * StandInData.COINS_PER_YUAN);
        if (result != null) {
            recharge.result = result;
        }
        recharge.time = System.currentTimeMillis();
        recharges.put(recharge.rechargeId, recharge);
        return recharge;
    }

    private synchronized void countRead(Book book) {
        reads.put(book.id, readsOf(book) + 1);
    }

    private synchronized int readsOf(Book book) {
        Integer n = reads.get(book.id);
        return n != null ? n : 0;
    }

    // ---------------------------------------------------------------- reply helpers

    private String feeNotice(Book book, int index) {
        return "<html><head><title>" + book.chapterName(index) + "</title></head><body><p>本章为收费章节，需"
                + StandInData.CHAPTER_PRICE + "币，购买后即可阅读。</p></body></html>";
    }

    private JSONObject downloadInfo(Book book) throws JSONException {
        JSONObject download = new JSONObject();
        download.put("contentDescription", book.intro);
        download.put("contentID", book.id);
        download.put("contentName", book.name);
        download.put("contentSize", String.valueOf(seebFile(book).length));
        download.put("contentType", book.finished ? "1" : "2");
        download.put("contentUrl", baseUrl() + BOOK_FILE_PATH + book.id + ".seeb");
        download.put("coverUrl", coverUrl(book));
        download.put("downloadTime", time(System.currentTimeMillis()));
        download.put("writerDescription", book.author);
        download.put("writerName", book.author);
        if (!book.finished) {
            // The client reads any isOver as "serial", and "1" as finished.
            download.put("isOver", "0");
        }
        return download;
    }

    /** No payment to start: the client reads both keys with throwing getters. */
    private static JSONObject noPayment() throws JSONException {
        JSONObject pay = new JSONObject();
        pay.put("servOrderSeq", "");
        pay.put("url", "");
        return pay;
    }

    private List<Book> booksOf(String ids) {
        List<Book> list = new ArrayList<Book>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                Book book = StandInData.find(id.trim());
                if (book != null) {
                    list.add(book);
                }
            }
        }
        return list;
    }

    private String channelUrl(String key) {
        if (key.equals("sousuo")) {
            return baseUrl() + TEMPLATE_PATH + "content/book_search.vhtml";
        }
        return baseUrl() + TEMPLATE_PATH + "store/channel.vhtml?channel=" + key;
    }

    private String areaUrl(String key, int area) {
        return baseUrl() + TEMPLATE_PATH + "store/area.vhtml?channel=" + key + "&area=" + area;
    }

    private String detailUrl(Book book) {
        return baseUrl() + TEMPLATE_PATH + "content/book_detail.vhtml?bookid=" + book.id;
    }

    private String coverUrl(Book book) {
        return baseUrl() + COVER_PATH + book.id + ".png";
    }

    static JSONObject envelope(int status, String message, JSONObject data) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("status", status);
        result.put("message", message);
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }

    static JSONObject ok(JSONObject data) throws JSONException {
        return envelope(OK, "操作成功", data);
    }

    static JSONObject fail(int status, String message) throws JSONException {
        return envelope(status, message, null);
    }

    static String operatorOf(String phone) {
        if (phone == null || phone.length() < 3) {
            return "";
        }
        String head = phone.substring(0, 3);
        if ("134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 195 197 198"
                .contains(head)) {
            return "mobile";
        }
        if ("130 131 132 145 155 156 166 171 175 176 185 186 196".contains(head)) {
            return "unicom";
        }
        return "telecom";
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            StringBuilder b = new StringBuilder();
            for (byte d : digest) {
                b.append(String.format("%02X", d & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\.");
        String[] y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? toInt(x[i], 0) : 0;
            int v = i < y.length ? toInt(y[i], 0) : 0;
            if (u != v) {
                return u - v;
            }
        }
        return 0;
    }

    static boolean inPage(int index, int page, int size) {
        long first = (long) (page - 1) * size + 1;
        return index >= first && index < first + size;
    }

    static String yuan(int coins) {
        return String.format("%.2f", coins / (double) StandInData.COINS_PER_YUAN);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- HTTP helpers

    /** Query string and form body together: the old client keeps POST parameters in the query. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        parseInto(map, exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
            parseInto(map, new String(body, UTF8));
        }
        return map;
    }

    private static void parseInto(Map<String, String> map, String query) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            map.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        sendText(exchange, "application/json; charset=utf-8", json.toString());
    }

    private static void sendHtml(HttpExchange exchange, String html) throws IOException {
        sendText(exchange, "text/html; charset=utf-8", html);
    }

    private static void sendText(HttpExchange exchange, String type, String text) throws IOException {
        send(exchange, 200, type, text.getBytes(UTF8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
