/*
 * Collects files into indexed slots and sends them as one batch. Callers call init to empty the
 * shared list, generateUsableIndex to reserve a slot, addUploadFile to fill it, and then
 * startUploadFiles. The list is guarded by the instance lock. The upload runs on a ThreadControl
 * pool thread, which calls the shared BizRequestProxy transport's updateFile for each file in
 * order and records errors by index. A single main-thread runnable then walks the batch and calls
 * the listener.
 */
package com.veldavan.face.network.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veldavan.face.config.OSSConfig;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.thread.ThreadControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads a batch of files to object storage one after another, off the main thread, and reports
 * each result and the counts on the main thread.
 */
public class FileUploadManager {
    private static final FileUploadManager INSTANCE = new FileUploadManager();
    /**
     * Takes the first <Code>…</Code> element from an error body. For
     * "<Error><Code>NoSuchBucket</Code></Error>", group 1 is "NoSuchBucket".
     */
    private static final Pattern ERROR_CODE = Pattern.compile("<Code>(.*?)</Code>");

    private final List<UploadFile> files = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FileUploadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        files.clear();
    }

    /**
     * Reserves the next slot, left null until it is filled, and returns its index. After init, the
     * first call returns 0 and the next returns 1.
     */
    public synchronized int generateUsableIndex() {
        files.add(null);
        return files.size() - 1;
    }

    /**
     * The index must come from generateUsableIndex since the last init; otherwise set throws
     * IndexOutOfBoundsException.
     */
    public synchronized void addUploadFile(int index, String bucket, String fileName, byte[] data, OSSConfig ossConfig) {
        files.set(index, new UploadFile(bucket, fileName, data));
    }

    /**
     * Throws NullPointerException if the slot was reserved but not yet filled.
     */
    public synchronized String getUploadFileName(int index) {
        return files.get(index).fileName;
    }

    /**
     * Uploads every file through RPCImpl.updateFile off the main thread, then reports on the main
     * thread: each file's result in order, and the counts unless the listener ended the batch.
     */
    public void startUploadFiles(Context context, final IUploadListener listener) {
        final List<UploadFile> batch;
        synchronized (this) {
            // The list is copied under the lock so that a later init or add does not change the
            // running batch. Every slot must be filled by this point, or reading fileName below
            // throws.
            batch = new ArrayList<>(files);
        }
        ThreadControl.runOnMultiThread(new Runnable() {
            @Override
            public void run() {
                // There is one entry per file. An entry stays null unless onError records a code
                // for that index, and the report treats null as success.
                final String[] errors = new String[batch.size()];
                for (int i = 0; i < batch.size(); i++) {
                    final int index = i;
                    BizRequestProxy.getInstance().rpc.updateFile(batch.get(i).fileName, batch.get(i).data, new APICallback<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> result) {
                        }

                        @Override
                        public void onError(String code, String msg, String extra) {
                            // String.valueOf turns a null message into "null". Without a <Code>
                            // element, the whole message is kept.
                            Matcher matcher = ERROR_CODE.matcher(String.valueOf(msg));
                            errors[index] = matcher.find() ? matcher.group(1) : String.valueOf(msg);
                        }
                    });
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int failed = 0;
                        for (int i = 0; i < batch.size(); i++) {
                            UploadFile file = batch.get(i);
                            boolean stop;
                            if (errors[i] == null) {
                                stop = listener.onUploadSuccess(i, file.fileName, file.bucket + "/" + file.fileName);
                            } else {
                                failed++;
                                stop = listener.onUploadError(i, errors[i], file.fileName, errors[i]);
                            }
                            // A true from either listener method returns at once, so later files
                            // go unreported and onFinish is skipped.
                            if (stop) {
                                return;
                            }
                        }
                        // For example, three files with one error give onFinish(2, 1).
                        listener.onFinish(batch.size() - failed, failed);
                    }
                });
            }
        });
    }

    static class UploadFile {
        final String bucket;
        final String fileName;
        final byte[] data;

        UploadFile(String bucket, String fileName, byte[] data) {
            this.bucket = bucket;
            this.fileName = fileName;
            this.data = data;
        }
    }

    public interface IUploadListener {
        void onFinish(int successNum, int failedNum);

        /**
         * True ends the batch.
         */
        boolean onUploadSuccess(int index, String fileName, String url);

        /**
         * errorMsg is object storage's error code; true ends the batch without onFinish.
         */
        boolean onUploadError(int index, String errorCode, String fileName, String errorMsg);
    }
}
