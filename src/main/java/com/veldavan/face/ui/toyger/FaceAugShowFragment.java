/*
 * Adapts the face-capture screen with its own layout, alert colours and a loading overlay made of
 * an icon, a label and a background view. Portrait and landscape setup first run the parent's
 * setup, then move the loading icon to the progress ring's vertical centre. Starting an upload
 * shows the overlay and hides the tip text. Stopping it hides the overlay, and the next non-empty
 * tip shows the text again.
 */
package com.veldavan.face.ui.toyger;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.facadeverify.R;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.ui.widget.RoundProgressBar;

public class FaceAugShowFragment extends FaceShowFragment {

    @Override
    public int getLayoutID() {
        return R.layout.dtf_activity_aug_toyger;
    }

    public View getLoadingIconView() {
        return findViewById(R.id.process_loading_view);
    }

    public View getLoadingTextView() {
        return findViewById(R.id.process_loading_text);
    }

    @Override
    public void initView() {
        super.initView();

        CommAlertOverlay alertMessageView = getAlertMessageView();
        if (alertMessageView != null) {
            // Confirm takes the ring's foreground colour, so the dialog matches the progress ring;
            // cancel is a fixed grey.
            alertMessageView.setConfirmColor(getResources().getColor(R.color.toyger_circle_progress_foreground));
            alertMessageView.setCancelColor(Color.parseColor("#999999"));
        }


    }

    /**
     * Sets the icon's top margin to ring top + height/2 - px(30dp)/2, centring a 30dp-tall box on
     * the ring. Example: top 200px, height 400px, density 2 gives 200 + 200 - 60/2 = 370. Returns
     * unchanged if either view is missing; the cast needs a FrameLayout parent.
     */
    private void initLoadingPosition() {
        RoundProgressBar faceProgressView = getFaceProgressView();
        if (faceProgressView == null) {
            return ;
        }
        View loadingIconView = getLoadingIconView();
        if (loadingIconView == null) {
            return ;
        }

        FrameLayout.LayoutParams faceLoadingLayoutParams = (FrameLayout.LayoutParams) loadingIconView.getLayoutParams();

        int marginTop = faceProgressView.getTop() + faceProgressView.getHeight()/2
                - (DisplayUtil.dip2px(loadingIconView.getContext(), 30))/2;
        faceLoadingLayoutParams.topMargin = marginTop;


        loadingIconView.setLayoutParams(faceLoadingLayoutParams);
    }
    @Override
    public void onFaceTipsUpdateFace(String stage, String desc) {
        // A null or empty desc leaves text and visibility as they are; otherwise the tip is
        // re-shown, undoing the GONE from showLoadingView.
        TextView faceMessageView = getFaceMessageView();
        if (faceMessageView != null && !TextUtils.isEmpty(desc)) {
            int tipTextVisibility = faceMessageView.getVisibility();
            if (tipTextVisibility != View.VISIBLE) {
                faceMessageView.setVisibility(View.VISIBLE);
            }
            faceMessageView.setText(desc);
        }
    }
    @Override
    public void onPortUIInit(double  widthPercent, double heightPercent) {
        super.onPortUIInit(widthPercent, heightPercent);

        initLoadingPosition();

    }

    @Override
    public void onLandUIInit(double widthPercent, double heightPercent) {
        super.onLandUIInit(widthPercent, heightPercent);

        initLoadingPosition();
    }

    /**
     * Each view is null-checked, so a layout lacking any of them still works.
     */
    public void showLoadingView() {
        View loadingIconView = getLoadingIconView();
        if (loadingIconView != null) {
            loadingIconView.setVisibility(View.VISIBLE);
        }
        View loadingTextView = getLoadingTextView();
        if (loadingTextView != null) {
            loadingTextView.setVisibility(View.VISIBLE);
        }
        View view = findViewById(R.id.process_loading_bg_view);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        TextView faceMessageView = getFaceMessageView();
        if (faceMessageView != null) {
            faceMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the tip text GONE until a non-empty onFaceTipsUpdateFace call.
     */
    public void hideLoadingView() {
        View loadingIconView = getLoadingIconView();
        if (loadingIconView != null) {
            loadingIconView.setVisibility(View.GONE);
        }
        View loadingTextView = getLoadingTextView();
        if (loadingTextView != null) {
            loadingTextView.setVisibility(View.GONE);
        }
        View view = findViewById(R.id.process_loading_bg_view);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

    }

    @Override
    public void startFaceUploadProcess() {
        super.startFaceUploadProcess();
        showLoadingView();
    }

    @Override
    public void stopFaceUploadProcess() {
        super.stopFaceUploadProcess();
        hideLoadingView();
    }
}
