/*
 * Runs a multi-page document scan, then sends the pages for remote recognition and confirmation.
 * Each page is captured under its own countdown. A page arrives through onDocContentGet; once
 * pageNo pages are held, startOCRIdentify encrypts them, may upload them through
 * FileUploadManager, and hands off to onFileUploadSuccess, which sends the identify request. Its
 * callback shows a result, exits, or asks through checkLimitCount whether to retry. Two counters,
 * cameraTakeCount (bumped by retryScan) and networkRequestCount (bumped per identify request), are
 * checked against configured limits. Fragment updates go through mainHandler.
 */
package com.veldavan.ocr.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.api.IDTFragment;
import com.veldavan.face.api.IDTResponseCode;
import com.veldavan.face.api.IDTUICallBack;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.config.Coll;
import com.veldavan.face.config.OSSConfig;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.network.request.ValidateParams;
import com.veldavan.face.network.upload.FileUploadManager;
import com.veldavan.face.request.VerifyTask;
import com.veldavan.face.request.impl.FaceValidateCallBack;
import com.veldavan.face.ui.IPresenter;
import com.veldavan.face.utils.CountdownUpdater;
import com.veldavan.face.utils.MiscUtil;
import com.veldavan.face.utils.MultiLangUtils;
import com.veldavan.ocr.ui.ocr.IOcrFragment;
import com.veldavan.ocr.ui.ocr.IScanOcrFragment;
import com.veldavan.ocr.verify.DTFOcrFacade;
import com.veldavan.toyger.base.doc.blob.CryptoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import telrovel.OcrRetryCallback;
import telrovel.OcrUtil;
import telrovel.OcrVerifyCallback;
import telrovel.OcrVerifyNetworkCallback;

/**
 * Receives page, retake, confirm, countdown and lifecycle events from the scan fragment and turns
 * them into fragment calls, network requests or a flow exit through ToygerConfig.
 */
public class OCRScanPresenter implements IOcrFragment.IDTCallBack, IPresenter {
    public final Activity activity;
    public final IScanOcrFragment fragment;
    /**
     * Built in initConfig from a bundled public key; it encrypts every page image and also
     * supplies the AES cypher that is sent as the verify content signature.
     */
    public CryptoManager cryptoManager;
    /**
     * Number of pages to capture before identification starts; the default of 1 is replaced by the
     * configured value in initConfig and again on each resetPageNo.
     */
    public int pageNo = 1;
    /**
     * Length handed to CountdownUpdater.startCountDown for each page's countdown, and also passed
     * to the fragment in initConfig.
     */
    public int scanTimeOut = 20;
    public int currentDocIndex = 0;
    /**
     * Retake limit; checkLimitCount(false) stops retakes once cameraTakeCount + 1 exceeds it, so
     * with 10 the count can reach 10 and the next timeout ends the flow.
     */
    public int cameraTakeMaxCount = 10;
    public int cameraTakeCount = 0;
    /**
     * Incremented just before each identify request is dispatched; it is never reset, so it counts
     * requests over the whole presenter lifetime.
     */
    public int networkRequestCount = 0;
    /**
     * With the default 3, onRequestCountCheck allows requests while the count is 0 to 3 (four in
     * all), and checkLimitCount shows the too-many-retries dialog once the count reaches 4.
     */
    public int networkRetryMaxCount = 3;
    /**
     * Replaced on every beginNewTimeCount; it is non-null after construction because the
     * constructor runs initConfig.
     */
    public CountdownUpdater mCountDown;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds the
     * presenter; posts run on that thread.
     */
    public Handler mainHandler = new Handler();
    /**
     * Pages captured in the current pass, in capture order; index i here matches the encrypted
     * content, file name and ROI index used later.
     */
    public List<IOcrFragment.OcrInputContent> docContents = new CopyOnWriteArrayList<>();
    /**
     * Set when the presenter is built; onDestroy logs the time elapsed since then.
     */
    public long activityStartTime = System.currentTimeMillis();
    /**
     * Cropped page images kept for display after recognition; setFeedbackImageList appends to it,
     * so onRetakeClick clears it first.
     */
    public List<byte[]> feedbackImageList = new ArrayList<>();

    /**
     * Both arguments are required, and construction has side effects: initConfig starts the first
     * page countdown before the constructor returns.
     */
    public OCRScanPresenter(Activity activity, IScanOcrFragment fragment) {
        if (activity == null || fragment == null) {
            throw new RuntimeException("NULL Params");
        }
        this.activity = activity;
        this.fragment = fragment;
        initConfig();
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
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public List<byte[]> getFeedBackImage() {
        // Returns the live list itself, so later appends or clears are seen by the caller.
        return feedbackImageList;
    }

    /**
     * Loads defaults from the doc config when present; the fragment gets the limits first, then
     * the page index is reset and page 0's countdown starts.
     */
    public void initConfig() {
        cryptoManager = new CryptoManager(MiscUtil.readAssetsFile(activity, "bid-log-key-public.key"), true);
        AndroidDocConfig docConfig = ToygerConfig.getInstance().getDocConfig();
        if (docConfig != null) {
            Coll coll = docConfig.coll;
            if (coll != null) {
                // Each of these overrides its field default only when both docConfig and coll
                // exist; otherwise the field initialisers stay in force.
                pageNo = coll.pageNo;
                scanTimeOut = coll.scanTimeout;
                cameraTakeMaxCount = coll.retry;
                networkRetryMaxCount = coll.retryLimit;
            }
        }
        fragment.ocrConfig(pageNo, scanTimeOut, cameraTakeMaxCount);
        resetPageNo();
        beginNewTimeCount();
    }

    /**
     * Starts a fresh countdown for the current page and logs both counters at that point; callers
     * reset or clear state before calling it.
     */
    private void beginNewTimeCount() {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_DEBUG, "ocrFlow", "retryCount", String.valueOf(networkRequestCount), "cameraTakeCount", String.valueOf(cameraTakeCount));
        mCountDown = CountdownUpdater.startCountDown(scanTimeOut, new CountdownUpdater.Callback() {
            @Override
            public void onCountDownUpdate(final int countdown) {
                // When invoked off the handler's thread, the update is re-posted there; on that
                // thread the method does nothing further.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCountDownUpdate(countdown);
                        }
                    });
                }
            }

            @Override
            public void onCountdownCompleted() {
                // Completion is re-posted to the handler's thread and returns, so the dialog and
                // retry logic below always run on that thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCountdownCompleted();
                        }
                    });
                    return;
                }
                // A false result means the retake limit was hit and checkLimitCount already showed
                // the final dialog; a true result shows the timeout dialog that lets the user
                // retake or leave.
                if (checkLimitCount(false)) {
                    fragment.onMessageBoxShow(MultiLangUtils.getDocLanguageValue("dialogTimeOutTitle", R.string.dtf_aug_ocr_message_box_message_retry_ocr_scan),
                            MultiLangUtils.getDocLanguageValue("dialogTimeOutMsg", R.string.dtf_aug_ocr_message_box_recognition_fail_tips),
                            MultiLangUtils.getDocLanguageValue("dialogTimeOutConfirm", R.string.dtf_aug_ocr_retake),
                            MultiLangUtils.getDocLanguageValue("dialogTimeOutCancel", R.string.dtf_aug_ocr_message_box_btn_retry_exit),
                            ToygerConst.ZcodeConstants.ZCODE_USER_BACK, new IDTUICallBack.MessageBoxCallBack() {
                                @Override
                                public void onOK() {
                                    // Passes false, so pages already captured in this pass are
                                    // kept and only the current page is retaken.
                                    retryScan(false);
                                }

                                @Override
                                public void onCancel() {
                                    RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "ocrScan", "status", "time out, user back");
                                    sendResponse(ToygerConst.ZcodeConstants.ZCODE_USER_BACK);
                                }
                            });
                }
            }
        });
    }

    public String getString(int id) {
        return activity.getString(id);
    }

    @Override
    public void sendResponse(String errorCode) {
        // Reports the code to the flow first, then closes the screen.
        ToygerConfig.getInstance().exitFlowVerify(errorCode, null);
        activity.finish();
    }

    @Override
    public boolean isViewActive() {
        // Requires the fragment implementation to be an android.app.Fragment; any other type fails
        // this cast.
        return ((Fragment) fragment).isAdded();
    }

    @Override
    public boolean onBackPressed() {
        // The fragment gets first chance to consume back; only when it declines does the exit
        // dialog appear, and false is returned to the caller.
        if (fragment.onBackPressed()) {
            return true;
        }
        onClose();
        return false;
    }

    @Override
    public void onClose() {
        // The countdown is paused while the exit dialog is open, so a page cannot time out behind
        // it.
        mCountDown.pause();
        fragment.onMessageBoxShow(MultiLangUtils.getDocLanguageValue("dialogExitTitle", -1),
                MultiLangUtils.getDocLanguageValue("dialogExitMsg", R.string.dtf_aug_ocr_message_box_title_exit_tip),
                MultiLangUtils.getDocLanguageValue("dialogExitConfirm", R.string.dtf_aug_ocr_message_box_btn_ok_tip),
                MultiLangUtils.getDocLanguageValue("dialogExitCancel", R.string.dtf_aug_ocr_message_box_btn_cancel_tip),
                ToygerConst.ZcodeConstants.ZCODE_USER_BACK, new IDTUICallBack.MessageBoxCallBack() {
                    @Override
                    public void onOK() {
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "userBack", "type", "pressCloseButton");
                        sendResponse(ToygerConst.ZcodeConstants.ZCODE_USER_BACK);
                        activity.finish();
                    }

                    // Cancelling leaves the countdown paused; it continues only if
                    // onCountDownResume is called.
                    @Override
                    public void onCancel() {
                        //do nothing
                    }
                });
    }

    @Override
    public void onCountDownResume() {
        if (mCountDown != null) {
            mCountDown.resume();
        }
    }

    @Override
    public void onCountDownPause() {
        if (mCountDown != null) {
            mCountDown.pause();
        }
    }

    @Override
    public void onCountDownClear() {
        if (mCountDown != null) {
            mCountDown.cleanup();
        }
    }

    @Override
    public void onDestroy() {
        // The countdown is cleaned up and the upload manager is reset by init before the stay time
        // is logged and the facade released.
        if (mCountDown != null) {
            mCountDown.cleanup();
        }
        FileUploadManager.getInstance().init();

        long stayTime = System.currentTimeMillis() - activityStartTime;
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "destroyOCRActivity", "timeCost", Long.toString(stayTime));
        DTFOcrFacade.release();
    }

    @Override
    public void onDocConfirm() {
        // OcrUtil.buildConfirmParams wraps the callback and places it in the returned map; the
        // next step reads it back under the key "callback".
        Map<String, Object> inputContentMap = OcrUtil.buildConfirmParams(ToygerConfig.getInstance().getZimId(), new OcrVerifyCallback() {
            @Override
            public void onSuccess(String verifyToken) {
                confirmSuccess(verifyToken);
            }

            @Override
            public void onError(String errorCode, String errorMsg, String errorData) {
                ToygerConfig.getInstance().exitFlowVerify(errorCode, errorMsg);
                finishActivity();
            }
        });
        // The confirm request uses the same zim id; success continues in confirmSuccess, and
        // failure exits the flow and finishes the activity.
        BizRequestProxy.getInstance().zimOCRConfirm(inputContentMap, (APICallback) inputContentMap.get("callback"));
    }


    @Override
    public void onRetakeClick() {
        // Cleared before the retry so that images from the rejected pass do not remain in the list
        // when a later result appends new ones.
        feedbackImageList.clear();
        retryScan(true);
    }

    private void finishActivity() {
        // Posted so the preview is removed and the activity finished on the handler's thread,
        // whichever thread the network callback ran on.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.onPreviewRemove();
                activity.finish();
            }
        });
    }

    public void confirmSuccess(String verifyToken) {
        // The feedback images are stored in the config before the next-flow decision, so a
        // following step can read them.
        ToygerConfig.getInstance().setOcrBitmaps(feedbackImageList);
        // A true result means another flow step was started, so this screen simply finishes.
        boolean proceed = ToygerConfig.getInstance().gotoNextFlow(activity, verifyToken, null, DTFOcrFacade.S_EXTRAS);
        if (proceed) {
            finishActivity();
        } else {
            // When requestAll returns true it has taken over, and its callback reports any error;
            // a false return falls through to exit directly with the token.
            if (VerifyTask.requestAll(new FaceValidateCallBack() {
                @Override
                public void sendErrorCode(String errorCode, String errorMsg) {
                    ToygerConfig.getInstance().exitFlowVerify(errorCode, errorMsg);
                    finishActivity();

                }
            })) {
                return;
            }
            ToygerConfig.getInstance().exitFlowVerify(verifyToken, null);
            finishActivity();
        }
    }

    @Override
    public boolean onDocContentGet(IOcrFragment.OcrInputContent inputContent) {
        // A null page is ignored, the countdown keeps running, and false is returned.
        if (inputContent == null) {
            return false;
        }
        // The finished page's countdown is cleaned up before a new one may start, so two
        // countdowns never run for one page.
        if (mCountDown != null) {
            mCountDown.cleanup();
        }
        // The page is stored, the fragment is told it ended, then the index moves on. With pageNo
        // = 2, the first page makes the index 1 (1 < 2, so page 1's countdown starts and false is
        // returned), and the second page makes it 2, which starts identification.
        docContents.add(inputContent);
        fragment.onEndDocIndex(currentDocIndex);
        currentDocIndex++;
        if (currentDocIndex < pageNo) {
            beginNewTimeCount();
            fragment.onBeginDocIndex(currentDocIndex);
            return false;
        }
        // Identification is posted, and true is returned at once; the work below runs later on the
        // handler's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.onVerifyBegin();
                startOCRIdentify();
            }
        });
        return true;
    }

    private void startOCRIdentify() {
        // Every page bitmap is encrypted up front, in docContents order, whether or not OSS is
        // used.
        List<byte[]> encryptFileContents = new CopyOnWriteArrayList<>();
        for (int i = 0; i < docContents.size(); i++) {
            encryptFileContents.add(cryptoManager.encrypt(docContents.get(i).getBitmap()));
        }
        // In forced OSS mode, a missing OSS config ends the flow with a system error before
        // anything is uploaded.
        if (ToygerConfig.getInstance().isForceUseOss()) {
            OSSConfig ossConfig = ToygerConfig.getInstance().getAliyunOssConfig();
            if (null == ossConfig) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "ocrIdentityError", "type", "oss invalid");
                sendResponse(ToygerConst.ZcodeConstants.ZCODE_SYSTEM_EXC);
                return;
            }
            // The upload manager is reset so files from an earlier attempt are not uploaded again
            // with these.
            FileUploadManager.getInstance().init();
            final List<String> ossFileNames = new CopyOnWriteArrayList<>();
            for (int i = 0; i < docContents.size(); ++i) {
                int index = FileUploadManager.getInstance().generateUsableIndex();
                // Each page gets its own name from the configured prefix plus "ocr_" and the page
                // index, so names line up with page order.
                String fileName = MiscUtil.genOssFileName(ossConfig.FileNamePrefix, "ocr_" + i, "jpeg");
                FileUploadManager.getInstance().addUploadFile(index, ossConfig.BucketName, fileName, encryptFileContents.get(i), ToygerConfig.getInstance().getAliyunOssConfig());
                ossFileNames.add(FileUploadManager.getInstance().getUploadFileName(index));
            }
            // Once uploading finishes, the request goes out whether uploads failed or not; any
            // failure switches on inline file contents so the server still receives every page.
            FileUploadManager.getInstance().startUploadFiles(activity, new FileUploadManager.IUploadListener() {
                @Override
                public void onFinish(int successNum, int failedNum) {
                    if (failedNum == 0) {
                        onFileUploadSuccess(false, ossFileNames, encryptFileContents, docContents);
                    } else {
                        // Still send the file contents over the network channel
                        onFileUploadSuccess(true, ossFileNames, encryptFileContents, docContents);
                    }
                }

                @Override
                public boolean onUploadSuccess(int index, String fileName, String url) {

                    return false;
                }

                // An InvalidAccessKeyId message, matched without regard to case, ends the whole
                // flow with the OSS-token-invalid code and returns true; any other error is only
                // logged and returns false.
                @Override
                public boolean onUploadError(int index, String errorCode, String fileName, String errorMsg) {
                    // OSS token无效，返回错误码,整个流程直接结束
                    if ("InvalidAccessKeyId".equalsIgnoreCase(errorMsg)) {
                        sendResponse(ToygerConst.ZcodeConstants.ZCODE_OSS_TOKEN_INVALID);
                        return true;
                    }
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "ossUploadFileError", "idx", "" + index, "fileName", fileName, "errMsg", errorMsg);
                    return false;
                }

            });
        } else {
            // Without forced OSS there are no file ids, and the upload-failed flag is set so the
            // encrypted contents travel inside the request.
            onFileUploadSuccess(true, null, encryptFileContents, docContents);
        }
    }


    private void onFileUploadSuccess(boolean isOssUploadFailed, final List<String> fileUrls,
                                     final List<byte[]> fileContents,
                                     final List<IOcrFragment.OcrInputContent> inputContents) {
        ValidateParams inputContentParams = new ValidateParams();
        // Page regions are collected in page order so they match the file ids and contents sent
        // with them.
        final List<RectF> docROIs = new CopyOnWriteArrayList<>();
        for (IOcrFragment.OcrInputContent inputContent : inputContents) {
            docROIs.add(inputContent.getDocROI());
        }
        inputContentParams.setOcrRegions(docROIs);
        // The ids are null on the non-OSS path; the contents set just below are then the only
        // image data in the request.
        inputContentParams.setOcrFileIds(fileUrls);
        // 如果存在OSS错误，上送文件流，使用aug网络传输
        if (isOssUploadFailed) {
            inputContentParams.setOcrFileContents(fileContents);
        }
        // The retry field carries the request count before this request, so the first request
        // sends 0 and the second sends 1.
        inputContentParams.setZimId(ToygerConfig.getInstance().getZimId())
                .setContext(ToygerConfig.getInstance().getContext()).setMetaInfo(ToygerConfig.getInstance().getMetaInfo())
                .setVerifyContentSig(cryptoManager.getAESCypher()).setProtocolContent(ToygerConfig.getInstance().getClientProtocolContent())
                .setRetry(networkRequestCount);
        // Captured before networkRequestCount is incremented, so the retry log in onRetry shows
        // the number this request was sent with.
        final int currentRequestCount = networkRequestCount;
        final OcrRetryCallback retryCallback = new OcrRetryCallback() {
            // On success the result is shown, and feedback images are built and the result
            // fragment opened only when the activity is an OcrScanActivity.
            @Override
            public void onSuccess(final String result, final String token) {
                onVerifyEnd();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.onOCRResultShow();
                        if (activity instanceof OcrScanActivity) {
                            setFeedbackImageList(inputContents);
                            ((OcrScanActivity) activity).showResultFragment(token, result);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
                onVerifyEnd();
            }

            @Override
            public void onError(String errorCode, String errorMsg, String verifyToken) {
                // For the waiting-for-result code the cropped images are saved into the config
                // before exiting; every error then ends the flow with its code.
                if (IDTResponseCode.ZIM_NET_WAITING_FOR_RESULT.equalsIgnoreCase(errorCode)) {
                    setFeedbackImageList(inputContents);
                    ToygerConfig.getInstance().setOcrBitmaps(feedbackImageList);
                }
                onVerifyEnd();
                sendResponse(errorCode);
            }


            @Override
            public void onRetry(String errorCode, String errorMsg) {
                onVerifyEnd();
                checkLimitCount(true);
                RecordService.getInstance().recordEvent(RecordLevel.LOG_DEBUG, "ocrFlow", "retryCount", String.valueOf(currentRequestCount), "cameraTakeCount", String.valueOf(cameraTakeCount));
            }

            // Posts the fragment's verify-end call to the handler's thread and is called first in
            // every outcome branch.
            public void onVerifyEnd() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.onVerifyEnd();
                    }
                });
            }


        };
        Map<String, Object> inputContentMap = new HashMap<>();
        inputContentMap.put("validateParams", inputContentParams);
        // The request payload is built from the params already filled in and stored both on the
        // params and in the map under "data".
        inputContentParams.setData(OcrUtil.buildValidateRequest(inputContentParams));
        inputContentMap.put("data", inputContentParams.getData());
        inputContentMap.put("ossErrorRetry", isOssUploadFailed);
        inputContentMap.put("zimValidateCallback", retryCallback);
        // The network callback wraps retryCallback and is read back from the map for the request
        // call just below.
        inputContentMap.put("callback", new OcrVerifyNetworkCallback(retryCallback));
        // Incremented before dispatch, so any callback already sees the new count in
        // checkLimitCount.
        networkRequestCount++;
        BizRequestProxy.getInstance().zimAugOCRIdentify(inputContentMap, (APICallback) inputContentMap.get("callback"));
    }

    public void setFeedbackImageList(List<IOcrFragment.OcrInputContent> inputContents) {
        for (int i = 0; i < inputContents.size(); i++) {
            IOcrFragment.OcrInputContent inputContent = inputContents.get(i);
            // Scales the region to fractions of the page size; a region of (100, 50, 900, 550) on
            // a 1000 by 600 page becomes about (0.1, 0.083, 0.9, 0.917).
            RectF roi = new RectF(inputContent.getDocROI().left / inputContent.getWidth(), inputContent.getDocROI().top / inputContent.getHeight(), inputContent.getDocROI().right / inputContent.getWidth(), inputContent.getDocROI().bottom / inputContent.getHeight());
            Bitmap inputBits = null;
            byte[] imageBytes = inputContent.getBitmap();
            if (imageBytes != null) {
                inputBits = OcrUtil.decodeBitmap(imageBytes);
                Bitmap roiBit = MiscUtil.cropBitmap(inputBits, roi);
                // When cropping returns a new bitmap, the full-size decode is recycled and only
                // the crop is kept.
                if (inputBits != roiBit) {
                    OcrUtil.recycleBitmap(inputBits);
                    inputBits = roiBit;
                }
            }
            byte[] bitmapBytes = MiscUtil.bitmap2Bytes(inputBits);
            // If conversion yields no bytes, the page's raw image bytes are stored instead, so
            // each page adds one entry.
            if (bitmapBytes != null) {
                feedbackImageList.add(bitmapBytes);
            } else {
                feedbackImageList.add(inputContent.getBitmap());
            }
            // The remaining bitmap is recycled after its bytes are taken; any failure while
            // recycling is ignored.
            try {
                if (null != inputBits) {
                    inputBits.recycle();
                }
            } catch (Throwable t) {
                //do nothing
            }
        }
    }

    public void resetPageNo() {
        // Drops every captured page and restarts at index 0, so a retry with reset repeats all
        // pages.
        docContents.clear();
        currentDocIndex = 0;
        AndroidDocConfig docConfig = ToygerConfig.getInstance().getDocConfig();
        if (docConfig != null) {
            Coll coll = docConfig.coll;
            if (coll != null) {
                // pageNo is re-read from config here, so a changed page count takes effect on the
                // next pass.
                pageNo = coll.pageNo;
            }
        }
        // The fragment is told capture restarts at page 0.
        fragment.onBeginDocIndex(currentDocIndex);
    }

    public boolean checkLimitCount(boolean isNetwork) {
        // The request limit is checked first and wins over both other cases; passing it shows a
        // final dialog whose only button exits with the out-of-time code.
        if (networkRequestCount > networkRetryMaxCount) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.onMessageBoxShow(MultiLangUtils.getDocLanguageValue("dialogTooManyRetriesTitle", R.string.dtf_aug_ocr_message_box_recognition_out_of_time),MultiLangUtils.getDocLanguageValue("dialogTooManyRetriesMsg", R.string.dtf_aug_ocr_message_box_message_retry_ocr_scan_time_out),MultiLangUtils.getDocLanguageValue("dialogTooManyRetriesConfirm", R.string.dtf_aug_ocr_message_box_btn_retry_exit), null, ToygerConst.ZcodeConstants.ZCODE_AUG_OCR_OUT_TIME, new IDTUICallBack.MessageBoxCallBack() {
                        @Override
                        public void onOK() {
                            ToygerConfig.getInstance().exitFlowVerify(ToygerConst.ZcodeConstants.ZCODE_AUG_OCR_OUT_TIME, null);
                            activity.finish();
                        }

                        @Override
                        public void onCancel() {
                            //do nothing
                        }
                    });
                }
            });
        } else {
            // For a network retry under the limit, the user chooses between a full retake and
            // leaving; true is returned.
            if (isNetwork) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.onMessageBoxShow(MultiLangUtils.getDocLanguageValue("dialogIdentifyFailedTitle", R.string.dtf_aug_ocr_message_box_message_retry_ocr_scan),MultiLangUtils.getDocLanguageValue("dialogIdentifyFaiedMsg", R.string.dtf_aug_ocr_message_box_recognition_fail_tips),
                                MultiLangUtils.getDocLanguageValue("dialogIdentifyFaiedConfirm", R.string.dtf_aug_ocr_message_box_btn_retry_ok),
                                MultiLangUtils.getDocLanguageValue("dialogIdentifyFaiedCancel", R.string.dtf_aug_ocr_message_box_btn_retry_exit), ToygerConst.ZcodeConstants.ZCODE_USER_BACK, new IDTUICallBack.MessageBoxCallBack() {
                                    @Override
                                    public void onOK() {
                                        retryScan(true);
                                    }
                                    @Override
                                    public void onCancel() {
                                        sendResponse(ToygerConst.ZcodeConstants.ZCODE_USER_BACK);
                                    }

                                });
                    }
                });
            } else {
                // A camera timeout is refused once one more take would pass the limit; with a
                // limit of 10, a count of 9 still retries and a count of 10 shows the exit dialog.
                if (cameraTakeCount + 1 > cameraTakeMaxCount) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.onMessageBoxShow(MultiLangUtils.getDocLanguageValue("dialogTooManyRetriesTitle", R.string.dtf_aug_ocr_message_box_recognition_out_of_time),
                                    MultiLangUtils.getDocLanguageValue("dialogTooManyRetriesMsg", R.string.dtf_aug_ocr_message_box_message_retry_ocr_scan_time_out),MultiLangUtils.getDocLanguageValue("dialogTooManyRetriesConfirm", R.string.dtf_aug_ocr_message_box_btn_retry_exit), null, ToygerConst.ZcodeConstants.ZCODE_OUT_TIME, new IDTUICallBack.MessageBoxCallBack() {
                                        @Override
                                        public void onOK() {
                                            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "ocrScan", "status", "time out, not success");
                                            sendResponse(ToygerConst.ZcodeConstants.ZCODE_OUT_TIME);
                                        }

                                        @Override
                                        public void onCancel() {
                                            //do nothing
                                        }
                                    });
                        }
                    });
                    // False is returned only here, when the retake limit stops a timeout retry.
                    return false;
                }
            }
        }
        // Reached in every other case, including after the request-limit dialog has been posted.
        return true;
    }

    public void retryScan(boolean isReset) {
        // A reset discards all captured pages; without it only the current page is retaken.
        if (isReset) {
            resetPageNo();
        }
        // Each retry counts as a camera take, whether it started from a timeout or from a network
        // failure.
        cameraTakeCount++;
        beginNewTimeCount();
        fragment.onRetry(cameraTakeCount);
    }

    @Override
    public boolean onRequestCountCheck() {
        // True while fewer than networkRetryMaxCount + 1 requests have been sent; with 3 this
        // allows counts 0 to 3.
        return networkRequestCount < networkRetryMaxCount + 1;
    }
}
