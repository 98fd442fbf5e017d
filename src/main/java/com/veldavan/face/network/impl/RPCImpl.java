/*
 * Sends form-encoded, signed POST requests through OkHttp and uploads files with a presigned HTTP
 * PUT. request moves the work to another thread and calls requestInner, which copies the
 * parameters, picks a resolver from networkEnv, encrypts the body, adds the access key, format and
 * UTC timestamp, signs the result and posts it. The raw reply text is wrapped under "data" and
 * decrypted before the callback sees it. If the first call fails, or the reply looks like a
 * server-side outage, the same request is sent once more to safBackupUrl. An "InitDeviceGlobal"
 * request creates a fresh session key and an RSA-wrapped copy, kept in certifyKey and certifyDKey
 * for the encrypt and decrypt hooks on later calls.
 */
package com.veldavan.face.network.impl;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alipay.face.network.PopNetHelper;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.config.OSSConfig;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.IRPC;
import com.veldavan.face.network.mix.RPCRequest;
import com.veldavan.face.network.model.NetworkEnv;
import com.veldavan.face.network.model.ZimResBase;
import com.veldavan.face.thread.ThreadControl;
import com.veldavan.face.utils.MiscUtil;
import com.veldavan.toyger.base.blob.RSAEncrypt;

import facadeverify.OSSPresigner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class RPCImpl extends RPCRequest {

    /**
     * Public key loaded by RSAEncrypt to wrap the session key into certifyDKey during
     * InitDeviceGlobal.
     */
    final public static String RSA_P = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCijlKvPd0RuuLrAiYbr7rPNKe9Brc+HsL+vElw9XsREGR7sanTvySGkQ8NtYKOzcT2UnVnW6tKrrAbKyZAPIOEcHFWjK54acpUH30+ytoNKK/VWbQT+bdMn9P/J02wiP+nj59LroE0/ZO5Ek07Q0DaVCdA/PtuBFnt4350tizRowIDAQAB";

    /**
     * Builds a 32-character key by drawing uniformly from the 62 letters and digits with
     * SecureRandom; each pass appends one character, so the loop stops at exactly 32.
     */
    public String generateEncryptKey() {
        StringBuilder ret = new StringBuilder();
        String randomString = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();

        while (ret.length() < 32) {
            int index = random.nextInt(randomString.length());
            ret.append(randomString.charAt(index));
        }
        return ret.toString();
    }

    /**
     * Timeouts in seconds for the OkHttp client built on every requestInner call.
     */
    public static final int MAX_TIME_OUT_CONNECT = 20; // 连接超时时间
    public static final int MAX_TIME_OUT_READ = 20; // 读取超时时间
    public static final int MAX_TIME_OUT_WRITE = 20; // 写超时

    /**
     * Passed to callbacks as the string "-1" when networkEnv is missing or the transport fails.
     */
    public static final int NET_EXCEPTION_CODE = -1; // 网络异常的错误码

    /**
     * SimpleDateFormat keeps internal state, so requestInner formats under a lock on this object;
     * the constructor sets GMT so the literal Z suffix holds.
     */
    public SimpleDateFormat timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");


    /**
     * Default request hook: serializes the remaining parameters to JSON and encrypts them with
     * certifyKey, or with the CertifyId while no session key exists. It returns a new map holding
     * only RequestData, SecurityType, Action, CertifyId, AppVersion, Version and the wrapped key.
     */
    public IRPC.IRequestEncrypt encrypt = new RPCRequest.RequestEncrypt() {
        @Override
        public Map<String, Object> encrypt(Map<String, Object> requestParams) {
            try {
                String certifyId = (String) requestParams.get("CertifyId");
                String action = (String) requestParams.get("Action");
                Map<String, Object> pList = new HashMap<String, Object>();
                pList.put("SecurityType", "NATIVE_S");
                // CertifyId, AppVersion and Version are removed before serializing, so they travel
                // beside RequestData rather than inside it; Action stays in the JSON and is also
                // copied out.
                requestParams.remove("CertifyId");
                String aliyunAppVersion = (String) requestParams.remove("AppVersion");
                String aliyunVersion = (String) requestParams.remove("Version");
                String requestData = PopNetHelper.encrypt(MiscUtil.object2Json(requestParams).getBytes(),certifyKey != null ? certifyKey : certifyId); //加密
                if (requestData != null && !TextUtils.isEmpty(requestData)) {
                    pList.put("RequestData", requestData);
                }
                if (null != action) {
                    pList.put("Action", action);
                }
                if (null != certifyId) {
                    pList.put("CertifyId", certifyId);
                }
                if (null != aliyunAppVersion) {
                    pList.put("AppVersion", aliyunAppVersion);
                }
                if (null != aliyunVersion) {
                    pList.put("Version", aliyunVersion);
                }
                if(certifyDKey != null) {
                    pList.put("AliyunEncToken", certifyDKey);
                }
                // When any step throws, the map passed in is returned instead, and it may already
                // lack the keys removed above.
                requestParams = pList;
            } catch (Exception e) {
                /* ignore */
            }
            return requestParams;
        }
    };


    /**
     * Default response hook: when the JSON under "data" has a non-empty ResultObject string,
     * decrypts it with the same key choice as the request hook, puts the parsed object in its
     * place and re-serializes the whole body into "data". configMap is the map that was sent, so
     * CertifyId comes from the request.
     */
    public IRPC.IResponseDecrypt decrypt = new RPCRequest.ResponseDecrypt() {

        @Override
        public Map<String, Object> decrypt(Map<String, Object> response,
                                           Map<String, Object> configMap) {
            try {
                String certifyId = (String) configMap.get("CertifyId");
                JSONObject data = JSONObject.parseObject((String) response.get("data"));
                if (data != null) {
                    String resultObject = (String) data.get("ResultObject");
                    if (!TextUtils.isEmpty(resultObject)) {
                        String responseData = PopNetHelper.decrypt(resultObject.getBytes(),certifyKey != null ? certifyKey : certifyId); //解密
                        if (!TextUtils.isEmpty(responseData)) {
                            data.put("ResultObject", JSONObject.parseObject(responseData));
                            response.put("data", data.toJSONString());
                        }
                    }
                }
            } catch (Exception e) {
                /* ignore */
            }
            return response;
        }
    };

    public IRPC.IRequestSignature signature = new RPCRequest.RequestSignature() {

        /**
         * "+" 替换成 %20
         * "*" 替换成 %2A
         * "%7E" 替换成 "~"
         */
        private String encode(String url) throws UnsupportedEncodingException {
            // URLEncoder does form encoding, and the replacements turn it into plain
            // percent-encoding; for example "a b*~" becomes "a+b*%7E" and then "a%20b%2A~".
            if (url == null) return null;
            return URLEncoder.encode(url, "UTF-8")
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        }

        /**
         * 计算签名
         */
        @Override
        public void signature(Map<String, Object> requestParams) {
            try {
                // An earlier Signature must not become part of its own input.
                requestParams.remove("Signature");
                requestParams.put("SignatureVersion", "1.0");
                // A fresh nonce on every call makes two signings of the same parameters differ.
                requestParams.put("SignatureNonce", UUID.randomUUID().toString());
                requestParams.put("SignatureMethod", "HMAC-SHA1");

                // Keys are sorted by String order, so the signed text does not depend on HashMap
                // iteration order.
                String[] sortedKeys = requestParams.keySet().toArray(new String[]{});
                Arrays.sort(sortedKeys);
                StringBuilder paramsToBeSigned = new StringBuilder();
                boolean first = true;
                for (String key : sortedKeys) {
                    if (first) {
                        first = false;
                    } else {
                        paramsToBeSigned.append("&");
                    }
                    // Only String values are written as encoded key=value pairs.
                    if (requestParams.get(key) instanceof String) {
                        paramsToBeSigned.append(encode(key)).append("=").append(encode((String) requestParams.get(key)));
                    }
                }

                // For example, the pairs "A=1&B=2" give "POST&%2F&A%3D1%26B%3D2".
                String stringToSign = "POST&" + encode("/") + "&" + encode(paramsToBeSigned.toString());
                // The signature is computed by PopNetHelper with appKey and appSecret from
                // networkEnv; an exception anywhere above leaves the map without a Signature.
                String signstr = PopNetHelper.getSignature(networkEnv.appKey, networkEnv.appSecret, "&", stringToSign.getBytes("UTF-8"));
                requestParams.put("Signature", signstr);
            } catch (Throwable e) {
                /* ignore */
            }
        }
    };

    /**
     * 请求配置信息，包括支持动态化的URL
     */
    public NetworkEnv networkEnv;

    /**
     * Session key from the last InitDeviceGlobal request; while it is null, both hooks use the
     * request's CertifyId as the key instead.
     */
    public String certifyKey = null;

    /**
     * certifyKey encrypted with RSA_P and Base64-encoded; once set, the request hook sends it as
     * AliyunEncToken.
     */
    public String certifyDKey = null;

    /**
     * Resolver chosen on each requestInner call, replacing the previous one.
     */
    public Dns dnsHelper;



    public RPCImpl() {
        networkEnv = new NetworkEnv();
        this.timeStamp.setTimeZone(new SimpleTimeZone(0, "GMT"));
    }

    @Override
    public void request(final String action, final Map<String, Object> request, final Map<String, String> config,
                        final APICallback<Map<String, Object>> callback) {
        // Runs the call off the caller's thread through ThreadControl; OkHttp then invokes the
        // callback from its own worker thread.
        ThreadControl.runOnMultiThread(new Runnable() {
            @Override
            public void run() {
                requestInner(action, request, config, new APICallback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        String data = (String)response.get("data");
                        // A completed HTTP exchange still triggers the backup call when the body
                        // signals an outage.
                        if (!isHttpServiceAvailable(data)) {
                            // 主备兜底
                            requestInner(networkEnv.safBackupUrl, request, config, callback);
                        } else {
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMsg, String paramMap) {
                        // After a transport failure the backup call is made once, with the
                        // caller's callback passed straight through, so its success or error is
                        // final. The original map is reused, so that call is encrypted and signed
                        // again with a new nonce and timestamp.
                        requestInner(networkEnv.safBackupUrl, request, config, callback);
                    }
                });
            }

            // Returns false for an empty body, a "ServiceUnavailable" code, or a parsed Code of
            // 500 or more other than 2003. For example, Code 503 gives false, 2003 gives true, and
            // a body that fails to parse gives true.
            private boolean isHttpServiceAvailable(String data) {
                try {
                    if (TextUtils.isEmpty(data)) {
                        return false;
                    }

                    if (data.contains("\"Code\":\"ServiceUnavailable\"")) {
                        return false;
                    }

                    ZimResBase zimRes = MiscUtil.json2Object(data, ZimResBase.class);
                    if (zimRes != null && zimRes.Code >= 500 && 2003 != zimRes.Code) {
                        return false;
                    }

                } catch (Exception e) {
                    // ignore
                }

                return true;
            }
        });
    }

    public void requestInner(String action, final Map<String, Object> request, final Map<String, String> config,
                             final APICallback<Map<String, Object>> callback) {
        Map<String, Object> requestParams = null;

        // Without networkEnv no request can be built, so the callback gets NET_EXCEPTION_CODE with
        // the message "NULL".
        if (this.networkEnv == null) {
            if (callback != null) {
                callback.onError(String.valueOf(NET_EXCEPTION_CODE), "NULL", null);
            }

            return ;
        } else {
            requestParams = new HashMap<String, Object>();
            // Works on a copy, so the caller's map, which the backup call reuses, is not changed
            // here.
            requestParams.putAll(request);
            // dnsUrls maps the primary URL safUrl to its fallback list; a missing map or entry
            // gives the system resolver. The backup call looks up the same safUrl entry.
            this.dnsHelper = this.networkEnv.dnsUrls == null ? DnsHelper.getAutoMappedDns(null)
                                : DnsHelper.getAutoMappedDns(this.networkEnv.dnsUrls.get(this.networkEnv.safUrl));
        }

        final Map<String, Object> params = requestParams;

        final String act = (String) params.get("Action");
        if ("InitDeviceGlobal".equals(act)) { // initialize
            // Each InitDeviceGlobal request replaces the session key, and later requests are
            // encrypted with the new one.
            this.certifyKey = generateEncryptKey();
            if(certifyKey != null) {
                try {
                    // If wrapping fails, certifyDKey keeps its previous value.
                    this.certifyDKey = MiscUtil.base64Encode(RSAEncrypt.encrypt(RSAEncrypt.loadPublicKeyByStr(RSA_P),certifyKey.getBytes()));
                } catch (Exception e) {
                    /* ignore */
                }
            }

            Dns dnsInter = this.dnsHelper;
            if (dnsInter != null && dnsInter instanceof DnsHelper) {
                try {
                    String host = Uri.parse(this.networkEnv.safHost).getHost();
                    // Without a scheme Uri yields no host, so safHost is used as it stands.
                    String localHost = (host == null)? this.networkEnv.safHost : host;
                    String dnsHost = ((DnsHelper) dnsInter).getDnsDomain();
                    if (!localHost.endsWith(dnsHost)) {
                        params.put("SuccessDegradeEndpoint", dnsHost);
                    }
                } catch (Exception e) {
                    /* ignore */
                }
            }
        }
        // UploadDeviceInfosIntl requests skip both the encrypt and the decrypt hook but are still
        // signed.
        final boolean filterEncrypt = "UploadDeviceInfosIntl".equals(act);

        if (this.encrypt != null && !filterEncrypt) {
            // The encrypt hook returns a different map, and the keys below are added to that map.
            requestParams = this.encrypt.encrypt(params);
        }

        // Added after encryption, so these stay outside RequestData and are still covered by the
        // signature.
        requestParams.put("AccessKeyId", this.networkEnv.appKey);
        requestParams.put("Format", "JSON");


        // The formatter is shared by concurrent requests on several threads, hence the lock.
        synchronized (timeStamp) {
            requestParams.put("Timestamp", timeStamp.format(new Date()));
        }
        if (null != this.signature) {
            // Signing must come last so that every parameter added above is part of the signed
            // text.
            this.signature.signature(requestParams);
        }

        // The hostname verifier gets the same resolver, so it can accept the host that resolver
        // actually dialled.
        Dns clientDns = this.dnsHelper == null? Dns.SYSTEM: this.dnsHelper;
        // A new client is built for every call so that it uses this call's resolver.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(MAX_TIME_OUT_CONNECT,TimeUnit.SECONDS)
                                    .readTimeout(MAX_TIME_OUT_READ, TimeUnit.SECONDS)
                                    .writeTimeout(MAX_TIME_OUT_WRITE, TimeUnit.SECONDS)
                                    .dns(clientDns)
                                    .hostnameVerifier(buildHostnameVerifier(clientDns))
                                    .build();

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
            Object val = entry.getValue();
            // Only String values become form fields, matching what the signer included.
            if (val instanceof String) {
                builder.add(entry.getKey(), (String)val);
            }
        }
        Request.Builder requestBuilder = new Request.Builder();
        // OkHttp keeps a Host header that is already set, so safHost, when configured, replaces
        // the host taken from the URL.
        if(!TextUtils.isEmpty(this.networkEnv.safHost)) {
            requestBuilder = requestBuilder.addHeader("host", this.networkEnv.safHost);
        }
        final Map<String, Object> finalParams = requestParams;
        // action here is the target URL, not the Action parameter.
        Request httpRequest = requestBuilder.url(action).post(builder.build()).build();
        client.newCall(httpRequest).enqueue(new RPCRequest.RequestCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                /**
                 * 不解密
                 */
                Log.getStackTraceString(e);
                if(callback != null) {
                    // A transport failure reaches the callback as NET_EXCEPTION_CODE with the
                    // exception message; request then tries the backup URL once.
                    callback.onError(String.valueOf(NET_EXCEPTION_CODE), e.getMessage(), null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(callback != null) {
                    ResponseBody responseBody = response.body();

                    // string() reads the body to the end and closes it; a missing body becomes "",
                    // which isHttpServiceAvailable treats as unavailable.
                    String text = responseBody != null ? responseBody.string() : "";
                    if (text.contains("InvalidTimeStamp.Expired")) {
                        // Rewriting the expired-timestamp code to 2003 gives the one 500-or-above
                        // value that isHttpServiceAvailable accepts, so such replies do not
                        // trigger the backup call.
                        text = text.replace("InvalidTimeStamp.Expired", "2003");
                    }
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("data", text);
                    if (RPCImpl.this.decrypt != null && !filterEncrypt) {
                        // decrypt receives the parameters that were sent so it can read CertifyId
                        // from them.
                        map = RPCImpl.this.decrypt.decrypt(map, finalParams);
                    }

                    callback.onSuccess(map);
                }
            }
        });
    }


    /**
     * Accepts a certificate that matches the requested host, or else safHost's host, or else the
     * host the resolver last used. For example, a certificate for a fallback host that was dialled
     * passes the last check.
     */
    private HostnameVerifier buildHostnameVerifier(final Dns dns) {
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        final String safHost = this.networkEnv.safHost;
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (defaultVerifier.verify(hostname, session)) {
                    return true;
                }
                if (!TextUtils.isEmpty(safHost)) {
                    String host = Uri.parse(safHost).getHost();
                    if (defaultVerifier.verify(host == null ? safHost : host, session)) {
                        return true;
                    }
                }
                if (dns instanceof DnsHelper) {
                    String dnsDomain = ((DnsHelper) dns).getDnsDomain();
                    return dnsDomain != null && defaultVerifier.verify(dnsDomain, session);
                }
                return false;
            }
        };
    }

    @Override
    public void initEncrypt(IRPC.IRequestEncrypt encrypt) {
        // Replaces the default hook; null sends the parameters unencrypted.
        this.encrypt = encrypt;
    }

    @Override
    public void initDecrypt(IRPC.IResponseDecrypt decrypt) {
        // Replaces the default hook; null passes reply text through unchanged.
        this.decrypt = decrypt;
    }


    @Override
    public void initSignature(IRPC.IRequestSignature signature) {
        // Replaces the default signer; null sends requests without a Signature.
        this.signature = signature;
    }


    /**
     * Returns this for chaining; requestInner reads networkEnv on each call, so a new environment
     * applies to later requests.
     */
    public RPCImpl setNetworkEnv(NetworkEnv networkEnv) {
        this.networkEnv = networkEnv;
        return this;
    }

    @Override
    public void updateFile(String fileName, byte[] data, APICallback<Map<String, Object>> callback) {
        OSSConfig ossConfig = ToygerConfig.getInstance().getAliyunOssConfig();
        String endPoint = ossConfig.OssEndPoint;
        String accessId = ossConfig.AccessKeyId;
        String accessKey = ossConfig.AccessKeySecret;
        String stsToken = ossConfig.SecurityToken;
        String bucket = ossConfig.BucketName;
        endPoint = endPoint.trim();
        if (!endPoint.toLowerCase().startsWith("http")) {
            endPoint = "https://" + endPoint;
        }

        long start = System.currentTimeMillis();
        String tempMsg = "";
        boolean succ = false;
        // Null data skips both the upload and the log event, so the callback gets the error
        // "OSSFile Empty".
        if (data == null) {
            tempMsg = "OSSFile Empty";
        } else {
            Calendar calendar = Calendar.getInstance();
            // The expiry is 15 minutes after the device's current time.
            calendar.add(Calendar.MINUTE, 15);
            Date expiration = calendar.getTime();

            // 获取签名url
            String presignedUrl = "";
            String headerFields = "";
            StringBuilder strBuilder = new StringBuilder();
            int code = -1;
            try {
                presignedUrl = OSSPresigner.presignPutUrl(accessId, accessKey, stsToken, endPoint, bucket, fileName, expiration);

                URL url = new URL(presignedUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // These limits are in milliseconds, 15 seconds each, separate from the 20-second
                // OkHttp timeouts.
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestMethod("PUT");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "");

                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();

                code = httpURLConnection.getResponseCode();
                String line = "";
                InputStream in;
                // Only 200 counts as success; for any other status the error stream is read, so
                // the server's message ends up in the log.
                if (code == HttpURLConnection.HTTP_OK) {
                    in = httpURLConnection.getInputStream();
                } else {
                    in = httpURLConnection.getErrorStream();
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                while ((line = reader.readLine()) != null) {
                    strBuilder.append(line);
                }

                Map<String, List<String>> headerFieldsMap = httpURLConnection.getHeaderFields();
                if (headerFieldsMap != null) {
                    headerFields = headerFieldsMap.toString();
                }

                reader.close();
                in.close();
                httpURLConnection.disconnect();
            } catch (Exception e) {
                // On any exception the stack trace becomes the message, and code stays -1 when no
                // status was read.
                strBuilder.append(Log.getStackTraceString(e));
            }

            tempMsg = strBuilder.toString();
            succ = code == HttpURLConnection.HTTP_OK;
            // The duration in milliseconds covers presigning, the upload and reading the reply.
            long uploadCost = System.currentTimeMillis() - start;
            // 签名和临时凭证在查询参数里，不写入日志
            String loggedUrl = presignedUrl;
            if (loggedUrl != null && loggedUrl.indexOf('?') >= 0) {
                loggedUrl = loggedUrl.substring(0, loggedUrl.indexOf('?'));
            }
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, code == HttpURLConnection.HTTP_OK ? "ossHttpUploadSuccess" : "ossHttpUploadFileError",
                    "presignedUrl", loggedUrl, "endPoint", endPoint,
                    "bucketName", bucket, "fileName", fileName,
                    "code", String.valueOf(code), "message", tempMsg,
                    "headerFields", headerFields,  "uploadCost", String.valueOf(uploadCost));
        }
        if (null != callback) {
            if (succ) {
                callback.onSuccess(null);
            } else {
                // The error carries no code, only the reply text or the stack trace.
                callback.onError(null, tempMsg, null);
            }
        }
    }
}
