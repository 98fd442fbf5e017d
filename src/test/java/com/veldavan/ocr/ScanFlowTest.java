/*
 * Robolectric tests of document scanning: manual capture of two pages through the identify request
 * and the result list, the retry dialog and its limit, the page timeout and close in landscape,
 * page upload to object storage, automatic capture through the detector, and the presenter's
 * retake and request counters. startBackend sets the document flow, the page count (pageNo is 2
 * after asking for 2), the capture mode "manual" or "auto", and whether storage is forced. verify,
 * launchNext, frame, takePage, scanDocument, later and until come from SdkEngine.
 */
package com.veldavan.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.face.network.PopNetHelper;
import com.veldavan.ekyc.SdkEngine;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.camera.CameraSurfaceView;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.ekyc.api.ZIMFacade;
import com.veldavan.ocr.ui.OCRScanPresenter;
import com.veldavan.ocr.ui.OcrScanActivity;
import com.veldavan.ocr.ui.OcrScanLandActivity;
import com.veldavan.ocr.ui.OcrScanPortActivity;
import com.veldavan.ocr.ui.ocr.AutoScanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanFlowTest extends SdkEngine {

    /**
     * Returns the decrypted JSON body of the first recorded request with that Action, or null if
     * none has been sent yet, which lets until poll for it.
     */
    private JSONObject sent(String action) {
        for (Map<String, String> request : backend.requests) {
            if (action.equals(request.get("Action"))) {
                return JSON.parseObject(PopNetHelper.decrypt(request.get("RequestData").getBytes(), BizRequestProxy.getInstance().rpc.certifyKey));
            }
        }
        return null;
    }

    @Test
    public void twoPagesAreIdentifiedShownAndConfirmed() throws Exception {
        startBackend("[\"doc\"]", 2, "manual", false);
        verify(null);
        Activity activity = launchNext();
        assertTrue(activity instanceof OcrScanPortActivity);
        // Without an orientation parameter the portrait activity is used, and it locks the screen
        // to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // A tap before any preview frame takes nothing, so the button stays enabled.
        tap(R.id.ocr_do_take_picture);
        assertTrue(activity.findViewById(R.id.ocr_do_take_picture).isEnabled());
        CameraSurfaceView preview = surface(R.id.ocr_take_photo_surface_view);

        // One frame, a tap, then the next frame captures the picture and shows it for review.
        frame(preview);
        tap(R.id.ocr_do_take_picture);
        frame(preview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ocr_taken_picture_img).getVisibility());
        // Confirming the first page switches the frame tips to the back side.
        tap(R.id.rl_ocr_take_photo_confirm);
        assertEquals(activity.getString(R.string.dtf_aug_ocr_take_photo_back_tips),
                ((TextView) activity.findViewById(R.id.ocr_take_photo_rect_frame_tips)).getText().toString());
        takePage(preview);

        until(() -> activity.findViewById(R.id.list_ocr_info) != null);
        JSONObject identify = sent("ZimOcrIdentify");
        // The request nests JSON strings: Data holds zimData, which holds content, whose blobElem
        // array has one entry per page.
        JSONObject content = JSON.parseObject(JSON.parseObject(JSON.parseObject(identify.getString("Data")).getString("zimData")).getString("content"));
        assertEquals(2, content.getJSONObject("blob").getJSONArray("blobElem").size());

        later(Duration.ofSeconds(21));
        ListView list = activity.findViewById(R.id.list_ocr_info);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The result list shows three rows for this backend answer.
        assertEquals(3, list.getAdapter().getCount());

        tap(R.id.txt_ok);
        until(() -> response.get() != null);
        assertEquals("CONFIRM_SUCCESS", response.get().code);
    }

    private String dialogMessage() {
        return ((TextView) screen.get().findViewById(R.id.comm_alert_message_text)).getText().toString();
    }

    @Test
    public void retryAnswerShowsTheRetryDialogAndTooManyRetriesEndsTheFlow() throws Exception {
        startBackend("[\"doc\"]", 1, "manual", false);
        // Every identify answer now rejects the document, so each capture ends in the recognition
        // failure dialog.
        backend.answer("ZimOcrIdentify", NOT_REAL_DOC);
        verify(null);
        CameraSurfaceView preview = scanDocument(1);
        // Three rounds of dialog, confirm and retake each return to the front-side tips; the
        // fourth rejection shows the retry limit message instead, and confirming it ends the flow
        // with Z_AUG_OCR_OUT_TIME.
        for (int round = 1; round <= 3; round++) {
            until(() -> screen.get().findViewById(R.id.ocr_exit_alert_overlay).getVisibility() == View.VISIBLE);
            assertEquals(screen.get().getString(R.string.dtf_aug_ocr_message_box_recognition_fail_tips), dialogMessage());
            tap(R.id.comm_alert_confirm);
            assertEquals(screen.get().getString(R.string.dtf_aug_ocr_take_photo_front_tips),
                    ((TextView) screen.get().findViewById(R.id.ocr_take_photo_rect_frame_tips)).getText().toString());
            takePage(preview);
        }
        until(() -> screen.get().findViewById(R.id.ocr_exit_alert_overlay).getVisibility() == View.VISIBLE);
        assertEquals(screen.get().getString(R.string.dtf_aug_ocr_message_box_message_retry_ocr_scan_time_out), dialogMessage());
        tap(R.id.comm_alert_confirm);
        assertEquals("Z_AUG_OCR_OUT_TIME", response.get().code);
    }

    @Test
    public void pageTimeoutShowsItsDialogAndCloseEndsWithUserBackInLandscape() throws Exception {
        startBackend("[\"doc\"]", 2, "manual", false);
        HashMap<String, String> extParams = new HashMap<>();
        // The landscape value selects the landscape activity.
        extParams.put(ZIMFacade.ZIM_EXT_PARAMS_KEY_SCREEN_ORIENTATION, ZIMFacade.ZIM_EXT_PARAMS_VAL_SCREEN_LAND);
        verify(extParams);
        assertTrue(launchNext() instanceof OcrScanLandActivity);
        // Leaving the page idle for 21 seconds raises the same recognition failure dialog that a
        // rejected page does.
        later(Duration.ofSeconds(21));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.ocr_exit_alert_overlay).getVisibility());
        assertEquals(screen.get().getString(R.string.dtf_aug_ocr_message_box_recognition_fail_tips), dialogMessage());
        tap(R.id.comm_alert_confirm);

        // The close button asks first, and confirming ends the flow with Z_USER_BACK.
        tap(R.id.fl_close);
        assertEquals(screen.get().getString(R.string.dtf_aug_ocr_message_box_title_exit_tip), dialogMessage());
        tap(R.id.comm_alert_confirm);
        assertEquals("Z_USER_BACK", response.get().code);
    }

    @Test
    public void forcedObjectStorageCarriesThePagesByName() throws Exception {
        // The last argument forces pages into object storage, so two objects are stored, one per
        // page.
        startBackend("[\"doc\"]", 2, "manual", true);
        verify(null);
        scanDocument(2);
        until(() -> sent("ZimOcrIdentify") != null);
        assertEquals(2, storage.objects.size());
        // Here content sits directly in Data, without the zimData layer of the inline case, and
        // each blob entry names its object under /zim/.
        JSONObject content = JSON.parseObject(JSON.parseObject(sent("ZimOcrIdentify").getString("Data")).getString("content"));
        String first = content.getJSONObject("blob").getJSONArray("blobElem").getJSONObject(0).getString("content");
        assertTrue(storage.objects.containsKey("/zim/" + first));
    }

    @Test
    public void autoScanReachesTheIdentifyRequestThroughTheDetector() throws Exception {
        startBackend("[\"doc\"]", 2, "auto", false);
        verify(null);
        launchNext();
        CameraSurfaceView preview = surface(R.id.ocr_perview);
        for (int page = 0; page < 2; page++) {
            // Each page gets at most 40 frames, stopping early once the fragment's currentIndex
            // moves past the page or the identify request has been sent.
            for (int i = 0; i < 40 && ((AutoScanFragment) ((OcrScanActivity) screen.get()).fragment).currentIndex == page
                    && sent("ZimOcrIdentify") == null; i++) {
                frame(preview);
                // The real sleep lets wall-clock time pass, and later then advances the emulated
                // clock by 500 ms.
                Thread.sleep(20);
                later(Duration.ofMillis(500));
            }
        }
        until(() -> sent("ZimOcrIdentify") != null);
        JSONObject content = JSON.parseObject(JSON.parseObject(JSON.parseObject(sent("ZimOcrIdentify").getString("Data")).getString("zimData")).getString("content"));
        assertEquals(2, content.getJSONObject("blob").getJSONArray("blobElem").size());
    }

    @Test
    public void presenterCountsRetakesAndRequests() throws Exception {
        startBackend("[\"doc\"]", 2, "manual", false);
        verify(null);
        launchNext();
        OCRScanPresenter presenter = ((OcrScanActivity) screen.get()).presenter;
        assertEquals(2, presenter.pageNo);
        // One below the maximum still allows a retake; at the maximum checkLimitCount refuses, and
        // after a short clock advance the timeout dialog is shown.
        presenter.cameraTakeCount = presenter.cameraTakeMaxCount - 1;
        assertTrue(presenter.checkLimitCount(false));
        presenter.cameraTakeCount = presenter.cameraTakeMaxCount;
        assertFalse(presenter.checkLimitCount(false));
        later(Duration.ofMillis(10));
        assertEquals(screen.get().getString(R.string.dtf_aug_ocr_message_box_message_retry_ocr_scan_time_out), dialogMessage());
        tap(R.id.comm_alert_confirm);
        // Confirming that dialog ends the flow with Z_OUT_TIME.
        assertEquals("Z_OUT_TIME", response.get().code);

        // onRequestCountCheck allows a request at the maximum count and refuses one above it.
        presenter.networkRequestCount = presenter.networkRetryMaxCount;
        assertTrue(presenter.onRequestCountCheck());
        presenter.networkRequestCount++;
        assertFalse(presenter.onRequestCountCheck());
    }
}
