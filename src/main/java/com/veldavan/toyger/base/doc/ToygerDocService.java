/*
 * Runs document detection on two borrowed handler threads. Each native DocToyger call is posted to
 * the processing thread, so the library is reached from one looper in posting order, while results
 * and state updates reach the listener on the callback thread. Callers use init first, then
 * processImage for each frame, and release last. The instance is also the IDocDelegate passed to
 * native config, and handleFinish turns the final frame into JPEG bytes using the quality taken
 * from blobConfig.
 */
package com.veldavan.toyger.base.doc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.thread.HandlerThreadPool;
import com.veldavan.toyger.base.doc.algorithm.Attr;
import com.veldavan.toyger.base.doc.algorithm.Config;
import com.veldavan.toyger.base.doc.algorithm.Frame;
import com.veldavan.toyger.base.doc.algorithm.IDocDelegate;
import com.veldavan.toyger.base.doc.algorithm.Info;
import com.veldavan.toyger.base.doc.algorithm.State;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import telrovel.OcrConfig;
import telrovel.OcrStateListener;
import telrovel.OcrUtil;

public class ToygerDocService implements IDocDelegate {

    // 模型的明文buffer
    public byte[] model;
    // Looper线程池句柄
    public HandlerThread processThread = null;
    public Handler processThreadHandler = null;
    public HandlerThread callbackThread = null;
    public Handler callbackThreadHandler = null;

    /**
     * True while a frame is queued or being processed; processImage claims it with compareAndSet
     * and the processing task clears it once the native call returns.
     */
    public AtomicBoolean isProcessingImage = new AtomicBoolean(false);
    // 服务方法回调的Java层的listener
    public OcrStateListener toygerCallback = null;

    // 图片上传jpeg质量配置
    public OcrConfig blobConfig;

    public static String TAG = "ToygerDocService";

    /**
     * Returns false only when thread setup fails; otherwise the two config strings are merged into
     * extras and handed to config, which queues the native setup and returns true.
     */
    public boolean init(Context context,
                        OcrStateListener callback,
                        String algorithmConfig,
                        String uploadConfig,
                        Map<String, Object> extras) {
        boolean initialized = init(context, callback);
        if (!initialized) {
            return false;
        }

        // A null map is replaced by a new one; otherwise the caller's own map receives the config
        // keys.
        if (extras == null) {
            extras = new HashMap<>(2);
        }

        if (!TextUtils.isEmpty(algorithmConfig)) {
            extras.put("algorithmConfig", algorithmConfig);
        }

        if (!TextUtils.isEmpty(uploadConfig)) {
            extras.put("uploadConfig", uploadConfig);
        }
        return config(extras);
    }

    private boolean init(Context context, OcrStateListener callback) {
        // A nonzero code (-1 or -3) means a pool thread could not be borrowed.
        int setup = setupWorkingThread();
        if (setup != 0) {
            return false;
        }

        this.toygerCallback = callback;
        // 创建处理线程句柄
        if (processThread == null) {
            processThread = new HandlerThread("DocProcessQueue");
            processThread.start();
        }
        if (processThreadHandler == null) {
            processThreadHandler = new Handler(processThread.getLooper());
        }
        // java侧构造传给服务的类签名
        Map<String, Object> extras = new HashMap<>(4);
        // 服务回调的State实例，返回java类名
        extras.put("StateSignature",
                State.class.getName().replace(".", "/"));
        // 服务回调的Attr实例，返回java类名
        extras.put("AttrSignature",
                Attr.class.getName().replace(".", "/"));
        // 传递给服务的Frame实例，返回java类名
        extras.put("FrameSignature",
                Frame.class.getName().replace(".", "/"));
        // Class names are passed in slash-separated JNI form, for example State becomes
        // "com/veldavan/toyger/base/doc/algorithm/State".
        extras.put("Algorithm", "Doc");

        // Libraries load synchronously on the calling thread, so they are present before the
        // posted init task runs.
        DocToyger.loadLibrary(context);
        // 加载Doc服务实例
        processThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // model is read when this task runs, not when it is posted, so it must be assigned
                // before then.
                DocToyger.init(context, model, null,
                        context.getPackageName(), extras);
                // Dropping the reference after native init lets the model buffer be reclaimed.
                model = null;
            }
        });
        return true;
    }

    public boolean processImage(final Frame frame) {
        // If a frame is already pending, this one is dropped and false is returned, so at most one
        // frame is ever queued.
        if (isProcessingImage.compareAndSet(false, true)) {
            final Frame copy = frame.deepCopy();
            processThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    DocToyger.processImage(copy);
                    // Cleared only after the native call returns, so a new frame is accepted only
                    // once the previous one is done.
                    isProcessingImage.set(false);
                }
            });
            return true;
        }
        return false;
    }

    public void reset() {
        processThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                DocToyger.reset();
            }
        });
    }

    public void release() {
        // 等待处理线程完成native资源释放
        final Semaphore signal = new Semaphore(1);
        try {
            signal.acquire();
        } catch (InterruptedException e) {
            e.toString();
        }
        // Tasks queued earlier on the same looper run before this one, so pending frames finish
        // before the native release.
        processThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                DocToyger.release();
                signal.release();
            }
        });
        try {
            signal.acquire();
            if (processThread != null) {
                HandlerThreadPool.returnHandlerThread(processThread);
            }
            processThread = null;
            // Removes any tasks still queued on the handlers before they are dropped.
            processThreadHandler.removeCallbacksAndMessages(null);
            processThreadHandler = null;

            if (callbackThread != null) {
                HandlerThreadPool.returnHandlerThread(callbackThread);
            }
            callbackThread = null;
            callbackThreadHandler.removeCallbacksAndMessages(null);
            callbackThreadHandler = null;
            toygerCallback = null;
        } catch (Throwable e) {
            RecordService.getInstance().recordException(e);
        }
    }

    private boolean config(final Map<String, Object> extras) {
        // The public key is read from extras under "pubkey", so the caller must supply it there.
        final String algorithmConfig = (String) extras.get("algorithmConfig");
        final String pubKey = (String) extras.get("pubkey");
        // Parsed synchronously on the calling thread, so blobConfig is set before any handleFinish
        // result can be encoded.
        blobConfig = OcrConfig.parse((String) extras.get("uploadConfig"), pubKey);

        processThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Because this task is queued on the processing looper after the init task posted
                // earlier, native config runs after native init.
                processThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Config config = JSON.parseObject(algorithmConfig, Config.class);
                        boolean result = DocToyger.config(ToygerDocService.this, config);
                        if (!result) {
                            // A failed native config is reported to the listener as event -4.
                            toygerCallback.onEvent(-4, null);
                        }
                    }
                });
            }
        });
        return true;
    }

    /**
     * Returns 0 on success, -1 if the processing thread cannot be borrowed and -3 if the callback
     * thread cannot be borrowed; threads and handlers that already exist are reused.
     */
    private int setupWorkingThread() {
        // 创建外部回调线程池句柄
        if (processThread == null) {
            HandlerThreadPool.setKeepAliveTime(3000);
            processThread = HandlerThreadPool.borrowHandlerThread("DocProcessQueue");
            if (processThread == null) {
                return -1;
            }
        }
        if (processThreadHandler == null) {
            processThreadHandler = new Handler(processThread.getLooper());
        }
        if (callbackThread == null) {
            callbackThread = HandlerThreadPool.borrowHandlerThread("DocCallbackQueue");
            if (callbackThread == null) {
                return -3;
            }
        }
        if (callbackThreadHandler == null) {
            callbackThreadHandler = new Handler(callbackThread.getLooper());
        }
        return 0;
    }

    @Override
    public void handleEvent(int event, String message) {
        // Unlike the other callbacks, this forwards on the calling thread without posting.
        toygerCallback.onEvent(event, message);
    }

    @Override
    public void handleFinish(final int event, final Info info) {
        // The bitmap work runs on the callback thread, away from the processing thread.
        callbackThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Frame frame = info.frame;
                Bitmap bitmap = OcrUtil.toBitmap(frame.data, frame.width,
                        frame.height, getFrameMode(frame));
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix matrix = new Matrix();
                // setRotate takes degrees, so a frame rotation of 90 gives a bitmap turned by a
                // quarter turn.
                matrix.setRotate(frame.rotation);
                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                        height, matrix, false);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                int quality = 70;
                // Values in (0, 1] are fractions (0.856 becomes 85 because the cast truncates),
                // values at or below 0 give 70, and values above 1 are used as given (90.5 becomes
                // 90).
                if (blobConfig.threshold <= 1.0f && blobConfig.threshold > 0.0f) {
                    quality = (int)(blobConfig.threshold * 100);
                } else if (blobConfig.threshold <= 0.0f) {
                    quality = 70;
                } else {
                    quality = (int)blobConfig.threshold;
                }
                rotateBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                try {
                    stream.flush();
                    stream.close();
                    OcrUtil.recycleBitmap(bitmap);
                    OcrUtil.recycleBitmap(rotateBitmap);
                } catch (Throwable t) {
                    RecordService.getInstance().recordException(t);
                }
                // Reading the bytes after close still works because closing a
                // ByteArrayOutputStream has no effect.
                byte[] bytes = stream.toByteArray();
                if (toygerCallback != null) {
                    toygerCallback.onComplete(bytes, info.attr);
                }
            }
        });
    }

    private int getFrameMode(Frame frame) {
        // Modes 0 to 3 map to themselves, 4 and 6 both map to 4, and 5 maps to 6; any other value
        // gives -1.
        switch (frame.frameMode) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
            case 6:
                return 4;
            case 5:
                return 6;
        }
        return -1;
    }

    @Override
    public void handleUpdate(final State state, Attr attr) {
        if (toygerCallback != null && callbackThreadHandler != null) {
            // The listener is captured now, so the posted task does not read the field again after
            // release() sets it to null; only the state is passed on.
            final OcrStateListener listener = toygerCallback;
            callbackThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStateUpdated(state, null, null);
                }
            });
        }
    }
}
