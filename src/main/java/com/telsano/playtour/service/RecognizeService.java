/*
 * Runs a background service that drives voice recognition and photo capture from a Bluetooth
 * assist button, and shows its feedback in overlay windows. A single click toggles listening. The
 * speech manager's callbacks then show the recognizing overlay, play a start cue and mute music. A
 * result is dispatched to a phone call, a contact or destination picker, or a command. A double
 * click opens the back or front camera, autofocuses and takes a picture, whose bitmap is shown
 * full screen for two seconds; the flags recognizing, takingPhoto and showingResult are shared
 * across these callbacks and gate which actions may start.
 */
package com.telsano.playtour.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telsano.diag.net.SpeechManager;
import com.telsano.ble.BleAssistManager;
import com.telsano.playtour.ActivityMain;
import com.telsano.playtour.CameraManager;
import com.telsano.playtour.PlayTourApp;
import com.telsano.playtour.ToastUtil;
import com.telsano.playtour.R;
import com.telsano.playtour.RecognizeView;
import com.telsano.playtour.SelItemsActivity;
import com.telsano.recognize.net.AppCatalog;
import com.telsano.recognize.net.SpeechRecognitionManager;
import com.telsano.model.NaviInfo2;
import com.telsano.model.PhoneInfo;
import com.telsano.model.RecognizeResult;
import com.telsano.audio.SpeakController;

import java.util.List;

/**
 * Acts as speech callback, button listener and capture listener at once, so events from all three
 * sources read and change the same state flags.
 */
public class RecognizeService extends Service
        implements SpeechRecognitionManager.SpeechCallback,
        BleAssistManager.BleAssistListener, CameraManager.CaptureListener {

    /**
     * Passed to the main activity's voice search in onResult2. onPoiResults receives the candidate
     * destinations, and callPhone receives text that the navigation flow speaks rather than dials.
     */
    public interface RecognizeCallback {
        void onPoiResults(List<NaviInfo2> result);

        void callPhone(String phoneNumber);
    }

    /**
     * Returned by onBind so a client bound in the same process can call getService and reach this
     * instance directly; a new binder is created on each bind.
     */
    public class LocalBinder extends Binder {
        public RecognizeService getService() {
            return RecognizeService.this;
        }
    }

    /**
     * Mutes the music stream once the start cue queued in onSpeechBegin finishes, and only if
     * listening is still active. Completions of any other sound id are ignored. The previous
     * volume goes to savedVolume, and volumeMuted tells stopListening to restore it.
     */
    public class PlaybackCompleteListener implements SpeakController.SpeakCallback {
        @Override
        public void onFinished(int soundId, boolean success) {
            if( soundId == beginSoundId ){
                if( recognizing ){
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volumeMuted = true;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,8);
                }
            }
        }
    }


    /**
     * Shared by the recognizing overlay, the 2x2 camera window and the photo result window. It is
     * set in initRecognizeView, which must run before the other two init methods.
     */
    WindowManager windowManager;
    /**
     * Full-screen recognizing overlay; it is attached in onSpeechBegin and detached in
     * stopListening.
     */
    View recognizeLayout;
    WindowManager.LayoutParams recognizeParams;
    RecognizeView recognizeView;

    private View cameraLayout;
    private WindowManager.LayoutParams cameraParams;
    private CameraManager cameraHelper;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private AudioManager audioManager;
    /**
     * Music volume from before muting; stopListening writes this value back if music was muted.
     */
    private int savedVolume;
    /**
     * True only between the mute in PlaybackCompleteListener and the restore in stopListening, so
     * the volume is never written back without first having been saved.
     */
    private boolean volumeMuted = false;


    private View resultLayout;
    private WindowManager.LayoutParams resultParams;
    private ImageView picImageView;

    /**
     * Set by startListening and cleared by stopListening. Results, volume updates and the mute are
     * acted on only while it is true, and double clicks are ignored while it is true.
     */
    boolean recognizing = false;
    /**
     * True from the autofocus request until onCaptured or a failed takePicture, so a second double
     * click cannot open the camera again in the middle of a capture.
     */
    private boolean takingPhoto = false;

    /**
     * Filled by setCameraRotation with the angle chosen for the opened camera, then handed to the
     * PictureSaver when the picture is taken.
     */
    private Matrix rotationMatrix = new Matrix();

    /**
     * True while the result window is attached. It blocks double clicks, new results and a second
     * showPhoto until the delayed removal clears it.
     */
    private boolean showingResult = false;

    private PlaybackCompleteListener playbackListener = new PlaybackCompleteListener();


    /**
     * Id returned for the start cue; it stays 0 until the first onSpeechBegin.
     */
    private int beginSoundId = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * The three overlay setups must run in this order, because initRecognizeView obtains
     * windowManager and picks the window type that the other two copy. The button and speech
     * listeners are registered only after all views exist.
     */
    private void init() {
        initRecognizeView();
        initCameraView();
        initResultView();
        BleAssistManager.getInstance().addListener(this);
        SpeechRecognitionManager.getInstance().addCallback(this);
    }

    /**
     * Unregisters from the button manager and ends any active listening, which restores muted
     * music volume. It then detaches the camera and result windows; removal errors, such as the
     * result window not being attached, are swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BleAssistManager.getInstance().removeListener(this);
        try {
            if (recognizeLayout != null) {
                // recognizeLayout is attached only between onSpeechBegin and stopListening, so
                // stopListening is called only while recognizing.
                if (recognizing) {
                    stopListening(false);
                }
            }
            windowManager.removeView(cameraLayout);
            windowManager.removeView(resultLayout);
        } catch (Exception e) {
        }
    }

    /**
     * The overlay type depends on whether SYSTEM_ALERT_WINDOW is granted: TYPE_PHONE when it is,
     * TYPE_TOAST otherwise, and the other two windows reuse that choice. The layout is only
     * inflated here; onSpeechBegin attaches it.
     */
    private void initRecognizeView() {
        recognizeParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);

        String packageName = getPackageName();
        PackageManager pm = getPackageManager();
        boolean permission = (pm.checkPermission("android.permission.SYSTEM_ALERT_WINDOW", packageName) == PackageManager.PERMISSION_GRANTED);
        if (permission) {
            recognizeParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            recognizeParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        recognizeParams.format = PixelFormat.RGBA_8888;
        recognizeParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        recognizeParams.gravity = Gravity.LEFT | Gravity.TOP;
        recognizeParams.x = 0;
        recognizeParams.y = 0;
        recognizeParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        recognizeParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        recognizeLayout = LayoutInflater.from(getApplication()).inflate(R.layout.page_recognize, null);
        recognizeView = (RecognizeView) recognizeLayout.findViewById(R.id.recognize_view);
    }

    /**
     * The camera window is 2 by 2 pixels and is attached at once, so its SurfaceView exists for
     * CameraManager to use as the capture surface for the life of the service. cameraHelper
     * reports finished pictures back through onCaptured.
     */
    private void initCameraView() {
        cameraParams = new WindowManager.LayoutParams();
        cameraParams.type = recognizeParams.type;
        cameraParams.format = PixelFormat.RGBA_8888;
        cameraParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        cameraParams.gravity = Gravity.LEFT | Gravity.TOP;
        cameraParams.x = 0;
        cameraParams.y = 0;
        cameraParams.width = 2;
        cameraParams.height = 2;
        cameraLayout = LayoutInflater.from(getApplication()).inflate(R.layout.page_hide_camera, null);
        surfaceView = (SurfaceView) cameraLayout
                .findViewById(R.id.camera_surfaceview);
        // 获取SurfaceHolder对象
        surfaceHolder = surfaceView.getHolder();
        cameraHelper = new CameraManager(surfaceHolder, this);
        cameraHelper.listener = this;
        windowManager.addView(cameraLayout, cameraParams);
    }

    /**
     * Inflates the full-screen window that shows a captured photo. showPhoto attaches it and
     * hideResultDelayed detaches it.
     */
    private void initResultView() {
        resultParams = new WindowManager.LayoutParams();
        resultParams.type = recognizeParams.type;
        resultParams.format = PixelFormat.RGBA_8888;
        resultParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        resultParams.gravity = Gravity.LEFT | Gravity.TOP;
        cameraParams.x = 0;
        cameraParams.y = 0;
        resultParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        resultParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        resultLayout = LayoutInflater.from(getApplication()).inflate(R.layout.page_take_pic_result, null);
        picImageView = (ImageView) resultLayout.findViewById(R.id.iv_pic);
    }

    /**
     * Opens the front camera, sets display and picture rotation for it, and starts autofocus; the
     * picture itself is taken in autoFocusCallback. If the camera cannot be opened, the failure
     * message is spoken and takingPhoto stays false, so a later double click can retry.
     */
    private void takePhotoFrontCamera() {
        if (!takingPhoto) {
            boolean ok = cameraHelper.openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            if (ok) {
                Camera camera = cameraHelper.getCamera();
                setCameraRotation(cameraHelper.getFrontCameraId(), camera);
                camera.autoFocus(autoFocusCallback);
                takingPhoto = true;
            } else {
                String info = ToastUtil.getStringRes(this, R.string.TakePhotoFailed);
                SpeakController.getInstance().speakText(info);
            }
        }
    }

    /**
     * Back-camera counterpart of takePhotoFrontCamera, with the same flow and the same failure
     * handling.
     */
    private void takePhotoBackCamera() {
        if (!takingPhoto) {
            boolean ok = cameraHelper.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
            if (ok) {
                Camera camera = cameraHelper.getCamera();
                setCameraRotation(cameraHelper.getBackCameraId(), camera);
                camera.autoFocus(autoFocusCallback);
                takingPhoto = true;
            } else {
                String info = getResources().getString(R.string.TakePhotoFailed);
                SpeakController.getInstance().speakText(info);
            }
        }
    }

    /**
     * Takes the picture whatever the focus outcome, because success is not checked. If takePicture
     * throws, the camera is released and takingPhoto is cleared so capture can be tried again, and
     * the failure is spoken.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                camera.takePicture(null, null, cameraHelper.new PictureSaver(camera, rotationMatrix));
            } catch (Exception e) {
                cameraHelper.releaseCamera();
                takingPhoto = false;
                String info = ToastUtil.getStringRes(RecognizeService.this, R.string.TakePhotoFailed);
                SpeakController.getInstance().speakText(info);
            }
        }

    };

    /**
     * Only starts the speech manager; the overlay and start cue appear later, when onSpeechBegin
     * is called.
     */
    private void startListening() {
        SpeechManager.getInstance().startListening();
        recognizing = true;
    }

    /**
     * Cancels recognition, passing manual through to the speech manager, then detaches the
     * overlay, stops its animation and restores music volume if it was muted. Removing an overlay
     * that is not attached throws; that exception is ignored and also skips recognizeView.stop.
     */
    private void stopListening(boolean manual) {
        SpeechManager.getInstance().cancelRecognition(manual);
        try {
            if (recognizeLayout != null) {
                windowManager.removeView(recognizeLayout);
            }
            recognizeView.stop();
        } catch (Exception e) {
        }
        if (volumeMuted) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume,8);
            volumeMuted = false;
        }
        recognizing = false;
    }

    @Override
    public void onResult2(RecognizeResult result) {
        // A result that arrives while not listening, for example after a manual stop, is dropped.
        // Listening is stopped first so the overlay goes away and the volume comes back before the
        // result is spoken or acted on.
        if (recognizing == true) {
            stopListening(false);
            try {
                // Only successful results with action 1, 2 or 3 are handled, and none while a
                // photo is being shown.
                if (result.isOk &&
                        (result.action == 3 ||
                                result.action == 2 ||
                                result.action == 1) && !showingResult) {
                    switch (result.action) {
                        // phone call
                        case 2:
                            final PhoneInfo phoneInfo = result.getPhoneInfo();
                            // More than one alias means the contact is ambiguous. The picker
                            // activity gets each contact's title and text as parallel arrays plus
                            // the contact name, the prompt is spoken, and listening restarts after
                            // the prompt so the user can answer by voice.
                            if (phoneInfo.aliases != null && phoneInfo.aliases.length > 1) {
                                Intent intent = new Intent(this, SelItemsActivity.class);
                                String[] titles = new String[phoneInfo.contacts.size()];
                                String[] text = new String[phoneInfo.contacts.size()];
                                for( int i = 0 ; i < phoneInfo.contacts.size() ;i++){
                                    AppCatalog.ChoiceItem item = phoneInfo.contacts.get(i);
                                    titles[i] = item.title;
                                    text[i] = item.text;
                                }
                                final String selTitle = getString(R.string.select_num);
                                intent.putExtra("ex_text", text);
                                intent.putExtra("ex_title", titles);
                                intent.putExtra("ex_context", selTitle);
                                intent.putExtra("ex_main_title",phoneInfo.name);
                                // NEW_TASK is required to start an activity from a service
                                // context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                SpeakController.getInstance().speakWithCallback(selTitle, new SpeakController.SpeakCallback() {
                                    @Override
                                    public void onFinished(int soundId, boolean success) {
                                        startListening();
                                    }
                                });
                            } else if (phoneInfo.number != null && phoneInfo.number.length() > 0) {
                                try {
                                    callPhone(phoneInfo.number);
                                } catch(SecurityException e) {
                                    SpeakController.getInstance().speak(13,getString(R.string.Failed_no_permission_call_phone));
                                    e.printStackTrace();
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                SpeakController.getInstance().speak(13, getString(R.string.NO_Phone_number));
                            }
                            break;
                        // navigation
                        case 3:
                            try{
                                final NaviInfo2 naviInfo = result.getNaviInfo();
                                ((ActivityMain)PlayTourApp.instance.getRootActivity()).startVoiceSearch(naviInfo.endPos, new RecognizeCallback() {
                                    @Override
                                    public void onPoiResults(List<NaviInfo2> dst) {
                                        Intent intent = new Intent(RecognizeService.this, SelItemsActivity.class);
                                        String[] titles = new String[dst.size()];
                                        String[] text = new String[dst.size()];
                                        double[] end_lat = new double[dst.size()];
                                        double[] end_lon = new double[dst.size()];
                                        double[] lat = new double[dst.size()];
                                        double[] lon = new double[dst.size()];
                                        double[] heights = new double[dst.size()];
                                        // Only the title, remark, latitude and longitude are
                                        // copied for each point, and index i in every array refers
                                        // to the same point.
                                        for( int i = 0 ; i < dst.size() ;i++){
                                            titles[i] = dst.get(i).endPos;
                                            text[i] = dst.get(i).remark;
                                            lat[i] = dst.get(i).latitude;
                                            lon[i] = dst.get(i).longitude;
                                        }

                                        final String selTitle = getString(R.string.sel_dest);
                                        intent.putExtra("ex_text", text);
                                        intent.putExtra("ex_title", titles);
                                        intent.putExtra("ex_context", selTitle);
                                        intent.putExtra("ex_end_lon", lon);
                                        intent.putExtra("ex_end_lat", lat);
                                        // The main title is the destination as it was spoken, not
                                        // one of the candidates.
                                        intent.putExtra("ex_main_title",naviInfo.endPos);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        SpeakController.getInstance().speakWithCallback(selTitle, new SpeakController.SpeakCallback() {
                                            @Override
                                            public void onFinished(int soundId, boolean success) {
                                                startListening();
                                            }
                                        });
                                    }

                                    // The text given here is spoken, not dialled.
                                    @Override
                                    public void callPhone(String speakInfo) {
                                        SpeakController.getInstance().speakText(speakInfo);
                                    }
                                });
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            break;
                        // command
                        case 1:
                            result.getCmdInfo();
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dials immediately with ACTION_CALL on a tel: URI, which needs the CALL_PHONE permission.
     * Without it, the SecurityException is turned into a spoken message.
     */
    private void callPhone(String phoneStr){
        try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:" + phoneStr));
            startActivity(intent);
        }catch(SecurityException e){
            SpeakController.getInstance().speak(13,getString(R.string.Failed_no_permission_call_phone));
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onVolumeChanged2(int volume) {
        // Volume levels drive the animation only while listening.
        if (recognizing == true) {
            recognizeView.setVolume(volume);
        }
    }

    @Override
    public void onSpeechBegin() {
        // Shows the overlay, starts its animation and replaces any queued speech with the start
        // cue. The cue's id is kept so PlaybackCompleteListener mutes music only after this
        // particular sound ends, which leaves the cue itself audible.
        windowManager.addView(recognizeLayout, recognizeParams);
        recognizeLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED)
        );
        recognizeView.start();
        SpeakController.getInstance().clearQueue();
        beginSoundId = SpeakController.getInstance().speakTypeAsync(R.raw.recognize_begin,playbackListener);
    }

    @Override
    public void onSpeechEnd() {

    }

    @Override
    public void onError2(String err, int code) {
        // Any recognition error ends the session the same way an automatic stop does: it removes
        // the overlay and restores the volume.
        stopListening(false);
    }

    @Override
    public void onDevicesChanged(BleAssistManager bleAssistManager) {

    }

    @Override
    public void onConnectStateChanged(BleAssistManager bleAssistManager, boolean state) {

    }

    @Override
    public void onDisconnected(BleAssistManager bleAssistManager) {

    }

    @Override
    public void onSignalUpdated(BleAssistManager bleAssistManager) {

    }

    @Override
    public void onSingleClick(BleAssistManager instance) {
        // Single click toggles listening: while listening, it stops as a manual cancel; otherwise
        // it starts.
        if( recognizing ){
            stopListening(true);
        }else {
            startListening();
        }
    }



    @Override
    public void onDoubleClick(BleAssistManager manager) {
        // Photos are refused while listening, while a capture is in progress, or while the
        // previous photo is still shown.
        if (recognizing || takingPhoto || showingResult) {
            return;
        }
        // 3 selects the back camera, 4 the front camera
        int cameraId = manager.getDoubleClickType();
        // Any double-click type other than 3 or 4 does nothing.
        if (cameraId == 3) {
            takePhotoBackCamera();
        } else if (cameraId == 4) {
            takePhotoFrontCamera();
        }
    }

    @Override
    public void onCaptured(boolean result, Bitmap bitmap) {
        // Cleared on both success and failure so the next double click can capture again.
        takingPhoto = false;
        if (result) {
            SpeakController.getInstance().playType(R.raw.take_camera);
            showPhoto(bitmap);
        } else {
            String info = ToastUtil.getStringRes(this, R.string.TakePhotoFailed);
            SpeakController.getInstance().speakText(info);
        }

    }

    /**
     * Computes one angle from the camera's mounting orientation and the display rotation, applies
     * it to the preview and stores it in rotationMatrix for the saved picture. Back camera:
     * (orientation - degree + 360) % 360, so orientation 90 with the display at 90 gives 0. Front
     * camera: the sum is mirrored, with an extra 180 at display rotations 0 and 180; orientation
     * 270 at rotation 0 gives (360 - 270 + 180) % 360 = 270.
     */
    public void setCameraRotation(int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degree) % 360;
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                result = (360 - result) % 360;  // compensate the mirror
            } else {
                result = (360 - result + 180) % 360;  // compensate the mirror
            }
        } else {  // back-facing
            result = (info.orientation - degree + 360) % 360;
        }
        rotationMatrix.reset();

        rotationMatrix.setRotate(result);
        camera.setDisplayOrientation(result);
    }

    /**
     * Guarded by showingResult so the result window is never attached twice. The flag is set
     * before hideResultDelayed, which schedules removal only when the flag is true.
     */
    private void showPhoto(Bitmap bitmap) {
        if (!showingResult) {
            picImageView.setImageBitmap(bitmap);
            windowManager.addView(resultLayout, resultParams);
            picImageView.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED)
            );
            showingResult = true;
            hideResultDelayed();
        }
    }

    private void hideResultDelayed() {
        if (showingResult) {
            // The Handler is bound to the calling thread's looper, so the removal runs there 2000
            // ms later. A failed removal is ignored and showingResult is still cleared, which
            // re-enables photos and results.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //清除
                    try {
                        windowManager.removeView(resultLayout);
                    } catch (Exception e) {
                    }
                    showingResult = false;
                }

            }, 2000);
        }
    }

}
