/*
 * Runs a manual document-photo screen. Tapping the take button raises a flag, and the next camera
 * preview frame is turned into an upright bitmap that replaces the live preview for review. On
 * confirm, the bitmap is encoded to bytes and handed to the callback with keyRect and the preview
 * size; a rejected submit or a retry returns to the live preview. corpMaskShadowView lays the
 * captured image, border frame, tips and buttons over the mask rectangle, and it also derives
 * keyRect, so it must run before confirm for the crop rectangle to be set. needTakePhoto is the
 * only link between the click handler and onPreviewFrame.
 */
package com.veldavan.ocr.ui.ocr;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.api.IDTUICallBack;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.camera.CameraData;
import com.veldavan.face.camera.CameraSurfaceView;
import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.utils.MiscUtil;
import com.veldavan.face.utils.MultiLangUtils;
import com.veldavan.face.utils.ResourceUtil;
import com.veldavan.ocr.ui.widget.ManualBorderView;
import com.veldavan.ocr.ui.widget.RectMaskView;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import telrovel.OcrUtil;

/**
 * manual take photo type doc page
 */
public class ManualTakeFragment extends OcrScanBaseFragment {

    /**
     * Cached by getRectMarkView on first lookup.
     */
    public RectMaskView rectMaskView;
    public ImageView takePhotoImageView;
    public LinearLayout confirmPhotoLayout;
    /**
     * Crop rectangle in camera preview pixel coordinates, not screen coordinates; stays null until
     * corpMaskShadowView reaches its mapping step.
     */
    public RectF keyRect;
    /**
     * Set by onTakePicture, encoded by the confirm handler and cleared by onRetry.
     */
    public Bitmap takenPicture = null;
    /**
     * getAndSet in onPreviewFrame clears the flag as it reads it, so each tap yields at most one
     * captured frame.
     */
    public volatile AtomicBoolean needTakePhoto = new AtomicBoolean(false); // consumed by the next preview frame

    /**
     * Lazy lookup with caching; setSubmitBtnVisibility also writes this field through here.
     */
    private LinearLayout getConfirmBtn() {
        if (confirmPhotoLayout == null) {
            confirmPhotoLayout = findViewById(R.id.rl_ocr_take_photo_confirm);
        }

        return confirmPhotoLayout;
    }

    private ImageView getTakeBtn() {
        if (takePhotoImageView == null) {
            takePhotoImageView = findViewById(R.id.ocr_do_take_picture);
        }

        return takePhotoImageView;
    }

    /**
     * show taken picture or the camera preview, also switch the visibility of many widgets & overlay
     */
    private void showTakenPicture(boolean show) {
        ImageView takePicButton = getTakeBtn();
        ManualBorderView photoFrame = findViewById(R.id.ocr_photo_rect);
        ImageView maskImage = getRectMarkView();
        ImageView ivTaken = findViewById(R.id.ocr_taken_picture_img);
        if (show) {
            if (ivTaken != null) {
                ivTaken.setImageBitmap(takenPicture);
                ivTaken.setVisibility(View.VISIBLE);
            }

            if (takePicButton != null) {
                takePicButton.setVisibility(View.GONE);
            }

            setSubmitBtnVisibility(View.VISIBLE);
            if (photoFrame != null) {
                photoFrame.setVisibility(View.INVISIBLE);
            }

            if (maskImage != null) {
                maskImage.setAlpha(1.0f);
            }
        } else {
            if (ivTaken != null) {
                ivTaken.setVisibility(View.INVISIBLE);
            }

            if (takePicButton != null) {
                takePicButton.setVisibility(View.VISIBLE);
            }

            setSubmitBtnVisibility(View.GONE);
            if (photoFrame != null) {
                photoFrame.setVisibility(View.VISIBLE);
            }

            if (maskImage != null) {
                maskImage.setAlpha(0.8f); // 重复show相机预览时，mask会消失掉，需要还原
            }
        }
    }

    @Override
    public Rect corpMaskShadowView() {
        Rect rect = super.corpMaskShadowView();
        CameraSurfaceView surfaceView = getCameraPreview();
        if (surfaceView == null) {
            return rect;
        }

        View takenPic = findViewById(R.id.ocr_taken_picture_img);
        if (takenPic == null) {
            return rect;
        }

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        ViewGroup.LayoutParams rlp = takenPic.getLayoutParams();
        // Copying the preview's size and position makes the captured image cover exactly the area
        // the live preview occupied.
        rlp.width = lp.width;
        rlp.height = lp.height;

        takenPic.setLayoutParams(rlp);
        takenPic.setX(surfaceView.getX());
        takenPic.setY(surfaceView.getY());
        takenPic.invalidate();

        View v = findViewById(R.id.ocr_photo_rect);
        if (v != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
            layoutParams.leftMargin = rect.left;
            // The right margin mirrors the left, so the frame sits symmetrically inside its
            // parent.
            layoutParams.rightMargin = layoutParams.leftMargin;
            layoutParams.topMargin = rect.top;
            // The bottom margin is counted from the mask view's height, so the frame's bottom edge
            // lands on rect.bottom.
            layoutParams.bottomMargin = getRectMarkView().getHeight() - rect.bottom;

            v.setLayoutParams(layoutParams);
            v.invalidate();
        }

        // set rect of picture to return
        int cameraLayoutWidth = lp.width;
        int cameraLayoutHeight = lp.height;
        // Worked example: rect.left 100, preview x 0, layout width 1080 and preview width 1920
        // give 100 / 1080 * 1920 = 177.7. The int cast truncates this to 177.
        keyRect = new RectF(
                // view x * sensor width / layout width, view y * sensor height / layout height
                (int) ((rect.left * 1.0f - cameraPreviewView.getX()) / cameraLayoutWidth * cameraPreviewWidth),
                (int) ((rect.top * 1.0f - cameraPreviewView.getY()) / cameraLayoutHeight * cameraPreviewHeight),
                (int) ((rect.right * 1.0f - cameraPreviewView.getX()) / cameraLayoutWidth * cameraPreviewWidth),
                (int) ((rect.bottom * 1.0f - cameraPreviewView.getY()) / cameraLayoutHeight * cameraPreviewHeight));

        // reset tips position above the mask rect
        View cameraLayoutView = (View) cameraPreviewView.getParent();
        View tipsParent = findViewById(R.id.ocr_take_photo_rect_frame_tips);
        if (tipsParent != null && cameraLayoutView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tipsParent.getLayoutParams();
            // Example: a camera layout 2000 px high, rect.top 600 and 30dp = 90 px at density 3
            // give 1490. The tips' bottom edge then sits 30dp above the rectangle's top.
            int tipsBottomMargin = cameraLayoutView.getHeight() - rect.top + DisplayUtil.dip2px(tipsParent.getContext(), 30f);
            layoutParams.bottomMargin = tipsBottomMargin;
            tipsParent.setLayoutParams(layoutParams);
        }

        RelativeLayout layout = findViewById(R.id.ocr_take_photo_button_retry_confirm);
        // reposition buttons
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout layout = findViewById(R.id.ocr_take_photo_button_retry_confirm);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // set button bottom margin if there is too little room below the mask rect
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int realNavigationBarHeight = DisplayUtil.getRealNavigationBarHeight(getActivity());
                // A negative navigation bar height is treated as 0.
                int naviBarHeight = realNavigationBarHeight >= 0 ? realNavigationBarHeight : 0;
                int distanceField = dm.heightPixels - rect.bottom - naviBarHeight;
                // Example: screen 2340 px, rect.bottom 1800 and nav bar 130 leave 410 px. Since
                // 200dp = 600 px at density 3, 410 - 600 ≤ 0, so the bottom margin is pinned to
                // the nav bar height.
                if ((distanceField - DisplayUtil.dip2px(ToygerConfig.getInstance().getContext(), 200f)) <= 0) {
                    layoutParams.setMargins(0, layoutParams.topMargin, 0, naviBarHeight);
                    layout.setLayoutParams(layoutParams);
                }

                layout.setVisibility(View.VISIBLE);
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return rect;
    }

    /**
     * enable all buttons of take photo layout
     */
    public void enableTakePhotoButtons(boolean enabled) {
        ImageView takePicBtn = getTakeBtn();
        if (takePicBtn != null) {
            takePicBtn.setVisibility(View.VISIBLE);
            takePicBtn.setEnabled(enabled);
        }

        setSubmitBtnVisibility(View.GONE);
        LinearLayout confirmBtn = getConfirmBtn();
        if (confirmBtn != null) {
            confirmBtn.setEnabled(enabled);
        }
    }

    @Override
    public CameraSurfaceView getCameraPreview() {
        if (cameraPreviewView == null) {
            cameraPreviewView = findViewById(R.id.ocr_take_photo_surface_view);
        }

        return cameraPreviewView;
    }

    @Override
    public int getLayoutID() {
        return R.layout.dtf_ocr_manual_take;
    }

    @Override
    public CommAlertOverlay getMessageBoxView() {
        return findViewById(R.id.ocr_exit_alert_overlay);
    }

    @Override
    public RectMaskView getRectMarkView() {
        if (rectMaskView == null) {
            rectMaskView = findViewById(R.id.ocr_take_photo_rect_mask);
        }

        return rectMaskView;
    }

    @Override
    public boolean onBackPressed() {
        showBackMessageBox();
        return true;
    }

    @Override
    public void onBeginDocIndex(int index) {
        TextView tipsView = findViewById(R.id.ocr_take_photo_rect_frame_tips);
        if (tipsView != null) {
            String tips = index == 0 ? MultiLangUtils.getDocLanguageValue("manualFrontTips", R.string.dtf_aug_ocr_take_photo_front_tips) :
                    MultiLangUtils.getDocLanguageValue("manualBackTips", R.string.dtf_aug_ocr_take_photo_back_tips);
            tipsView.setText(tips);
        }
    }

    /**
     * Clears any countdown through the callback before arming the capture.
     */
    public void onClickTakePhoto() {
        if (cameraPreviewView != null && cameraPreviewView.getCameraInterface() != null) {
            callBack.onCountDownClear();
            // The flag is only raised when a camera interface exists; otherwise the take button
            // is enabled again.
            needTakePhoto.set(true); // the next preview frame becomes the photo
        } else if (getTakeBtn() != null) {
            getTakeBtn().setEnabled(true);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        TextView submitBtn = findViewById(R.id.txt_submit);
        if (submitBtn != null) {
            submitBtn.setText(MultiLangUtils.getDocLanguageValue("submitPhoto", R.string.dtf_aug_ocr_submit));
        }

        onBeginDocIndex(0);
        ImageView takePhotoImageView = getTakeBtn();
        if (takePhotoImageView != null) {
            takePhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks repeated taps while a photo is pending; retry, a closed message box,
                    // a rejected submit or a tap before the camera opens turns it back on.
                    takePhotoImageView.setEnabled(false);
                    onClickTakePhoto();
                }
            });
        }
        final LinearLayout confirmBtn = getConfirmBtn();
        if (confirmBtn != null) {
            confirmBtn.setBackground(
                    ResourceUtil.getDrawable(R.drawable.dtf_aug_ocr_submit_btn_bg));
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks duplicate submits. It is re-enabled through enableTakePhotoButtons on
                    // a rejected submit or when a message box closes.
                    confirmBtn.setEnabled(false);
                    AndroidDocConfig adc = ToygerConfig.getInstance().getAndroidDocConfig();
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    try {
                        // With no config, no upload section or a ratio ≤ 0, MiscUtil.bitmap2Bytes
                        // does the encoding. Otherwise JPEG quality is 100 × ratio truncated, e.g.
                        // ratio 0.75 gives 75.
                        if (adc == null || adc.upload == null || adc.upload.ratio <= 0f) {
                            output.write(MiscUtil.bitmap2Bytes(takenPicture));
                        } else {
                            takenPicture.compress(Bitmap.CompressFormat.JPEG, (int)(100 * adc.upload.ratio), output); // just return a compressed image byte array
                        }

                        output.flush();
                        output.close();
                    } catch (Throwable throwable) {
                        RecordService.getInstance().recordException(throwable);
                    }

                    // The preview width and height are truncated to int so the receiver can
                    // interpret keyRect in the same coordinate space.
                    IOcrFragment.OcrInputContent content =
                            new IOcrFragment.OcrInputContent(output.toByteArray(), keyRect, (int)cameraPreviewWidth, (int)cameraPreviewHeight);
                    if (callBack != null) {
                        if (!callBack.onDocContentGet(content)) { // fail to get doc content, just recover the view for loading
                            enableTakePhotoButtons(true);
                            showTakenPicture(false);
                        }
                    }
                }
            });
        }

        return parent;
    }

    @Override
    public boolean onMessageBoxShow(String title, String msg, String okText, String cancelText, final String code, final IDTUICallBack.MessageBoxCallBack callBack) {
        super.onMessageBoxShow(title, msg, okText, cancelText, code, new IDTUICallBack.MessageBoxCallBack() {
            @Override
            public void onCancel() {
                callBack.onCancel();
                enableTakePhotoButtons(true);
            }

            @Override
            public void onOK() {
                callBack.onOK();
                enableTakePhotoButtons(true);
            }
        });
        enableTakePhotoButtons(false);
        return false;
    }

    @Override
    public void onPreviewFrame(CameraData cameraData) {
        // The base class handles the frame first; a capture only happens when a tap has armed the
        // flag.
        super.onPreviewFrame(cameraData);

        if (needTakePhoto.getAndSet(false)) { // thread safe
            Bitmap takenPicture = OcrUtil.toBitmap(cameraData.getColorData().array(), cameraData.getColorWidth(), cameraData.getColorHeight(), 0);
            int width = takenPicture.getWidth();
            int height = takenPicture.getHeight();
            Matrix matrix = new Matrix();
            matrix.setRotate(cameraData.getRotateAngle());
            // Rotates by the frame's reported angle. createBitmap can return the same instance
            // when no change is needed, hence the identity check before recycling, so the bitmap
            // about to be shown is never recycled.
            Bitmap rotatedPicture = Bitmap.createBitmap(takenPicture, 0, 0, width, height, matrix, false);
            if (rotatedPicture != takenPicture) { // recycle non-rotated bitmap
                OcrUtil.recycleBitmap(takenPicture);
            }

            onTakePicture(rotatedPicture);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CameraSurfaceView cameraView = getCameraPreview();
        if (cameraView != null) {
            cameraPreviewView.init(getActivity(), false, false, null);
        }
    }

    @Override
    public void onRetry(int retryCount) {
        // Restores preview mode and re-enables capture before dropping the old bitmap reference.
        showTakenPicture(false);
        enableTakePhotoButtons(true);
        takenPicture = null;
    }

    /**
     * callback when the taken picture is got
     * @param takenPicture the rotated bitmap taken from the preview frame
     */
    public void onTakePicture(Bitmap takenPicture) {
        // Stores the bitmap before switching views because showTakenPicture reads the field.
        this.takenPicture = takenPicture;
        showTakenPicture(true);
    }

    @Override
    public void onVerifyBegin() {
        super.onVerifyBegin();
        // Records the flash state at verification start into preFlashEnable, after the base
        // class's own handling.
        preFlashEnable = isFlashEnabled;
    }

    /**
     * Change the visibility of submit button
     */
    public void setSubmitBtnVisibility(int visibility) {
        final TextView submitBtn = findViewById(R.id.txt_submit);
        if (submitBtn != null) {
            submitBtn.setVisibility(visibility);
        }

        confirmPhotoLayout = getConfirmBtn();
        if (confirmPhotoLayout != null) {
            confirmPhotoLayout.setVisibility(visibility);
        }
    }
}
