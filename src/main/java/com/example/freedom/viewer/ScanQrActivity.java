/*
 * Shows a camera preview on a surface and decodes each preview frame as a QR code; on the first
 * frame that decodes, it reports the link to analytics, returns it as the "URL" extra with
 * RESULT_OK and finishes. The camera follows the surface and the lifecycle: surfaceCreated opens
 * it, onResume reopens it after a pause if the surface still exists, and onPause or
 * surfaceDestroyed release it. A frame without a readable code is dropped and scanning goes on
 * with the next one.
 */
package com.example.freedom.viewer;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.freedom.viewer.Analytics.AnalyticsUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class ScanQrActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        ((SurfaceView) findViewById(R.id.camera_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // surfaceHolder stays null until surfaceCreated, which opens the camera itself, so on the
        // first resume nothing is started here.
        if (surfaceHolder != null) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        releaseCamera();
    }

    private void startCamera() {
        // Both surfaceCreated and onResume can reach this; the guard stops a second Camera.open
        // while a camera is already held.
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no further frame is delivered for a
            // camera that is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The luminance source reads the first width*height bytes as the Y plane, uses the whole
        // frame as the crop area and does not mirror it.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String link = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            AnalyticsUtil.getInstance(this).scanQr(link);
            setResult(RESULT_OK, new Intent().putExtra("URL", link));
            // Releasing before finish stops further frames, so a second decode cannot report or
            // return another link.
            releaseCamera();
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame: keep scanning
        } finally {
            // The reader is reset after every frame, whether or not a code was found, so each
            // decode starts fresh.
            reader.reset();
        }
    }
}
