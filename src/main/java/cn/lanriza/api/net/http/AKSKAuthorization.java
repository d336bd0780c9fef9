package cn.lanriza.api.net.http;

import cn.lanriza.api.Args;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs with the secret key: header "Authorization: AKSK accessKey:signature", where the signature
 * is Base64 HMAC-SHA256 over the method, the request target and each signed header
 * ("name:value", names lower-cased and sorted), one per line. The receiver checks it with the same
 * keys and signed headers.
 */
public class AKSKAuthorization implements Authorization {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String SCHEME = "AKSK ";
    private final String accessKey;
    private final String secretKey;
    private final Set<String> signedHeaders = new TreeSet<String>();

    public AKSKAuthorization(String accessKey, String secretKey) {
        this.accessKey = Args.notBlank(accessKey, "accessKey");
        this.secretKey = Args.notBlank(secretKey, "secretKey");
    }

    public AKSKAuthorization(String accessKey, String secretKey, Set<String> signedHeaders) {
        this(accessKey, secretKey);
        for (String header : Args.notNull(signedHeaders, "signedHeaders")) {
            this.signedHeaders.add(header.toLowerCase(Locale.ROOT));
        }
    }

    public String accessKey() {
        return accessKey;
    }

    public String secretKey() {
        return secretKey;
    }

    /**
     * Keeps the first and last two characters of a secret of 8 or more; shorter ones are hidden.
     */
    public static String blockSecretKey(String secretKey) {
        if (secretKey == null) {
            return null;
        }
        if (secretKey.length() < 8) {
            return "******";
        }
        return secretKey.substring(0, 2) + "******" + secretKey.substring(secretKey.length() - 2);
    }

    @Override
    public void sign(HttpRequest request) {
        request.headers().set("Authorization", SCHEME + accessKey + ":" + signature(request));
    }

    @Override
    public boolean verify(HttpRequest request) {
        String expected = SCHEME + accessKey + ":" + signature(request);
        String actual = request.headers().firstValue("Authorization");
        return actual != null && MessageDigest.isEqual(expected.getBytes(UTF_8), actual.getBytes(UTF_8));
    }

    String signature(HttpRequest request) {
        StringBuilder sb = new StringBuilder(request.method().name()).append('\n').append(request.target()).append('\n');
        for (String name : signedHeaders) {
            String value = request.headers().firstValue(name);
            sb.append(name).append(':').append(value == null ? "" : value.trim()).append('\n');
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Sign request failed", e);
        }
    }
}
