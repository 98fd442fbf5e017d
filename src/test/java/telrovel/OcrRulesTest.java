/*
 * Robolectric tests of the OCR network rules. They cover how identify answers route to success,
 * retry or error, how answers without data reach the callbacks, how OcrUtil.buildValidateRequest
 * shapes its JSON with and without forced object storage, and how RecognitionResultAdapter draws a
 * divider row. params() stores its ProtocolContent in the ToygerConfig singleton, and the validate
 * test changes it, so tearDown clears it after each test to keep that state out of the next one.
 */
package telrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldavan.ekyc.SdkEngine;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.config.ProtocolContent;
import com.veldavan.face.network.request.ValidateParams;
import com.veldavan.ocr.network.mix.OCRNetworkCallBack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OcrRulesTest {

    @After
    public void tearDown() {
        ToygerConfig.getInstance().protocolContent = null;
    }

    /** What the identify callback told its listener. */
    private static String answer(String response) {
        // Feeds one response through OcrVerifyNetworkCallback and reports which listener method
        // fired, prefixed by its kind. The one-element array lets the anonymous listener write the
        // outcome back, and null means no method was called.
        final String[] heard = {null};
        new OcrVerifyNetworkCallback(new OcrRetryCallback() {
            public void onRetry(String verifyCode, String extparams) {
                heard[0] = "retry " + verifyCode;
            }

            public void onSuccess(String code, String identifyResult) {
                heard[0] = "success " + identifyResult;
            }

            public void onSuccess(String code) {
                heard[0] = "success";
            }

            public void onError(String code, String msg, String zimResError) {
                heard[0] = "error " + code;
            }
        }).onSuccess(Collections.<String, Object>singletonMap("data", response));
        return heard[0];
    }

    @Test
    public void identifyAnswersGoToSuccessRetryOrError() {
        assertEquals("success {\"ocrInfo\":{\"lastName\":\"MUSTERMANN\",\"firstName\":\"ERIKA\",\"idNumber\":\"T22000129\"}}", answer(SdkEngine.IDENTIFIED));
        for (String code : new String[]{"PAGE_INCORRECT", "NOT_REAL_DOC", "NOT_SUPPORT_DOCUMENT", "WRONG_DOC_TYPE", "UNREADABLE_DOCUMENT", "EXPIRY_DOCUMENT"}) {
            // Under subcode 3001 each of these verify codes leads to a retry that carries the
            // code. The same code under 3002 ends in onError with status NOT_PASS.
            assertEquals("retry " + code, answer(SdkEngine.identifyAnswer("NOT_PASS", "3001", "{\"verifyCode\":\"" + code + "\"}")));
            assertEquals("error NOT_PASS", answer(SdkEngine.identifyAnswer("NOT_PASS", "3002", "{\"verifyCode\":\"" + code + "\"}")));
        }
        // A verify code outside the list ends in an error even under 3001, so a retry needs both
        // that subcode and a listed code.
        assertEquals("error NOT_PASS", answer(SdkEngine.identifyAnswer("NOT_PASS", "3001", "{\"verifyCode\":\"BLURRY\"}")));
    }

    @Test
    public void answersWithoutDataReachTheCallbacksAsErrors() {
        assertEquals("error null", answer(null));
        final String[] heard = {null};
        // buildConfirmParams returns a map whose "callback" entry is the network callback, and a
        // null "data" there also ends in onError with a null code.
        OCRNetworkCallBack confirm = (OCRNetworkCallBack) OcrUtil.buildConfirmParams("zim-1", new OcrVerifyCallback() {
            public void onSuccess(String code) {
                heard[0] = "success";
            }

            public void onError(String code, String msg, String zimResError) {
                heard[0] = "error " + code;
            }
        }).get("callback");
        confirm.onSuccess(Collections.<String, Object>singletonMap("data", null));
        assertEquals("error null", heard[0]);
    }

    private static ValidateParams params() {
        // The same ProtocolContent goes into the singleton and into the params, so setting
        // forceUseOss through the singleton later reaches both.
        ProtocolContent protocol = new ProtocolContent();
        protocol.docConfig = new AndroidDocConfig();
        protocol.docConfig.token = "bis-token";
        protocol.type = "ekyc";
        ToygerConfig.getInstance().protocolContent = protocol;
        ValidateParams params = new ValidateParams().setMetaInfo("{\"m\":1}").setProtocolContent(protocol).setVerifyContentSig(new byte[]{1});
        // The null second region shows how a missing region is written: its points come out with x
        // 0.
        params.setOcrRegions(Arrays.asList(new RectF(1, 2, 3, 4), null));
        params.setOcrFileIds(Arrays.asList("ocr_0.jpeg", "ocr_1.jpeg"));
        // Each file is one byte. Inline, the byte 7 is Base64 "Bw=="; with object storage forced,
        // the file id replaces it.
        params.setOcrFileContents(Arrays.asList(new byte[]{7}, new byte[]{8}));
        return params;
    }

    @Test
    public void validateRequestNestsTheContentUnlessObjectStorageIsForced() {
        // Inline mode nests JSON as strings: externParam holds meta_info, and zimData holds a
        // content string that must be parsed again to reach blob.blobElem.
        JSONObject inline = JSON.parseObject(OcrUtil.buildValidateRequest(params()));
        assertEquals("{\"m\":1}", JSON.parseObject(inline.getString("externParam")).getString("meta_info"));
        JSONObject content = JSON.parseObject(JSON.parseObject(inline.getString("zimData")).getString("content"));
        List<JSONObject> elems = content.getJSONObject("blob").getJSONArray("blobElem").toJavaList(JSONObject.class);
        assertEquals("Bw==", elems.get(0).getString("content"));
        // For RectF(1, 2, 3, 4), point 1 has x 3, the right edge.
        assertEquals(3f, elems.get(0).getJSONObject("docInfo").getJSONArray("region").getJSONObject(1).getFloatValue("x"), 0f);
        assertEquals(0f, elems.get(1).getJSONObject("docInfo").getJSONArray("region").getJSONObject(1).getFloatValue("x"), 0f);

        ValidateParams oss = params();
        // Forcing object storage through the singleton drops zimData and puts bisToken (from
        // docConfig.token) and content at the top level.
        ToygerConfig.getInstance().protocolContent.forceUseOss = true;
        JSONObject direct = JSON.parseObject(OcrUtil.buildValidateRequest(oss));
        assertNull(direct.get("zimData"));
        assertEquals("bis-token", direct.getString("bisToken"));
        assertEquals("ocr_1.jpeg", JSON.parseObject(direct.getString("content")).getJSONObject("blob").getJSONArray("blobElem").getJSONObject(1).getString("content"));
    }

    @Test
    public void adapterDrawsTheDividerRowWithoutText() {
        RecognitionResultAdapter adapter = new RecognitionResultAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                new RecognitionResultAdapter.ResultItem("Surname", "MUSTERMANN"), new RecognitionResultAdapter.ResultItem("divider###", null)));
        View row = adapter.getView(0, null, null);
        assertEquals("MUSTERMANN", ((TextView) row.findViewById(R.id.txt_item_value)).getText().toString());
        // The divider row, titled "divider###" with a null value, has no value view but still
        // yields a view.
        assertNull(adapter.getView(1, null, null).findViewById(R.id.txt_item_value));
        assertNotNull(adapter.getView(1, null, null));
    }
}
