/*
 * Tests the RPC layer against local backend and object storage servers: encrypted and signed
 * requests, the signature's canonical form, response decryption, failover to a backup URL,
 * presigned file uploads and DNS fallback. The rpc helper builds an RPCImpl from JSON in the
 * NetworkEnv.SETTING property, paired with a backup server that answers Ping with "backup". The
 * send helper turns the asynchronous callback into a string so each case can assert on it.
 * tearDown stops that backup and clears the property after every test.
 */
package com.veldavan.face.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.face.network.PopNetHelper;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.config.OSSConfig;
import com.veldavan.face.config.ProtocolContent;
import com.veldavan.face.network.impl.DnsHelper;
import com.veldavan.face.network.impl.RPCImpl;
import com.veldavan.face.network.model.NetworkEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.BackendServer;
import standin.ObjectStorageServer;

@RunWith(RobolectricTestRunner.class)
public class RPCImplTest {
    /**
     * The servers and the configured app secret share this value, so a request the client signs
     * verifies on the server.
     */
    private static final String SECRET = "test-secret";

    /**
     * Created by rpc, so at most one per test, and stopped in tearDown.
     */
    private BackendServer backup;

    @After
    public void tearDown() {
        if (backup != null) {
            backup.stop();
        }
        System.clearProperty(NetworkEnv.SETTING);
    }

    private RPCImpl rpc(String primary) throws Exception {
        backup = new BackendServer(SECRET).answer("Ping", "{\"Code\":200,\"Message\":\"backup\"}");
        // The property is written before the RPCImpl is constructed, and the tests then read the
        // chosen primary from rpc.networkEnv.safUrl.
        System.setProperty(NetworkEnv.SETTING, "{\"safUrl\":\"" + primary + "\",\"safBackupUrl\":\"" + backup.url()
                + "\",\"appKey\":\"key-1\",\"appSecret\":\"" + SECRET + "\"}");
        return new RPCImpl();
    }

    /**
     * On success the result's "data" entry is returned as is; on failure the string is "error
     * <code> <msg>", so callers can tell the two apart with contains.
     */
    private static String send(RPCImpl rpc, String url, Map<String, Object> params) throws Exception {
        final CompletableFuture<String> answer = new CompletableFuture<>();
        rpc.request(url, params, null, new APICallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                answer.complete((String) result.get("data"));
            }

            @Override
            public void onError(String code, String msg, String extra) {
                answer.complete("error " + code + " " + msg);
            }
        });
        return answer.get(30, TimeUnit.SECONDS);
    }

    private static Map<String, Object> params(String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("Action", action);
        params.put("CertifyId", "zim-1");
        // The space, asterisk and tilde exercise the percent encoding used by the signature and
        // must survive encryption unchanged.
        params.put("Content", "a b*~");
        return params;
    }

    @Test
    public void requestIsEncryptedSignedAndAnswered() throws Exception {
        BackendServer server = new BackendServer(SECRET).answer("InitDeviceGlobal", "{\"Code\":200,\"ResultObject\":{\"ok\":true}}");
        try {
            RPCImpl rpc = rpc(server.url());
            // The server records each request's form fields; the first recorded request is
            // inspected below.
            String data = send(rpc, rpc.networkEnv.safUrl, params("InitDeviceGlobal"));

            assertEquals(true, JSON.parseObject(data).getJSONObject("ResultObject").getBoolean("ok"));
            Map<String, String> seen = server.requests.get(0);
            assertEquals("zim-1", seen.get("CertifyId"));
            assertEquals("key-1", seen.get("AccessKeyId"));
            assertNotNull(seen.get("AliyunEncToken"));
            // RequestData decrypts with the client's certifyKey back to JSON holding the original
            // Content.
            String plain = PopNetHelper.decrypt(seen.get("RequestData").getBytes(), rpc.certifyKey);
            assertEquals("a b*~", JSON.parseObject(plain).getString("Content"));
            // Because the primary answered, the backup is never called.
            assertTrue(backup.requests.isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void signatureCoversTheSortedEncodedFields() throws Exception {
        RPCImpl rpc = rpc("http://127.0.0.1:1/");
        Map<String, Object> params = new HashMap<>();
        params.put("Name", "a b/*~");
        params.put("Action", "Ping");
        // A Signature already in the map must not feed into the new one; signature() replaces it.
        params.put("Signature", "stale");
        rpc.signature.signature(params);

        // The expected canonical query sorts the keys, leaves out Signature and percent-encodes
        // the values, with space as %20, "/" as %2F, "*" as %2A and "~" left as is; it also holds
        // the method, nonce and version that signature() adds.
        String canonical = "Action=Ping&Name=a%20b%2F%2A~&SignatureMethod=HMAC-SHA1&SignatureNonce="
                + params.get("SignatureNonce") + "&SignatureVersion=1.0";
        // The canonical string is encoded a second time, so for example "=" becomes %3D, "&"
        // becomes %26 and %20 becomes %2520, and is prefixed with the method and the encoded path
        // "/".
        String toSign = "POST&%2F&" + URLEncoder.encode(canonical, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        Mac mac = Mac.getInstance("HmacSHA1");
        // The HMAC-SHA1 key is the secret followed by "&", and the digest is Base64 encoded.
        mac.init(new SecretKeySpec((SECRET + "&").getBytes("UTF-8"), "HmacSHA1"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes("UTF-8"))), params.get("Signature"));
    }

    @Test
    public void decryptOpensAnEncryptedResultObjectAndLeavesPlainJson() throws Exception {
        RPCImpl rpc = rpc("http://127.0.0.1:1/");
        // encrypt and decrypt are inverses under the same key, here the certify id.
        String sealed = PopNetHelper.encrypt("{\"a\":1}".getBytes(), "cid-7");
        assertEquals("{\"a\":1}", PopNetHelper.decrypt(sealed.getBytes(), "cid-7"));

        Map<String, Object> sent = new HashMap<>();
        sent.put("CertifyId", "cid-7");
        Map<String, Object> response = new HashMap<>();
        response.put("data", "{\"Code\":200,\"ResultObject\":\"" + sealed + "\"}");
        // A string ResultObject is decrypted with the CertifyId from the sent params and replaced
        // by the parsed object.
        JSONObject opened = JSON.parseObject((String) rpc.decrypt.decrypt(response, sent).get("data"));
        assertEquals(1, opened.getJSONObject("ResultObject").getIntValue("a"));

        String plain = "{\"Code\":200,\"ResultObject\":{\"a\":2}}";
        response.put("data", plain);
        // When ResultObject is already an object, the data string is returned unchanged.
        assertEquals(plain, rpc.decrypt.decrypt(response, sent).get("data"));
    }

    @Test
    public void backupAnswersWhenPrimaryFailsOrIsUnavailableButNotOnExpiredTime() throws Exception {
        RPCImpl rpc = rpc("http://127.0.0.1:1/");
        // The closed primary port makes the request fail over to the backup.
        assertTrue(send(rpc, rpc.networkEnv.safUrl, params("Ping")).contains("backup"));

        BackendServer primary = new BackendServer(SECRET).answer("Ping", "{\"Code\":\"ServiceUnavailable\"}");
        try {
            // A ServiceUnavailable code from a live primary also fails over.
            assertTrue(send(rpc, primary.url(), params("Ping")).contains("backup"));
            int backupCalls = backup.requests.size();
            // An expired timestamp does not fail over: the answer is mapped to Code "2003", and
            // the backup request count stays the same.
            primary.answer("Ping", "{\"Code\":\"InvalidTimeStamp.Expired\",\"Message\":\"expired\"}");
            assertTrue(send(rpc, primary.url(), params("Ping")).contains("\"Code\":\"2003\""));
            assertEquals(backupCalls, backup.requests.size());
        } finally {
            primary.stop();
        }
    }

    private static String upload(RPCImpl rpc, byte[] data) throws Exception {
        final CompletableFuture<String> answer = new CompletableFuture<>();
        // The object name is placed under the bucket, so storage records it at
        // "/bucket/ocr/page.jpeg".
        rpc.updateFile("ocr/page.jpeg", data, new APICallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                answer.complete("ok");
            }

            @Override
            public void onError(String code, String msg, String extra) {
                answer.complete(msg);
            }
        });
        return answer.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void updateFileStoresThroughAPresignedUrlAndReportsAWrongSecret() throws Exception {
        ObjectStorageServer storage = new ObjectStorageServer("ak-1", "sk-1", "token-1");
        try {
            ProtocolContent protocol = new ProtocolContent();
            protocol.ossConfig = new OSSConfig();
            protocol.ossConfig.OssEndPoint = storage.url();
            protocol.ossConfig.AccessKeyId = "ak-1";
            protocol.ossConfig.AccessKeySecret = "sk-1";
            protocol.ossConfig.SecurityToken = "token-1";
            protocol.ossConfig.BucketName = "bucket";
            // Upload settings are read from the ToygerConfig singleton, which the finally block
            // resets.
            ToygerConfig.getInstance().protocolContent = protocol;
            RPCImpl rpc = rpc("http://127.0.0.1:1/");

            assertEquals("ok", upload(rpc, new byte[]{1, 2, 3}));
            assertTrue(Arrays.equals(new byte[]{1, 2, 3}, storage.objects.get("/bucket/ocr/page.jpeg")));

            // Changing the secret on the same config object affects the next upload, so storage
            // rejects its signature with a message naming SignatureDoesNotMatch.
            protocol.ossConfig.AccessKeySecret = "wrong";
            assertTrue(upload(rpc, new byte[]{4}).contains("SignatureDoesNotMatch"));
        } finally {
            ToygerConfig.getInstance().protocolContent = null;
            storage.stop();
        }
    }

    @Test
    public void dnsHelperFallsBackToTheNextEntryAndRemembersIt() throws Exception {
        // The first entry's host is under the reserved .invalid domain and cannot resolve, so the
        // lookup moves on to localhost and returns loopback.
        DnsHelper dns = new DnsHelper(Arrays.asList("http://nowhere.invalid/", "https://localhost/"));
        assertEquals(InetAddress.getByName("127.0.0.1"), dns.lookup("primary.invalid").get(0));
        assertEquals("localhost", dns.getDnsDomain());
        // The domain that worked is kept in a static map keyed by the requested host.
        assertEquals("localhost", DnsHelper.sLastMappedDomain.get("primary.invalid"));

        // A new helper whose only entry fails still resolves through the remembered domain,
        // because the static map is shared by all instances.
        DnsHelper later = new DnsHelper(Arrays.asList("http://nowhere.invalid/"));
        later.lookup("primary.invalid");
        assertEquals("localhost", later.getDnsDomain());
    }
}
