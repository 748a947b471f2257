/*
 * Scans a code from the camera preview. It opens the camera on resume, starts the preview once the
 * surface exists, and decodes each preview frame with ZXing until one succeeds. The first decoded
 * text releases the camera and is handled according to the launching intent's `type` extra: it
 * opens the charging standard screen, returns the text as a result, or opens the in-progress
 * charging records. The screen always finishes after a code is handled. A link to manual code
 * entry is also offered.
 */
package com.tellerel.chargingrattan.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.activity.BaseActivity;
import com.tellerel.chargingrattan.activity.ChargingRecordActivity;
import com.tellerel.chargingrattan.activity.ChargingStandardActivity;
import com.tellerel.chargingrattan.activity.InputCodeActivity;

/**
 * 扫一扫：相机预览逐帧解码，按type处理扫码结果
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView sv_preview;
    private TextView tv_input_code;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * One reader is reused across frames; its state is reset after each decode attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_capture);
        setTopbar("扫一扫", "", null);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        sv_preview = (SurfaceView) findViewById(R.id.sv_preview);
        tv_input_code = (TextView) findViewById(R.id.tv_input_code);
    }

    @Override
    protected void initListener() {
        sv_preview.getHolder().addCallback(this);
        tv_input_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CaptureActivity.this, InputCodeActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // `Camera.open` throws `RuntimeException` when the camera is busy or unavailable; `camera`
        // then stays null, so `startPreview` and `releaseCamera` do nothing.
        try {
            camera = Camera.open();
            // Rotates the preview by 90 degrees for a portrait screen. Frames passed to
            // `onPreviewFrame` are not rotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            startPreview();
        } catch (RuntimeException e) {
            camera = null;
            showShortToast("无法打开相机");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause frees the camera for other apps; `onResume` reopens it.
        releaseCamera();
    }

    private void startPreview() {
        // Preview needs both the camera and the surface; whichever of `onResume` and
        // `surfaceCreated` comes last actually starts it.
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps a later `startPreview` from binding to a dead surface.
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame is read as luminance over the full preview size, so the decoder sees the whole
        // unrotated image.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        String text;
        try {
            text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return; // 没有识别到，继续扫描
        } finally {
            // Runs on both success and failure, so the next frame starts with a fresh reader.
            reader.reset();
        }
        // Releasing first stops further frames, so a code is handled only once even if later
        // frames also contain it.
        releaseCamera();
        handleResult(text);
    }

    private void handleResult(String text) {
        String type = getIntent().getStringExtra("type");
        if ("charging".equals(type)) {
            Intent intent = new Intent(this, ChargingStandardActivity.class);
            intent.putExtra("result", text);
            startActivity(intent);
        } else if ("bind".equals(type)) {
            // Returns the text to the activity that started this one; the `finish` below delivers
            // it.
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        } else if ("finish_charging".equals(type)) {
            // The scanned text is not passed on; a finishing scan only opens the in-progress tab
            // of the records screen.
            Intent intent = new Intent(this, ChargingRecordActivity.class);
            intent.putExtra("isHistory", false);
            startActivity(intent);
        }
        finish();
    }
}
