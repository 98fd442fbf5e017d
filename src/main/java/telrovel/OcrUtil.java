/*
 * Helpers for the OCR flow: they turn camera frames or encoded bytes into Bitmaps and build the
 * network payloads for the validate and confirm requests. buildValidateRequest packs each OCR
 * region and its image into a JSON request that also carries the caller's content signature. The
 * image is a file id when ToygerConfig forces OSS, and base64 image bytes otherwise.
 * buildConfirmParams produces the parameter map for the confirm call, and its anonymous callback
 * parses the server response and routes it to an OcrVerifyCallback. In both builders, the OSS
 * switch in ToygerConfig decides whether the payload is wrapped with meta info inside an
 * externParam string.
 */
package telrovel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.api.IDTResponseCode;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.config.ProtocolContent;
import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.model.BisBehavCommon;
import com.veldavan.face.network.model.BisBehavLog;
import com.veldavan.face.network.model.BisBehavTask;
import com.veldavan.face.network.model.BisBehavToken;
import com.veldavan.face.network.model.BisClientInfo;
import com.veldavan.face.network.model.Blob;
import com.veldavan.face.network.model.BlobElem;
import com.veldavan.face.network.model.DocInfo;
import com.veldavan.face.network.model.Meta;
import com.veldavan.face.network.model.Point;
import com.veldavan.face.network.model.RuntimeInfo;
import com.veldavan.face.network.model.Score;
import com.veldavan.face.network.model.ValidateContent;
import com.veldavan.face.network.model.ValidateData;
import com.veldavan.face.network.model.ZimOcrResponse;
import com.veldavan.face.network.request.ValidateParams;
import com.veldavan.face.utils.MiscUtil;
import com.veldavan.ocr.network.mix.OCRNetworkCallBack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OcrUtil {

    /**
     * Null or empty input returns null instead of reaching BitmapFactory, which itself returns
     * null for bytes it cannot decode.
     */
    public static Bitmap decodeBitmap(byte[] data) {
        if (null == data || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    // previewFormat: 0 = NV21 frame, 3 = raw RGBA pixels, 4 = packed 3-byte RGB
    public static Bitmap toBitmap(byte[] data, int width, int height, int previewFormat) {
        // Any previewFormat other than 0, 3 or 4 falls through to return null.
        switch (previewFormat) {
            case 3:{
                // data must hold at least width*height*4 bytes, laid out the way ARGB_8888 stores
                // pixels, because copyPixelsFromBuffer copies them without conversion.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                ByteBuffer buffer = ByteBuffer.wrap(data);
                bitmap.copyPixelsFromBuffer(buffer);
                return bitmap;
            }

            case 4: {
                // bytes2ints returns null only for empty data, which this case turns into a null
                // Bitmap.
                int[] rgb = bytes2ints(data);
                return rgb != null ? Bitmap.createBitmap(rgb, 0, width, width, height, Bitmap.Config.ARGB_8888) : null;
            }

            case 0: {
                // The NV21 frame is round-tripped through an in-memory JPEG at quality 100 to get
                // a decodable Bitmap. An Error raised while decoding, such as running out of
                // memory, is swallowed and yields null.
                YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
                Bitmap bmp = null;
                try {
                    byte[] rawImage = baos.toByteArray();
                    bmp = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
                } catch (Error e) {
                }
                return bmp;
            }
        }
        return null;
    }

    /**
     * Packs each 3 bytes into one opaque pixel (alpha 0xFF, then r, g, b). When the length is not
     * a multiple of 3, an extra slot is added and set to opaque black, and the leftover bytes are
     * dropped. For example, 7 bytes give 3 pixels: the first two come from bytes 0-5 and the third
     * is black, while 6 bytes give exactly 2.
     */
    private static int[] bytes2ints(byte[] data) {
        if(0 == data.length) {
            return null;
        }
        int rem = ((data.length % 3) != 0) ? 1 : 0;
        int alignedLength = (data.length / 3) + rem;
        int[] pixels = new int[alignedLength];
        if (0 != rem) {
            for(int i = 0;i < alignedLength - 1;i++) {
                int r = toUnsignedInt(data[i * 3]);
                int g = toUnsignedInt(data[i * 3 + 1]);
                int b = toUnsignedInt(data[i * 3 + 2]);
                pixels[i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
            pixels[pixels.length - 1] = 0xff000000;
        }
        else {
            for(int i = 0;i < alignedLength;i++) {
                int r = toUnsignedInt(data[i * 3]);
                int g = toUnsignedInt(data[i * 3 + 1]);
                int b = toUnsignedInt(data[i * 3 + 2]);
                pixels[i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return pixels;
    }

    /**
     * Rebuilds the unsigned value nibble by nibble, masking after the sign-extending shift. For
     * byte -1 the high nibble is 15 and the low nibble is 15, giving 15*16+15 = 255, the same as b
     * & 0xff.
     */
    public static int toUnsignedInt(byte b) {
        return ((b >> 4) & 0x0f) * 16 + (b & 0x0f);
    }

    /**
     * Returns a map with the zimId, a network callback and, unless OSS upload is forced, a data
     * field holding JSON whose externParam is itself a JSON string with the meta info. The
     * callback never notifies the caller for a null or empty response map.
     */
    public static Map<String, Object> buildConfirmParams(final String zimId, final OcrVerifyCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("zimId", zimId);
        params.put("callback", new OCRNetworkCallBack() {

            @Override
            public void onSuccess(Map<String, Object> responseMap) {
                if (null == responseMap || responseMap.size() == 0) {
                    return;
                }
                String data = (String) responseMap.get("data");

                RecordService.getInstance().recordEvent(RecordLevel.LOG_DEBUG, "ocrConfirm",
                        "response", null != data ? data : "",
                        "status", "success");
                ZimOcrResponse confirmResponse = new ZimOcrResponse();
                try {
                    // Null data makes parseObject return null, so fixParams throws. The catch then
                    // builds an empty response with a null retCodeSub, which sends the caller to
                    // onError with the raw data.
                    confirmResponse = JSONObject.parseObject(data, ZimOcrResponse.class);
                    confirmResponse.fixParams();
                } catch (Throwable tr) {
                    Log.getStackTraceString(tr);
                    if (null == confirmResponse) {
                        confirmResponse = new ZimOcrResponse();
                    }
                    confirmResponse.retCodeSub = null;
                }
                if(null == callback) return;
                // Only an exact, case-sensitive match on the confirm success code counts as
                // success, whereas OcrVerifyNetworkCallback compares its code case-insensitively.
                if (IDTResponseCode.ZIM_NET_CONFIRM_SUCCESS.equals(confirmResponse.retCodeSub)) {
                    callback.onSuccess(confirmResponse.retCodeSub);
                } else {
                    callback.onError(confirmResponse.retCodeSub, confirmResponse.retMessageSub, data);
                }
            }

            @Override
            public void onError(String code, String msg, String zimResError) {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_DEBUG, "ocrConfirm",
                        "errCode", code,
                        "errMsg", msg,
                        "errType", zimResError,
                        "status", "error");
                if (null != callback) {
                    // Network errors reach the caller with a null third argument, unlike
                    // response-level errors, which carry the raw data.
                    callback.onError(code, msg,null);
                }
            }
        });
        if (!ToygerConfig.getInstance().isForceUseOss()) {
            JSONObject jsonObject = new JSONObject();
            JSONObject orgJsonObject = new JSONObject();
            orgJsonObject.put("meta_info", ToygerConfig.getInstance().getMetaInfo());
            jsonObject.put("externParam", orgJsonObject.toJSONString());
            params.put("data", jsonObject.toJSONString());
        }


        return params;
    }

    /**
     * Accepts null and already recycled bitmaps, so it can be called more than once on the same
     * bitmap.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if ((null != bitmap) && (!bitmap.isRecycled())) {
            bitmap.recycle();
        }
    }

    /**
     * Requires protocolContent to be non-null. The file ids (OSS mode) or file contents must have
     * at least as many entries as getOcrRegions, since both are read by the same index.
     */
    public static String buildValidateRequest(ValidateParams params) {
        Blob blob = new Blob();
        blob.blobVersion = "";
        blob.blobElem = new BlobElem[params.getOcrRegions().size()];
        ProtocolContent protocolContent = params.getProtocolContent();
        AndroidDocConfig docConfig = protocolContent.docConfig;
        // Each region becomes one blob element with idx equal to its list position, page 1, and a
        // region given by two points, top-left then bottom-right. A null RectF yields two points
        // at 0,0.
        for (int i = 0; i < params.getOcrRegions().size(); i++) {
            BlobElem blobElem = new BlobElem();
            blobElem.subType = "docimage";
            blobElem.idx = i;
            blobElem.version = "1.0";
            blobElem.type = "doc";
            blobElem.docInfo = new DocInfo();
            blobElem.docInfo.pageNo = 1;
            blobElem.docInfo.docType = (null != docConfig && null != docConfig.coll) ? docConfig.coll.docType : "";
            blobElem.docInfo.region = new Point[2];
            RectF rectF = params.getOcrRegions().get(i);
            blobElem.docInfo.region[0] = new Point();
            blobElem.docInfo.region[0].x = rectF != null ? rectF.left : 0;
            blobElem.docInfo.region[0].y = rectF != null ? rectF.top : 0;
            blobElem.docInfo.region[1] = new Point();
            blobElem.docInfo.region[1].x = rectF != null ? rectF.right : 0;
            blobElem.docInfo.region[1].y = rectF != null ? rectF.bottom : 0;
            // ToygerConfig's OSS flag picks the content: the uploaded file id, or the raw image
            // bytes base64-encoded inline.
            blobElem.content = ToygerConfig.getInstance().isForceUseOss() ? params.getOcrFileIds().get(i) : MiscUtil.base64Encode(params.getOcrFileContents().get(i));
            blob.blobElem[i] = blobElem;
        }

        Meta meta = new Meta();
        meta.serialize = 1;
        meta.type = "doc";
        meta.score = new Score();
        meta.score.quality = params.getFaceAttrQuality();
        meta.collectInfo = new HashMap<>();
        try {
            RuntimeInfo runtimeInfo = new RuntimeInfo();
            runtimeInfo.hash = "";
            runtimeInfo.algVerison = "";
            meta.collectInfo.put("runtimeInfo", runtimeInfo);
        } catch (Exception e) {
        }

        ValidateData validateData = new ValidateData();
        validateData.blob = blob;
        validateData.meta = meta;

        ValidateContent validateContent = new ValidateContent();
        // The blob and meta are serialized to a JSON string held inside ValidateContent, so the
        // final request nests JSON as a string.
        validateContent.content = JSON.toJSONString(validateData);
        BisBehavLog bisBehavLog = new BisBehavLog();
        BisBehavCommon mBisBehavCommon = new BisBehavCommon();
        BisClientInfo mBisClientInfo = new BisClientInfo();
        mBisClientInfo.setClientVer("2.3.14");
        mBisClientInfo.setModel(Build.MODEL);
        mBisClientInfo.setOs("android");
        mBisClientInfo.setOsVer(Build.VERSION.RELEASE);

        BisBehavToken mBisBehavToken = new BisBehavToken();
        mBisBehavToken.setSampleMode(protocolContent.sampleMode);
        mBisBehavToken.setType(protocolContent.type);
        if (null != docConfig) {
            mBisBehavToken.setToken(docConfig.token);
        }

        mBisBehavCommon.setInvtp("normal");
        mBisBehavCommon.setTm("");
        mBisBehavCommon.setRetry(String.valueOf(params.getRetry()));

        ArrayList<BisBehavTask> bisBehavTasks = new ArrayList<>();

        bisBehavLog.setBehavCommon(mBisBehavCommon);
        bisBehavLog.setBehavTask(bisBehavTasks);
        bisBehavLog.setBehavToken(mBisBehavToken);
        bisBehavLog.setClientInfo(mBisClientInfo);

        // The behaviour log is sent as base64 of its JSON. It holds the client model and OS, the
        // token's sample mode and type, the retry count and an empty task list.
        validateContent.behavLog = MiscUtil.base64Encode(JSON.toJSONString(bisBehavLog));

        validateContent.contentSig = MiscUtil.base64Encode(params.getVerifyContentSig());
        validateContent.behavLogSig = "";
        validateContent.bisToken = (null != docConfig) ? docConfig.token : "";
        // Without forced OSS, the ValidateContent JSON is wrapped as the zimData string, next to
        // an externParam string holding the params' meta info. With forced OSS it is returned
        // unwrapped.
        if (!ToygerConfig.getInstance().isForceUseOss()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("zimData", JSON.toJSONString(validateContent));
            JSONObject orgJsonObject = new JSONObject();
            orgJsonObject.put("meta_info", params.getMetaInfo());
            jsonObject.put("externParam", orgJsonObject.toJSONString());
            return jsonObject.toJSONString();
        }
        return JSON.toJSONString(validateContent);
    }
}
