/*
 * Hosts the face step in a bare FrameLayout. It builds the fragment from the class configured in
 * ToygerConfig, connects that fragment to a new FacePresenter, and passes create, back and destroy
 * events on to the presenter. A restore after an exceptional finish, when the language has
 * changed, ends the activity at once.
 */
package com.veldavan.face.ui.toyger;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.api.IDTFragment;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ui.FaceBaseActivity;
import com.veldavan.face.utils.MobileUtil;

/**
 * The face step's screen: the face fragment the host chose (FaceAugShowFragment unless it set its
 * own), driven by a FacePresenter.
 */
public class ToygerFaceActivity extends FaceBaseActivity {
    public FacePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state with FINISH_WITH_EXCEPTION set to "T", together with a system language
        // that differs from S_LANGUAGE, closes the activity instead of rebuilding the flow.
        if (savedInstanceState != null && TextUtils.equals(savedInstanceState.getString("FINISH_WITH_EXCEPTION"), "T")
                && !S_LANGUAGE.equals(MobileUtil.getSystemLanguage())) {
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        // Gives the container an id, which the fragment transaction needs in order to place the
        // fragment.
        container.setId(android.R.id.primary);
        setContentView(container);
        Class<? extends IDTFragment> fragmentClass = ToygerConfig.getInstance().getUiCustomFragment();
        FaceShowFragment fragment;
        try {
            // The configured class must have a no-argument constructor and extend
            // FaceShowFragment. A failed cast or instantiation is recorded, ends the flow with the
            // system exception code, and closes the activity.
            fragment = (FaceShowFragment) (fragmentClass != null ? fragmentClass : FaceAugShowFragment.class).newInstance();
        } catch (Exception e) {
            RecordService.getInstance().recordException(e);
            ToygerConfig.getInstance().exitFlowVerify(ToygerConst.ZcodeConstants.ZCODE_SYSTEM_EXC, e.toString());
            finish();
            return;
        }
        presenter = new FacePresenter(this, fragment);
        // Set before the commit so that initView and onResume find the presenter.
        fragment.presenter = presenter;
        // Allows the commit even after the state has been saved, rather than throwing.
        getFragmentManager().beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
        // Called after the commit, but the fragment's view may not exist yet at this point.
        presenter.onCreate(fragment, this);
    }

    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
