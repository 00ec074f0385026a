/*
 * Static helper class holding the app's shared constants (return codes, protocol numbers, unit,
 * language and vehicle-id settings), two mutable globals, and helpers for bit decoding, app
 * version checks, storage paths, file I/O, MD5, resource lookup by name, toasts and FTP upload.
 * The path helpers build on each other: GetSDPath gives the storage root, GetWorkPath adds the
 * work folder held by OLMgrCtrl, and the pack, crash and temp paths extend that. APP_TYPE must be
 * set before showToast, isBetaVersion or isExportVersion to get anything but the default variant.
 * The file and upload helpers report failure through return values such as -1, null or false, not
 * by throwing.
 */
package com.syrozo.obd_logic_frame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrozo.SDKVehicleMgr;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public final class StaticUtil {
    public static final int APP_LOCAL_CN = 1;
    public static final int APP_LOCAL_NULL = 0;
    public static final int APP_LOCAL_US = 2;
    public static final int APP_TYPE_ABROAD = 2;
    public static final int APP_TYPE_NORMAL = 0;
    public static final int APP_TYPE_REARVIEW = 1;
    public static final int APP_TYPE_XiaoMing = 3;
    /**
     * Default FTP server and port for SendFTP; each can be replaced at run time through a JVM
     * system property.
     */
    private static final String FTP_HOST = "crashlog.example";
    private static final int FTP_PORT = 21;
    private static final String FTP_PW = "<FTP_PASSWORD>";
    private static final String FTP_USER_NAME = "<FTP_USER>";
    public static final String LOG_FILTER = "VehicleMgrUI";
    public static final int Language_CN = 0;
    public static final int Language_US = 1;
    public static final int OBD2CI_DRUID_VehicleSpeedSensor = 1052;
    public static final int OLIOS_PROTOCOL_AUTO = 0;
    public static final int OLIOS_PROTOCOL_ISO_14230_4_KWP_5_BAUD_INIT = 4;
    public static final int OLIOS_PROTOCOL_ISO_14230_4_KWP_FAST_INIT = 5;
    public static final int OLIOS_PROTOCOL_ISO_15765_4_CAN_11_BIT_ID_250KBAUD = 8;
    public static final int OLIOS_PROTOCOL_ISO_15765_4_CAN_11_BIT_ID_500KBAUD = 6;
    public static final int OLIOS_PROTOCOL_ISO_15765_4_CAN_29_BIT_ID_250KBAUD = 9;
    public static final int OLIOS_PROTOCOL_ISO_15765_4_CAN_29_BIT_ID_500KBAUD = 7;
    public static final int OLIOS_PROTOCOL_ISO_9141_2_5_BAUD_INIT = 3;
    public static final int OLIOS_PROTOCOL_SAE_J1850_PWM = 1;
    public static final int OLIOS_PROTOCOL_SAE_J1850_VPM = 2;
    /**
     * These five kinds are distinct powers of two, so each occupies its own bit.
     */
    public static final int OLI_ITEM_STAT_VALUE_KIND_AVG = 16;
    public static final int OLI_ITEM_STAT_VALUE_KIND_CUR = 1;
    public static final int OLI_ITEM_STAT_VALUE_KIND_LAST = 8;
    public static final int OLI_ITEM_STAT_VALUE_KIND_MAX = 4;
    public static final int OLI_ITEM_STAT_VALUE_KIND_MIN = 2;
    public static final int OLI_LANG_CN = 0;
    public static final int OLI_LANG_US = 1;
    public static final int OLI_MISCTS_DAY = 2;
    public static final int OLI_MISCTS_HOUR = 3;
    public static final int OLI_MISCTS_MIN = 4;
    public static final int OLI_MISCTS_MONTH = 1;
    public static final int OLI_MISCTS_SECOND = 5;
    public static final int OLI_MISCTS_YEAR = 0;
    public static final int OLI_MVK_D = 3;
    public static final int OLI_MVK_Enum = 1;
    public static final int OLI_MVK_I = 0;
    public static final int OLI_MVK_POS = 4;
    public static final int OLI_MVK_TimeStamp = 2;
    public static final int OLI_RET_BUFFER_TOO_SMALL = -19;
    public static final int OLI_RET_CONNECT_FAIL = 6;
    public static final int OLI_RET_DATA_NO_FNISH = 8;
    public static final int OLI_RET_DIR_ERROR = -8;
    public static final int OLI_RET_ENUM_FINISH = 5;
    public static final int OLI_RET_EXTER_IDX = 1000;
    public static final int OLI_RET_FAIL = -1;
    public static final int OLI_RET_FAIL_LOCAL_USER = 1001;
    public static final int OLI_RET_FAIL_OFFLINE_USER = 1002;
    public static final int OLI_RET_FINISHED = 11;
    public static final int OLI_RET_INVALID_INDEX = -18;
    public static final int OLI_RET_INVALID_PARAM = -4;
    public static final int OLI_RET_LOCAL_PROC = 12;
    public static final int OLI_RET_NET_ERROR = -21;
    public static final int OLI_RET_NO_CHANGE = 9;
    public static final int OLI_RET_NO_DATA = -17;
    public static final int OLI_RET_NO_PROC = 10;
    public static final int OLI_RET_NO_SUCH_FILE = -9;
    public static final int OLI_RET_NO_SUPPORT = -20;
    public static final int OLI_RET_OK = 0;
    public static final int OLI_RET_PASSWORD_ERROR = -24;
    public static final int OLI_RET_PERMISSION_DENIED = -7;
    public static final int OLI_RET_REPEATED_USER = -25;
    public static final int OLI_RET_REPEAT_DATA = -22;
    public static final int OLI_RET_UPDATE_SUCCESS = 7;
    public static final int OLI_SORT_KIND_HEART = 2;
    public static final int OLI_SORT_KIND_TIME = 1;
    public static final int OLI_SORT_KIND_TUIJIAN = 3;
    public static final int OLI_UNIT_ATTR_NULL = 0;
    public static final int OLI_UNIT_ATTR_SelfCreated_Shared = 2;
    public static final int OLI_UNIT_ATTR_SelfCreated_UnShared = 1;
    public static final int OLI_UNIT_ATTR_UnSelfCreated_Modifed_Shared = 5;
    public static final int OLI_UNIT_ATTR_UnSelfCreated_Modifed_UnShared = 4;
    public static final int OLI_UNIT_ATTR_UnSelfCreated_UnModified = 3;
    public static final int OL_TP_CELSIUS = 0;
    public static final int OL_TP_FAHRENHEIT = 1;
    public static final int OL_UNTI_BRITISH_SYSTEM = 1;
    public static final int OL_UNTI_METRIC_SYSTEM = 0;
    public static final int OL_UNTI_US_SYSTEM = 2;
    /**
     * Directory on the FTP server that SendFTP changes into before storing the file.
     */
    private static final String REMOTE_DIR = "/mobd_crash/android";
    public static final String SpeechServiceAssetPakName = "SpeechService.mp3";
    public static final String SpeechServicePakName = "SpeechService.apk";
    public static final int TOURSTATUS_IDLE = 0;
    public static final int TOURSTATUS_Running = 1;
    public static final String UM_ALIAS_TYPE_LANG = "LANG";
    public static final String UM_ALIAS_TYPE_OBD = "OBD";
    public static final String UM_TAG_DEVICE_OBD = "OfficialDervice";
    public static final String UM_TAG_DEVICE_Other = "otherDervice";
    public static final String UM_TAG_LANG_EN = "EN";
    public static final String UM_TAG_LANG_ZH_CN = "ZH_CN";
    public static final int URL_CN = 0;
    public static final int URL_US = 1;
    /**
     * Mutable global, starting at 0, the value of Language_CN.
     */
    public static int Language_Type = 0;
    /**
     * Global app variant read by showToast, isBetaVersion and isExportVersion; it starts as
     * APP_TYPE_NORMAL, so code needing another variant must set it before those calls.
     */
    public static int APP_TYPE = 0;
    public static boolean isDialogOpen = false;

    /**
     * Takes the low byte; for 0x00FF8040 this gives 0x40 (64), while RLGValue gives 0x80 (128) and
     * RLBValue gives 0xFF (255).
     */
    public static int RLRValue(int i) {
        return i & 255;
    }

    public static int RLGValue(int i) {
        return (65280 & i) >> 8;
    }

    public static int RLBValue(int i) {
        return (16711680 & i) >> 16;
    }

    // Vehicle type ids: brand in the bits above 0xfffff, group in 0xff000, leaf in 0xfff.
    public static boolean VehicleTypeIsBrand(int i) {
        // A brand id has nothing in its group or leaf bits: 0x00300000 masks to itself and is a
        // brand, 0x00305000 masks to 0x00300000 and is not, and 0 is excluded by the non-zero
        // check.
        return (VehicleTypeGetBrandID(i) != 0) && (VehicleTypeGetBrandID(i) == i);
    }

    public static boolean VehicleTypeIsGroup(int i) {
        // 0x00305000 has group bits 0x05000 and leaf bits 0, so it is a group; 0x00305007 fails on
        // its leaf bits of 7, and a pure brand id fails because its group bits are 0.
        return ((1044480 & i) != 0) && ((4095 & i) == 0);
    }

    public static int VehicleTypeGetBrandID(int i) {
        // Clears the low 20 bits, e.g. 0x00305007 gives 0x00300000.
        return -1048576 & i;
    }

    public static int VehicleTypeGetGroupID(int i) {
        // Clears the low 12 bits, e.g. 0x00305007 gives 0x00305000, which keeps the brand bits as
        // well.
        return -4096 & i;
    }

    public static int VehicleTypeGetLeafType(int i) {
        // A leaf id is the full value, unchanged.
        return i;
    }

    public static boolean VehicleTypeIsLeafType(int i) {
        // Any non-zero low 12 bits mark a leaf, whatever the higher bits hold.
        return (4095 & i) != 0;
    }

    public static String GetAppVersionName(Context context) {
        String str = "";
        try {
            str = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null or empty version name becomes "", and so does a failed lookup, so callers
            // never get null.
            return (str == null || str.length() <= 0) ? "" : str;
        } catch (Exception e) {
            Log.i("VehicleMgrUI", "getAppVersionName Exception", e);
            return str;
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // 0 stands for a version code that could not be read.
            return 0;
        }
    }

    public static String GetAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The label comes from the application context's package manager and is cast from
        // CharSequence to String.
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    public static String GetSDPath(Context context) {
        File directory;
        // Prefers the shared external storage root when its state is "mounted", else falls back to
        // the app's private files directory, so the base path can change if storage is removed.
        if (Environment.getExternalStorageState().equals("mounted")) {
            directory = Environment.getExternalStorageDirectory();
        } else {
            Log.i("VehicleMgrUI", "sd card not exist!!");
            directory = context.getFilesDir();
        }
        String path = directory.toString();
        if (path == null) {
            Log.i("VehicleMgrUI", "getSDPath = ??");
        }
        return path;
    }

    public static String GetWorkPath(Context context) {
        // Root /storage/emulated/0 and work folder X give /storage/emulated/0/X; no directory is
        // created here.
        return String.valueOf(GetSDPath(context)) + "/" + OLMgrCtrl.GetCtrl().mWorkFolder;
    }

    public static String GetWorkCrashPath(Context context) {
        // The crash folder sits beside the work folder as X_crash, not inside it.
        return String.valueOf(GetSDPath(context)) + "/" + OLMgrCtrl.GetCtrl().mWorkFolder + "_crash";
    }

    public static String md5(String str) {
        try {
            // The digest is always 16 bytes, turned below into 32 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 255 turns the signed byte into 0..255 (byte -1 becomes ff), and values under
                // 16 get a leading zero so 0x0A prints as 0a, not a.
                if ((b & 255) < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 255));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are both required on every Java platform, so these unchecked wrappers
            // stand in for checked exceptions that should not occur.
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    public static String GetPackFileName() {
        return "logic_pack.db";
    }

    public static String GetPackFilePath(Context context) {
        // The pack database sits directly in the work folder, e.g. .../X/logic_pack.db.
        return String.valueOf(GetWorkPath(context)) + "/" + GetPackFileName();
    }

    // Copies an asset to a file; if the asset is missing, its numbered parts (name0, name1, ...) are joined instead.
    public static int InstallPakFile(AssetManager assetManager, String assetName, String fileName, String dirPath) {
        // 0 means success; it becomes -1 only when neither the asset nor its part 0 exists.
        int result = 0;
        byte[] buffer = new byte[32768];
        File file = new File(dirPath, fileName);
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            // createNewFile throws when dirPath does not exist, which ends in the -1 return; the
            // FileOutputStream then empties any existing file, so if no asset is found an empty
            // file is left behind.
            file.createNewFile();
            String filePath = String.valueOf(dirPath) + "/" + fileName;
            fileOutputStream = new FileOutputStream(filePath);
            int openResult = -1;
            try {
                inputStream = assetManager.open(assetName);
                openResult = 0;
            } catch (Exception e) {
            }
            // Parts are read in index order until the first name that fails to open: with pak0 and
            // pak1 present and pak2 absent, the two are appended in that order and 0 is returned.
            if (openResult == -1) {
                int partIndex = 0;
                int partResult = 0;
                while (true) {
                    String partName = String.valueOf(assetName) + partIndex;
                    try {
                        inputStream = assetManager.open(partName);
                    } catch (Exception e) {
                        partResult = -1;
                    }
                    if (partResult == -1) {
                        // Only a missing part 0 is an error; a gap later just ends the sequence.
                        if (partIndex == 0) {
                            result = partResult;
                            break;
                        }
                        break;
                    }
                    // Copies in 32 KB chunks until read returns -1 at end of stream.
                    for (int read = inputStream.read(buffer); read != -1; read = inputStream.read(buffer)) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    inputStream.close();
                    partIndex++;
                }
            } else {
                for (int read = inputStream.read(buffer); read != -1; read = inputStream.read(buffer)) {
                    fileOutputStream.write(buffer, 0, read);
                }
                inputStream.close();
            }
            fileOutputStream.close();
            return result;
        } catch (Exception e) {
            closeQuietly(inputStream);
            closeQuietly(fileOutputStream);
            return -1;
        }
    }

    public static byte[] readFile(String path) {
        FileInputStream fileInputStream = null;
        try {
            File file = new File(path);
            // The buffer is sized from the current length; a missing file reports length 0 and
            // then fails to open, giving null.
            int length = (int) file.length();
            byte[] buffer = new byte[length];
            fileInputStream = new FileInputStream(file);
            int i = 0;
            // read may return fewer bytes than asked, so the loop keeps filling from offset i; if
            // the stream ends early, the tail of the buffer stays zero.
            while (i < length) {
                int read = fileInputStream.read(buffer, i, length - i);
                if (read < 0) {
                    break;
                }
                i += read;
            }
            fileInputStream.close();
            return buffer;
        } catch (Exception e) {
            closeQuietly(fileInputStream);
            return null;
        }
    }

    public static int writeFile(String path, byte[] data) {
        int i;
        try {
            // Parent directories are made one level at a time with mkdir: for /a/b/c.bin the parts
            // are "", a, b, c.bin, and the loop tries "", then /a, then /a/b, never the file name
            // itself.
            String[] parts = path.split("/");
            String dirPath = parts[0];
            for (int index = 0; index < parts.length - 1; index++) {
                File file = new File(dirPath);
                if (!file.exists()) {
                    file.mkdir();
                }
                dirPath = String.valueOf(dirPath) + "/";
                if (index < parts.length - 2) {
                    dirPath = String.valueOf(dirPath) + parts[index + 1];
                }
            }
        } catch (Exception e) {
            // Directory errors are only logged; the write below is still attempted.
            e.printStackTrace();
        }
        // Null or empty data returns 0 without writing, though the parent directories may already
        // exist by now.
        if (data == null || data.length == 0) {
            return 0;
        }
        File file = new File(path);
        // An existing file is removed first so the new bytes fully replace it.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            file.createNewFile();
            fileOutputStream = new FileOutputStream(path);
            fileOutputStream.write(data, 0, data.length);
            fileOutputStream.close();
            // 0 on success, -1 on any write failure.
            i = 0;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(fileOutputStream);
            i = -1;
        }
        return i;
    }

    public static Bitmap loadMyBitmapFromFilePath(String path) {
        Bitmap bitmap = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            // decodeStream yields null when the bytes are not a decodable image, so null covers
            // both a missing and an unreadable file.
            bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(fileInputStream);
            return bitmap;
        } catch (Throwable th) {
            closeQuietly(fileInputStream);
            return null;
        }
    }

    public static String createCurTmpFilePath(Context context, String fileName) {
        String dirPath = String.valueOf(GetWorkPath(context)) + "/tmpFilePath/";
        File file = new File(dirPath);
        try {
            if (!file.exists()) {
                // mkdir makes a single level, so tmpFilePath is only created when the work folder
                // already exists.
                file.mkdir();
            }
        } catch (Exception e) {
        }
        // Only the path is built and no file is created, e.g. .../X/tmpFilePath/a.jpg.
        return String.valueOf(dirPath) + fileName;
    }

    public static int getLayoutId(Context context, String str) {
        // These lookups resolve resources by name at run time in the app's own package;
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(str, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String str) {
        return context.getResources().getIdentifier(str, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String str) {
        return context.getResources().getIdentifier(str, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String str) {
        return context.getResources().getIdentifier(str, "style", context.getPackageName());
    }

    public static int getId(Context context, String str) {
        return context.getResources().getIdentifier(str, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String str) {
        return context.getResources().getIdentifier(str, "color", context.getPackageName());
    }

    public static String getString(Context context, String str) {
        // An unknown name yields id 0, for which getString throws Resources.NotFoundException.
        return context.getResources().getString(getStringId(context, str));
    }

    public static void showToast(Context context, String str, int i) {
        // Nothing is shown unless SDKVehicleMgr reports the app in the foreground; i is passed on
        // as the toast duration.
        if (SDKVehicleMgr.isAppOnForeground()) {
            // The obd2l_toast layout is inflated and its tv_desc text set before the variant is
            // chosen.
            View view = LayoutInflater.from(context).inflate(getLayoutId(context, "obd2l_toast"), null);
            ((TextView) view.findViewById(getId(context, "tv_desc"))).setText(str);
            // APP_TYPE_REARVIEW is the only type that shows even when the HUD setting
            // is on.
            if (APP_TYPE == APP_TYPE_REARVIEW) {
                Toast toast = new Toast(context);
                toast.setView(view);
                toast.setDuration(i);
                // Gravity 81 is Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; this variant adds
                // offsets of 280 and 50 pixels.
                toast.setGravity(81, 280, 50);
                toast.setMargin(0.0f, 0.1f);
                toast.show();
            } else if (APP_TYPE == APP_TYPE_XiaoMing) {
                // APP_TYPE_XiaoMing uses the plain system toast, so the inflated view is not used here.
                Toast toast = Toast.makeText(context, str, i);
                toast.setGravity(81, 0, 0);
                // The vertical margin is 0.2 of the screen height here, against 0.1 in the other
                // two variants.
                toast.setMargin(0.0f, 0.2f);
                // The toast is fully built, then dropped when the HUD setting is on.
                if (OLMgrCtrl.GetCtrl().SettingIsHud()) {
                    return;
                }
                toast.show();
            } else {
                Toast toast = new Toast(context);
                toast.setView(view);
                toast.setDuration(i);
                toast.setGravity(81, 0, 0);
                toast.setMargin(0.0f, 0.1f);
                if (OLMgrCtrl.GetCtrl().SettingIsHud()) {
                    return;
                }
                toast.show();
            }
        }
    }

    public static boolean isBetaVersion(Context context) {
        boolean z;
        try {
            // Reads the versionName of a fixed package chosen by APP_TYPE, not of the calling
            // package, and is true when the name contains the letter b anywhere; a missing package
            // or any failure gives false.
            z = context.getPackageManager().getPackageInfo(APP_TYPE == APP_TYPE_REARVIEW ? "rocket.re_vehiclemgr.android.obd2" : "rocket.vehiclemgr.android.obd2", 0).versionName.contains("b");
        } catch (Exception e) {
            z = false;
        }
        return z;
    }

    public static boolean isDebugVersion(Context context) {
        boolean z = false;
        try {
            // True when the running app is built debuggable; any failure reads as false.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                z = true;
            }
        } catch (Exception e) {
        }
        return z;
    }

    public static boolean isExportVersion(Context context) {
        boolean z;
        try {
            // Same lookup as isBetaVersion but tests for the letter e, so a version name like
            // 1.2.0e reports true.
            z = context.getPackageManager().getPackageInfo(APP_TYPE == APP_TYPE_REARVIEW ? "rocket.re_vehiclemgr.android.obd2" : "rocket.vehiclemgr.android.obd2", 0).versionName.contains("e");
        } catch (Exception e) {
            z = false;
        }
        return z;
    }

    public static boolean SendFTP(String filePath) {
        String[] parts = filePath.split("/");
        // The remote name is the last path segment: /x/y/crash.txt is stored as crash.txt.
        String fileName = parts[parts.length - 1];
        FTPClient ftpClient = new FTPClient();
        boolean z = false;
        try {
            try {
                ftpClient.setConnectTimeout(5000);
                // 5000 ms connect timeout; host and port default to FTP_HOST and FTP_PORT unless
                // the matching JVM system properties are set.
                ftpClient.connect(System.getProperty("playtour.ftp.host", FTP_HOST), Integer.getInteger("playtour.ftp.port", FTP_PORT));
                boolean login = ftpClient.login(FTP_USER_NAME, FTP_PW);
                int replyCode = ftpClient.getReplyCode();
                // Uploads only when login succeeds and the last reply is a 2xx completion;
                // otherwise it just disconnects and returns false.
                if (login && FTPReply.isPositiveCompletion(replyCode)) {
                    ftpClient.changeWorkingDirectory(REMOTE_DIR);
                    ftpClient.setBufferSize(1024);
                    // Binary type sends the file bytes unchanged, and passive mode has the client
                    // open the data connection.
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    ftpClient.setControlEncoding("UTF-8");
                    ftpClient.enterLocalPassiveMode();
                    FileInputStream fileInputStream = new FileInputStream(filePath);
                    try {
                        // The result is true only when storeFile reports the transfer complete.
                        z = ftpClient.storeFile(fileName, fileInputStream);
                    } finally {
                        closeQuietly(fileInputStream);
                    }
                }
                try {
                    ftpClient.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    ftpClient.disconnect();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return z;
        } catch (Throwable th) {
            try {
                ftpClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            throw th;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored and close failures are swallowed, so error paths can pass streams that
        // were never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
