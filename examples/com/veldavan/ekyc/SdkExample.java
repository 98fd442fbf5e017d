/*
 * Runs four verify flows one after another against the same servers, then a model preload and a
 * crash report. Each flow resets response to null first so that until waits for that flow's own
 * result. The third flow swaps the backend's answers to add a face step, and the fourth stops the
 * backend to get the failure response. The preload and the crash report wait on CompletableFutures
 * with 30 s timeouts rather than on the main looper.
 */
package com.veldavan.ekyc;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavan.ekyc.api.ZIMCrashCallback;
import com.veldavan.ekyc.api.ZIMFacade;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.network.APICallback;
import com.veldavan.ocr.ui.ocr.OCRResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's example: a host app installs the SDK, verifies a user through the document scan and
 * the face step against the backend and object-storage stand-ins, preloads a model and reports a
 * crash. Run: mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample extends SdkEngine {

    @Test
    public void run() throws Exception {
        // One doc step of two manual pages, with forceUseOss off.
        startBackend("[\"doc\"]", 2, "manual", false);
        System.out.println("getMetaInfos -> " + ZIMFacade.getMetaInfos(app));
        System.out.println("setCustomTxtConfig -> " + new ZIMFacade(app).setCustomTxtConfig(0, "{\"dialogExitMsg\":\"Leave the document check now?\"}"));

        System.out.println("== document scan, two pages");
        verify(null);
        scanDocument(2);
        // The result fragment is looked up by the tag the scan activity holds, so the wait ends
        // once that fragment is an OCRResultFragment.
        until(() -> screen.get().getFragmentManager().findFragmentByTag(((com.veldavan.ocr.ui.OcrScanActivity) screen.get()).resultFragmentTag) instanceof OCRResultFragment);
        // Lets 21 simulated seconds of delayed main-thread work run before the result rows are
        // read.
        later(Duration.ofSeconds(21));
        ListAdapter rows = ((ListView) screen.get().findViewById(R.id.list_ocr_info)).getAdapter();
        // Each adapter row is built without a parent, only to read its name and value labels.
        for (int i = 0; i < rows.getCount(); i++) {
            android.view.View row = rows.getView(i, null, null);
            System.out.println("  result page: " + ((TextView) row.findViewById(R.id.txt_item_name)).getText()
                    + " = " + ((TextView) row.findViewById(R.id.txt_item_value)).getText());
        }
        tap(R.id.txt_ok);
        until(() -> response.get() != null);

        System.out.println("== the user closes the scan");
        // Cleared so the next until waits for this flow's response and not the first one's.
        response.set(null);
        verify(null);
        // The scan screen opens, and closing it shows the confirm dialog whose message is printed.
        launchNext();
        tap(R.id.fl_close);
        System.out.println("  dialog: " + ((TextView) screen.get().findViewById(R.id.comm_alert_message_text)).getText());
        tap(R.id.comm_alert_confirm);
        until(() -> response.get() != null);

        System.out.println("== document scan, then the face step");
        // answer replaces the replies of the running backend, so this flow gets a protocol with
        // one page and a doc step followed by a face step.
        backend.answer("InitDeviceGlobal", protocol("[\"doc\",\"face\"]", 1, "manual", false, storage.url()));
        backend.answer("ZimValidate", identifyAnswer("VERIFY_SUCCESS", "1000", "{}"));
        response.set(null);
        verify(null);
        scanDocument(1);
        // Waits until the result screen has its OK button before tapping it; showFace then takes
        // the next launched screen as the face screen.
        until(() -> screen.get().findViewById(R.id.txt_ok) != null);
        tap(R.id.txt_ok);
        showFace();
        until(() -> response.get() != null);
        // bitmap is the face image carried in the response; reading its length throws if the flow
        // ended without one.
        System.out.println("  face image in the response: " + response.get().bitmap.length + " bytes");

        System.out.println("== the backend is not running");
        // With the backend stopped, verify still ends with a response, which until waits for.
        backend.stop();
        response.set(null);
        verify(null);
        until(() -> response.get() != null);

        // 4096 zero bytes, stored at the path that the preload URL below names.
        byte[] model = new byte[4096];
        storage.objects.put("/zim/models/face-model.bin", model);
        final CompletableFuture<String> preloaded = new CompletableFuture<>();
        Map<String, Object> preload = new HashMap<>();
        preload.put(ZIMFacade.ZIM_EXT_PARAMS_KEY_PRELOAD_MODEL_URL, storage.url() + "/zim/models/face-model.bin");
        ZIMFacade.preload(app, preload, new APICallback<String>() {
            @Override
            public void onSuccess(String path) {
                preloaded.complete("onSuccess " + path + " (" + new File(path).length() + " bytes)");
            }

            @Override
            public void onError(String code, String msg, String extra) {
                preloaded.complete("onError " + code + " " + msg);
            }
        });
        // get throws TimeoutException when neither callback fires within 30 s.
        System.out.println("preload -> " + preloaded.get(30, TimeUnit.SECONDS));

        // The first backend was stopped above, so a new one that answers only ZimReportCrash takes
        // its place, and the setting points at it before install runs again.
        backend = new standin.BackendServer(APP_SECRET).answer("ZimReportCrash", "{\"Code\":200,\"Message\":\"received\"}");
        System.setProperty(com.veldavan.face.network.model.NetworkEnv.SETTING, "{\"safUrl\":\"" + backend.url()
                + "\",\"safBackupUrl\":\"" + backend.url() + "\",\"appKey\":\"example-app-key\",\"appSecret\":\"" + APP_SECRET + "\"}");
        ZIMFacade.install(app);
        final CompletableFuture<String> reported = new CompletableFuture<>();
        ZIMFacade.reportCrash("java.lang.IllegalStateException: example crash", new ZIMCrashCallback() {
            @Override
            public void onError() {
                reported.complete("onError");
            }

            @Override
            public void onSuccess() {
                reported.complete("onSuccess");
            }
        });
        System.out.println("reportCrash -> " + reported.get(30, TimeUnit.SECONDS));
    }
}
