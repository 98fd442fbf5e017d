package com.veldavan.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import com.veldavan.ocr.ui.OcrScanPortActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanFlowTest extends SdkEngine {

    private JSONObject sent(String action) {
        for (Map<String, String> request : backend.requests) {
            if (action.equals(request.get("Action"))) {
                return JSON.parseObject(PopNetHelper.sd9(request.get("RequestData").getBytes(), BizRequestProxy.getInstance().rpc.certifyKey));
            }
        }
        return null;
    }

    private void takePage(CameraSurfaceView preview) {
        frame(preview);
        tap(R.id.ocr_do_take_picture);
        frame(preview);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.ocr_taken_picture_img).getVisibility());
        tap(R.id.rl_ocr_take_photo_confirm);
    }

    @Test
    public void twoPagesAreIdentifiedShownAndConfirmed() throws Exception {
        startBackend("[\"doc\"]", 2, "manual", false);
        verify(null);
        Activity activity = launchNext();
        assertTrue(activity instanceof OcrScanPortActivity);
        CameraSurfaceView preview = surface(R.id.ocr_take_photo_surface_view);

        takePage(preview);
        assertEquals(activity.getString(R.string.dtf_aug_ocr_take_photo_back_tips),
                ((TextView) activity.findViewById(R.id.ocr_take_photo_rect_frame_tips)).getText().toString());
        takePage(preview);

        until(() -> activity.findViewById(R.id.list_ocr_info) != null);
        JSONObject identify = sent("ZimOcrIdentify");
        JSONObject content = JSON.parseObject(JSON.parseObject(JSON.parseObject(identify.getString("Data")).getString("zimData")).getString("content"));
        assertEquals(2, content.getJSONObject("blob").getJSONArray("blobElem").size());

        later(Duration.ofSeconds(21));
        ListView list = activity.findViewById(R.id.list_ocr_info);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());

        tap(R.id.txt_ok);
        until(() -> response.get() != null);
        assertEquals("CONFIRM_SUCCESS", response.get().code);
    }
}
