/*
 * Hosts the OCR scan flow in a full-screen FrameLayout and switches fragments inside it. On create
 * it picks an auto-scan or manual-capture fragment from the doc config. When that fragment
 * implements IScanOcrFragment, it builds an OCRScanPresenter, sets it as the fragment's callback
 * and forwards lifecycle callbacks to it. The result page is pushed later by showResultFragment,
 * or skipped when fill-back is disabled, in which case the presenter confirms the value directly.
 * Back-stack depth decides whether back goes to the presenter or to the result page's dialog.
 */
package com.veldavan.ocr.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ToygerConst;
import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ui.FaceBaseActivity;
import com.veldavan.face.utils.MobileUtil;
import com.veldavan.ocr.ui.ocr.AutoScanFragment;
import com.veldavan.ocr.ui.ocr.IOcrFragment;
import com.veldavan.ocr.ui.ocr.IScanOcrFragment;
import com.veldavan.ocr.ui.ocr.ManualTakeFragment;
import com.veldavan.ocr.ui.ocr.OCRResultFragment;

/**
 * OCRActivity
 * 承载页面内Fragment切换
 */
public class OcrScanActivity extends FaceBaseActivity {

    public static final int REQUEST_IMAGE_GET = 1;
    public FrameLayout mContainerView;
    public OCRScanPresenter presenter;
    public IOcrFragment fragment;
    /**
     * Tag of the result fragment, set on each showResultFragment call and read by onBackPressed to
     * find that fragment; it stays empty until a result is shown.
     */
    public String resultFragmentTag = "";
    /**
     * Tag under which the scan or capture fragment was looked up or added in initBizFragment.
     */
    public String photoFragmentTag = "";
    /**
     * Last known fold state, set in onCreate and compared in onConfigurationChanged to detect a
     * fold or unfold.
     */
    public boolean isFold;
    public String ocrInfoStr;

    /**
     * 根据配置返回不同的Fragment
     */
    public Class getFragmentClass() {
        // The auto-scan fragment is chosen only when the doc config and its coll section are both
        // present and docInputMode is exactly "auto"; any other case, including a missing config,
        // falls back to manual capture.
        AndroidDocConfig docConfig = ToygerConfig.getInstance().getDocConfig();
        if (docConfig != null && docConfig.getColl() != null && "auto".equals(docConfig.getColl().docInputMode)) {
            return AutoScanFragment.class;
        }
        return ManualTakeFragment.class;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for REQUEST_IMAGE_GET is handled; other request codes and
        // cancelled picks fall through untouched.
        if (requestCode == REQUEST_IMAGE_GET && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                // Reads the DATA column of the first row returned for the picked image's URI.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                //根据索引值获取图片路径
                String imgePath = cursor.getString(columnIndex);
                cursor.close();
            }
        }

    }


    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        // On a fresh start the scan fragment is the only back-stack entry, so a count of 1 means
        // the result page is not showing and the presenter may consume the back press.
        if (presenter != null && count == 1) {
            if (presenter.onBackPressed()) {
                return;
            }
        }
        // When the result page is on top, back opens its confirmation dialog instead of popping;
        // super.onBackPressed is never called, so back never finishes the activity from here.
        Fragment resultFragment = fm.findFragmentByTag(resultFragmentTag);
        if (resultFragment != null && resultFragment instanceof OCRResultFragment) {
            ((OCRResultFragment) resultFragment).showBackMessageBox();
        }
    }

    /**
     * 展示OCR结果页面
     */
    public void showResultFragment(String result, String resultVal) {
        ocrInfoStr = result;
        // The tag includes the runtime class name, so subclasses such as OcrScanPortActivity get
        // their own tag. Example: "OcrScanActivity:" + container id + ":class
        // com.veldavan.ocr.ui.ocr.OCRResultFragment".
        resultFragmentTag = getClass().getSimpleName() + ":" + mContainerView.getId() + ":"
                + OCRResultFragment.class;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(resultFragmentTag);
        // 是否展示回填结果页
        boolean isNeedBack = false;
        // A missing doc config or fill-back section means the result page is shown; otherwise the
        // fill-back enable flag decides.
        AndroidDocConfig androidDocConfig = ToygerConfig.getInstance().getDocConfig();
        if (androidDocConfig != null && androidDocConfig.getFillBack() != null) {
            isNeedBack = androidDocConfig.getFillBack().isEnable();
        } else {
            isNeedBack = true;
        }
        if (isNeedBack) {
            // An existing result fragment is shown again rather than recreated, which keeps its
            // state.
            if (fragment != null) {
                transaction.show(fragment);
            } else {
                OCRResultFragment resultFragment = new OCRResultFragment();
                resultFragment.setDTCallBack(presenter);
                transaction.replace(mContainerView.getId(), resultFragment, resultFragmentTag);
            }
            // Adding to the back stack raises the entry count above 1, so later back presses reach
            // the result page's dialog instead of the presenter.
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        } else {
            // With fill-back disabled, no result page is shown and the value is passed straight to
            // the presenter.
            presenter.confirmSuccess(resultVal);
        }
    }

    private Fragment initBizFragment() {
        Fragment fragment = null;
        Class<?> fragmentClz = getFragmentClass();
        if (fragmentClz == null) {
            RecordService.getInstance().recordEvent(
                    RecordLevel.LOG_INFO,
                    "ToygerActivityInit",
                    "msg",
                    "FragmentClz Null");
            return null;

        }
        try {
            // Uses the same tag pattern as the result page, so a fragment restored by the
            // FragmentManager under this tag is reused instead of duplicated.
            String id = getClass().getSimpleName() + ":" + mContainerView.getId() + ":"
                    + fragmentClz;
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            fragment = fm.findFragmentByTag(id);
            photoFragmentTag = id;
            if (fragment != null) {
                // A restored fragment gets the current intent's biz extras, either as new
                // arguments or merged into its existing ones.
                if (fragment.getArguments() == null) {
                    try {
                        fragment.setArguments(getBizExtras(getIntent()));
                    } catch (Exception e) {
                        RecordService.getInstance().recordException(e);
                    }
                } else {
                    fragment.getArguments().putAll(getBizExtras(getIntent()));
                }
                transaction.attach(fragment);
            } else {
                // newInstance needs a public no-argument constructor; any failure is logged by the
                // outer catch, and null is returned.
                fragment = (Fragment) fragmentClz.newInstance();
                fragment.setArguments(getBizExtras(getIntent()));
                transaction.replace(mContainerView.getId(), fragment, id);
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            RecordService.getInstance().recordException(e);
            return null;
        }
        return fragment;
    }

    private void initContainerView() {
        mContainerView = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mContainerView.setLayoutParams(params);
        // A fixed id lets fragment transactions target this container and keeps the fragment tags
        // stable across recreation.
        mContainerView.setId(android.R.id.primary);
        setContentView(mContainerView);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance marked "T" under FINISH_WITH_EXCEPTION closes right away, before any
        // UI is built, unless the system language equals S_LANGUAGE.
        if (savedInstanceState != null && TextUtils.equals(
                savedInstanceState.getString("FINISH_WITH_EXCEPTION"), "T") &&
                !S_LANGUAGE.equals(MobileUtil.getSystemLanguage())) {
            finish();
            return;
        }
        initContainerView();
        Fragment bizFragment = initBizFragment();
        // The presenter is created only for fragments implementing IScanOcrFragment; otherwise
        // presenter stays null and every lifecycle forward below is skipped.
        if (bizFragment != null && bizFragment instanceof IScanOcrFragment) {
            fragment = (IOcrFragment) bizFragment;
            presenter = new OCRScanPresenter(this, (IScanOcrFragment) fragment);
            fragment.setDTCallBack(presenter);
            //fragment与presenter必须通信
        }
        if (presenter != null) {
            presenter.onCreate(null, this);
        }
        RecordService.getInstance().recordEvent(
                RecordLevel.LOG_INFO,
                "ToygerActivityStart",
                "name",
                "ToygerActivity");
        isFold = !DisplayUtil.isUnFold(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayUtil.fixDTFStatusBar(getWindow(), false);
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isChangeToFold = !DisplayUtil.isUnFold(OcrScanActivity.this);
        // On devices other than PGU110, every configuration change sends the folder-change code;
        // on PGU110 it is sent only when the fold state actually flips.
        if (!DisplayUtil.isPGU110() || (isChangeToFold != isFold)) {
            presenter.sendResponse(ToygerConst.ZcodeConstants.ZCODE_FOLDER_CHANGE);
        }
        // Updated after the comparison, so the next change is measured against the current state.
        isFold = isChangeToFold;
    }
}
