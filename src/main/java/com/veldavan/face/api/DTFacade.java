/*
 * Sets up the SDK and runs the start of a verification flow. init must come first: it stores the
 * application context in the ToygerConfig singleton and installs a fresh RPCImpl in
 * BizRequestProxy, which verify then uses for its init request. verify records the flow in
 * ToygerConfig, sends the device meta info built by getMetaInfo, reads the ProtocolContent from
 * the answer and starts step 0. Each failure it checks for ends the flow through exitFlowVerify.
 * preload stands apart from the flow: it downloads one file inside a Runnable and reports its
 * local path.
 */
package com.veldavan.face.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.config.ProtocolContent;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.network.impl.RPCImpl;
import com.veldavan.face.network.model.ZimOcrResponse;
import com.veldavan.face.request.VerifyTask;
import com.veldavan.face.thread.ThreadControl;
import com.veldavan.face.utils.MiscUtil;
import com.veldavan.face.utils.StringUtil;
import com.veldavan.ocr.verify.DTFOcrFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's engine behind ZIMFacade: set-up, device meta info, model preload and the verify flow.
 */
public class DTFacade {
    /**
     * Return values of init; only a null context gives INIT_FAILED.
     */
    public static final int INIT_OK = 0;
    public static final int INIT_FAILED = -1;

    /**
     * Replaced by updateContext; verify uses it for the meta info and to start the first step.
     */
    public Context context;

    public DTFacade(Context context) {
        this.context = context;
    }

    /**
     * Keeps the context and opens a network session from the "zim.network" setting; the map's
     * "isIPv6" picks the setting's IPv6 address where it has one.
     */
    public static int init(Context context, Map<String, Object> map) {
        // With no context, nothing is stored and the proxy keeps whatever rpc it had.
        if (context == null) {
            return INIT_FAILED;
        }
        // The application context is preferred so the singleton does not hold on to an Activity; a
        // null application context falls back to the one given.
        ToygerConfig.getInstance().context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        RPCImpl rpc = new RPCImpl();
        // Only a Boolean TRUE counts, so a string "true" does not switch; an empty IPv6 address
        // also leaves the default safUrl.
        if (map != null && Boolean.TRUE.equals(map.get("isIPv6")) && !StringUtil.isNullorEmpty(rpc.networkEnv.safUrlIPv6)) {
            rpc.networkEnv.safUrl = rpc.networkEnv.safUrlIPv6;
        }
        // Each init replaces the proxy's rpc with a new RPCImpl.
        BizRequestProxy.getInstance().rpc = rpc;
        return INIT_OK;
    }

    /**
     * The device and SDK as JSON, as requests carry it under meta_info; the map's entries join it.
     */
    public static String getMetaInfo(Context context, Map<String, Object> map) {
        // The true argument makes the object ordered, so keys serialize in the order they are put.
        JSONObject meta = new JSONObject(true);
        meta.put("deviceType", "android");
        meta.put("deviceModel", Build.MODEL);
        meta.put("deviceBrand", Build.BRAND);
        meta.put("osVersion", Build.VERSION.RELEASE);
        meta.put("sdkVersion", "2.3.14");
        meta.put("appName", context.getPackageName());
        try {
            meta.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            meta.put("appVersion", "");
        }
        // putAll runs last, so a map key such as deviceModel overrides the built-in value.
        if (map != null) {
            meta.putAll(map);
        }
        return meta.toJSONString();
    }

    /**
     * Fetches the file at the map's "modelURL" into the app's files; onSuccess with its path.
     */
    public static void preload(final Context context, Map<String, Object> map, final APICallback<String> callback) {
        // A null map, a missing key or a non-string value all end in PARAM_ERROR before any work
        // is scheduled; the callback must not be null, since every path calls it.
        final Object modelUrl = map == null ? null : map.get("modelURL");
        if (!(modelUrl instanceof String)) {
            callback.onError("PARAM_ERROR", "no modelURL", null);
            return;
        }
        // Every callback after this point is called from inside this Runnable.
        ThreadControl.runOnMultiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL((String) modelUrl).openConnection();
                    // Any status other than 200 is reported with the status number as its code, so
                    // a 404 gives "404" and the server's message.
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.onError(String.valueOf(code), connection.getResponseMessage(), null);
                        return;
                    }
                    // The file takes the URL's last path segment as its name, so a path ending in
                    // /m/model.bin gives filesDir/model.bin. A URL with no path segment gives a
                    // null name, which throws and ends in ZIM_NET_ERROR.
                    File file = new File(context.getFilesDir(), Uri.parse((String) modelUrl).getLastPathSegment());
                    // try-with-resources closes both streams even when a read or write throws,
                    // before the catch reports.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at the end of the stream, which ends the loop; each pass
                        // writes only the n bytes actually read.
                        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Success is reported only after both streams are closed.
                    callback.onSuccess(file.getAbsolutePath());
                } catch (Exception e) {
                    // Malformed URLs, I/O failures and write errors all arrive here and are
                    // reported as ZIM_NET_ERROR with the exception's text.
                    callback.onError(IDTResponseCode.ZIM_NET_ERROR, e.toString(), null);
                }
            }
        });
    }

    /**
     * Asks the backend for the flow's protocol, then runs its first step; the callback hears how
     * the flow ends. The flag is the host's and is handed on untouched.
     */
    public void verify(String zimId, boolean flag, HashMap<String, String> extParams, IDTCallback callback) {
        final ToygerConfig config = ToygerConfig.getInstance();
        // The flow and its callback are recorded before any request goes out; the extras are
        // copied into a new map with Object values, and null stays null.
        config.beginFlow(zimId, extParams == null ? null : new HashMap<String, Object>(extParams), callback);
        VerifyTask.clear();
        // Kept on the config as well as sent; no extra entries are added here.
        config.metaInfo = getMetaInfo(context, null);
        JSONObject data = new JSONObject();
        data.put("meta_info", config.metaInfo);
        // meta_info travels as a JSON string nested inside the JSON body, because config.metaInfo
        // is a String.
        BizRequestProxy.getInstance().request(BizRequestProxy.ACTION_INIT, zimId, data.toJSONString(), new APICallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // If the response does not parse, has no ResultObject or lacks ProtocolContent,
                // protocol ends up null.
                ZimOcrResponse response = MiscUtil.json2Object((String) result.get("data"), ZimOcrResponse.class);
                ProtocolContent protocol = response == null || response.ResultObject == null ? null
                        : response.ResultObject.getObject("ProtocolContent", ProtocolContent.class);
                if (protocol == null) {
                    // The backend's Message is passed on when a response parsed; otherwise the
                    // message is null.
                    config.exitFlowVerify(ToygerConst.ZcodeConstants.ZCODE_SYSTEM_EXC, response == null ? null : response.Message);
                    return;
                }
                // The protocol is stored before startStep is given step index 0.
                config.protocolContent = protocol;
                if (!config.startStep(context, 0)) {
                    config.exitFlowVerify(ToygerConst.ZcodeConstants.ZCODE_SYSTEM_EXC, "no step");
                }
            }

            @Override
            public void onError(String code, String msg, String extra) {
                // The transport's own code and extra are dropped, so the flow always ends with
                // NETWORK_ERROR and the transport's message.
                config.exitFlowVerify(IDTResponseCode.ZIM_NET_ERROR, msg);
            }
        });
    }

    /**
     * Sets both this facade's context and the shared config's, without the application-context
     * substitution that init does.
     */
    public void updateContext(Context context) {
        this.context = context;
        ToygerConfig.getInstance().context = context;
    }

    /**
     * Lets go of the host's callback and the scan's extras.
     */
    public void release() {
        // Only the callback and the scan's extras are let go; the rpc, protocol and context stay
        // in ToygerConfig.
        ToygerConfig.getInstance().callback = null;
        DTFOcrFacade.release();
    }
}
