/*
 * A test base that drives the SDK's verify flow from end to end. startBackend prepares the
 * servers, the network setting and two cameras, and verify starts a flow whose result lands in the
 * shared response field. launchNext, surface, frame and tap then act out the system and the user
 * screen by screen, each idling the main looper so the SDK's posted work runs. The current screen
 * is held in screen and replaced on each launch, and stopBackend, which JUnit runs after each
 * test, tears down the servers, the setting and the last screen.
 */
package com.veldavan.ekyc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import com.veldavan.ekyc.api.ZIMCallback;
import com.veldavan.ekyc.api.ZIMFacade;
import com.veldavan.ekyc.api.ZIMResponse;
import com.veldavan.face.camera.CameraSurfaceView;
import com.veldavan.face.network.model.NetworkEnv;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.ObjectStorageServer;

/**
 * Plays a host app, the system and the device for the SDK under Robolectric: the backend and
 * object-storage stand-ins, the activities the flow starts, the camera's surface and frames, and
 * the user's taps.
 */
public class SdkEngine {
    /**
     * Shared by the backend server and the SDK's network setting, so both sides sign with the same
     * secret.
     */
    public static final String APP_SECRET = "example-app-secret";

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Atomic because the callback may set it on another thread while until polls it on the test
     * thread; tests reset it to null before each new flow.
     */
    public final AtomicReference<ZIMResponse> response = new AtomicReference<>();
    public BackendServer backend;
    public ObjectStorageServer storage;
    public ActivityController<? extends Activity> screen;

    /**
     * A protocol whose steps are given, with a document config of pageNo pages in docInputMode.
     */
    public static String protocol(String steps, int pageNo, String docInputMode, boolean forceUseOss, String storageUrl) {
        // Plain string concatenation: steps is inserted as raw JSON (for example ["doc","face"]),
        // while docInputMode and storageUrl go inside quotes unescaped, so they must not contain
        // quotes or backslashes.
        return "{\"Code\":200,\"ResultObject\":{\"ProtocolContent\":{\"steps\":" + steps + ",\"forceUseOss\":" + forceUseOss
                + ",\"type\":\"ekyc\",\"sampleMode\":1"
                + ",\"ossConfig\":{\"OssEndPoint\":\"" + storageUrl + "\",\"AccessKeyId\":\"ak-example\",\"AccessKeySecret\":\"sk-example\""
                + ",\"SecurityToken\":\"sts-example\",\"BucketName\":\"zim\",\"FileNamePrefix\":\"ekyc\"}"
                + ",\"docConfig\":{\"token\":\"bis-token\",\"coll\":{\"pageNo\":" + pageNo + ",\"scanTimeout\":20,\"retry\":10,\"retryLimit\":3"
                + ",\"docInputMode\":\"" + docInputMode + "\",\"docType\":\"ID_CARD\"},\"scanAlgorithm\":[{\"subType\":\"card\",\"stackTime\":1}]}}}}";
    }

    public static String identifyAnswer(String retCodeSub, String validationRetCode, String extParams) {
        // retCodeSub doubles as the message, and extParams is inserted as raw JSON, so it must
        // itself be a JSON value such as {}.
        return "{\"Code\":200,\"ResultObject\":{\"RetCodeSub\":\"" + retCodeSub + "\",\"RetMessageSub\":\"" + retCodeSub
                + "\",\"ValidationRetCode\":\"" + validationRetCode + "\",\"ExtParams\":" + extParams + "}}";
    }

    public static final String IDENTIFIED = identifyAnswer("VERIFY_SUCCESS", "1000",
            "{\"identifyResult\":{\"ocrInfo\":{\"lastName\":\"MUSTERMANN\",\"firstName\":\"ERIKA\",\"idNumber\":\"T22000129\"}}}");
    public static final String NOT_REAL_DOC = identifyAnswer("NOT_PASS", "3001", "{\"verifyCode\":\"NOT_REAL_DOC\"}");
    public static final String CONFIRMED = "{\"Code\":200,\"ResultObject\":{\"RetCodeSub\":\"CONFIRM_SUCCESS\",\"RetMessageSub\":\"ok\"}}";

    /**
     * Starts the stand-ins with the protocol and points the SDK's setting at them.
     */
    public void startBackend(String steps, int pageNo, String docInputMode, boolean forceUseOss) throws Exception {
        // The storage server is created first because its URL goes into the protocol the backend
        // returns for InitDeviceGlobal.
        storage = new ObjectStorageServer("ak-example", "sk-example", "sts-example");
        backend = new BackendServer(APP_SECRET)
                .answer("InitDeviceGlobal", protocol(steps, pageNo, docInputMode, forceUseOss, storage.url()))
                .answer("ZimOcrIdentify", IDENTIFIED)
                .answer("ZimOcrConfirm", CONFIRMED)
                .answer("ZimReportCrash", "{\"Code\":200,\"Message\":\"received\"}");
        // The main and backup URLs both point at the one backend, so whichever the SDK uses
        // reaches it.
        System.setProperty(NetworkEnv.SETTING, "{\"safUrl\":\"" + backend.url() + "\",\"safBackupUrl\":\"" + backend.url()
                + "\",\"appKey\":\"example-app-key\",\"appSecret\":\"" + APP_SECRET + "\"}");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and camera 1 faces front, registered by id with ShadowCamera.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void stopBackend() {
        // startBackend sets storage just before backend, so storage is stopped together with it.
        if (backend != null) {
            backend.stop();
            storage.stop();
        }
        System.clearProperty(NetworkEnv.SETTING);
        if (screen != null) {
            // The last screen goes through pause, stop and destroy so its lifecycle ends before
            // the next test.
            screen.pause().stop().destroy();
        }
    }

    /**
     * Installs the SDK and starts verify; the ZIMResponse lands in response.
     */
    public void verify(HashMap<String, String> extParams) {
        // install's result is only printed; verify goes ahead whatever it returns.
        System.out.println("install -> " + ZIMFacade.install(app));
        // A plain Robolectric activity acts as the host app's screen and is the context the flow
        // starts from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new ZIMFacade(host).verify("zim-example-1", true, extParams, new ZIMCallback() {
            @Override
            public boolean response(ZIMResponse zimResponse) {
                System.out.println("verify -> ZIMResponse code=" + zimResponse.code + " msg=" + zimResponse.msg + " id=" + zimResponse.id);
                response.set(zimResponse);
                return true;
            }
        });
    }

    /**
     * Runs the main looper, and lets the network's threads work, until the condition holds.
     */
    public void until(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 20 ms, about 8 s of real time; the sleep gives the network threads
        // time, and idling runs what they posted to the main thread.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more after the loop, so one that turned true in the last
        // round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public void later(Duration time) {
        // Runs main-looper work scheduled within the given time, e.g. Duration.ofSeconds(21)
        // becomes 21000 ms, so delayed tasks fire without waiting in real time.
        ShadowLooper.idleMainLooper(time.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Launches the activity the flow asked for, as the system would, and gives it focus.
     */
    @SuppressWarnings("unchecked")
    public Activity launchNext() throws Exception {
        // The wait also ends when a response arrives, because a flow that ends starts no further
        // screen.
        until(() -> shadowOf(app).peekNextStartedActivity() != null || response.get() != null);
        // getNextStartedActivity consumes the intent that peek only looked at, so the same launch
        // is not taken twice.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // null means the flow ended instead of launching a screen.
        if (intent == null) {
            return null;
        }
        // Only one screen is alive at a time: the previous one ends before the next is built.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // The activity class comes from the intent's component and the intent itself is passed on,
        // so the screen sees the extras the SDK put in it; setup runs create, start and resume.
        screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        // Window focus is given after resume, as the system would give it.
        screen.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /**
     * The camera preview's surface comes up; the camera opens on it.
     */
    public CameraSurfaceView surface(int previewId) {
        CameraSurfaceView preview = screen.get().findViewById(previewId);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The callbacks are copied to an array first so that one adding or removing callbacks does
        // not disturb the loop; each is told the surface was created, then changed to format 0 and
        // the view's size.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, preview.getWidth(), preview.getHeight());
        }
        // Idling lets main-thread work posted by these callbacks run before the preview is
        // returned.
        ShadowLooper.idleMainLooper();
        return preview;
    }

    /**
     * One NV21 preview frame of the camera's size, a mid-grey page.
     */
    public void frame(CameraSurfaceView preview) {
        // NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution, so
        // a 640x480 preview takes 640*480*3/2 = 460800 bytes.
        Camera.Size size = preview.camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 0x80, then the first width*height bytes, the luma plane, are set to
        // 0xB0; the chroma bytes stay at 0x80, which carries no colour.
        Arrays.fill(nv21, (byte) 0x80);
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 0xB0);
        // The shadow hands the buffer to the preview callback that the SDK registered on the
        // camera.
        shadowOf(preview.camera).invokePreviewCallback(nv21);
        ShadowLooper.idleMainLooper();
    }

    public void tap(int id) {
        // findViewById returns null when the id is not on the current screen, and performClick
        // then throws NullPointerException.
        View view = screen.get().findViewById(id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The user frames the page, taps take and then submit.
     */
    public void takePage(CameraSurfaceView preview) {
        // A frame arrives before each of the two taps, so the preview has fresh content both when
        // the picture is taken and when it is confirmed.
        frame(preview);
        tap(com.veldavan.face.baseverify.R.id.ocr_do_take_picture);
        frame(preview);
        tap(com.veldavan.face.baseverify.R.id.rl_ocr_take_photo_confirm);
    }

    /**
     * The manual scan screen opens and the user takes its pages.
     */
    public CameraSurfaceView scanDocument(int pages) throws Exception {
        // All pages are taken on the same preview, so the surface comes up only once per scan.
        launchNext();
        CameraSurfaceView preview = surface(com.veldavan.face.baseverify.R.id.ocr_take_photo_surface_view);
        for (int i = 0; i < pages; i++) {
            takePage(preview);
        }
        return preview;
    }

    /**
     * The face screen opens and the camera shows a face.
     */
    public void showFace() throws Exception {
        launchNext();
        CameraSurfaceView preview = surface(com.veldavan.face.facadeverify.R.id.toyger_face_preview);
        // The loop feeds exactly ToygerFaceService.FRAMES_TO_FACE frames, so the count follows
        // that constant if it changes.
        for (int i = 0; i < com.veldavan.toyger.face.ToygerFaceService.FRAMES_TO_FACE; i++) {
            frame(preview);
        }
    }
}
