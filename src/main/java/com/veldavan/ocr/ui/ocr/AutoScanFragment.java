/*
 * Runs an automatic document scan on a live camera preview: each camera frame goes to a
 * ToygerDocService, whose listener updates the tip text and edge highlights on the main thread
 * and, once a capture completes, passes the image to verify. Two atomic flags stop frames from
 * reaching the service: isVerify while a captured image is being checked, and waitNextDoc while
 * the page-flip animation plays. corpMaskShadowView maps the on-screen scan rectangle into
 * normalized corner points and a keyRect in preview pixels. configDocConfig copies those points
 * into the service's setup, so initToygerService uses whatever corpMaskShadowView has filled in by
 * then.
 */
package com.veldavan.ocr.ui.ocr;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.camera.CameraData;
import com.veldavan.face.camera.CameraSurfaceView;
import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.utils.MultiLangUtils;
import com.veldavan.ocr.ui.widget.AutoHLBorderView;
import com.veldavan.ocr.ui.widget.RectMaskView;
import com.veldavan.toyger.base.doc.ToygerDocService;
import com.veldavan.toyger.base.doc.algorithm.Attr;
import com.veldavan.toyger.base.doc.algorithm.Frame;
import com.veldavan.toyger.base.doc.algorithm.State;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import telrovel.OcrStateListener;
import telrovel.OcrUtil;

public class AutoScanFragment extends OcrScanBaseFragment {

    public RectMaskView rectMaskView = null;
    public AutoHLBorderView rectHighLightView = null;
    /**
     * Scan rectangle in camera-preview pixel coordinates, rebuilt by corpMaskShadowView and sent
     * with each captured image in verify; it stays null until that mapping runs.
     */
    public RectF keyRect;
    /**
     * Four corners of the scan rectangle as fractions of the preview view's size, stored as x,y
     * pairs in the order top-left, top-right, bottom-right, bottom-left.
     */
    public float[] rectPoints = new float[8];
    public TextView tipsView = null;
    public ImageView previewDocView = null;
    /**
     * Page index set by onBeginDocIndex; 0 selects the front-side tip text and any other value
     * selects the back-side text.
     */
    public int currentIndex = 0;
    public ToygerDocService docService = null;
    /**
     * Set from a completed capture until verification ends or the callback declines the content;
     * while it is set, frames are not fed to the service and further completions are ignored.
     */
    public AtomicBoolean isVerify = new AtomicBoolean(false);
    /**
     * Set while the page-flip animation plays; frame processing stays blocked until the
     * animation's final delayed step clears it.
     */
    public AtomicBoolean waitNextDoc = new AtomicBoolean(false);
    /**
     * Measured width of the success image, used as the full-width end of the flip animation.
     */
    public int scanSuccessViewWidth = 0;

    /**
     * Builds the init arguments from the global doc config: docType and pageNo from coll, and
     * thresholds and stackTime from only the first scanAlgorithm entry. Missing sections are
     * simply left out of the JSON, but points is always included.
     */
    private JSONObject configDocConfig() {
        AndroidDocConfig docConfig = ToygerConfig.getInstance().getDocConfig();
        JSONObject configArgs = new JSONObject();
        if (docConfig != null) {
            if (docConfig.coll != null) {
                configArgs.put("docType", docConfig.coll.docType);
                configArgs.put("pageNo", docConfig.coll.pageNo);
            }
            List<AndroidDocConfig.ScanAlgorithm> scanAlgorithms = docConfig.scanAlgorithm;
            if (scanAlgorithms != null && scanAlgorithms.size() > 0) {
                AndroidDocConfig.ScanAlgorithm scanAlgorithm = scanAlgorithms.get(0);
                configArgs.put("subType", scanAlgorithm.subType);
                configArgs.put("docThreshold", scanAlgorithm.boundaryThreshold);
                configArgs.put("faceThreshold", scanAlgorithm.faceThreshold);
                configArgs.put("stackTime", scanAlgorithm.stackTime);
            }
        }
        configArgs.put("points", rectPoints);
        return configArgs;
    }

    /**
     * Starts the page-change animation. waitNextDoc is set first so frames stop at once; the tip
     * is hidden, and then on the main thread the front image is shown and the flip begins.
     */
    private void fakeAutoScanLoading() {
        waitNextDoc.set(true);
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final ImageView imageView = findViewById(R.id.scan_loading_success);
                if (imageView != null) {
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_ocr_front));
                    imageView.setVisibility(View.VISIBLE);
                    // Posting to the view defers getWidth until after layout; read before layout
                    // it would be 0, and the flip would animate between 0 and 1.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            scanSuccessViewWidth = imageView.getWidth();
                            rotateOnY(imageView, true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the screen to its idle scan state: it shows the tip for the current side, resets the
     * doc service so the next page starts fresh, and clears all four edge highlights.
     */
    private void resetScanUI() {
        if (tipsView != null) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setBackgroundResource(R.drawable.dtf_aug_ocr_scan_tips_bg);
            tipsView.setText(currentIndex == 0 ? MultiLangUtils.getDocLanguageValue("scanFrontTips", R.string.dtf_aug_ocr_scan_front_tips) : MultiLangUtils.getDocLanguageValue("scanBackTips", R.string.dtf_aug_ocr_scan_back_tips));
        }
        if (docService != null) {
            docService.reset();
        }
        if (rectHighLightView != null) {
            rectHighLightView.highLightBorder(false, false, false, false);
        }
    }

    /**
     * Fakes a flip around the vertical axis by animating the layout width over 400 ms. With a
     * 300-pixel image, the front pass shrinks 300 to 1, the image is swapped to the back, and the
     * back pass grows 1 to 300.
     */
    private void rotateOnY(final ImageView mRotateImgv, final boolean isFront) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(isFront ? scanSuccessViewWidth : 1, isFront ? 1 : scanSuccessViewWidth);
        valueAnimator.setDuration(400);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mRotateImgv.getLayoutParams();
                // A new width only takes effect after requestLayout.
                layoutParams.width = value;
                mRotateImgv.requestLayout();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end of the front pass chains the back pass with the other image. The end of
                // the back pass waits 400 ms more, then hides both images, clears waitNextDoc and
                // resets the UI.
                if (isFront) {
                    if (mRotateImgv != null) {
                        mRotateImgv.setImageDrawable(getResources().getDrawable(R.mipmap.ic_ocr_back));
                        rotateOnY(mRotateImgv, false);
                    }
                } else {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mRotateImgv != null) {
                                mRotateImgv.setVisibility(View.GONE);
                            }
                            previewDocView.setVisibility(View.GONE);
                            // Clearing waitNextDoc lets onPreviewFrame send frames again; done any
                            // earlier, frames would reach the service while the flip is still
                            // showing.
                            waitNextDoc.set(false);
                            resetScanUI();
                        }
                    }, 400);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }


    /**
     * Takes the base class's scan rectangle in screen coordinates, converts it relative to the
     * preview view, and lays out the mask, highlight, captured-image view and both tip views
     * around it.
     */
    @Override
    public Rect corpMaskShadowView() {
        Rect rect = super.corpMaskShadowView();
        if (rect != null && rectMaskView != null && cameraPreviewView != null) {
            int layoutWidth = cameraPreviewView.getLayoutParams().width;
            int layoutHeight = cameraPreviewView.getLayoutParams().height;
            //左上角
            rectPoints[0] = (rect.left * 1.0f - cameraPreviewView.getX()) / layoutWidth;
            rectPoints[1] = (rect.top * 1.0f - cameraPreviewView.getY()) / layoutHeight;
            //右上角
            rectPoints[2] = (rect.right * 1.0f - cameraPreviewView.getX()) / layoutWidth;
            rectPoints[3] = rectPoints[1];
            rectPoints[6] = rectPoints[0];
            rectPoints[7] = (rect.bottom * 1.0f - cameraPreviewView.getY()) / layoutHeight;
            rectPoints[4] = (rect.right * 1.0f - cameraPreviewView.getX()) / layoutWidth;
            rectPoints[5] = rectPoints[7];
            // keyRect scales the same fractions by the camera preview size; a fraction of 0.1 with
            // cameraPreviewWidth 1280 gives a left edge of 128. Each value is truncated to int
            // before it is stored.
            keyRect = new RectF(
                    (int) (((rect.left * 1.0f - cameraPreviewView.getX()) / layoutWidth) * cameraPreviewWidth),
                    (int) (((rect.top * 1.0f - cameraPreviewView.getY()) / layoutHeight) * cameraPreviewHeight),
                    (int) (((rect.right * 1.0f - cameraPreviewView.getX()) / layoutWidth) * cameraPreviewWidth),
                    (int) (((rect.bottom * 1.0f - cameraPreviewView.getY()) / layoutHeight) * cameraPreviewHeight));
            // The stroke is 2 dp but never less than 6 pixels, and the highlight copies that width
            // so it covers the mask border exactly.
            rectMaskView.setStrokeWidth(Math.max(DisplayUtil.dip2px(getActivity(), 2), 6));
            rectMaskView.setRectColor(Color.WHITE);
            rectMaskView.setRectRoundCx(DisplayUtil.dip2px(getActivity(), 12));
            rectHighLightView.configRectMaskView(rectMaskView);
            rectHighLightView.setRectHighLightWidth(rectMaskView.getStrokeWidth());
            rectHighLightView.setRectHighLightColor(getResources().getColor(R.color.dtf_aug_ocr_theme_color));
            rectHighLightView.invalidate();
            ViewGroup.LayoutParams layoutParams = cameraPreviewView.getLayoutParams();
            ViewGroup.LayoutParams docLayoutParams = previewDocView.getLayoutParams();
            // The captured-image view is sized and placed exactly over the camera preview, so the
            // shown image lines up with the live view.
            docLayoutParams.width = layoutParams.width;
            docLayoutParams.height = layoutParams.height;
            previewDocView.setLayoutParams(docLayoutParams);
            previewDocView.setX(cameraPreviewView.getX());
            previewDocView.setY(cameraPreviewView.getY());
            previewDocView.invalidate();
            View parent = (View) cameraPreviewView.getParent();
            TextView textView = findViewById(R.id.ocr_auto_preview_tips);
            textView.setText(MultiLangUtils.getDocLanguageValue("scanTips", R.string.dtf_aug_ocr_auto_scan_tips));
            if (parent != null) {
                FrameLayout.LayoutParams tipsLayoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
                // The bottom margin is measured from the parent's bottom edge, which puts this tip
                // 30 dp above the top of the scan rectangle.
                tipsLayoutParams.bottomMargin = parent.getHeight() - rect.top + DisplayUtil.dip2px(getActivity(), 30);
                textView.setLayoutParams(tipsLayoutParams);
                textView.setVisibility(View.VISIBLE);
                textView.invalidate();
            }
            if (tipsView != null) {
                FrameLayout.LayoutParams tipsLayoutParams = (FrameLayout.LayoutParams) tipsView.getLayoutParams();
                // The top margin is the rectangle's vertical center minus 14 dp.
                tipsLayoutParams.topMargin = rect.top + rect.height() / 2 - DisplayUtil.dip2px(getActivity(), 14);
                tipsView.setLayoutParams(tipsLayoutParams);
                tipsView.setVisibility(View.VISIBLE);
                tipsView.invalidate();
            }
        }
        return rect;
    }

    @Override
    public CameraSurfaceView getCameraPreview() {
        if (cameraPreviewView == null) {
            cameraPreviewView = findViewById(R.id.ocr_perview);
        }
        return cameraPreviewView;
    }

    @Override
    public int getLayoutID() {
        return R.layout.dtf_ocr_auto_scan;
    }

    @Override
    public CommAlertOverlay getMessageBoxView() {
        return findViewById(R.id.message_box_overlay);
    }

    @Override
    public RectMaskView getRectMarkView() {
        if (rectMaskView == null) {
            rectMaskView = findViewById(R.id.ocr_rect);
        }
        return rectMaskView;
    }

    @Override
    public void onPreviewFrame(CameraData cameraData) {
        super.onPreviewFrame(cameraData);
        // Frames go to the service only while no verification, page flip or message box is active.
        if (!isVerify.get() && !waitNextDoc.get() && docService != null && !hasShowMessageBox()) {
            ByteBuffer byteBuffer = cameraData.getColorData();
            Frame frame = new Frame(byteBuffer, cameraData.getColorWidth(), cameraData.getColorHeight(), cameraData.getRotateAngle(), 0, 0);
            if (docService != null) {
                docService.processImage(frame);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (docService != null) {
            docService.release();
        }
    }

    /**
     * The service is created only when the base class reports success; after a false result
     * docService stays null, and onPreviewFrame skips every frame.
     */
    @Override
    public boolean fullScreenCameraView() {
        boolean result = super.fullScreenCameraView();
        if (result) {
            initToygerService();
        }
        return result;
    }

    /**
     * The synchronized method and its null check together ensure that at most one service is
     * created and initialized, even if this is called from several threads.
     */
    public synchronized void initToygerService() {
        if (docService == null) {
            docService = new ToygerDocService();
            JSONObject configArgs = configDocConfig();
            docService.init(getActivity(), new OcrStateListener() {
                @Override
                public boolean onComplete(byte[] image, Attr extra) {
                    // The isVerify check drops completions that arrive while an earlier capture is
                    // still being verified.
                    if (!isVerify.get()) {
                        // 扫描结束回调
                        isVerify.set(true);
                        verify(image, extra);
                    }
                    return true;
                }

                @Override
                public boolean onStateUpdated(final State state, Attr extra, Map<String, Object> debugInfo) {
                    // 状态更新回调
                    if (rectMaskView != null) {
                        // View updates are posted to mainHandler so they run on the main thread,
                        // whichever thread reports the state.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // State code 12 switches the tip to the stack text on a highlight
                                // background with alpha 117; any other code restores the side tip.
                                // The highlight view then lights each edge that the state flags.
                                if (state.getState() == 12) {
                                    Drawable drawable = getResources().getDrawable(R.drawable.dtf_aug_ocr_scan_high_light_bg);
                                    drawable.setAlpha(117);
                                    tipsView.setBackground(drawable);
                                    tipsView.setText(MultiLangUtils.getDocLanguageValue("scanStackTips", R.string.dtf_aug_ocr_scan_stack));
                                } else {
                                    tipsView.setBackgroundResource(R.drawable.dtf_aug_ocr_scan_tips_bg);
                                    tipsView.setText(currentIndex == 0 ? MultiLangUtils.getDocLanguageValue("scanFrontTips", R.string.dtf_aug_ocr_scan_front_tips) : MultiLangUtils.getDocLanguageValue("scanBackTips", R.string.dtf_aug_ocr_scan_back_tips));
                                }
                                rectHighLightView.highLightBorder(state.isLeft(), state.isTop(), state.isRight(), state.isBottom());
                            }
                        });
                    }
                    return false;
                }

                @Override
                public boolean onEvent(int event, String message) {
                    // 事件回调
                    return false;
                }
            }, configArgs.toJSONString(), null, null);
        }
    }

    @Override
    public void initView() {
        super.initView();
        tipsView = findViewById(R.id.ocr_preview_tips);
        rectHighLightView = findViewById(R.id.ocr_rect_high_light);
        previewDocView = findViewById(R.id.ocr_preview_img);
    }

    @Override
    public void onResume() {
        super.onResume();
        getCameraPreview();
        if (cameraPreviewView != null) {
            cameraPreviewView.init(getActivity(), false, false, null);
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
    }


    /**
     * Only records the index; the tip text picks it up on the next reset or state update.
     */
    @Override
    public void onBeginDocIndex(int index) {
        this.currentIndex = index;
    }

    /**
     * Always does its work on the main thread: called from any other thread, it reposts itself to
     * mainHandler. The work hides the captured image and resets the scan UI.
     */
    @Override
    public void onRetry(final int retryCount) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            previewDocView.setVisibility(View.GONE);
            resetScanUI();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRetry(retryCount);
                }
            });
        }
    }

    @Override
    public void onVerifyEnd() {
        super.onVerifyEnd();
        // Clearing isVerify after verification lets frames flow to the service again.
        isVerify.set(false);
    }

    /**
     * Packages the captured image with keyRect and the camera preview size on the main thread and
     * offers it to the callback. If the callback returns false, the image is shown, the flip
     * starts and isVerify is cleared. fakeAutoScanLoading runs first, so waitNextDoc is already
     * set and no frame slips through between the two. Otherwise, including when there is no
     * callback, the image is only shown and isVerify stays set until onVerifyEnd.
     */
    public void verify(final byte[] image, final Attr extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IOcrFragment.OcrInputContent content = new IOcrFragment.OcrInputContent(image, keyRect, (int) cameraPreviewWidth, (int) cameraPreviewHeight);
                if (callBack != null && !callBack.onDocContentGet(content)) {
                    previewDocView.setVisibility(View.VISIBLE);
                    previewDocView.setImageBitmap(OcrUtil.decodeBitmap(image));
                    fakeAutoScanLoading();
                    isVerify.set(false);
                } else {
                    previewDocView.setVisibility(View.VISIBLE);
                    previewDocView.setImageBitmap(OcrUtil.decodeBitmap(image));

                }
            }
        });
    }
}
