/*
 * Abstract base for the OCR step fragments. It caches a single root view across view recreations
 * and offers loading-view and alert-overlay helpers. User decisions are forwarded to the
 * IDTCallBack set through setDTCallBack. Subclasses supply the layout id and the overlay view, and
 * initView is their hook after the first inflation. onMessageBoxShow pauses the callback's
 * countdown and resumes it when either button is pressed, before forwarding the choice.
 */
package com.veldavan.ocr.ui.ocr;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;

import com.veldavan.face.ToygerConst;
import com.veldavan.face.api.IDTUICallBack;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.utils.MultiLangUtils;
import com.veldavan.face.utils.StringUtil;

public abstract class OcrBaseFragment extends Fragment implements IOcrFragment {
    /**
     * Inflated once in onCreateView and reused for every later view creation.
     */
    public View mRootView;

    public IOcrFragment.IDTCallBack callBack;

    public static final int REQUEST_GET_RESULT = 2;//获取后台结果

    /**
     * Created without a looper argument, so it posts to the thread that constructs the fragment.
     */
    public Handler mainHandler = new Handler();

    public void initView(){

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result from the REQUEST_GET_RESULT screen means retake. Any other result
        // code, RESULT_OK included, confirms the document.
        if (requestCode == REQUEST_GET_RESULT) {
            if (resultCode == Activity.RESULT_CANCELED) {
                callBack.onRetakeClick();
            } else {
                callBack.onDocConfirm();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Does not consume the back press. Subclasses override this to handle it.
        return false;
    }

    @Override
    public void onTimeChanged(int type, int time) {
    }

    public abstract CommAlertOverlay getMessageBoxView();

    public void hideLoading() {
        // Looks the view up through the cached root, so it does nothing before inflation.
        View viewLoading = findViewById(R.id.process_loading_view);
        if (viewLoading != null) {
            viewLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideMessageBox() {// 隐藏弹框
        View commAlertOverlay = getMessageBoxView();
        if (commAlertOverlay != null) {
            commAlertOverlay.setVisibility(View.GONE);
        }
    }

    public abstract int getLayoutID();//获取布局id

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout and runs initView, even if inflation threw and the
        // root is still null. Later calls detach the cached root from its old parent, because a
        // view with a parent cannot be added to another container.
        if (mRootView == null) {
            try {
                mRootView = inflater.inflate(getLayoutID(), container, false);
            } catch (Throwable e) {
                RecordService.getInstance().recordException(e);
            }
            initView();
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator left = null;
        if (enter) {
            // On enter the view slides in from the left, and on exit it slides out to the left,
            // over 250ms in both cases.
            left = ObjectAnimator.ofFloat(getView(), "translationX", -getView().getWidth(), 0f);
        } else {
            left = ObjectAnimator.ofFloat(getView(), "translationX", 0f, -getView().getWidth());
        }
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(250);
        set.play(left);
        return set;
    }

    public void showBackMessageBox() {
        //上一步
        onMessageBoxShow(MultiLangUtils.getDocLanguageValue("dialogExitTitle", -1),
                MultiLangUtils.getDocLanguageValue("dialogExitMsg", R.string.dtf_aug_ocr_message_box_title_exit_tip),
                MultiLangUtils.getDocLanguageValue("dialogExitConfirm", R.string.dtf_aug_ocr_message_box_btn_ok_tip),
                MultiLangUtils.getDocLanguageValue("dialogExitCancel", R.string.dtf_aug_ocr_message_box_btn_cancel_tip),
                ToygerConst.ZcodeConstants.ZCODE_USER_BACK, new IDTUICallBack.MessageBoxCallBack() {
                    @Override
                    public void onOK() {
                        // Confirming reports a user back-out. Cancel only closes the dialog, after
                        // onMessageBoxShow has resumed the countdown.
                        callBack.sendResponse(ToygerConst.ZcodeConstants.ZCODE_USER_BACK);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public boolean hasShowMessageBox() {
        View commAlertOverlay = getMessageBoxView();
        if (commAlertOverlay != null) {
            // Returns true only while the subclass's overlay exists and is visible.
            return commAlertOverlay.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public void showLoading() {
        View viewLoading = findViewById(R.id.process_loading_view);
        if (viewLoading != null) {
            viewLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setDTCallBack(IOcrFragment.IDTCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 弹框,提示警告
     */
    @Override
    public boolean onMessageBoxShow(String title, String message, String okBtnText, String cancelBtnText, String code, final IDTUICallBack.MessageBoxCallBack callBack) {
        // The countdown is paused before the dialog appears. Each button resumes it before
        // invoking the caller's callback.
        this.callBack.onCountDownPause();
        // Two buttons are shown only when both texts are non-null. Cancel text is applied only
        // when it is non-empty.
        boolean twoBtn = (okBtnText != null && cancelBtnText != null);
        CommAlertOverlay commAlertOverlay = getMessageBoxView();
        commAlertOverlay.setButtonType(twoBtn);
        commAlertOverlay.setTitleText(title);
        int confirmColor = getResources().getColor(R.color.dtf_aug_ocr_theme_color);
        commAlertOverlay.setConfirmColor(confirmColor);
        commAlertOverlay.setMessageText(message);
        commAlertOverlay.setConfirmText(okBtnText);
        if (!StringUtil.isNullorEmpty(cancelBtnText)) {
            commAlertOverlay.setCancelText(cancelBtnText);
        }
        commAlertOverlay.setCancelColor(mRootView.getResources().getColor(R.color.dtf_aug_ocr_frame_color_000000));

        commAlertOverlay.setVisibility(View.VISIBLE);
        commAlertOverlay.setCommAlertOverlayListener(new CommAlertOverlay.CommAlertOverlayListener() {
            @Override
            public void onCancel() {
                // 恢复倒计时
                OcrBaseFragment.this.callBack.onCountDownResume();
                callBack.onCancel();
            }

            @Override
            public void onConfirm() {
                // 恢复倒计时
                OcrBaseFragment.this.callBack.onCountDownResume();
                callBack.onOK();
            }
        });
        // Always returns false, whatever the dialog shows.
        return false;
    }

    @Override
    public void onVerifyBegin() {
        showLoading();
    }

    @Override
    public void onVerifyEnd() {
        hideLoading();
    }

    /**
     * 根据资源ID获取响应的控件
     */
    public <T extends View> T findViewById(int id) {
        // Returns null before the root exists or if inflation failed. The generic return type
        // saves callers a cast.
        if (mRootView != null) {
            return mRootView.findViewById(id);
        }
        return null;
    }
}
