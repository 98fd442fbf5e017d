/*
 * Shows the face step's screen and reports what it sees. The fragment inflates its layout,
 * connects the close button to its presenter, and sizes the progress ring from the screen once
 * layout has run. On each resume it starts the camera preview, which passes frames to the
 * presenter. The presenter calls back into this fragment to set the tip text and the ring's
 * progress, and to stop the camera while the image is uploaded. The presenter field must be set
 * before the view is created.
 */
package com.veldavan.face.ui.toyger;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.api.IDTFragment;
import com.veldavan.face.camera.CameraSurfaceView;
import com.veldavan.face.facadeverify.R;
import com.veldavan.face.ui.overlay.CommAlertOverlay;
import com.veldavan.face.ui.widget.RoundProgressBar;

/**
 * The face screen: the front camera's preview inside a progress ring, a tip above it and a close
 * button. Its presenter gets the preview's frames and the user's close.
 */
public class FaceShowFragment extends Fragment implements IDTFragment {
    /**
     * Null until onCreateView runs, so every lookup below returns null before then.
     */
    public View mRootView;
    /**
     * Set by ToygerFaceActivity before the fragment is committed; the click and resume handlers
     * read it.
     */
    public FacePresenter presenter;

    public int getLayoutID() {
        return R.layout.dtf_activity_aug_toyger;
    }

    /**
     * Returns null instead of throwing when no view has been inflated yet, so each getter's caller
     * checks for null.
     */
    public <T extends View> T findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        mRootView = inflater.inflate(getLayoutID(), container, false);
        // Runs after mRootView is assigned, since initView finds the close button through it.
        initView();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ring's share of the screen, once the views have their places.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Landscape takes 70% of the screen height (the second argument) and portrait
                // takes 70% of the width (the first). For example, a 1080-pixel-wide portrait
                // screen gives a 756-pixel ring.
                if (ToygerConfig.getInstance().land) {
                    onLandUIInit(0.4, 0.7);
                } else {
                    onPortUIInit(0.7, 0.4);
                }
            }
        });
    }

    public void initView() {
        View close = findViewById(R.id.title_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on the presenter assigned before the commit.
                    presenter.onClose();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CameraSurfaceView preview = getPreviewView();
        if (preview != null) {
            // Runs on every resume, so the preview is started again after the screen returns from
            // the background, with the presenter receiving the frames.
            preview.init(getActivity(), true, true, presenter);
        }
    }

    public CameraSurfaceView getPreviewView() {
        return findViewById(R.id.toyger_face_preview);
    }

    public CommAlertOverlay getAlertMessageView() {
        return findViewById(R.id.toyger_face_alert_overlay);
    }

    public RoundProgressBar getFaceProgressView() {
        return findViewById(R.id.toyger_face_circle_progress);
    }

    public TextView getFaceMessageView() {
        return findViewById(R.id.toyger_face_tips);
    }

    /**
     * The face algorithm's tip for the stage it is in.
     */
    public void onFaceTipsUpdateFace(String stage, String desc) {
        TextView tips = getFaceMessageView();
        if (tips != null) {
            tips.setText(desc);
        }
    }

    public void onFaceProgress(int progress) {
        RoundProgressBar ring = getFaceProgressView();
        if (ring != null) {
            ring.setProgress(progress);
        }
    }

    public void onPortUIInit(double widthPercent, double heightPercent) {
        sizeRing((int) (getResources().getDisplayMetrics().widthPixels * widthPercent));
    }

    public void onLandUIInit(double widthPercent, double heightPercent) {
        sizeRing((int) (getResources().getDisplayMetrics().heightPixels * heightPercent));
    }

    private void sizeRing(int size) {
        RoundProgressBar ring = getFaceProgressView();
        // A size of zero, for example from empty display metrics, leaves the ring at its layout
        // size.
        if (ring != null && size > 0) {
            ViewGroup.LayoutParams params = ring.getLayoutParams();
            params.width = size;
            params.height = size;
            ring.setLayoutParams(params);
        }
    }

    /**
     * The face image goes to the backend: the preview stops.
     */
    public void startFaceUploadProcess() {
        CameraSurfaceView preview = getPreviewView();
        if (preview != null) {
            // Stops the camera so that no new frames arrive while the captured image is sent.
            preview.stopCamera();
        }
    }

    public void stopFaceUploadProcess() {
        // Puts the ring back to an empty arc.
        onFaceProgress(0);
    }
}
