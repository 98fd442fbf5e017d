/*
 * Robolectric tests of the face step. They drive camera frames until a face is picked and check
 * the single validate request and its verdict, a face step followed by a document step, a
 * host-supplied fragment with its tip text, and ending by close or by camera error. The backend,
 * screen and response fields and the frame, tap and until helpers come from SdkEngine.
 */
package com.veldavan.face.ui.toyger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.face.network.PopNetHelper;
import com.veldavan.ekyc.SdkEngine;
import com.veldavan.face.camera.CameraSurfaceView;
import com.veldavan.face.facadeverify.R;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.toyger.face.ToygerFaceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FaceStepTest extends SdkEngine {

    /** Frames until the face is picked; the upload begins and the loading overlay shows. */
    private View faceFound() {
        // Every frame but the last goes through the shared frame helper.
        CameraSurfaceView preview = surface(R.id.toyger_face_preview);
        for (int i = 1; i < ToygerFaceService.FRAMES_TO_FACE; i++) {
            frame(preview);
        }
        // The last frame is a blank NV21 buffer for 640x480: the full luma plane plus half as much
        // interleaved chroma, 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        shadowOf(preview.camera).invokePreviewCallback(nv21);
        // Runs one queued main-thread task so the result of that frame reaches the views before
        // the loading overlay is returned.
        shadowOf(Looper.getMainLooper()).runOneTask();
        return screen.get().findViewById(R.id.process_loading_view);
    }

    @Test
    public void faceOnlyFlowEndsWithTheVerdictAfterOneValidateRequest() throws Exception {
        startBackend("[\"face\"]", 1, "manual", false);
        backend.answer("ZimValidate", identifyAnswer("VERIFY_SUCCESS", "1000", "{}"));
        verify(null);
        launchNext();
        assertTrue(screen.get() instanceof ToygerFaceActivity);
        TextView tips = screen.get().findViewById(R.id.toyger_face_tips);
        View loading = faceFound();
        // While the upload runs, the tips read "Hold still" and the overlay is visible; once the
        // verdict arrives the overlay is hidden.
        assertEquals("Hold still", tips.getText().toString());
        assertEquals(View.VISIBLE, loading.getVisibility());

        until(() -> response.get() != null);
        assertEquals("VERIFY_SUCCESS", response.get().code);
        assertEquals(View.GONE, loading.getVisibility());
        // Exactly one ZimValidate request is expected, and its decrypted Data must carry a
        // faceImage.
        int validates = 0;
        for (Map<String, String> request : backend.requests) {
            if ("ZimValidate".equals(request.get("Action"))) {
                validates++;
                String plain = PopNetHelper.decrypt(request.get("RequestData").getBytes(), BizRequestProxy.getInstance().rpc.certifyKey);
                assertNotNull(JSON.parseObject(JSON.parseObject(plain).getString("Data")).getString("faceImage"));
            }
        }
        assertEquals(1, validates);
    }

    /**
     * An empty subclass, so the test can tell the host's class apart from the SDK default in the
     * fragment container.
     */
    public static class HostFaceFragment extends FaceShowFragment {
    }

    @Test
    public void faceLeftForTheEndOfAFaceThenDocFlowEndsWithAFailureVerdict() throws Exception {
        startBackend("[\"face\",\"doc\"]", 1, "manual", false);
        // The validate answer is a face mismatch, so after the document step the flow ends with
        // that code and an image attached.
        backend.answer("ZimValidate", identifyAnswer("FACE_NOT_MATCH", "2001", "{}"));
        verify(null);
        showFace();
        scanDocument(1);
        until(() -> screen.get().findViewById(com.veldavan.face.baseverify.R.id.txt_ok) != null);
        tap(com.veldavan.face.baseverify.R.id.txt_ok);
        until(() -> response.get() != null);
        assertEquals("FACE_NOT_MATCH", response.get().code);
        assertNotNull(response.get().bitmap);
    }

    @Test
    public void hostFragmentIsUsedAndEmptyTipsLeaveTheText() throws Exception {
        startBackend("[\"face\"]", 1, "manual", false);
        // The class is stored in ToygerConfig.uiCustomFragment, which the finally block clears for
        // later tests.
        new com.veldavan.ekyc.api.ZIMFacade(app).setCustomZimFragment(HostFaceFragment.class);
        try {
            verify(null);
            launchNext();
            assertTrue(screen.get().getFragmentManager().findFragmentById(android.R.id.primary) instanceof HostFaceFragment);
        } finally {
            com.veldavan.face.ToygerConfig.getInstance().uiCustomFragment = null;
        }

        FaceAugShowFragment aug = new FaceAugShowFragment();
        screen.get().getFragmentManager().beginTransaction().replace(android.R.id.primary, aug).commitNow();
        aug.onFaceTipsUpdateFace("detecting", "Hold still");
        // An empty tip does not overwrite the shown message, so "Hold still" stays.
        aug.onFaceTipsUpdateFace("detecting", "");
        assertEquals("Hold still", aug.getFaceMessageView().getText().toString());
    }

    @Test
    public void closeEndsWithUserBackAndACameraErrorWithItsCode() throws Exception {
        startBackend("[\"face\"]", 1, "manual", false);
        verify(null);
        launchNext();
        tap(R.id.title_close);
        // Confirming the close dialog ends the flow with Z_USER_BACK.
        tap(com.veldavan.face.baseverify.R.id.comm_alert_confirm);
        assertEquals("Z_USER_BACK", response.get().code);

        // Clearing the response lets until wait for the second flow's own result.
        response.set(null);
        verify(null);
        launchNext();
        ((ToygerFaceActivity) screen.get()).presenter.onError(CameraSurfaceView.ERROR_OPEN, new RuntimeException("camera busy"));
        until(() -> response.get() != null);
        assertEquals("Z_CAMERA_OPEN_FAILED", response.get().code);
    }
}
