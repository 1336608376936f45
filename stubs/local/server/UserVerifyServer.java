package local.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the user-verification service the app lock's forgotten-password page asks
 * (POST {"identity": {"id": the address, "type": "email"}, "app_id": ...} to .../token/send, then
 * the same with "token" to .../token/verify): "send" makes a six-digit code for the address and
 * mails it (here: into the outbox, where the owner's inbox would get it; a second send within a
 * minute is refused with "After seconds"); "verify" answers status OK only for the last code mailed
 * to that address, once. The shipped config names it as http://127.0.0.1:8931/userverify/token/.
 */
public final class UserVerifyServer {
    public static final String SEND_PATH = "/userverify/token/send";
    public static final String VERIFY_PATH = "/userverify/token/verify";

    /** The last code mailed to each address. */
    public final Map<String, String> outbox = new ConcurrentHashMap<>();
    private final Map<String, Long> sentAt = new ConcurrentHashMap<>();
    private final Random random = new Random();

    /** Answers the send and verify requests through the given server. */
    public static UserVerifyServer install(LocalServer server) {
        UserVerifyServer service = new UserVerifyServer();
        server.handle(SEND_PATH, "application/json", (method, path, query, body) -> service.send(body));
        server.handle(VERIFY_PATH, "application/json", (method, path, query, body) -> service.verify(body));
        return service;
    }

    private String send(String body) {
        try {
            String email = new JSONObject(body).getJSONObject("identity").getString("id");
            if (email.isEmpty()) {
                return meta(400);
            }
            Long last = sentAt.get(email);
            long now = System.currentTimeMillis();
            if (last != null && now - last < 60_000) {
                return "{\"meta\":{\"code\":429,\"message\":\"Try again After seconds\"}}";
            }
            sentAt.put(email, now);
            outbox.put(email, String.format("%06d", random.nextInt(1_000_000)));
            return meta(200);
        } catch (JSONException e) {
            return meta(400);
        }
    }

    private String verify(String body) {
        try {
            JSONObject request = new JSONObject(body);
            String email = request.getJSONObject("identity").getString("id");
            String token = request.getString("token");
            boolean ok = token.equals(outbox.get(email));
            if (ok) {
                outbox.remove(email);
            }
            return new JSONObject().put("meta", new JSONObject().put("code", 200))
                    .put("data", new JSONObject().put("status", ok ? "OK" : "FAILED")).toString();
        } catch (JSONException e) {
            return meta(400);
        }
    }

    private static String meta(int code) {
        return "{\"meta\":{\"code\":" + code + "}}";
    }
}
