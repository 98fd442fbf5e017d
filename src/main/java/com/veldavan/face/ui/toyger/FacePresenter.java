/*
 * Receives camera frames and algorithm callbacks and moves every UI change onto the main looper
 * through mainHandler. onPreviewFrame feeds frames to faceService until onFace sets faceFound.
 * onFace turns the frame into upright image bytes, which upload sends either inline or after a
 * FileUploadManager batch; both paths end in validate. validate queues the request in VerifyTask,
 * then either hands control to ToygerConfig's next step or sends every queued request. end closes
 * the activity with the resulting code. State shared beyond this class lives in the ToygerConfig,
 * VerifyTask and FileUploadManager singletons.
 */
package com.veldavan.face.ui.toyger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.api.IDTFragment;
import com.veldavan.face.api.IDTResponseCode;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.camera.CameraData;
import com.veldavan.face.camera.CameraSurfaceView;
import com.veldavan.face.camera.ICameraCallback;
import com.veldavan.face.config.OSSConfig;
import com.veldavan.face.network.upload.FileUploadManager;
import com.veldavan.face.request.VerifyTask;
import com.veldavan.face.request.impl.FaceValidateCallBack;
import com.veldavan.face.ui.IPresenter;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.utils.MiscUtil;
import com.veldavan.face.utils.MultiLangUtils;
import com.veldavan.toyger.face.ToygerFaceService;

import java.util.concurrent.atomic.AtomicBoolean;

import telrovel.OcrUtil;

/**
 * Drives the face step: preview frames go to the face algorithm, its tips and progress to the
 * screen, and the face it picks to the backend as a validate request (through object storage when
 * the protocol forces it). When another step follows, the request is left for the end of the flow
 * and the flow moves on; otherwise it goes now and the backend's verdict ends the flow.
 */
public class FacePresenter implements IPresenter, ICameraCallback, ToygerFaceService.Listener {
    public final Activity activity;
    public final FaceShowFragment fragment;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ToygerFaceService faceService = new ToygerFaceService(this);
    /**
     * Set to true only in onFace and never reset in this class, so only the first face found is
     * processed.
     */
    public final AtomicBoolean faceFound = new AtomicBoolean(false);

    public FacePresenter(Activity activity, FaceShowFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onPreviewFrame(CameraData cameraData) {
        // Frames that arrive after onFace set the flag are not passed to the algorithm.
        if (!faceFound.get()) {
            faceService.processImage(cameraData);
        }
    }

    @Override
    public void onTips(final String stage, final String desc, final int progress) {
        // The fragment is updated only on the main thread, whatever thread the tip arrives on.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.onFaceTipsUpdateFace(stage, desc);
                fragment.onFaceProgress(progress);
            }
        });
    }

    @Override
    public void onFace(CameraData frame) {
        faceFound.set(true);
        // The image bytes are built on the calling thread, before the post, so the main thread
        // only updates the UI and starts the upload.
        final byte[] jpeg = toJpeg(frame);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.onFaceProgress(100);
                fragment.startFaceUploadProcess();
                upload(jpeg);
            }
        });
    }

    private static byte[] toJpeg(CameraData frame) {
        // getColorData().array() needs a buffer backed by an accessible array; otherwise
        // ByteBuffer throws.
        Bitmap bitmap = OcrUtil.toBitmap(frame.getColorData().array(), frame.getColorWidth(), frame.getColorHeight(), 0);
        Matrix matrix = new Matrix();
        matrix.setRotate(frame.getRotateAngle());
        // Rotating by the frame's angle over the whole bitmap makes it upright. For example, a
        // 640×480 frame at 90 degrees becomes 480×640.
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return MiscUtil.bitmap2Bytes(upright);
    }

    private void upload(final byte[] jpeg) {
        // The bytes are stored in the shared config before either path, so they are kept even if
        // the upload or validation fails.
        ToygerConfig.getInstance().faceImage = jpeg;
        if (!ToygerConfig.getInstance().isForceUseOss()) {
            validate(null, jpeg);
            return;
        }
        OSSConfig ossConfig = ToygerConfig.getInstance().getAliyunOssConfig();
        // Without a storage config, the step ends with a system exception code and nothing is
        // validated.
        if (ossConfig == null) {
            end(ToygerConst.ZcodeConstants.ZCODE_SYSTEM_EXC, "oss invalid");
            return;
        }
        FileUploadManager manager = FileUploadManager.getInstance();
        // init empties the shared upload list, so this batch holds only the face and the index
        // below is 0.
        manager.init();
        int index = manager.generateUsableIndex();
        manager.addUploadFile(index, ossConfig.BucketName, MiscUtil.genOssFileName(ossConfig.FileNamePrefix, "face", "jpeg"), jpeg, ossConfig);
        final String fileName = manager.getUploadFileName(index);
        manager.startUploadFiles(activity, new FileUploadManager.IUploadListener() {
            @Override
            public void onFinish(int successNum, int failedNum) {
                if (failedNum == 0) {
                    validate(fileName, null);
                } else {
                    validate(null, jpeg);
                }
            }

            @Override
            public boolean onUploadSuccess(int index, String fileName, String url) {
                // False lets the batch continue to onFinish.
                return false;
            }

            @Override
            public boolean onUploadError(int index, String errorCode, String fileName, String errorMsg) {
                // The extracted storage error code is compared case-insensitively. Returning true
                // stops the batch, so onFinish never runs and there is no inline fallback.
                if ("InvalidAccessKeyId".equalsIgnoreCase(errorMsg)) {
                    end(ToygerConst.ZcodeConstants.ZCODE_OSS_TOKEN_INVALID, errorMsg);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sends the face as the uploaded file's name or inline as Base64.
     */
    private void validate(String fileName, byte[] jpeg) {
        // Fastjson's ordered constructor keeps insertion order, so the keys serialize as
        // faceFileName, faceImage, externParam.
        JSONObject data = new JSONObject(true);
        data.put("faceFileName", fileName);
        // Callers pass either a file name or the bytes, never both.
        data.put("faceImage", MiscUtil.base64Encode(jpeg));
        JSONObject externParam = new JSONObject();
        externParam.put("meta_info", ToygerConfig.getInstance().getMetaInfo());
        // externParam is nested as JSON text inside a string value, not as an object.
        data.put("externParam", externParam.toJSONString());
        ToygerConfig config = ToygerConfig.getInstance();
        // The request is queued before the branch, so on the last step requestAll sends it
        // together with requests left by earlier steps.
        VerifyTask.add(data.toJSONString());
        // Another step follows when the step count exceeds step + 1. For example, with 3 steps,
        // step 1 gives 3 > 2 and moves on, while step 2 gives 3 > 3, false, and sends now.
        if (config.protocolContent.steps.size() > config.step + 1) {
            fragment.stopFaceUploadProcess();
            if (config.gotoNextFlow(activity, IDTResponseCode.ZIM_NET_VERIFY_SUCCESS, null, null)) {
                // The activity finishes only when gotoNextFlow returns true.
                activity.finish();
            }
            return;
        }
        VerifyTask.requestAll(new FaceValidateCallBack() {
            @Override
            public void sendErrorCode(String errorCode, String errorMsg) {
                // Every verdict, including success, ends the flow through end with the backend's
                // sub code.
                end(errorCode, errorMsg);
            }
        });
    }

    /**
     * Ends the face step on the main thread with the backend's verdict or an error.
     */
    private void end(final String code, final String msg) {
        // Posted because verifications and uploads answer on other threads, and the fragment and
        // activity must be touched on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.stopFaceUploadProcess();
                ToygerConfig.getInstance().exitFlowVerify(code, msg);
                activity.finish();
            }
        });
    }

    public void onClose() {
        CommAlertOverlay alert = fragment.getAlertMessageView();
        // Shows two buttons and no title. Cancel only hides the overlay, and confirm exits with
        // the user-back code.
        alert.setButtonType(true);
        alert.setTitleText(null);
        alert.setMessageText(MultiLangUtils.getDocLanguageValue("faceExitMsg", R.string.dtf_message_box_message_exit_tip));
        alert.setConfirmText(MultiLangUtils.getDocLanguageValue("faceExitConfirm", R.string.dtf_message_box_btn_ok_tip));
        alert.setCancelText(MultiLangUtils.getDocLanguageValue("faceExitCancel", R.string.dtf_message_box_btn_cancel_tip));
        alert.setCommAlertOverlayListener(new CommAlertOverlay.CommAlertOverlayListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                ToygerConfig.getInstance().exitFlowVerify(ToygerConst.ZcodeConstants.ZCODE_USER_BACK, null);
                activity.finish();
            }
        });
        alert.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void onError(int code, Throwable e) {
        // The stream error code maps to its own exit code, and every other camera error counts as
        // an open failure.
        end(code == CameraSurfaceView.ERROR_STREAM ? ToygerConst.ZcodeConstants.ZCODE_ERROR_CAMERA_STREAM_ERROR
                : ToygerConst.ZcodeConstants.ZCODE_ERROR_CAMERA_OPEN_FAILED, e == null ? null : e.toString());
    }

    @Override
    public boolean onBackPressed() {
        onClose();
        // Back presses are always consumed here and shown as the exit dialog.
        return true;
    }

    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public void onSurfaceChanged(double previewWidth, double previewHeight) {
    }

    @Override
    public void onSurfaceDestroyed() {
    }

    @Override
    public void onCreate(IDTFragment fragment, Activity activity) {
    }

    @Override
    public void onViewAttach(IDTFragment fragment, Activity activity) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Drops main-thread posts still pending, so queued UI work such as a pending end does not
        // run after destroy. A post made after this still runs.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean isViewActive() {
        // The view counts as active while the fragment is added to its activity.
        return fragment.isAdded();
    }
}
