/*
 * Robolectric tests of the document-capture service and its helpers. The first test drives
 * ToygerDocService end to end: it calls init with a listener and a JSON config, feeds NV21 frames
 * while the process thread is held busy, and waits for a state update and a JPEG from the
 * listener. It then checks that release hands both service threads back to HandlerThreadPool. The
 * second test skips init and calls handleFinish directly to map upload thresholds to JPEG
 * qualities. The rest check OcrConfig.parse defaults and OcrUtil.toBitmap for each format code.
 */
package com.veldavan.toyger.base.doc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.HandlerThread;

import com.veldavan.face.thread.HandlerThreadPool;
import com.veldavan.toyger.base.doc.algorithm.Attr;
import com.veldavan.toyger.base.doc.algorithm.Frame;
import com.veldavan.toyger.base.doc.algorithm.Info;
import com.veldavan.toyger.base.doc.algorithm.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import telrovel.OcrConfig;
import telrovel.OcrStateListener;
import telrovel.OcrUtil;

/**
 * Robolectric supplies the Android Bitmap, Matrix and Handler classes these tests use on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ToygerDocServiceTest {

    /**
     * Builds a flat NV21 frame: a full Y plane plus a half-size interleaved chroma plane, so 64 by
     * 48 needs 3072 + 1536 = 4608 bytes. A value of 0x80 in every byte gives luma 128 and no
     * colour offset.
     */
    private static Frame frame(int width, int height, int rotation) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 0x80);
        return new Frame(ByteBuffer.wrap(nv21), width, height, rotation, 0, 0);
    }

    /**
     * Computes the bytes the service is expected to send: decode with format code 0 (the NV21
     * path, as toBitmapReadsEachFormat shows), rotate by the frame's rotation, then JPEG-encode at
     * the given quality.
     */
    private static byte[] jpeg(Frame frame, int quality) {
        Bitmap bitmap = OcrUtil.toBitmap(frame.data, frame.width, frame.height, 0);
        Matrix matrix = new Matrix();
        matrix.setRotate(frame.rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rotated.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    @Test
    public void framesReachTheDetectorAndTheFinishedFrameComesBackAsJpeg() throws Exception {
        // The listener completes these on whatever thread the service calls back on, and the test
        // thread waits on them with a timeout.
        final CompletableFuture<State> update = new CompletableFuture<>();
        final CompletableFuture<byte[]> complete = new CompletableFuture<>();
        ToygerDocService service = new ToygerDocService();
        assertTrue(service.init(RuntimeEnvironment.getApplication(), new OcrStateListener() {
            @Override
            public boolean onEvent(int event, String eventMessage) {
                return false;
            }

            @Override
            public boolean onStateUpdated(State state, Attr attr, Map<String, Object> data) {
                update.complete(state);
                return false;
            }

            @Override
            public boolean onComplete(byte[] image, Attr attr) {
                complete.complete(image);
                return true;
            }
        }, "{\"docType\":\"ID\",\"pageNo\":1,\"points\":[0.1,0.1,0.9,0.1,0.9,0.9,0.1,0.9]}", null, null));

        // Parks a task on the process thread until the latch opens, so the first accepted frame
        // stays queued behind it and the service's refusal of a second frame can be seen.
        final CountDownLatch hold = new CountDownLatch(1);
        service.processThreadHandler.post(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        Frame frame = frame(64, 48, 90);
        assertTrue(service.processImage(frame));
        assertFalse(service.processImage(frame));
        hold.countDown();
        // Feeds up to three more accepted frames, retrying every 5 ms while the service refuses,
        // and stops early once the image has arrived.
        for (int i = 0; i < 3 && !complete.isDone(); i++) {
            while (!service.processImage(frame)) {
                Thread.sleep(5);
            }
        }

        State state = update.get(10, TimeUnit.SECONDS);
        assertTrue(state.isLeft() && state.isTop() && state.isRight() && state.isBottom());
        byte[] image = complete.get(10, TimeUnit.SECONDS);
        Bitmap decoded = OcrUtil.decodeBitmap(image);
        // The 90-degree rotation swaps the sides, so a 64 by 48 frame comes back 48 wide and 64
        // tall.
        assertEquals(48, decoded.getWidth());
        assertEquals(64, decoded.getHeight());
        // The expected quality here is 70, the same value the second test expects for a threshold
        // of zero or below.
        assertArrayEquals(jpeg(frame, 70), image);

        HandlerThread process = service.processThread;
        HandlerThread callback = service.callbackThread;
        service.release();
        assertNull(service.toygerCallback);
        // Borrowing right after release is expected to return one of the two captured threads
        // rather than a new one, which shows that release gave them back to the pool.
        HandlerThread again = HandlerThreadPool.borrowHandlerThread("again");
        assertTrue(again == process || again == callback);
        HandlerThreadPool.returnHandlerThread(again);
    }

    @Test
    public void jpegQualityFollowsTheUploadThreshold() throws Exception {
        Frame frame = frame(32, 16, 0);
        // Pairs of threshold and expected quality: a fraction up to 1 scales by 100 (0.85 gives
        // 85, 1 gives 100), zero and negative values give 70, and a value above 1 is used as the
        // quality itself (90 gives 90).
        float[][] thresholdAndQuality = {{0.85f, 85}, {1f, 100}, {0f, 70}, {-2f, 70}, {90f, 90}};
        for (float[] rule : thresholdAndQuality) {
            final CompletableFuture<byte[]> complete = new CompletableFuture<>();
            ToygerDocService service = new ToygerDocService();
            // Fields are set by hand instead of through init, so only the threshold changes
            // between rounds.
            service.callbackThread = HandlerThreadPool.borrowHandlerThread("callback");
            service.callbackThreadHandler = new android.os.Handler(service.callbackThread.getLooper());
            service.blobConfig = new OcrConfig();
            service.blobConfig.threshold = rule[0];
            service.toygerCallback = new OcrStateListener() {
                public boolean onEvent(int event, String eventMessage) {
                    return false;
                }

                public boolean onStateUpdated(State state, Attr attr, Map<String, Object> data) {
                    return false;
                }

                public boolean onComplete(byte[] image, Attr attr) {
                    return complete.complete(image);
                }
            };
            service.handleFinish(0, new Info(frame, new Attr()));
            assertArrayEquals("threshold " + rule[0], jpeg(frame, (int) rule[1]), complete.get(10, TimeUnit.SECONDS));
            // Returned each round, because every iteration borrows a new callback thread.
            HandlerThreadPool.returnHandlerThread(service.callbackThread);
        }
    }

    @Test
    public void ocrConfigDefaultsDifferForMissingAndParsedInput() {
        // A null config string gives one set of defaults, while the parsed object below gives
        // maxSide 1280 and an empty type list instead.
        OcrConfig missing = OcrConfig.parse(null, "key");
        assertEquals(0.7f, missing.threshold, 0f);
        assertEquals(480, missing.maxSide);
        assertEquals(Arrays.asList("Pano"), missing.allowedTypes);

        OcrConfig parsed = OcrConfig.parse("{\"a\":0.9,\"b\":0,\"d\":null}", "key");
        assertEquals(0.9f, parsed.threshold, 0f);
        assertEquals(1280, parsed.maxSide);
        assertTrue(parsed.allowedTypes.isEmpty());
        assertEquals("jpeg", parsed.format);
        assertEquals("key", parsed.configKey);
    }

    @Test
    public void toBitmapReadsEachFormat() {
        assertEquals(8, OcrUtil.toBitmap(new byte[8 * 4 * 3 / 2], 8, 4, 0).getWidth());

        byte[] rgba = {(byte) 200, (byte) 200, (byte) 200, (byte) 255};
        // Format 3 reads four bytes per pixel in R, G, B, A order, so 200, 200, 200, 255 is opaque
        // gray 200.
        assertEquals(Color.rgb(200, 200, 200), OcrUtil.toBitmap(rgba, 1, 1, 3).getPixel(0, 0));

        // Seven bytes: two whole pixels and a leftover that becomes opaque black.
        Bitmap packed = OcrUtil.toBitmap(new byte[]{0, (byte) 255, 0, 0, 0, (byte) 255, 9}, 3, 1, 4);
        // Format 4 reads three bytes per pixel in R, G, B order: 0, 255, 0 is green and 0, 0, 255
        // is blue.
        assertEquals(Color.GREEN, packed.getPixel(0, 0));
        assertEquals(Color.BLUE, packed.getPixel(1, 0));
        assertEquals(Color.BLACK, packed.getPixel(2, 0));

        // Format code 7 gives null rather than a bitmap.
        assertNull(OcrUtil.toBitmap(rgba, 1, 1, 7));
    }
}
