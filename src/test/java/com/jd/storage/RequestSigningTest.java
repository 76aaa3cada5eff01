/*
 * Checks how RestService signs an object upload. A local HttpServer on a free loopback port
 * records each request's method and path, Date and Authorization headers and body; ConfigManager
 * is pointed at it and a small cache file is put into a bucket. The test then rebuilds the
 * signature itself, HMAC-SHA1 with the secret key over the string to sign, Base64-encoded, and
 * compares it, the request line and the body with what the server saw.
 */
package com.jd.storage;

import static org.junit.Assert.assertEquals;

import com.jd.jss.rest.RestService;
import com.jd.sdk.storage.StorageObject;
import com.jd.storage.auth.Credentials;
import com.jd.storage.config.ConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {

    @Test
    public void putObjectCarriesHmacOfStringToSign() throws Exception {
        final Map<String, String> seen = new HashMap<String, String>();
        // Port 0 lets the system pick a free port, read back below through getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("request", exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
            seen.put("Date", exchange.getRequestHeaders().getFirst("Date"));
            seen.put("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // Length -1 answers 200 with no body, and closing the exchange ends the request so
            // putObject returns.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // the storage host as the auth reply hands it out
            ConfigManager.getInstance().init(RuntimeEnvironment.getApplication(),
                    "127.0.0.1:" + server.getAddress().getPort(), "5000");
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
            FileOutputStream out = new FileOutputStream(file);
            out.write("image bytes".getBytes("UTF-8"));
            out.close();
            new RestService(new Credentials("ak1", "sk1")).putObject("storage.im.example", new StorageObject(file));
        } finally {
            server.stop(0);
        }

        // Method, an empty line, content type, the Date header the server received, then
        // /bucket/key: bucket storage.im.example and file photo.jpg give
        // /storage.im.example/photo.jpg.
        String stringToSign = "PUT\n" + "\n" + "application/octet-stream\n" + seen.get("Date") + "\n"
                + "/storage.im.example/photo.jpg";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("sk1".getBytes("UTF-8"), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")));
        assertEquals("jingdong ak1:" + signature, seen.get("Authorization"));
        // The request path holds only the key, while the signed resource also names the bucket.
        assertEquals("PUT /photo.jpg", seen.get("request"));
        assertEquals("image bytes", seen.get("body"));
    }
}
