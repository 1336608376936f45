package com.priledor.style.picscollage;

import org.json.JSONObject;

/**
 * The lucky server's connection: a POST of the caller's JSON, sent in the background, its answer
 * read as JSON by the listener. The maker's connection encrypts the body with a DES key (desKey,
 * named to the server by desKeyId); that scheme is not in the sources and its key is hidden, so
 * none is applied here: the request goes as the JSON the caller built, and the key fields are
 * kept unused.
 */
public class SecureHttpConnection extends HttpRequest {

    public String desKey;
    public String desKeyId;

    public SecureHttpConnection(String url, Method method, JSONObject body) {
        super(url, method, body);
    }

    public final void startAsync() {
        start();
    }

    /**
     * The maker's key decoding is not in the sources: no key is derived from the hidden string,
     * and the answer is null.
     */
    public static String decryptKey(String hiddenKey) {
        return null;
    }
}
