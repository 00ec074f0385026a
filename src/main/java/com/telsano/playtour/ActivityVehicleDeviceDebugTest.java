/*
 * Runs a diagnostic test on the current vehicle's adapter device and uploads the resulting log to
 * object storage. Pressing start shows a progress dialog. The test begins either at once, if the
 * vehicle is already connected, or once VehicleStatusListener reports status 2 or 3. The testing
 * flag makes sure it starts only once per press. Test callbacks, connection updates and upload
 * results all reach the UI as Handler messages: 0 reports step progress, 1 means the test
 * finished, 2 means the upload failed, 3 means it succeeded, and 4 means the test can start. On a
 * successful test, createDebugLogFile merges phone details, the user's description and the device
 * log into one file, and uploadDebugLog sends it. The options menu opens a dialog that switches
 * device debug mode on or off.
 */
package com.telsano.playtour;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.telsano.diag.net.VehicleManager;
import com.syrozo.obd_logic_frame.IODeviceDebugTestDelegate;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.OLVehicleType;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.mgr_user.OLConnectStatusContent;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleDeviceInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityVehicleDeviceDebugTest extends ActivityChildBase {
    private Button startButton;
    private TextView errorDescription;
    private LayoutInflater inflater;
    /**
     * Registered with the controller in onCreate and removed in onDestroy, so connection updates
     * reach this screen only while it exists.
     */
    private VehicleStatusListener statusListener;
    /**
     * File the device test writes its raw log to; createDebugLogFile later copies it into the
     * upload file.
     */
    private String logPath;
    private SweetAlertDialog progressDialog;

    /**
     * Set by each start press and cleared by the first message 4. Both the click path and the
     * status listener can post message 4, so this flag keeps the test from starting twice.
     */
    private boolean testing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusListener = new VehicleStatusListener();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vmvehicle_device_debug_test);
        inflater=getLayoutInflater();
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.device_debug_test_title);
        setupToolbar(toolbar);

        OLMgrCtrl c = OLMgrCtrl.GetCtrl();
        c.AddListener(statusListener);

        // StaticUtil.GetWorkPath supplies the directory for both this log and the combined upload
        // file.
        logPath = StaticUtil.GetWorkPath(this) + File.separator + "Debug.log";

        errorDescription=(TextView) findViewById(R.id.ErrorDescription);
        startButton = (Button) findViewById(R.id.bt_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog =new SweetAlertDialog(ActivityVehicleDeviceDebugTest.this, SweetAlertDialog.PROGRESS_TYPE)
                        .setTitleText(getString(R.string.debug_test_title));
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                // This listener consumes every key, including back, so keys cannot close the
                // dialog while the test runs.
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return true;
                    }
                });
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(true);

                testing = true;

                int CurStatus=OLMgrCtrl.GetCtrl().mMgrUser.GetCurVehicleConnectStatus();
                // Status 0 requests a connection, and the test waits for the listener to report 2
                // or 3. Status 1 posts nothing here, so the test starts only on a later listener
                // update. Statuses 2 and 3 start it right away through message 4.
                switch ( CurStatus )
                {
                    case 0:
                        OLMgrCtrl.GetCtrl().mMgrUser.ConnectVehicle();
                        progressDialog.setContentText("开始连接适配器");
                        break;
                    case 1:
                        break;
                    case 2:
                    case 3:
                        //往UI线程发送消息
                        handler.sendEmptyMessage(4);
                        break;
                }
            }
        });
    }

    private class VehicleStatusListener extends VehicleManager.DefaultVehicleListener {
        @Override
        public void OnVehicleStatusUpdated(OLUuid id, OLConnectStatusContent statusContent) {
            super.OnVehicleStatusUpdated(id,statusContent);

            // Only statuses 2 and 3 may start the test; message 4 does nothing unless a start
            // press has set testing.
            if ( statusContent.status == 2 || statusContent.status == 3 )
            {
                //往UI线程发送消息
                handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Turns test callbacks into Handler messages so the UI changes happen on the thread that owns
     * the handler. Message 0 carries the step in arg1 and the error code in arg2; message 1
     * carries the final error code in arg1.
     */
    private IODeviceDebugTestDelegate debugTestDelegate = new IODeviceDebugTestDelegate() {
        @Override
        public void OnStep(int step , int errorCode) {
            Message message = new Message();
            message.what = 0;
            message.arg1 = step;
            message.arg2 = errorCode;
            handler.sendMessage(message);
        }

        @Override
        public void OnFinish(int errorCode){
            Message message = new Message();
            message.what = 1;
            message.arg1 = errorCode;
            handler.sendMessage(message);
        };
    };

    /**
     * Looks up the device bound to the currently selected vehicle and starts the test with the log
     * path and delegate. The method returns the controller's answer, and false makes the caller
     * dismiss the dialog and show a failure toast.
     */
    private boolean startDeviceDebugTest() {
        boolean ok = false;

        OLVehicleInfo vehicleInfo;
        vehicleInfo = new OLVehicleInfo();
        OLUuid vehicleId = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
        OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleId,vehicleInfo);
        OLVehicleDeviceInfo deviceInfo = vehicleInfo.deviceInfo;

        ok = OLMgrCtrl.GetCtrl().mMgrUser.DeviceDebugTest(logPath,debugTestDelegate,deviceInfo);

        return ok;
    }

    private String createDebugLogFile() {
        String fileUrl = null;
        // H and m are unpadded, so 9:05 gives "9_5" in the name and 14:30 gives "14_30". Two runs
        // in the same minute produce the same name and overwrite the file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_H_m");
        String fileName = OLMgrCtrl.GetCtrl().GetCurAccount() + "_" + dateFormat.format(new Date()) + ".log";
        File newFilePath = new File(StaticUtil.GetWorkPath(this), fileName);
        FileOutputStream out = null;
        BufferedReader br = null;
        try {
            if (!newFilePath.exists()) {
                newFilePath.createNewFile();
            }
            out = new FileOutputStream(newFilePath);
            byte[] buff = new byte[3];
            buff[0] = (byte)0xef;
            buff[1] = (byte)0xbb;
            buff[2] = (byte)0xbf;
            out.write(buff);

            PackageManager pm= getPackageManager();
            PackageInfo pi= pm.getPackageInfo(getPackageName(), 0);


            OLVehicleInfo vehicleInfo;
            vehicleInfo = new OLVehicleInfo();
            OLUuid vehicleId = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
            OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleId,vehicleInfo);
            // The header lists the phone build, the app version, the account, the vehicle id and
            // type, and the user's description, followed by a separator line and the device log.
            StringBuilder sb = new StringBuilder();
            sb.append("\n" + "DEVICE：" + Build.DEVICE);
            sb.append("\n" + "MODEL：" + Build.MODEL);
            sb.append("\n" + "MANUFACTURER：" + Build.MANUFACTURER);
            sb.append("\n" + "SDK CODENAME：" + Build.VERSION.CODENAME);
            sb.append("\n" + "SDK RELEASE：" + Build.VERSION.RELEASE);
            sb.append("\n" + "CPU_ABI:" + Build.CPU_ABI);
            sb.append("\n" + "DISPLAY:" + Build.DISPLAY);
            sb.append("\n" + "BOARD:" + Build.BOARD);
            sb.append("\n" + "BOOTLOADER:" + Build.BOOTLOADER);
            sb.append("\n" + "VersionName:" + pi.versionName);
            sb.append("\n" + "VersionCode:" + pi.versionCode);
            sb.append("\n" + "UserName:" + OLMgrCtrl.GetCtrl().GetCurAccount());
            sb.append("\n" + "vehicleID" + vehicleInfo.baseInfo.vehicleID);
            OLVehicleType vehicleType = new OLVehicleType();
            OLMgrCtrl.GetCtrl().GetVehicleTypeById(vehicleInfo.baseInfo.vehicleType,vehicleType);
            sb.append("\n" + "vehicleType:" + vehicleType.name);
            sb.append("\n" + "Desc：" + "\n" + errorDescription.getText().toString());

            sb.append("\n" + "===============================================" + "\n" + "\n");
            // If the device log at logPath does not exist, FileReader throws, the catch takes
            // over, and the method returns null.
            FileReader fr = new FileReader(logPath);
            br = new BufferedReader(fr);
            String temp;
            temp = br.readLine();
            while (temp != null) {
                sb.append(temp + "\n");
                temp = br.readLine();
            }
            // getBytes() uses the platform default charset.
            out.write(sb.toString().getBytes());
            out.flush();
            out.close();
            br.close();
            // The path is assigned only after every write and close has succeeded, so any
            // exception leaves the result null.
            fileUrl = newFilePath.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Covers an exception that stops the try block early, so neither stream is left open.
            try { if (out != null) out.close(); } catch (Exception ignored) { }
            try { if (br != null) br.close(); } catch (Exception ignored) { }
        }

        return fileUrl;
    }

    /**
     * Uploads the given file asynchronously and returns before the upload finishes. The outcome
     * reaches the UI only as handler message 3 on success or 2 on failure.
     */
    private boolean uploadDebugLog(String fileName) {
        final OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        OSS ossService = new OSSClient(getApplicationContext(), System.getProperty("playtour.oss", "https://oss-cn-shanghai.aliyuncs.com"), credentialProvider);

        SimpleDateFormat dateFormat_Detail = new SimpleDateFormat("yyyy_MM_dd_H_m");
        SimpleDateFormat dateFormat_Day = new SimpleDateFormat("yyyy_MM");
        String fileNameDetail = OLMgrCtrl.GetCtrl().GetCurAccount() + "_" + dateFormat_Detail.format(new Date()) + ".txt";
        // The object goes into the "debug-log" bucket. Its key is a year_month folder plus the
        // account and timestamp with a .txt extension, for example "2016_07" + separator + account
        // + "_" + "2016_07_01_9_5.txt". The third argument is the local file to send.
        PutObjectRequest put = new PutObjectRequest("debug-log", dateFormat_Day.format(new Date()) + File.separator + fileNameDetail, fileName);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            };
        });
        ossService.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                handler.sendEmptyMessage(3);
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                handler.sendEmptyMessage(2);
            }
        });
        // Always true, because failures arrive later through onFailure.
        return true;
    }

    /**
     * Created as a field with the default constructor, so it is bound to the thread that builds
     * the activity. Every dialog and toast change in this class goes through it.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch ( msg.what )
            {
                case 0:
                    // A step other than 0, 1 or 2 leaves this empty, so the dialog text is
                    // blanked.
                    String failReson = "";
                    int step = msg.arg1;
                    switch (step){
                        case 0:
                            failReson = getString(R.string.debug_test_connectting);
                            break;
                        case 1:
                            failReson = getString(R.string.debug_test_ing);
                            break;
                        case 2:
                            failReson = getString(R.string.debug_test_recv_debug_file);
                            break;
                    }
                    progressDialog.setContentText(failReson);
                    break;
                case 1: {
                    // A final code of 0 means the test succeeded. The log file is then built on
                    // this thread, and the upload starts only if building it returned a path.
                    if (msg.arg1 == 0) {
                        progressDialog.setContentText(getString(R.string.debug_log_upload_oss));
                            String fileName = createDebugLogFile();
                            if (fileName == null) {
                                progressDialog.dismiss();
                                ToastUtil.showToastText(getString(R.string.debug_log_fail), Toast.LENGTH_LONG);
                            } else {
                                uploadDebugLog(fileName);
                            }
                    } else {
                        int errorCode = msg.arg1;
                        // -20 gets its own tf_card_no_exist message; every other nonzero code
                        // shows the generic failure toast.
                        if(errorCode == -20){
                            progressDialog.dismiss();
                            ToastUtil.showToastText(getString(R.string.tf_card_no_exist), Toast.LENGTH_LONG);
                        } else{
                            progressDialog.dismiss();
                            ToastUtil.showToastText(getString(R.string.debug_log_fail), Toast.LENGTH_LONG);
                        }
                    }
                }
                    break;
                case 2:
                    progressDialog.dismiss();
                    ToastUtil.showToastText(getString(R.string.upload_debug_to_oss_fail), Toast.LENGTH_LONG);
                    break;
                case 3:
                    progressDialog.dismiss();
                    // A successful upload is the only path in this class that closes the activity
                    // on its own.
                    finish();
                    ToastUtil.showToastText(getString(R.string.upload_debug_to_oss_success), Toast.LENGTH_LONG);
                    break;
                case 4:
                    if ( testing )
                    {
                        testing = false;
                        // Once the test is actually running, touching outside the dialog no longer
                        // cancels it.
                        progressDialog.setCanceledOnTouchOutside(false);
                        if (!startDeviceDebugTest()) {
                            progressDialog.dismiss();
                            ToastUtil.showToastText(getString(R.string.debug_log_fail), Toast.LENGTH_LONG);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_option, menu);
        return true;
    }

    /**
     * The option item opens the debug dialog, and home closes the screen with RESULT_CANCELED.
     * Other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superRes = true;
        if (item.getItemId() == R.id.action_option) {
            //点击了右上角的按钮，打开Debug模式
            showDebugDialog();
        } else if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, null);
            finish();
            superRes = true;
        } else {
            superRes = super.onOptionsItemSelected(item);
        }

        return superRes;
    }
    /**
     * Asks for a code in a custom dialog. "1" enables debug mode on the current vehicle's device
     * and "0" disables it. Any other non-empty text simply closes the dialog. Empty input shows a
     * toast and leaves the dialog open.
     */
    public  void showDebugDialog() {
        final Dialog dialog = new Dialog(this, R.style.tts_alert_dialog); // 创建自定义样式dialog
        View layout = inflater.inflate(R.layout.alert_edit, null);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false); // 点击Dialog外部区域不关闭Dialog
        final EditText url_Et = (EditText) layout.findViewById(R.id.et_url);
        TextView title = (TextView) layout.findViewById(R.id.title);
        Button ok = (Button) layout.findViewById(R.id.ok);
        Button cancel = (Button) layout.findViewById(R.id.cancel); // 取消按钮
        title.setText(getString(R.string.opean_debug));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("InflateParams")
            public void onClick(View v) {
                String value = url_Et.getText().toString();
                if (value.length() == 0) {
                    ToastUtil.showToastText("输入为空", Toast.LENGTH_LONG);
                } else {
                    if(value.equals("1")){
                        // Each branch fetches the vehicle info fresh, so it acts on whichever
                        // vehicle is selected at the time of the click.
                        OLVehicleInfo vehicleInfo = new OLVehicleInfo();
                        OLUuid vehicleId = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
                        OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleId,vehicleInfo);
                        OLVehicleDeviceInfo deviceInfo = vehicleInfo.deviceInfo;
                        OLMgrCtrl.GetCtrl().mMgrUser.DeviceEnableDebug(deviceInfo,true);

                    }else if(value.equals("0")){
                        OLVehicleInfo vehicleInfo = new OLVehicleInfo();
                        OLUuid vehicleId = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
                        OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(vehicleId,vehicleInfo);
                        OLVehicleDeviceInfo deviceInfo = vehicleInfo.deviceInfo;
                        OLMgrCtrl.GetCtrl().mMgrUser.DeviceEnableDebug(deviceInfo,false);

                    }

                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener that onCreate added, so the controller no longer holds this
        // activity after it is destroyed.
        OLMgrCtrl.GetCtrl().RemoveListener(statusListener);
    }
}
