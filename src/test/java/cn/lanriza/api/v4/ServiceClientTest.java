/*
 * Tests the v4 service client end to end against an HTTP stub that expects a fixed access key
 * pair. It covers direct calls through newCall, clients built from code, from a YAML file or
 * through discovery, and service interfaces generated from annotations. Two extra routes are added
 * to the stub before the tests. One echoes what a request carried, so the annotated EchoService
 * can be checked field by field; the other answers E123 only when the body is the expected JSON
 * array. Tests that change java.io.tmpdir put the old value back in finally.
 */
package cn.lanriza.api.v4;

import cn.lanriza.api.service.uas.UAO0Response;
import cn.lanriza.api.stubs.HttpServiceStub;
import cn.lanriza.api.stubs.UasRaServiceStub;
import cn.lanriza.api.utils.Utils;
import cn.lanriza.api.v4.annotation.ArrayBody;
import cn.lanriza.api.v4.annotation.Configuration;
import cn.lanriza.api.v4.annotation.DataConvert;
import cn.lanriza.api.v4.annotation.FieldType;
import cn.lanriza.api.v4.annotation.Headers;
import cn.lanriza.api.v4.annotation.Location;
import cn.lanriza.api.v4.annotation.Param;
import cn.lanriza.api.v4.annotation.Path;

import com.google.gson.JsonObject;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(30)
class ServiceClientTest {
    static final String AK = "test-ak";
    static final String SK = "test-secret-key";
    static HttpServiceStub http;
    static UasRaServiceStub uas;
    static String pkValue;

    /**
     * The generated service reads its configuration file path from the JVM property
     * v4.test.config, which the test sets before generating it.
     */
    @Configuration(value = "v4.test.config", location = Location.JVM_PROPERTY)
    interface EchoService {
        /**
         * The request arrives at /ECHO, so the spaces around the path are trimmed and a leading
         * slash is added. The fixed header's value is everything after the first colon, here a:b.
         */
        @Path(" ECHO ")
        @Headers({"X-Fixed:a:b"})
        JsonObject echo(@Param(value = "X-Name", type = FieldType.Header) String name,
                        @Param(value = "q", type = FieldType.Parameter) String query,
                        @Param(value = "hex", convert = DataConvert.BIN2HEX) byte[] hex,
                        @Param(value = "b64", convert = DataConvert.BIN2B64) byte[] b64,
                        @Param("n") Integer n,
                        @Param("skipped") String skipped);

        /**
         * The body is sent wrapped in a JSON array, and the pkValue field of the reply is decoded
         * from hex to bytes to form the return value.
         */
        @ArrayBody
        @Param(value = "pkValue", convert = DataConvert.HEX2BIN)
        byte[] serviceE123x(@Param("keyName") String keyName);
    }

    /**
     * Declares nothing of its own, to check that methods and annotations are found through the
     * parent interface.
     */
    interface InheritedEcho extends EchoService {
    }

    @BeforeAll
    static void start() throws Exception {
        http = new HttpServiceStub(AK, SK);
        uas = new UasRaServiceStub(http, "alice");
        // Uppercase hex of alice's uncompressed public point, the form in which the stub reports
        // pkValue.
        pkValue = Hex.toHexString(((BCECPublicKey) uas.certificate("alice").getPublicKey()).getQ().getEncoded(false)).toUpperCase();
        // Reflects what arrived: target, two headers and the body.
        http.route("/ECHO", "application/json;charset=UTF-8", request -> {
            JsonObject echo = new JsonObject();
            echo.addProperty("target", request.target());
            echo.addProperty("fixed", request.headers().firstValue("X-Fixed"));
            echo.addProperty("name", request.headers().firstValue("X-Name"));
            echo.addProperty("body", new String(request.content(), StandardCharsets.UTF_8));
            return Utils.gson.toJson(echo).getBytes(StandardCharsets.UTF_8);
        });
        // E123 in the array-bodied form the generated service sends.
        http.route("/E123", "application/json;charset=UTF-8", request -> {
            String body = new String(request.content(), StandardCharsets.UTF_8);
            assertEquals("[{\"keyName\":\"alice\"}]", body);
            return ("{\"pkValue\":\"" + pkValue + "\"}").getBytes(StandardCharsets.UTF_8);
        });
    }

    @AfterAll
    static void stop() {
        http.close();
    }

    /**
     * Posts to UAO0 a JSON object whose single field is certName and parses the reply into
     * UAO0Response; HTTP error statuses surface as HttpResponseException.
     */
    static UAO0Response uao0(ServiceClient client, String certName) {
        return client.newCall().post("UAO0").setContent(Collections.singletonMap("certName", certName)).response(UAO0Response.class);
    }

    /**
     * Writes api.yaml with the stub's address under the given key and the access key pair under
     * auth, and returns the file for ServiceClient.create or for the configuration property.
     */
    static File yaml(File dir, String addressKey) throws Exception {
        File file = new File(dir, "api.yaml");
        Files.write(file.toPath(), ("fcs-api4:\n  " + addressKey + ": [ \"" + http.address() + "\" ]\n"
                + "  auth: { access-key: " + AK + ", secret-key: " + SK + " }\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    void builtClientCallsServiceAndReportsFailures() throws Exception {
        ServiceClient client = ServiceClient.create().serviceAddresses(http.address()).authWithAKSK(AK, SK).build();
        try {
            UAO0Response response = uao0(client, "alice");
            assertEquals(1, response.getAlgFlag());
            assertEquals(pkValue, response.getPkValue());

            // An unknown certificate name makes the service answer with status 500.
            HttpResponseException failed = assertThrows(HttpResponseException.class, () -> uao0(client, "nobody"));
            assertEquals(500, failed.getCode());
        } finally {
            client.close();
        }

        // With a wrong secret, the stub refuses the call with status 401.
        ServiceClient wrongKey = ServiceClient.create().serviceAddresses(http.address()).authWithAKSK(AK, "other-secret").build();
        try {
            assertEquals(401, assertThrows(HttpResponseException.class, () -> uao0(wrongKey, "alice")).getCode());
        } finally {
            wrongKey.close();
        }
    }

    @Test
    void yamlClientCallsService(@TempDir File dir) throws Exception {
        ServiceClient client = ServiceClient.create(yaml(dir, "service-addresses").getPath());
        try {
            assertEquals(pkValue, uao0(client, "alice").getPkValue());
        } finally {
            client.close();
        }
    }

    @Test
    void discoveryClientReachesServiceThroughRama(@TempDir File dir) throws Exception {
        String tmp = System.getProperty("java.io.tmpdir");
        // Points java.io.tmpdir at the per-test directory while the discovery client runs, so
        // anything it writes under the temp directory stays there; the old value is restored in
        // finally.
        System.setProperty("java.io.tmpdir", dir.getPath());
        // Only a discovery address is given, yet the call below reaches the service.
        ServiceClient client = ServiceClient.create().discoveryAddresses(http.address()).authWithAKSK(AK, SK).build();
        try {
            assertEquals(pkValue, uao0(client, "alice").getPkValue());
        } finally {
            client.close();
            System.setProperty("java.io.tmpdir", tmp);
        }
    }

    @Test
    void generatedServiceSendsAnnotatedRequest(@TempDir File dir) throws Exception {
        System.setProperty("v4.test.config", yaml(dir, "service-addresses").getPath());
        EchoService service = ServiceFactory.generate(EchoService.class);

        // The last argument is null and so is missing from the body.
        JsonObject echo = service.echo("bob", "a b", new byte[]{1, (byte) 0xAB}, new byte[]{1, 2, 3}, 7, null);
        // The query value is form-encoded, so the space becomes a plus.
        assertEquals("/ECHO?q=a+b", echo.get("target").getAsString());
        assertEquals("a:b", echo.get("fixed").getAsString());
        assertEquals("bob", echo.get("name").getAsString());
        Map<?, ?> body = Utils.gson.fromJson(echo.get("body").getAsString(), Map.class);
        assertEquals("01AB", body.get("hex"));
        assertEquals("AQID", body.get("b64"));
        // Gson reads JSON numbers into a Map as Double, hence 7.0. Only three keys remain because
        // the null skipped argument was left out.
        assertEquals(7.0, body.get("n"));
        assertEquals(3, body.size());

        assertArrayEquals(Hex.decode(pkValue), service.serviceE123x("alice"));
    }

    @Test
    void sharedClientFollowsAChangedSecretKey() throws Exception {
        // sameServiceClient makes builds from this builder share one client; the first build uses
        // a wrong secret.
        ServiceClientBuilder builder = ServiceClient.create().serviceAddresses(http.address()).authWithAKSK(AK, "other-secret").sameServiceClient();
        builder.build();
        // Changing the secret on the same builder and building again must update the shared
        // client, so the call that follows succeeds.
        ServiceClient client = builder.authWithAKSK(AK, SK).build();
        try {
            assertEquals(pkValue, uao0(client, "alice").getPkValue());
        } finally {
            client.close();
        }
    }

    @Test
    void generatedServiceStaysWithItsClientAndAnswersObjectMethods() throws Exception {
        ServiceClient wrongKey = ServiceClient.create().serviceAddresses(http.address()).authWithAKSK(AK, "other-secret").build();
        ServiceClient client = ServiceClient.create().serviceAddresses(http.address()).authWithAKSK(AK, SK).build();
        try {
            // A service generated first from the client with the wrong secret must not be reused
            // for the correct client.
            wrongKey.service(InheritedEcho.class);
            InheritedEcho service = client.service(InheritedEcho.class);
            assertArrayEquals(Hex.decode(pkValue), service.serviceE123x("alice"));
            assertTrue(service.equals(service));
            // hashCode and equals follow object identity, and toString starts with the interface
            // name.
            assertEquals(System.identityHashCode(service), service.hashCode());
            assertTrue(service.toString().startsWith(InheritedEcho.class.getName()));
        } finally {
            wrongKey.close();
            client.close();
        }
    }

    @Test
    void discoveryFollowsRotatedKeys(@TempDir File dir) throws Exception {
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", dir.getPath());
        // Sync runs every 100 ms, and the client starts with a secret the stub rejects.
        ServiceClient client = ServiceClient.create().discoveryAddresses(http.address()).syncInterval(100, TimeUnit.MILLISECONDS)
                .authWithAKSK(AK, "old-secret").build();
        try {
            client.updateAKSK(AK, SK);
            // Waits about ten sync intervals so the rotated pair can take effect before the call.
            Thread.sleep(1000);
            assertEquals(pkValue, uao0(client, "alice").getPkValue());
        } finally {
            client.close();
            System.setProperty("java.io.tmpdir", tmp);
        }
    }
}
