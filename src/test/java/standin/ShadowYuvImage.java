/*
 * Stand-in for the platform's NV21-to-JPEG encoder, which Robolectric's native graphics lacks:
 * converts the pixels (BT.601) and hands them to Bitmap's JPEG encoder.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Robolectric calls this in place of YuvImage.compressToJpeg in tests that register the shadow.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] yuv = real.getYuvData();
        int width = real.getWidth();
        // This is the size of the Y plane; the interleaved chroma plane starts right after it.
        int frame = width * real.getHeight();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int luma = yuv[y * width + x] & 0xff;
                // One chroma pair serves each 2 by 2 block, using row y/2 and column x rounded
                // down to even. NV21 stores V before U. With width 64, x 5 and y 3 give frame + 64
                // + 4.
                int uv = frame + (y / 2) * width + (x & ~1);
                int v = (yuv[uv] & 0xff) - 128;
                int u = (yuv[uv + 1] & 0xff) - 128;
                // The output index is relative to the rect, and alpha is always opaque.
                argb[(y - rect.top) * rect.width() + x - rect.left] = 0xff000000
                        | clamp(luma + 1.402f * v) << 16 | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    /**
     * Rounds and bounds the result to 0..255, since the weighted sums can leave the byte range:
     * luma 255 with v 127 gives about 433, which becomes 255.
     */
    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
