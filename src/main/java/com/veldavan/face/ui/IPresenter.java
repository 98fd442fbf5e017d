/*
 * Defines the calls a screen's presenter receives. Creation and attach pass in the fragment and
 * activity, the rest mirror the activity lifecycle, and onBackPressed returns a boolean;
 * FacePresenter returns true after it shows its exit dialog.
 */
package com.veldavan.face.ui;

import android.app.Activity;
import android.content.Intent;

import com.veldavan.face.api.IDTFragment;

/**
 * Drives a screen of the flow along its activity's lifecycle.
 */
public interface IPresenter {
    void onCreate(IDTFragment fragment, Activity activity);

    void onViewAttach(IDTFragment fragment, Activity activity);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isViewActive();

    boolean onBackPressed();
}
