/*
 * Abstract base fragment for OCR scanning screens. It scales the camera preview to cover its
 * parent while keeping the preview's aspect ratio, then places a centred document frame on the
 * mask view, with the frame's height-to-width ratio taken from the doc config. Layout runs only
 * once a nonzero preview size (from onSurfaceChanged) and window focus (from onWindowFocusChanged)
 * are both known; either callback calls fullScreenCameraView, which crops the preview and then
 * sizes the mask. It also wires the close and flash buttons, and turns camera errors into a
 * message box whose OK button sends a result code. Flash state is kept in sync with its icon by
 * switchFlash. Subclasses supply the preview and mask views.
 */
package com.veldavan.ocr.ui.ocr;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.api.IDTUICallBack;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.camera.CameraConstants;
import com.veldavan.face.camera.CameraData;
import com.veldavan.face.camera.CameraSurfaceView;
import com.veldavan.face.camera.ICameraCallback;
import com.veldavan.face.camera.ICameraInterface;
import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.config.Coll;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.utils.CountdownUpdater;
import com.veldavan.face.utils.MultiLangUtils;
import com.veldavan.ocr.ui.widget.RectMaskView;

import java.util.List;

public abstract class OcrScanBaseFragment extends OcrBaseFragment implements ICameraCallback, ViewTreeObserver.OnWindowFocusChangeListener, IScanOcrFragment {
    public CameraSurfaceView cameraPreviewView = null;
    /**
     * Preview size from onSurfaceChanged, or the screen size when that reports zero; while either
     * value is 0, fullScreenCameraView does nothing.
     */
    public double cameraPreviewWidth = 0;
    public double cameraPreviewHeight = 0;
    public boolean isFlashEnabled = false;
    /**
     * Flash state that onSurfaceChanged re-applies through switchFlash each time the surface
     * changes, overwriting isFlashEnabled.
     */
    public boolean preFlashEnable = false;
    /**
     * Set true on the first focus gain and never cleared here, so later layout passes only wait on
     * the preview size.
     */
    public boolean hasFocus;
    public CountdownUpdater mCountDown;

    /**
     * Center-crop: scales the preview so it covers the parent on both axes, then centres it,
     * letting the overflow spill past the parent's edges. Callers must ensure cameraPreviewHeight
     * is nonzero, since it is a divisor.
     */
    private void corpCenterCameraView() {
        CameraSurfaceView cameraPreview = getCameraPreview();
        if (cameraPreview == null) {
            return;
        }
        View parent = (View) cameraPreview.getParent();
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();

        // Example: a 1600x800 preview (ratio 2.0) in a 1000x1500 parent (ratio 0.667) takes the
        // first branch: 3000x1500, x = (1000-3000)/2 = -1000, y = 0.
        float previewRatio = (float) cameraPreviewWidth / (float) cameraPreviewHeight;
        boolean isPreviewRatioGtScreen = previewRatio > (float) parentWidth / (float) parentHeight;
        int fitWidth;
        int fitHeight;
        if (isPreviewRatioGtScreen) {
            fitWidth = (int) (parentHeight * previewRatio);
            fitHeight = parentHeight;
        } else {
            fitWidth = parentWidth;
            fitHeight = (int) (parentWidth / previewRatio);
        }
        ViewGroup.LayoutParams lp = cameraPreview.getLayoutParams();
        lp.width = fitWidth;
        lp.height = fitHeight;

        cameraPreview.setLayoutParams(lp);

        cameraPreview.setX((parentWidth - fitWidth) / 2f);
        cameraPreview.setY((parentHeight - fitHeight) / 2f);
        cameraPreview.invalidate();
    }

    /**
     * Sizes and centres the document frame on the mask view and returns it in parent coordinates,
     * or null if either view is missing. Only the width is chosen by case; the height always
     * follows as width times getDocUIRatio().
     */
    public Rect corpMaskShadowView() {
        CameraSurfaceView cameraPreview = getCameraPreview();
        RectMaskView rectMaskView = getRectMarkView();
        if (rectMaskView == null || cameraPreview == null) {
            return null;
        }
        View parentView = (View) cameraPreview.getParent();
        // 边距(dp)
        int offsetDp = 16;
        // spaceVer is the 16 dp margin in pixels, applied on both sides only in the wide-width
        // branch.
        int spaceVer = DisplayUtil.dip2px(rectMaskView.getContext(), offsetDp);
        int displayRectWidth;
        int displayRectHeight;

        double suggestedWidthRatio = 0.6;
        double landscapeWidthRatio = 0.4;
        double suggestedHeightRatio = 0.7;

        double renderRatio = DisplayUtil.getScreenRate(ToygerConfig.getInstance().getContext());
        // When the screen rate is above 1.777, the frame spans the full parent width minus the two
        // margins.
        boolean isParentRatioLessSuggestRatio = renderRatio > 1.777;

        if (isParentRatioLessSuggestRatio) {
            // 以宽定框
            displayRectWidth = parentView.getWidth() - spaceVer * 2;
        } else {
            Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape uses 40% of the parent width unless the resulting frame would be too
                // tall. In that case the width is derived from the height left after two 120 dp
                // margins and the navigation bar.
                if (getDocUIRatio() * landscapeWidthRatio / renderRatio < suggestedHeightRatio) {
                    displayRectWidth = (int) (parentView.getWidth() * landscapeWidthRatio);
                } else {
                    int realNavigationBarHeight = DisplayUtil.getRealNavigationBarHeight(getActivity());
                    int marginHeightWidth = DisplayUtil.dip2px(ToygerConfig.getInstance().getContext(), 120) * 2;
                    displayRectWidth = (int) (((parentView.getHeight()) - marginHeightWidth - realNavigationBarHeight) / getDocUIRatio());
                }
            } else {
                // Example: portrait, renderRatio 1.5 and the default ratio 0.639 give
                // 0.639*0.6/1.5 = 0.256 < 0.7. A 1080 px wide parent then gets a frame 648 px wide
                // and (int)(648*0.639) = 414 px high, with left = 216.
                if (getDocUIRatio() * suggestedWidthRatio / renderRatio < suggestedHeightRatio) {
                    displayRectWidth = (int) (parentView.getWidth() * suggestedWidthRatio);
                } else {
                    // Otherwise the frame's height is capped at 70% of the parent height, and the
                    // width is worked back from the ratio.
                    displayRectWidth = (int) ((parentView.getHeight() * suggestedHeightRatio) / getDocUIRatio());
                }
            }
        }
        displayRectHeight = (int) (displayRectWidth * getDocUIRatio());
        int top = (parentView.getHeight() - displayRectHeight) / 2;
        int left = (parentView.getWidth() - displayRectWidth) / 2;
        rectMaskView.setRectTop(top);
        rectMaskView.setRectLeft(left);
        rectMaskView.setRectWidth(displayRectWidth);
        rectMaskView.setRectHeight(displayRectHeight);
        rectMaskView.invalidate();
        return new Rect(left, top, left + displayRectWidth, top + displayRectHeight);
    }

    /**
     * Returns true only when layout actually ran: it needs a known preview size, window focus and
     * a preview view.
     */
    public boolean fullScreenCameraView() {
        if (cameraPreviewHeight == 0 || cameraPreviewWidth == 0 || !hasFocus) {
            return false;
        }
        CameraSurfaceView cameraPreview = getCameraPreview();
        if (cameraPreview == null) {
            return false;
        }
        corpCenterCameraView();
        corpMaskShadowView();
        return true;
    }

    public abstract RectMaskView getRectMarkView();

    public abstract CameraSurfaceView getCameraPreview();

    /**
     * Height-to-width ratio of the document frame: the configured docUIRatio when it is positive,
     * otherwise 0.639.
     */
    public float getDocUIRatio() {
        AndroidDocConfig androidDocConfig = ToygerConfig.getInstance().getDocConfig();
        if (androidDocConfig != null) {
            Coll coll = androidDocConfig.coll;
            if (coll != null) {
                float docUIRatio = coll.docUIRatio;
                if (docUIRatio > 0) {
                    return docUIRatio;
                }
            }
        }
        return 0.639F;
    }

    /**
     * Registers this fragment as the preview's camera callback, so surface and error events reach
     * the methods below. The close and flash buttons are optional in the layout and are wired only
     * if they are found.
     */
    @Override
    public void initView() {
        super.initView();
        CameraSurfaceView previewView = getCameraPreview();
        if (previewView != null) {
            previewView.setCameraCallback(this);
        }
        FrameLayout imgCloseIcon = findViewById(R.id.fl_close);
        if (imgCloseIcon != null) {
            imgCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBackMessageBox();
                }
            });
        }
        FrameLayout imgFlashlightIcon = findViewById(R.id.fl_flash);

        if (imgFlashlightIcon != null) {
            imgFlashlightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFlashClick();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // CAMERA_MIN_WIDTH is first set to the screen's y metric, then setCameraMaxWidth may
        // override it from config, so a positive configured value wins. The value is logged under
        // the key CAMERA_MAX_WIDTH.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (mRootView != null) {
            Point screenMetrics = DisplayUtil.getScreenMetrics(mRootView.getContext());
            CameraConstants.CAMERA_MIN_WIDTH = screenMetrics.y;
            setCameraMaxWidth();
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "OcrScan", "CAMERA_MAX_WIDTH", String.valueOf(CameraConstants.CAMERA_MIN_WIDTH));
            // Paired with the removal in onDestroyView, so the listener lives only as long as the
            // root view.
            mRootView.getViewTreeObserver().addOnWindowFocusChangeListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRootView != null) {
            mRootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        }
    }

    /**
     * Stream errors map to the stream error code, and every other code maps to the open-failed
     * code. The stack trace, if any, is logged, and a localized message box is shown whose OK
     * button sends that code through callBack. Cancel does nothing.
     */
    @Override
    public void onError(int code, Throwable e) {
        String zcode;
        if (code == CameraSurfaceView.ERROR_STREAM) {
            zcode = ToygerConst.ZcodeConstants.ZCODE_ERROR_CAMERA_STREAM_ERROR;
        } else {
            zcode = ToygerConst.ZcodeConstants.ZCODE_ERROR_CAMERA_OPEN_FAILED;
        }
        String errMsg = "";
        if (e != null) {
            errMsg = Log.getStackTraceString(e);
        }
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "ocrCamera", "onError", String.valueOf(code), "errMsg", errMsg);
        onMessageBoxShow(MultiLangUtils.getDocLanguageValue("dialogCamOpenFailedTitle", R.string.dtf_aug_ocr_message_box_title_camera_open_fail),
                MultiLangUtils.getDocLanguageValue("dialogCamOpenFailedMsg", R.string.dtf_aug_ocr_message_box_message_reopen),
                MultiLangUtils.getDocLanguageValue("dialogCamOpenFailedConfirm", R.string.dtf_aug_ocr_message_box_btn_ok_tip), null, zcode,  new IDTUICallBack.MessageBoxCallBack() {
            @Override
            public void onOK() {
                callBack.sendResponse(zcode);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onPreviewFrame(CameraData cameraData) {

    }

    /**
     * Toggles the flash; the flag and the icon are then set by switchFlash.
     */
    public void onFlashClick() {
        isFlashEnabled = !isFlashEnabled;
        switchFlash(isFlashEnabled);
    }

    @Override
    public void onBeginDocIndex(int docIndex) {

    }

    @Override
    public void onEndDocIndex(int docIndex) {

    }

    @Override
    public void onSurfaceCreated() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // 400 ms after resuming, the root, preview and mask views are asked to redraw; any of them
        // that is null is skipped.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRootView != null) {
                    mRootView.invalidate();
                }
                View cameraPreview = getCameraPreview();
                if (cameraPreview != null) {
                    cameraPreview.invalidate();
                }
                View rectMarkView = getRectMarkView();
                if (rectMarkView != null) {
                    rectMarkView.invalidate();
                }
            }
        }, 400L);
    }

    @Override
    public void ocrConfig(int pageNo, int scanTimeOut, int cameraTakeMaxCount) {

    }

    /**
     * Stops the camera when results are shown; any exception from stopCamera is swallowed.
     */
    @Override
    public void onOCRResultShow() {
        CameraSurfaceView cameraPreviewView = getCameraPreview();
        if (null != cameraPreviewView ) {
            ICameraInterface cameraInterface = cameraPreviewView.getCameraInterface();
            if (null != cameraInterface) {
                try {
                    cameraInterface.stopCamera();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Turns the flash off and clears isFlashEnabled, which switchFlash only does when
     * cameraPreviewView is set.
     */
    @Override
    public void onSurfaceDestroyed() {
        switchFlash(false);
    }

    /**
     * Acts on the cameraPreviewView field rather than getCameraPreview(), so it does nothing until
     * that field is assigned.
     */
    @Override
    public void onPreviewRemove() {
        if (cameraPreviewView != null && cameraPreviewView.getParent() != null) {
            ViewGroup parent = (ViewGroup) cameraPreviewView.getParent();
            parent.removeView(cameraPreviewView);
        }
    }

    /**
     * Only the first scan algorithm entry is read, and only a positive cameraMaxWidth replaces the
     * value set in onCreateView.
     */
    public void setCameraMaxWidth() {
        List<AndroidDocConfig.ScanAlgorithm> scanAlgorithms = ToygerConfig.getInstance().getAndroidDocConfig().scanAlgorithm;
        if (scanAlgorithms != null && scanAlgorithms.size() > 0) {
            int cameraMaxwidth = scanAlgorithms.get(0).cameraMaxWidth;
            if (cameraMaxwidth > 0) {
                CameraConstants.CAMERA_MIN_WIDTH = cameraMaxwidth;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus loss is ignored; each focus gain reruns the layout.
        if (hasFocus) {
            this.hasFocus = true;
            fullScreenCameraView();
        }
    }

    /**
     * Does nothing while the cameraPreviewView field is null. Otherwise it updates the flag, the
     * camera's take-photo flash and, if present, the open or closed flash icon.
     */
    public void switchFlash(boolean enable) {
        if (cameraPreviewView == null) {
            return;
        }
        isFlashEnabled = enable;
        cameraPreviewView.enableTakePhotoFlash(isFlashEnabled);
        ImageView view = findViewById(R.id.aug_ocr_flash);
        if (view != null) {
            if (isFlashEnabled) {
                view.setImageResource(R.mipmap.dtf_aug_ocr_open_shark);
            } else {
                view.setImageResource(R.mipmap.dtf_aug_ocr_close_shark);
            }
        }
    }

    @Override
    public void onSurfaceChanged(double previewWidth, double previewHeight) {
        cameraPreviewWidth = previewWidth;
        cameraPreviewHeight = previewHeight;
        // A zero size from the camera falls back to the screen metrics, so the layout below can
        // always run once focus is held.
        if (cameraPreviewHeight == 0 || cameraPreviewWidth == 0) {
            Point point = DisplayUtil.getScreenMetrics(getActivity());
            cameraPreviewWidth = point.x;
            cameraPreviewHeight = point.y;
        }
        fullScreenCameraView();
        switchFlash(preFlashEnable);
    }
}
