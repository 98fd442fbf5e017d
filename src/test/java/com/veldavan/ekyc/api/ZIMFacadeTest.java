/*
 * Tests the public facade entry points: installing and choosing the network, metadata, verify
 * outcomes with an unreachable or rejecting backend, a one-shot flow exit, custom texts, model
 * preload and crash reports. Network targets come as JSON from the "zim.network" system property.
 * The response, backend and storage fields and helpers such as verify and until are inherited from
 * SdkEngine. Several tests write to the ToygerConfig and BizRequestProxy singletons, so each test
 * resets or overwrites what it sets there before another test reads it.
 */
package com.veldavan.ekyc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.veldavan.ekyc.SdkEngine;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.api.DTResponse;
import com.veldavan.face.api.IDTCallback;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.utils.MultiLangUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZIMFacadeTest extends SdkEngine {

    @Test
    public void installOpensTheNetworkAndFailsWithMinus3WhenTheCallbackWasRenamed() throws Throwable {
        // Port 1 on loopback has no listener, so this part checks only which URL each install
        // picks, not any traffic.
        System.setProperty("zim.network", "{\"safUrl\":\"http://127.0.0.1:1/\",\"safUrlIPv6\":\"http://[::1]:1/\"}");
        // installIPv6 returns 0 and puts safUrlIPv6 into the shared proxy's network environment;
        // the plain install that follows switches it back to safUrl, so each install rewrites the
        // same singleton.
        assertEquals(0, ZIMFacade.installIPv6(app));
        assertEquals("http://[::1]:1/", BizRequestProxy.getInstance().rpc.networkEnv.safUrl);
        assertEquals(0, ZIMFacade.install(app));
        assertEquals("http://127.0.0.1:1/", BizRequestProxy.getInstance().rpc.networkEnv.safUrl);

        // A shrunk build: the same classes, with ZIMCallback gone under its name.
        java.util.List<URL> path = new java.util.ArrayList<>();
        // The loader is built from the test classpath, keeping only the compiled class directories
        // and the Android framework jar.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.endsWith("classes") || entry.contains("android-all")) {
                path.add(new File(entry).toURI().toURL());
            }
        }
        // Its parent is the platform loader, so SDK classes are defined again by this loader
        // rather than delegated to the test loader, and the override below sees every lookup of
        // ZIMCallback.
        try (URLClassLoader shrunk = new URLClassLoader(path.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Failing on this one name makes the copy behave as if the callback interface had
                // been renamed, while every other class still loads.
                if (name.equals(ZIMCallback.class.getName())) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        }) {
            // installCommon is looked up on the copy of ZIMFacade with the copy's Context as its
            // parameter type, then called with a null context and false; it must return -3 instead
            // of throwing.
            Object code = java.lang.invoke.MethodHandles.publicLookup().findStatic(shrunk.loadClass(ZIMFacade.class.getName()), "installCommon",
                    java.lang.invoke.MethodType.methodType(int.class, shrunk.loadClass("android.content.Context"), boolean.class)).invoke(null, false);
            assertEquals(-3, code);
        }
    }

    @Test
    public void metaInfoDescribesTheDeviceAndApp() {
        // A singleton map checks that caller extras are merged into the returned JSON next to the
        // device and app fields.
        Map<String, Object> extra = Collections.<String, Object>singletonMap("channel", "example");
        com.alibaba.fastjson.JSONObject meta = JSON.parseObject(ZIMFacade.getMetaInfos(app, extra));
        assertEquals("android", meta.getString("deviceType"));
        assertEquals("com.norrolix.mm", meta.getString("appName"));
        assertEquals("example", meta.getString("channel"));
        assertEquals("2.3.14", ZIMFacade.getSdkVersion());
    }

    @Test
    public void verifyEndsWithANetworkCodeWithoutTheBackendAndAnswersTrueWithoutACallback() throws Exception {
        // Both the primary and the backup point at the closed port, so the request can fail over
        // and still find no server.
        System.setProperty("zim.network", "{\"safUrl\":\"http://127.0.0.1:1/\",\"safBackupUrl\":\"http://127.0.0.1:1/\",\"appKey\":\"k\",\"appSecret\":\"s\"}");
        verify(null);
        until(() -> response.get() != null);
        // The flow ends with NETWORK_ERROR, and the response still carries the id the flow was
        // started with.
        assertEquals("NETWORK_ERROR", response.get().code);
        assertEquals("zim-example-1", response.get().id);

        // Passing a null callback still installs one on ToygerConfig, and that callback answers
        // true to any response.
        new ZIMFacade(app).verify("zim-2", true, null);
        assertTrue(ToygerConfig.getInstance().callback.response(new DTResponse()));
    }

    @Test
    public void verifyEndsWithTheSystemCodeWhenTheBackendAnswersWithATextCode() throws Exception {
        startBackend("[\"doc\"]", 1, "manual", false);
        // The backend is up but the app secret differs, so it answers with a text code, which the
        // flow reports as Z_SYSTEM_EXC.
        System.setProperty("zim.network", "{\"safUrl\":\"" + backend.url() + "\",\"safBackupUrl\":\"" + backend.url()
                + "\",\"appKey\":\"example-app-key\",\"appSecret\":\"wrong-secret\"}");
        verify(null);
        until(() -> response.get() != null);
        assertEquals("Z_SYSTEM_EXC", response.get().code);
    }

    @Test
    public void exitFlowVerifyCallsBackOnce() {
        final int[] calls = {0};
        ToygerConfig.getInstance().beginFlow("zim-3", null, new IDTCallback() {
            @Override
            public boolean response(DTResponse response) {
                calls[0]++;
                return true;
            }
        });
        // The first exit delivers Z_USER_BACK; the second finds the flow already ended and does
        // not call back, so the count stays at 1.
        ToygerConfig.getInstance().exitFlowVerify("Z_USER_BACK", null);
        ToygerConfig.getInstance().exitFlowVerify("Z_SYSTEM_EXC", null);
        assertEquals(1, calls[0]);
    }

    @Test
    public void customTextsReplaceTheResourcesByKey() {
        ZIMFacade facade = new ZIMFacade(app);
        ZIMFacade.install(app);
        // The return value counts the keys applied, here one.
        assertEquals("applied 1 texts", facade.setCustomTxtConfig(0, "{\"dialogExitMsg\":\"Leave now?\"}"));
        try {
            // A configured key wins over the resource, an unconfigured key falls back to the
            // resource string, and with id -1 and no text the lookup yields null.
            assertEquals("Leave now?", MultiLangUtils.getDocLanguageValue("dialogExitMsg", R.string.dtf_aug_ocr_message_box_title_exit_tip));
            assertEquals(app.getString(R.string.dtf_aug_ocr_retake), MultiLangUtils.getDocLanguageValue("dialogTimeOutConfirm", R.string.dtf_aug_ocr_retake));
            assertNull(MultiLangUtils.getDocLanguageValue("dialogExitTitle", -1));
            // Malformed JSON is reported in the returned text rather than thrown.
            assertTrue(facade.setCustomTxtConfig(0, "{not json").startsWith("invalid texts"));
        } finally {
            // customTexts lives on the singleton, so clearing it keeps later tests on the resource
            // strings.
            ToygerConfig.getInstance().customTexts = null;
        }
    }

    /**
     * Turns the preload callback into a value, either the stored file path on success or "error "
     * plus the code, and waits at most 30 seconds.
     */
    private String preload(String url) throws Exception {
        final CompletableFuture<String> result = new CompletableFuture<>();
        Map<String, Object> map = new HashMap<>();
        map.put(ZIMFacade.ZIM_EXT_PARAMS_KEY_PRELOAD_MODEL_URL, url);
        ZIMFacade.preload(app, map, new APICallback<String>() {
            public void onSuccess(String path) {
                result.complete(path);
            }

            public void onError(String code, String msg, String extra) {
                result.complete("error " + code);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void preloadFetchesTheModelIntoTheAppsFiles() throws Exception {
        startBackend("[\"doc\"]", 1, "manual", false);
        storage.objects.put("/zim/model.bin", new byte[]{1, 2, 3});
        // The three stored bytes land in a local file of length 3, and an unknown object comes
        // back as error 404.
        assertEquals(3, new File(preload(storage.url() + "/zim/model.bin")).length());
        assertEquals("error 404", preload(storage.url() + "/zim/missing.bin"));
    }

    @Test
    public void reportCrashReachesTheBackendWithOrWithoutACallback() throws Exception {
        startBackend("[\"doc\"]", 1, "manual", false);
        ZIMFacade.install(app);
        final CompletableFuture<String> heard = new CompletableFuture<>();
        // The callback is completed with onSuccess once the backend accepts the crash report.
        ZIMFacade.reportCrash("boom", new ZIMCrashCallback() {
            public void onError() {
                heard.complete("onError");
            }

            public void onSuccess() {
                heard.complete("onSuccess");
            }
        });
        assertEquals("onSuccess", heard.get(30, TimeUnit.SECONDS));
        // A null callback is allowed and the report is still sent; the wait ends when the backend
        // has recorded both reports.
        ZIMFacade.reportCrash("boom again", null);
        until(() -> backend.requests.size() == 2);
        assertFalse(backend.requests.isEmpty());
    }
}
