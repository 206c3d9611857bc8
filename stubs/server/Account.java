/*
 * Stand-in for the passport and sso servers the account jobs call (com.elnoren.study.account.LoginApi):
 * login codes, password / code login with its one-time ticket, the client login that opens a session,
 * the session check and the sign-in again (userLogin4Uname.do), account switching, and binding a phone with a code sent to it
 * (auth-api.example updatePhone; a phone another account holds is taken by changePhone or mergePhone); backend.local/sms is the phones' side, the texts sent with the codes. Accounts and sessions are kept here; sign-in is plain.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class Account {

    /**
     * One account of the stand-in: its ids, names and the password it was made with (null for code sign-in).
     * An account with a name and a password is its unit's (the name is its ID there: "Study Unit"); a phone
     * that signs up with a code is the person's own and belongs to no unit (fid "0") until a unit adds it.
     */
    public static final class User {
        public final String uid, puid, uname;
        public String password, phone, name, fid = "1000", schoolname = "Study Unit";

        User(String uname) {
            int id = IDS.incrementAndGet();
            this.uid = String.valueOf(id);
            this.puid = String.valueOf(id);
            this.uname = uname;
            this.name = uname;
        }

        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            o.addProperty("puid", puid);
            o.addProperty("uname", uname);
            o.addProperty("name", name);
            o.addProperty("nick", name);
            o.addProperty("fid", fid);
            o.addProperty("schoolname", schoolname);
            o.addProperty("phone", phone);
            o.addProperty("switchInfo", puid);
            return o;
        }
    }

    static final String SESSION = "JSESSIONID";
    static final String KEY = "nmnua8WZ8YSgUUirbxxYgaZUCxBxGfAH";
    static final AtomicInteger IDS = new AtomicInteger(54000000);
    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, User> USERS = new ConcurrentHashMap<>();      // uname or phone -> user
    static final Map<String, String> CODES = new ConcurrentHashMap<>();    // phone -> code sent
    static final List<String[]> TEXTS = new CopyOnWriteArrayList<>();      // the texts sent, oldest first: phone, text
    static final Map<String, User> TICKETS = new ConcurrentHashMap<>();    // one-time client login tickets
    static final Map<String, User> SESSIONS = new ConcurrentHashMap<>();   // session cookie -> user
    static final Map<String, User> TAKING = new ConcurrentHashMap<>();     // phone -> the user who proved its code while another account held it
    static volatile String newestSession;                                   // the session opened last

    private Account() {
    }

    static void register() {
        for (String host : new String[]{"passport2-api.edu.example", "passport2-api.example"}) {
            Backend.route(host + "/api/sendcaptcha", Account::sendCode);
            Backend.route(host + "/v11/loginregister", Account::loginRegister);
            Backend.route(host + "/api/switchlogin", Account::switchLogin);
        }
        for (String host : new String[]{"sso.edu.example", "sso.example"}) {
            Backend.route(host + "/apis/login/userLogin.do", Account::clientLogin);
            Backend.route(host + "/apis/login/userLogin4Ticket.do", Account::clientLogin);
            // the sign-in again after a change of account (certification): the signed-in account's answer, as it is now
            Backend.route(host + "/apis/login/userLogin4Uname.do", r -> signedIn(r) == null ? clientLogin(r) : signedInAnswer(signedIn(r)));
        }
        Backend.route("auth-api.example/apis/user/updatePhone", Account::updatePhone);
        Backend.route("auth-api.example/apis/user/changePhone", Account::takePhone);
        Backend.route("auth-api.example/apis/user/mergePhone", Account::takePhone);
        // the phone's side: the messages with the codes sent to it (what the user reads); with no phone, every text sent
        Backend.route("backend.local/sms", r -> {
            if (r.param("to") == null) {
                JsonArray all = new JsonArray();
                for (String[] t : TEXTS) {
                    JsonObject o = new JsonObject();
                    o.addProperty("to", t[0]);
                    o.addProperty("text", t[1]);
                    all.add(o);
                }
                return all.toString();
            }
            String code = CODES.get(String.valueOf(r.param("to")));
            return code == null ? null : "{\"to\":\"" + r.param("to") + "\",\"code\":\"" + code + "\"}";
        });
    }

    /** The user a request's session cookie belongs to, or null. */
    public static User current(Backend.Request request) {
        String session = request.cookies.get(SESSION);
        return session == null ? null : SESSIONS.get(session);
    }

    /**
     * The signed-in user of a request: its session's; a request with no session cookie is the device's, whose newest
     * session counts (the servers' login cookie is domain-wide; the *.example names share no domain a cookie can name).
     */
    public static User signedIn(Backend.Request request) {
        String session = request.cookies.containsKey(SESSION) ? request.cookies.get(SESSION) : newestSession;
        return session == null ? null : SESSIONS.get(session);
    }

    /** The user with this puid, or null. */
    public static User byPuid(String puid) {
        for (User u : USERS.values()) {
            if (u.puid.equals(puid)) return u;
        }
        return null;
    }

    static Object sendCode(Backend.Request r) {
        String phone = r.param("to");
        JsonObject o = new JsonObject();
        if (phone == null || !phone.matches("\\d{5,15}")) {
            o.addProperty("status", false);
            o.addProperty("mes", "Invalid phone number");
            return o.toString();
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        CODES.put(phone, code);
        TEXTS.add(new String[]{phone, "Your Study code is " + code + ". Don't share it with anyone."});
        o.addProperty("status", true);
        o.addProperty("mes", "The code was sent");
        return o.toString();
    }

    static Object loginRegister(Backend.Request r) throws Exception {
        JsonObject info = JsonParser.parseString(decrypt(r.param("logininfo"))).getAsJsonObject();
        String uname = info.has("uname") ? info.get("uname").getAsString().trim() : "";
        String code = info.has("code") && !info.get("code").isJsonNull() ? info.get("code").getAsString() : "";
        User user;
        if ("2".equals(r.param("loginType"))) {
            // code sign-in: the code sent to the phone, used once; an unknown phone is registered
            if (code.isEmpty() || !code.equals(CODES.get(uname))) return refused("Wrong or expired code");
            CODES.remove(uname);
            user = USERS.computeIfAbsent(uname, n -> {
                User u = new User(n);
                u.fid = "0";
                u.schoolname = null;
                return u;
            });
            user.phone = uname;
        } else {
            // password sign-in: the first sign-in of a name sets its password, later ones must match it
            if (uname.isEmpty() || code.isEmpty()) return refused("Enter the account and the password");
            user = USERS.computeIfAbsent(uname, n -> {
                User u = new User(n);
                u.password = code;
                return u;
            });
            if (user.password == null || !user.password.equals(code)) return refused("Wrong account or password");
        }
        return ticketFor(user);
    }

    static Object switchLogin(Backend.Request r) {
        User from = current(r);
        User to = byPuid(r.param("info"));
        if (to == null) return refused("Account not found");
        if (from == null) return refused("Sign in first");
        return ticketFor(to);
    }

    /** The client login: a ticket opens a new session; without one the session cookie is checked. */
    static Object clientLogin(Backend.Request r) {
        String ticket = r.param("ticket");
        User user = null;
        if (ticket != null) {
            user = TICKETS.remove(ticket);
            if (user != null) {
                String session = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
                SESSIONS.put(session, user);
                newestSession = session;
                r.setCookie(SESSION, session);
                r.setCookie("_uid", user.uid);
            }
        } else {
            user = current(r);
            String puid = r.param("puid");
            if (user != null && puid != null && !puid.isEmpty() && !puid.equals(user.puid)) user = null;
        }
        JsonObject o = new JsonObject();
        if (user == null) {
            o.addProperty("result", 0);
            o.addProperty("errorCode", ticket != null ? 1 : 2000);
            o.addProperty("errorMsg", ticket != null ? "The sign-in link has expired" : "Not signed in");
            return o.toString();
        }
        return signedInAnswer(user);
    }

    /** The sign-in answer of an account: {result 1, msg: the account, its units' config and its sign-in type}. */
    static String signedInAnswer(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        JsonObject msg = user.toJson();
        if (!"0".equals(user.fid)) {
            // the units the account is configured in (Account.unitConfigInfos): its own
            JsonObject unit = new JsonObject();
            unit.addProperty("fid", Integer.parseInt(user.fid));
            unit.addProperty("schoolname", user.schoolname);
            JsonArray units = new JsonArray();
            units.add(unit);
            msg.add("unitConfigInfos", units);
        }
        // the account's sign-in type (Account.accountInfo.cx_fanya): the names a unit's account and password go by, and
        // the page binding the account to another unit (ValidInvitationCodeFragment fills in its ${...} parts)
        JsonObject fanya = new JsonObject(), info = new JsonObject();
        fanya.addProperty("loginId", 2);
        fanya.addProperty("tipuname", "Account");
        fanya.addProperty("tippwd", "Password");
        fanya.addProperty("boundUrl", "https://passport.example/unitbind?uname=${uname}&pwd=${pwd}&fid=${ppfid}&dxfid=${dxfid}");
        info.add("cx_fanya", fanya);
        msg.add("accountInfo", info);
        o.add("msg", msg);
        return o.toString();
    }

    static String ticketFor(User user) {
        String ticket = Long.toHexString(RANDOM.nextLong());
        TICKETS.put(ticket, user);
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("type", 1);
        o.addProperty("url", "https://sso.edu.example/apis/login/userLogin4Ticket.do?ticket=" + ticket);
        return o.toString();
    }

    /**
     * The signed-in user binds a phone with the code sent to it (used once); for a phone another account holds the answer
     * is type 2 with the two ways on (changeUrl: use it for this account; mergeUrl: merge the accounts under it).
     */
    static Object updatePhone(Backend.Request r) {
        User user = signedIn(r);
        String phone = String.valueOf(r.param("phone")), code = r.param("rcode");
        JsonObject o = new JsonObject();
        User holder = USERS.get(phone);
        if (user == null) {
            o.addProperty("errorMsg", "Sign in first");
        } else if (code == null || !code.equals(CODES.get(phone))) {
            o.addProperty("errorMsg", "Wrong or expired code");
        } else if (holder != null && holder != user) {
            CODES.remove(phone);
            TAKING.put(phone, user);
            o.addProperty("type", 2);
            o.addProperty("changeUrl", "https://auth-api.example/apis/user/changePhone?phone=" + phone);
            o.addProperty("mergeUrl", "https://auth-api.example/apis/user/mergePhone?phone=" + phone);
        } else {
            CODES.remove(phone);
            user.phone = phone;
            USERS.put(phone, user);
            o.addProperty("type", 1);
        }
        o.addProperty("result", o.has("type") ? 1 : 0);
        return o.toString();
    }

    /**
     * Either way on from a phone another account holds: the phone (and a code sign-in with it) is the signed-in user's
     * from now on; the other account keeps what it made under its own id.
     */
    static Object takePhone(Backend.Request r) {
        User user = signedIn(r);
        String phone = String.valueOf(r.param("phone"));
        JsonObject o = new JsonObject();
        if (user == null || !TAKING.remove(phone, user)) {
            o.addProperty("result", 0);
            o.addProperty("errorMsg", "Verify the phone first");
            return o.toString();
        }
        User holder = USERS.put(phone, user);
        if (holder != null && holder != user && phone.equals(holder.phone)) holder.phone = null;
        user.phone = phone;
        o.addProperty("result", 1);
        return o.toString();
    }

    static String refused(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("mes", message);
        return o.toString();
    }

    /** The login info comes DES encrypted (hex) with the key the client and the passport server share. */
    static String decrypt(String hex) throws Exception {
        return hex == null ? "{}" : decrypt(KEY, hex);
    }

    /** DES (hex) with the key given, as the client's DES encryptors seal a text. */
    static String decrypt(String key, String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
