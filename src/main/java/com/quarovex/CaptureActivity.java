/*
 * Reads QR codes from camera preview frames and returns the decoded text to the caller as the
 * "url" extra. The camera is opened in onResume and released in onPause. Frames with no readable
 * code are dropped, and the next frame is tried.
 */
package com.quarovex;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quarovex.client.ACache;

public class CaptureActivity extends Activity implements Camera.PreviewCallback {
    private Camera camera;

    @Override
    protected void onResume() {
        super.onResume();
        this.camera = Camera.open();
        this.camera.setPreviewCallback(this);
        this.camera.startPreview();
    }

    @Override
    protected void onPause() {
        this.camera.release();
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // Treats the first width*height bytes of the frame as a grayscale image, with no crop
            // and no mirroring. In the default NV21 preview format, those bytes are the Y plane.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // A result is returned only while the cached "code" is "0". Otherwise the activity
            // stays open and keeps decoding frames.
            if ("0".equals(ACache.get(this).getAsString("code"))) {
                setResult(RESULT_OK, new Intent().putExtra("url", text));
                finish();
            }
        } catch (ReaderException e) {
        }
    }
}
