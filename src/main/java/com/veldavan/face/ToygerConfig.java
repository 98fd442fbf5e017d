package com.veldavan.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.veldavan.ekyc.api.InnerResponse;
import com.veldavan.face.api.IDTCallback;
import com.veldavan.face.api.IDTFragment;
import com.veldavan.face.api.IDTUIListener;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.config.OSSConfig;
import com.veldavan.face.config.ProtocolContent;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ui.toyger.ToygerFaceActivity;
import com.veldavan.ocr.verify.DTFOcrFacade;

import java.util.List;
import java.util.Map;

/**
 * The state of one verification flow, shared by its screens and its network calls: what the
 * host set, what the backend answered at init, the step that runs, and how the flow ends.
 */
public class ToygerConfig {
    public static final String STEP_DOC = "doc";
    public static final String STEP_FACE = "face";

    private static final ToygerConfig INSTANCE = new ToygerConfig();

    public Context context;
    public String zimId;
    public String metaInfo;
    public String verifyKind;
    public boolean land;
    /**
     * What the backend answered at init.
     */
    public ProtocolContent protocolContent;
    /**
     * The host's texts by key, shown instead of the string resources.
     */
    public JSONObject customTexts;
    public Class<? extends IDTFragment> uiCustomFragment;
    public IDTUIListener uiListener;
    public Map<String, Object> extParams;
    public List<byte[]> ocrBitmaps;
    /**
     * The face image the face step sent, for the response.
     */
    public byte[] faceImage;
    public IDTCallback callback;
    /**
     * The index of the running step in the protocol's steps.
     */
    public int step = -1;
    private boolean flowEnded = true;

    public static ToygerConfig getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public String getZimId() {
        return zimId;
    }

    public String getMetaInfo() {
        return metaInfo;
    }

    public void setVerifyKind(String verifyKind) {
        this.verifyKind = verifyKind;
    }

    public void setLand(boolean land) {
        this.land = land;
    }

    public void setOcrBitmaps(List<byte[]> ocrBitmaps) {
        this.ocrBitmaps = ocrBitmaps;
    }

    public Class<? extends IDTFragment> getUiCustomFragment() {
        return uiCustomFragment;
    }

    public ProtocolContent getClientProtocolContent() {
        return protocolContent;
    }

    public AndroidDocConfig getDocConfig() {
        return protocolContent == null ? null : protocolContent.docConfig;
    }

    public AndroidDocConfig getAndroidDocConfig() {
        return getDocConfig();
    }

    public OSSConfig getAliyunOssConfig() {
        return protocolContent == null ? null : protocolContent.ossConfig;
    }

    public boolean isForceUseOss() {
        return protocolContent != null && protocolContent.forceUseOss;
    }

    /**
     * A new flow: its id, the host's extras and callback; nothing of an earlier flow stays.
     */
    public synchronized void beginFlow(String zimId, Map<String, Object> extParams, IDTCallback callback) {
        this.zimId = zimId;
        this.extParams = extParams;
        this.callback = callback;
        protocolContent = null;
        ocrBitmaps = null;
        faceImage = null;
        step = -1;
        flowEnded = false;
    }

    /**
     * Starts the protocol's step at index on the main thread; false when there is no such step.
     */
    public boolean startStep(final Context from, int index) {
        if (protocolContent == null || protocolContent.steps == null || index >= protocolContent.steps.size()) {
            return false;
        }
        step = index;
        final String name = protocolContent.steps.get(index);
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "startStep", "step", name);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (STEP_DOC.equals(name)) {
                    DTFOcrFacade.startOcr(from, extParams);
                } else if (STEP_FACE.equals(name)) {
                    from.startActivity(new Intent(from, ToygerFaceActivity.class));
                } else {
                    exitFlowVerify(ToygerConst.ZcodeConstants.ZCODE_SYSTEM_EXC, "unknown step " + name);
                }
            }
        });
        return true;
    }

    /**
     * Starts the step after the one that ended with token; false when it was the last.
     */
    public boolean gotoNextFlow(Activity activity, String token, String message, Map<String, Object> extras) {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "gotoNextFlow", "token", token, "message", message);
        if (extras != null) {
            extParams = extras;
        }
        return startStep(activity, step + 1);
    }

    /**
     * Ends the flow: the host's callback hears its code once, whatever ends it later.
     */
    public void exitFlowVerify(String code, String msg) {
        IDTCallback listener;
        synchronized (this) {
            if (flowEnded) {
                return;
            }
            flowEnded = true;
            listener = callback;
        }
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "exitFlowVerify", "code", code, "msg", msg);
        InnerResponse response = new InnerResponse();
        response.code = code;
        response.msg = msg;
        response.reason = msg;
        response.retMessageSub = msg;
        response.id = zimId;
        response.bitmap = faceImage;
        if (ocrBitmaps != null && !ocrBitmaps.isEmpty()) {
            response.ocrFrontBitmap = ocrBitmaps.get(0);
            response.ocrBackBitmap = ocrBitmaps.size() > 1 ? ocrBitmaps.get(1) : null;
        }
        if (listener != null) {
            listener.response(response);
        }
    }
}
