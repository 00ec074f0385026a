/*
 * Shows the selected vehicle device's firmware version beside the stored latest version and its
 * description, and starts a device firmware update, either from a file already recorded as
 * downloaded or from one fetched on demand. The options menu opens a dialog whose text is appended
 * to a base URL; FirmwareDownloader fetches that file on a background thread and reports through
 * messageHandler, whose success case passes the local path to applyFirmware. Both update paths
 * register UpdateStepDelegate with the user manager before calling deviceSoftwareUpdate. That
 * delegate drives the key-blocking progress alert and unregisters itself when the step finishes.
 * VehicleStatusListener is attached only between onResume and onPause, and it refreshes the status
 * and version text as the connection changes.
 */
package com.telsano.playtour;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telsano.diag.net.UpdateManager;
import com.telsano.diag.net.VehicleManager;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.syrozo.obd_logic_frame.IOLStepDelegate;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ActivityVehicleDeviceUpdate extends ActivityChildBase {

    private TextView vehicleStatusView;
    private Button updateButton;
    private TextView currentVersionView;
    private TextView latestVersionView;
    private TextView updateDescView;
    /**
     * Stays null until a device version is read, either in onCreate or on a status update with
     * status 3. UpdateClickListener uses a null or empty value to decide whether to ask for
     * confirmation first.
     */
    private String currentVersion;
    private String latestVersion;

    /**
     * Holds the base context so that UpdateStepDelegate can load strings when its callbacks
     * arrive.
     */
    private Context appContext;

    private VehicleStatusListener statusListener= new VehicleStatusListener();
    private UpdateManager popupHelper;
    private LayoutInflater inflater;
    /**
     * Replaced on each update start and shared with UpdateStepDelegate, which writes progress into
     * it and dismisses it.
     */
    private SweetAlertDialog updateAlert;
    private UpdateStepDelegate stepListener= new UpdateStepDelegate();

    /**
     * The download spinner. Its cancelable flag is off, so only the success and failure messages
     * from the downloader close it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vmactivity_vehicle_device_update);

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.VMVehicleDeviceSoftwareUpdate_title);
        setupToolbar(toolbar);

        appContext = this.getBaseContext();

        inflater = getLayoutInflater();

        vehicleStatusView = (TextView) findViewById(R.id.tv_vehicle_status);
        currentVersionView = (TextView) findViewById(R.id.tv_cur_version);
        latestVersionView = (TextView) findViewById(R.id.tv_last_version);
        updateDescView = (TextView) findViewById(R.id.update_desc);
        updateButton = (Button) findViewById(R.id.bt_update);

        // The progress dialog is built once here and reused for every download; messageHandler
        // shows and hides it.
        dialog = new ProgressDialog(this, R.style.Theme_AppCompat_Light_Dialog);
        dialog.setTitle(getString(R.string.download_firmware));
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.downlaod));
        dialog.setCancelable(false);
        dialog.hide();

        LayoutInflater layoutInflater = getLayoutInflater();
        WindowManager windowManager = getWindowManager();
        this.popupHelper = new UpdateManager(this, layoutInflater, windowManager);

        updateButton.setOnClickListener(new UpdateClickListener());

        // The latest version and its description come from values stored through ToastUtil, not
        // from the device, so they appear even with no vehicle connected.
        latestVersion = ToastUtil.getLastFirmwareVersion(this);
        latestVersionView.setText(latestVersion);

        int languageType =ToastUtil.getLanguageType(this);
        // A language type of 0 selects getLastFirmwareDesc; any other value uses the
        // getLastFirmwareDescEn text.
        if(languageType ==0){
            updateDescView.setText(ToastUtil.getLastFirmwareDesc(this));
        }else{
            updateDescView.setText(ToastUtil.getLastFirmwareDescEn(this));
        }

        int diagStatus =OLMgrCtrl.GetCtrl().mMgrUser.GetCurVehicleConnectStatus();
        // The current version is read only when the connect status is 3, the same status that gets
        // the connected label. Otherwise currentVersion stays null and the version view keeps its
        // layout text.
        if(diagStatus == 3) {
            OLVehicleInfo vi = new OLVehicleInfo();
            OLUuid auuid = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
            OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(auuid, vi);
            currentVersion = OLMgrCtrl.GetCtrl().mMgrUser.DeviceGetVersion(vi.deviceInfo);
            currentVersionView.setText(currentVersion);
            vehicleStatusView.setText(R.string.vs_connected);
        }
    }

    /**
     * Created along with the activity, so it runs on the activity's thread. This lets
     * FirmwareDownloader, which runs on its own thread, update the dialogs safely by posting what
     * codes.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 291: //START_DOWNLOAD_FIRMWARE
                    dialog.show();
                    break;
                case 292://DOWNLOAD_FIRMWARE_SUCCESS
                    dialog.hide();
                    Bundle b = msg.getData();
                    String file =b.getString("file");
                    // The path comes from the "file" key that FirmwareDownloader puts in the
                    // message bundle after the file is fully written.
                    applyFirmware(file);
                    break;
                case 293://DOWNLOAD_FIRMWARE_FAILED
                    dialog.hide();
                    ToastUtil.showToastResId(R.string.download_fail,Toast.LENGTH_LONG);
                    break;
            }
        }
    };

    private void applyFirmware(String file){
        // The delegate is registered before the file check, so it is in place before
        // deviceSoftwareUpdate can report any step.
        OLMgrCtrl.GetCtrl().mMgrUser.addIOLStepDelegate(stepListener);
        OLVehicleInfo vi=new OLVehicleInfo();
        OLUuid auuid = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
        OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(auuid,vi);
        OLVehicleDeviceInfo di=vi.deviceInfo;
        // Both conditions are required: a non-empty path and the download-success flag stored
        // through ToastUtil. If either fails, only the not-found toast is shown.
        if(file.length()!=0&&ToastUtil.isFirmwareDownloadSuccess(this)) {
            OLMgrCtrl.GetCtrl().mMgrUser.deviceSoftwareUpdate(di, file);
            // 5: progress-style alert
            updateAlert=new SweetAlertDialog(this, 5).setTitleText(getString(R.string.firmware_updateing));
            // Returning true consumes every key, including Back, so the alert stays up until
            // OnStepFinished dismisses it.
            updateAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            updateAlert.show();

        } else{
            ToastUtil.showToastText(getString(R.string.firmware_file_not_exsit),0);
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean ret=false;
        int id = item.getItemId();
        // Only action_option is handled here and opens the URL dialog; every other item goes to
        // the superclass, whose result is returned.
        if(id==R.id.action_option){
            showUrlInputDialog();
            ret=true;
        }else{
            ret= super.onOptionsItemSelected(item);

        }
        return  ret;
    }

    public void showUrlInputDialog(){
        // This local dialog hides the progress-dialog field of the same name; the listeners below
        // dismiss this input dialog.
        final  Dialog dialog=new Dialog(this,R.style.tts_alert_dialog);
        View view = inflater.inflate(R.layout.alert_edit, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        final EditText urlEditText=(EditText)view.findViewById(R.id.et_url);
        Button ok=(Button)view.findViewById(R.id.ok);
        Button cancel=(Button)view.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View view) {
                String url=urlEditText.getText().toString();
                // Empty input shows a toast and leaves the dialog open so the user can retry.
                // Non-empty input starts the download and closes the dialog at once, without
                // waiting for the result.
                if(url.length()==0){
                    ToastUtil.showToastText("输入为空",Toast.LENGTH_LONG);
                }else{
                    FirmwareDownloader run= new FirmwareDownloader(url);
                    Thread thread = new Thread(run);
                    thread.start();
                    dialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so status callbacks reach the views only while the
        // activity is in the foreground.
        OLMgrCtrl.GetCtrl().AddListener(statusListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        OLMgrCtrl.GetCtrl().RemoveListener(statusListener);
    }



    class FirmwareDownloader implements Runnable {
        private String downloadUrl;
        private String localPath;
        /**
         * The server root is read from the playtour.server system property, falling back to a
         * built-in host, and the /device2/ folder is always appended.
         */
        private final String baseUrl=System.getProperty("playtour.server","https://firmware-bucket.example")+"/device2/";


        /**
         * @param fileName firmware file name appended to the base URL
         */
        FirmwareDownloader(String fileName){
            // For example, the input fw.bin downloads from baseUrl + "fw.bin" and is saved as
            // fw.bin directly under the work path. The same text is used both in the URL and as
            // the local file name.
            downloadUrl=baseUrl+fileName;
            localPath= StaticUtil.GetWorkPath(ActivityVehicleDeviceUpdate.this)+ File.separator+ fileName;
        }

        @Override
        public void run() {

                // Sent before any network work, so the spinner appears even if the connection then
                // fails.
                messageHandler.sendEmptyMessage(291);// START_DOWNLOAD_FIRMWARE

                try {
                    URL url = new URL(downloadUrl);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    try {
                        File localFile=new File(localPath);
                        // Missing parent directories are created so the FileOutputStream below can
                        // open the file. An existing file at that path is overwritten.
                        if(!localFile.getParentFile().exists()){
                            localFile.getParentFile().mkdirs();
                        }
                        FileOutputStream out = new FileOutputStream(new File(localPath));
                        try {
                            byte[] buffer = new byte[1024];
                            int i;
                            // Copies in chunks of up to 1024 bytes, writing only the i bytes each
                            // read returned, until read returns -1 at end of stream.
                            while((i = in.read(buffer)) != -1){
                                out.write(buffer, 0, i);
                            }
                            out.flush();
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    // Success is posted only after both streams close, so the handler never passes
                    // on a partly written file.
                    Message msg = new Message();
                    msg.what = 292;//DOWNLOAD_FIRMWARE_SUCCESS
                    Bundle b = new Bundle();
                    b.putString("file", localPath);
                    msg.setData(b);
                    messageHandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(293);//DOWNLOAD_FIRMWARE_FAILED
                }


        }
    }


    class VehicleStatusListener extends VehicleManager.DefaultVehicleListener{
        @Override
        public void OnVehicleStatusUpdated(OLUuid auuid,OLConnectStatusContent scInfo) {
            super.OnVehicleStatusUpdated(auuid, scInfo);
            // The status text from the manager is always shown, whatever the status value.
            vehicleStatusView.setText(scInfo.statusContent);

            // On status 3 the device version is read again, which makes currentVersion non-empty
            // for later clicks on the update button.
            if(scInfo.status==3) {
                OLVehicleInfo vi = new OLVehicleInfo();
                OLUuid auuid1 = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
                OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(auuid1, vi);
                currentVersion = OLMgrCtrl.GetCtrl().mMgrUser.DeviceGetVersion(vi.deviceInfo);
                currentVersionView.setText(currentVersion);
            }
        }
    }

    private class UpdateStepDelegate implements IOLStepDelegate {
        @Override
        public void OnStepSteped(int step,String desc) {
            String title = appContext.getResources().getString(R.string.update_firmware_title);

            // The step value is shown as a percentage: step 40 shows the update title followed by
            // "40%".
            updateAlert.setContentText(title+step+"%");


        }

        @Override
        public void OnStepFinished(int result){
            updateAlert.dismiss();
            // A result of 0 shows the success toast; any other result shows the failure toast.
            if(result == 0)
                ToastUtil.showToastText(appContext.getString(R.string.update_firmware_success), Toast.LENGTH_SHORT);
            else
                ToastUtil.showToastText(appContext.getString(R.string.update_firmware_fail),Toast.LENGTH_SHORT);
            // Unregistering here ends progress reporting for this update. Each update path
            // registers the delegate again before it starts.
            OLMgrCtrl.GetCtrl().mMgrUser.removeIOLStepDelegate(stepListener);
        }

    };


    class UpdateClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // An empty version means no device version was read. In that case the user must
            // confirm before the update runs; otherwise it starts at once.
            if((currentVersion==null)||(currentVersion.equals(""))){
               // The dismiss action is wired to the positive button, labelled cancel, and the
               // update action to the negative button, labelled ok.
               new AlertDialog.Builder(ActivityVehicleDeviceUpdate.this).setTitle(R.string.alert_title).setIcon(R.drawable.ic_launcher).setMessage(R.string.firmware_update_message).
                        setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                            public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();

                    }
                }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        OLMgrCtrl.GetCtrl().mMgrUser.addIOLStepDelegate(stepListener);
                        OLVehicleInfo vi = new OLVehicleInfo();
                        OLUuid auuid1 = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
                        OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(auuid1, vi);
                        OLVehicleDeviceInfo di = vi.deviceInfo;

                        // This path uses the last firmware path recorded through ToastUtil, not a
                        // file chosen in this activity, and needs the same success flag that
                        // applyFirmware checks.
                        String lastFile=ToastUtil.getLastFirmwarePath(ActivityVehicleDeviceUpdate.this);
                        if (lastFile.length() != 0 && ToastUtil.isFirmwareDownloadSuccess(ActivityVehicleDeviceUpdate.this)) {
                            OLMgrCtrl.GetCtrl().mMgrUser.deviceSoftwareUpdate(di,lastFile);
                            updateAlert= new SweetAlertDialog(ActivityVehicleDeviceUpdate.this, 5).setTitleText(getString(R.string.firmware_updateing));
                            updateAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                    return true;
                                }
                            });
                            updateAlert.show();

                        }else{
                            ToastUtil.showToastText(getString(R.string.firmware_file_not_exsit),Toast.LENGTH_SHORT);
                        }

                    }
                }
                ).show();

            }else {
                // Runs the same steps as the confirmed branch above: register the delegate, look
                // up the selected vehicle's device, check the stored file, then update and show
                // the blocking alert.
                OLMgrCtrl.GetCtrl().mMgrUser.addIOLStepDelegate(stepListener);
                OLVehicleInfo vi = new OLVehicleInfo();
                OLUuid auuid1 = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
                OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(auuid1, vi);
                OLVehicleDeviceInfo di = vi.deviceInfo;

                String lastFile = ToastUtil.getLastFirmwarePath(ActivityVehicleDeviceUpdate.this);
                if (lastFile.length() != 0 && ToastUtil.isFirmwareDownloadSuccess(ActivityVehicleDeviceUpdate.this)) {
                    OLMgrCtrl.GetCtrl().mMgrUser.deviceSoftwareUpdate(di, lastFile);
                    updateAlert = new SweetAlertDialog(ActivityVehicleDeviceUpdate.this, 5).setTitleText(getString(R.string.firmware_updateing));
                    updateAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                            return true;
                        }
                    });
                    updateAlert.show();

                } else {
                    ToastUtil.showToastResId(R.string.firmware_file_not_exsit, Toast.LENGTH_SHORT);
                }

            }

        }
    }

}
