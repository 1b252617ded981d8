package stubserver;

/*
 * Stand-in for the activation web page that checks an activation code (the app's
 * DynamicCodeValidationURL, @ACTIVATION_SERVER/validate). The app posts its form (code, key = its
 * RSA public key, Base64 X.509, and its device details); for a code the service handed out, the
 * page carries the profile's activation data (from the profile server's web/activate) encrypted
 * the way the app's CryptoUtils reads it: a fresh AES-256 key, the data as Base64(IV + AES/CBC),
 * the key as Base64(RSA/PKCS#1 with the posted public key), in the elements "activationData" and
 * "decryptKey". An unknown code gets a page without them.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ActivationPageHandler implements HttpHandler {
    public static final String PATH = "/profile/web/validate";

    /** Activation codes the service handed out: code -> {profile id, PIN}. */
    private static final Map<String, String[]> CODES = new HashMap<>();

    static {
        CODES.put("VR7Q2K", new String[] { "200", "4321" });
        CODES.put("VR9P4M", new String[] { "100", "" });
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(HotspotServerHandler.readAll(exchange.getRequestBody()),
                StandardCharsets.UTF_8));
        String[] profile = CODES.get(form.get("code"));
        String key = form.get("key");
        if (profile == null || key == null) {
            HotspotServerHandler.send(exchange, 200, "text/html", "<html><body><p>This activation code is not valid.</p></body></html>");
            return;
        }
        String activationData;
        try (InputStream in = new URL(StubServer.start().baseUrl() + ProfileServerHandler.PATH + "web/activate?profileid="
                + URLEncoder.encode(profile[0], StandardCharsets.UTF_8) + "&pin="
                + URLEncoder.encode(profile[1], StandardCharsets.UTF_8)).openStream()) {
            activationData = new String(HotspotServerHandler.readAll(in), StandardCharsets.UTF_8);
        }
        try {
            byte[] aesKey = new byte[32];
            byte[] iv = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(aesKey);
            random.nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = aes.doFinal(activationData.getBytes(StandardCharsets.UTF_8));
            byte[] ivAndData = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, ivAndData, 0, iv.length);
            System.arraycopy(encrypted, 0, ivAndData, iv.length, encrypted.length);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey);
            HotspotServerHandler.send(exchange, 200, "text/html", "<html><body><form>"
                    + "<input type=\"hidden\" id=\"activationData\" value=\"" + Base64.getEncoder().encodeToString(ivAndData) + "\"/>"
                    + "<input type=\"hidden\" id=\"decryptKey\" value=\"" + Base64.getEncoder().encodeToString(rsa.doFinal(aesKey)) + "\"/>"
                    + "</form></body></html>");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            HotspotServerHandler.send(exchange, 400, "text/plain", "bad key: " + e.getMessage());
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
