/*
 * Opens a camera by facing, configures flash, JPEG quality and picture size, and shows its preview
 * on the given SurfaceHolder. The inner PictureSaver is the capture callback: it decodes the JPEG
 * at half size, applies a Matrix, writes the result to the MobdPic folder, releases the camera it
 * was given and hands a screen-fitted bitmap to the public listener. openCamera must succeed
 * before a PictureSaver is built around getCamera(), and each capture releases that camera, so a
 * new openCamera call is needed before the next shot. saveDir, context and listener are shared by
 * the manager and every PictureSaver.
 */
package com.telsano.playtour;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.syrozo.obd_logic_frame.StaticUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 摄像头管理类
 */
public class CameraManager {

    /**
     * Receives the screen-sized result after each capture; the first argument carries
     * PictureSaver's write-success flag, not where the picture came from.
     */
    public interface CaptureListener {
        public void onCaptured(boolean isFromCamera, Bitmap bitmap);
    }

    /**
     * Set by openCamera; null after releaseCamera or after a preview setup failure.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private Context context;
    private String saveDir;
    public CaptureListener listener;

    /**
     * Creates only the last folder level with mkdir, and any failure is swallowed, so saving can
     * still fail later when the picture is written.
     */
    public CameraManager(SurfaceHolder surfaceHolder, Context context) {
        this.surfaceHolder = surfaceHolder;
        this.context = context;
        this.saveDir = StaticUtil.GetSDPath(context) + "/" + "MobdPic";
        File dstDir = new File(this.saveDir);
        try {
            if (!dstDir.exists()) {
                dstDir.mkdir(); // 新建目录
            }
        } catch (Exception e) {
            //申请文件出错了
        }
        // The slash is added after the File is built so that the plain string join saveDir +
        // fileName in PictureSaver forms a valid path.
        this.saveDir += "/";
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * 打开指定摄像头
     * 
     * @param cameraId 摄像头朝向
     * @return 是否打开成功
     */
    public boolean openCamera(int cameraId) {
        try {
            // The argument is a facing value, mapped to an index first; any RuntimeException from
            // open returns false without assigning camera.
            camera = Camera.open(findCameraId(cameraId));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        if (camera == null) {
            return false;
        }
        try {
            Parameters parameters = camera.getParameters();

            // Flash is set only when the device reports flash modes: setting 0 is auto, 1 on, 2
            // off, and any other value falls back to auto.
            if (parameters.getSupportedFlashModes() != null) switch (CameraSettings.getInstance().getFlashMode()) {
                case 0:
                    parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
                    break;
                case 1:
                    parameters.setFlashMode(Parameters.FLASH_MODE_ON);
                    break;
                case 2:
                    parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    break;
                default:
                    parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
                    break;
            }

            // Hardcode quality at 100%
            parameters.setJpegQuality(100);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            Size size = parameters.getPictureSize();// 获取当前程序指定的图片尺寸
            List<Size> sizes = parameters.getSupportedPictureSizes();// 获取当前手机的所有支持的图片尺寸
            // The chosen size is the largest-area size within the pixel limit, not the current
            // picture size read above.
            size = chooseBestPictureSize(sizes, 2097152);// 选择图片尺寸
            parameters.setPictureSize(size.width, size.height);

            camera.setParameters(parameters);

            Log.i("CameraManager", "whiteBalance＝" + parameters.getWhiteBalance());
            Log.i("CameraManager", "getColorEffect=" + parameters.getColorEffect());
            Log.i("CameraManager", "getAntibanding+" + parameters.getAntibanding());
            Log.i("CameraManager", "getSceneMode=" + parameters.getSceneMode());
            Log.i("CameraManager", "getExposureCompensation=" + parameters.getExposureCompensation());
            Log.i("CameraManager", "getMinExposureCompensation=" + parameters.getMinExposureCompensation());
            Log.i("CameraManager", "getMaxExposureCompensation=" + parameters.getMaxExposureCompensation());

            // Only IOException from setPreviewDisplay reaches the cleanup below; the camera is
            // then stopped, released and cleared so a later openCamera starts fresh.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            camera.stopPreview();
            camera.release();
            camera = null;
            return false;
        }
        return true;
    }

    /**
     * 获取前置摄像头id
     * 
     * @return 前置摄像头id
     */
    public int getFrontCameraId() {
        // Returns Camera.getNumberOfCameras() when no front camera exists, so the result is not
        // always a valid index.
        return findCameraId(CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * 获取后置摄像头id
     * 
     * @return 后置摄像头id
     */
    public int getBackCameraId() {
        return findCameraId(CameraInfo.CAMERA_FACING_BACK);
    }

    // 找不到时返回摄像头数量
    private int findCameraId(int facing) {
        CameraInfo info = new CameraInfo();
        int cameraId = 0;
        int count = Camera.getNumberOfCameras();
        for (; cameraId < count; cameraId++) {
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == facing) {
                break;
            }
        }
        return cameraId;
    }

    /**
     * If camera is already null, the NullPointerException is swallowed, so a repeated call does
     * nothing.
     */
    public void releaseCamera() {
        try {
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception ex) {

        }
    }

    /**
     * Releases the Camera passed to its constructor after every picture, whether or not the file
     * write worked.
     */
    public class PictureSaver implements PictureCallback {

        private Matrix matrix;
        private String logTag = getClass().getSimpleName();
        private Camera camera;

        public PictureSaver(Camera camera, Matrix matrix) {
            this.camera = camera;
            this.matrix = matrix;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            int dataLen = data.length;
            boolean bSuccess = true;
            Bitmap camerabm = decodeBitmap(data);
            int nWidth = camerabm.getWidth(), nHeight = camerabm.getHeight();
            // The filter flag smooths scaling or rotation; createBitmap can hand back the source
            // bitmap itself, which is why the recycle check below compares references.
            Bitmap bm = Bitmap.createBitmap(camerabm, 0, 0, camerabm.getWidth(), camerabm.getHeight(), matrix, true);

            try {
                String fileName = createFileName();
                File jpgFile = new File(saveDir, fileName);
                FileOutputStream outStream = new FileOutputStream(jpgFile); // 文件输出流
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);// 写入文件
                outStream.close();
                Log.i(logTag, "拍摄成功！");
                // The media-scanner broadcast lets gallery apps index the new file.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(saveDir + fileName))));
            } catch (Exception e) {
                Log.e(logTag, "拍摄失败");
                e.printStackTrace();
                bSuccess = false;
            } finally {
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }

            // The decoded bitmap is freed only when the transform produced a separate copy, so bm
            // stays usable below.
            if (camerabm != bm)
                camerabm.recycle();

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            if (listener != null) {
                Bitmap rotaBit = bm;
                // The listener gets only dstBm scaled to the screen size; bm is recycled right
                // after, so the listener must not expect the full-size image.
                Bitmap dstBm = ToastUtil.fitBitmapToSize(rotaBit, width, height);
                bm.recycle();
                System.gc();
                listener.onCaptured(bSuccess, dstBm);
            }
            else {
                bm.recycle();
                System.gc();
            }
        }

    }

    /**
     * Names have one-second resolution, so two captures in the same second get the same name and
     * the second FileOutputStream overwrites the first file.
     */
    public static String createFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'LOCK'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Keeps the first size with the strictly largest width × height not above MAX_PIXELS, so ties
     * go to the earlier entry. If none fits, the first entry is kept. sizes must not be empty
     * because get(0) is read first.
     */
    private Size chooseBestPictureSize(List<Size> sizes, int MAX_PIXELS) {

        Size bestSize = sizes.get(0);
        int largestArea = 0;

        for(Size s : sizes) {
            int area = s.width * s.height;
            // The strict less-than keeps the earlier of equal areas: for [1920×1080, 1080×1920]
            // the first wins.
            if(largestArea < area && area <= MAX_PIXELS) {
                bestSize = s;
                largestArea = area;
            }
        }

        return bestSize;
    }

    public static Bitmap decodeBitmap(byte[] data) {
        BitmapFactory.Options arg = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4, and inSampleSize 2 halves each side, so a
        // 2592×1944 JPEG decodes to 1296×972, about 2.5 MB.
        arg.inPreferredConfig = Config.RGB_565; // 默认是Bitmap.Config.ARGB_8888
        arg.inPurgeable = true; // 同时设置才会有效
        arg.inInputShareable = true;
        arg.inSampleSize = 2;
        InputStream is = new ByteArrayInputStream(data);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, arg);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
