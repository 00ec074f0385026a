/*
 * Describes one network request as a kind code plus a set of typed parameter slots. The REQ_KIND_
 * constants name the kinds by area: user account and vehicle, samples, MB, diagnosis, warning,
 * statistics, group, notification and device software. reqKind holds the code, and the slot fields
 * carry the inputs, most of them OLNReqFuncParam subclasses with their own conversion methods. The
 * class has no logic: it neither validates reqKind nor checks which slots are filled.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

/**
 * All state is public and mutable, and there is no explicit constructor. Every slot therefore
 * starts null and reqKind starts at 0, which matches no kind.
 */
public class OLNReqFuncsParam {
    /**
     * Kind codes run from 1 to 66 and each value is used once, so 0 never names a kind and the
     * next free code is 67; the declaration order does not follow the numbers.
     */
    public static final int REQ_KIND_UserRegister              = 1;    // Register
    public static final int REQ_KIND_UserLogin                 = 2;    // Login
    /**
     * Third-party login uses 66, the highest code, although it is declared among the low user
     * kinds.
     */
    public static final int REQ_KIND_UserLogin3rd              = 66;
    public static final int REQ_KIND_UserLogoff                = 3;    // Logoff
    public static final int REQ_KIND_UserUpdatePW              = 4;    // Change password
    public static final int REQ_KIND_UserUpdateUserSecdaryInfo = 5;    // OwnerModify
    public static final int REQ_KIND_UserUpdateUserPortrait    = 6;    // Upload user photo.
    public static final int REQ_KIND_UserGetUserPortrait       = 7;    // Download user photo.
    public static final int REQ_KIND_UserGetVehiclePortrait    = 8;    // Download vehicle photo.
    /**
     * Vehicle edits are split into base, maintenance, dynamic and device updates, with codes 9,
     * 13, 14 and 15.
     */
    public static final int REQ_KIND_UserUpdateVehicleBaseInfo = 9;    // VehicleModify-BaseInfo
    public static final int REQ_KIND_UserUpdateVehiclePortrait = 10;   // Upload vehicle photo.
    public static final int REQ_KIND_UserDelVehicle            = 11;   // VehicleDel
    public static final int REQ_KIND_UserAddVehicle            = 12;   // VehicleAdd
    public static final int REQ_KIND_UserUpdateVehicleMaintainInfo = 13;//VehicleModify-MantainInfo
    public static final int REQ_KIND_UserUpdateVehicleDynaInfo = 14;   // VehicleModify-DynamicInfo
    public static final int REQ_KIND_UserUpdateVehicleDeviceInfo = 15; // VehicleModify-DeviceInfo
    public static final int REQ_KIND_UserSyncUserInfo          = 16;   // SyncUserInfo

    /**
     * Codes 17 to 29 cover drive samples and the MB area.
     */
    public static final int REQ_KIND_SampleUploadSample        = 17;   // UploadSample
    public static final int REQ_KIND_SampleSearchSamples       = 18;   // SearchSamples
    public static final int REQ_KIND_SampleDownloadSample      = 19;   // DownloadSample
    /**
     * The MB, Diag and Warn groups repeat the same search, picture, download, sync-time and upload
     * pattern with separate codes; SearchUnit, for example, is 23, 30 and 40.
     */
    public static final int REQ_KIND_MBSearchSkin              = 20;   // SearchSkin            -MB
    public static final int REQ_KIND_MBDownloadSkinPic         = 21;   // DownloadSkinPic       -MB
    public static final int REQ_KIND_MBDownLoadSkin            = 22;   // DownloadSkin          -MB
    public static final int REQ_KIND_MBSearchUnit              = 23;   // SearchUnit            -MB
    public static final int REQ_KIND_MBDownloadUnitPic         = 24;   // DownloadUnitPic       -MB
    public static final int REQ_KIND_MBDownloadUnit            = 25;   // DownloadUnit          -MB
    public static final int REQ_KIND_MBUploadMyUnitPic         = 26;   // UploadMyUnitPic       -MB
    public static final int REQ_KIND_MBGetMyUnitsSyncTime      = 27;   // GetMyUnitsSyncTime    -MB
    public static final int REQ_KIND_MBDownloadMyUnits         = 28;   // DownloadMyUnits       -MB
    public static final int REQ_KIND_MBUploadMyUnits           = 29;   // UploadMyUnits         -MB

    /**
     * Besides the shared unit pattern, the diagnosis area adds report upload, search and download
     * at 37 to 39.
     */
    public static final int REQ_KIND_DiagSearchUnit            = 30;   // SearchUnit      -Diag
    public static final int REQ_KIND_DiagDownloadUnitPic       = 31;   // DownloadUnitPic -Diag
    public static final int REQ_KIND_DiagDownloadUnit          = 32;   // DownloadUnit    -Diag
    public static final int REQ_KIND_DiagUploadMyUnitPic       = 33;   // UploadMyUnitPic -Diag
    public static final int REQ_KIND_DiagGetMyUnitsSyncTime    = 34;   // GetMyUnitsSyncTime -Diag
    public static final int REQ_KIND_DiagDownloadMyUnits       = 35;   // DownloadMyUnits -Diag
    public static final int REQ_KIND_DiagUploadMyUnits         = 36;   // UploadMyUnits   -Diag
    public static final int REQ_KIND_DiagUploadReport          = 37;   // UploadReport    -Diag
    public static final int REQ_KIND_DiagSearchReports         = 38;   // SearchReports   -Diag
    public static final int REQ_KIND_DiagDownloadReport        = 39;   // DownloadReport  -Diag

    public static final int REQ_KIND_WarnSearchUnit            = 40;   // SearchUnit      -Warn
    public static final int REQ_KIND_WarnDownloadUnitPic       = 41;   // DownloadUnitPic -Warn
    public static final int REQ_KIND_WarnDownloadUnit          = 42;   // DownloadUnit    -Warn
    public static final int REQ_KIND_WarnUploadMyUnitPic       = 43;   // UploadMyUnitPic -Warn
    public static final int REQ_KIND_WarnGetMyUnitsSyncTime    = 44;   // GetMyUnitsSyncTime  -Warn
    public static final int REQ_KIND_WarnDownloadMyUnits       = 45;   // DownloadMyUnits -Warn
    public static final int REQ_KIND_WarnUploadMyUnits         = 46;   // UploadMyUnits   -Warn

    public static final int REQ_KIND_StatGetFuelSamples        = 47;   // GetFuelSamples
    public static final int REQ_KIND_StatGetTourSamples        = 48;   // GetTourSamples

    /**
     * Group codes 49 to 59 pair each session type (maintain, repair and succor) with a commit code
     * from 54 to 56 and a query code from 57 to 59.
     */
    public static final int REQ_KIND_GroupSearchMyGroups       = 49;   // SearchMyGroups
    public static final int REQ_KIND_GroupDownloadLogo         = 50;   // DownloadLogo   -Group
    public static final int REQ_KIND_GroupDownloadMemberPhoto  = 51;   // DownloadMemberPhoto  -Group
    public static final int REQ_KIND_GroupGetBulletins         = 52;   // GetBulletins     -Group
    public static final int REQ_KIND_GroupDownloadBulletinPic  = 53;   // DownloadBulletinPic  -Group
    public static final int REQ_KIND_GroupCommitMaintainSession= 54;   // CommitMaintainSession -Group
    public static final int REQ_KIND_GroupCommitRepairSession  = 55;   // CommitRepairSession   -Group
    public static final int REQ_KIND_GroupCommitSuccorSession  = 56;   // CommitSuccorSession   -Group
    public static final int REQ_KIND_GroupQueryMaintainSessions= 57;   // QueryMaintainSessions -Group
    public static final int REQ_KIND_GroupQueryRepairSessions  = 58;   // QueryRepairSessions   -Group
    public static final int REQ_KIND_GroupQuerySuccorSessions  = 59;   // QuerySuccorSessions   -Group

    public static final int REQ_KIND_NotifyGetNotify           = 60;   // GetNotify        -Notification
    public static final int REQ_KIND_NotifyDownloadPic         = 61;   // DownloadPic      -Notification

    /**
     * Codes 62 and 63 cover device version lookup and software download.
     */
    public static final int REQ_KIND_SearchDeviceVersion       = 62;   // SearchDeviceVersion  -version
    public static final int REQ_KIND_DownloadDeviceSoftware    = 63;   // DownloadDeviceSoftware -Software
    /**
     * 64 and 65 sit at the end, apart from the diagnosis and sample groups their names place them
     * in.
     */
    public static final int REQ_KIND_DiagUpdateLoadSession = 64;
    public static final int REQ_KIND_SampleDeleteSample = 65;


    /**
     * Holds one of the REQ_KIND_ codes; nothing in this class checks it against the range 1 to 66
     * or against which slot is set.
     */
    public int reqKind;

    /**
     * The 66 slot fields follow the same order as the kind constants, one for each code, and stay
     * null until a caller assigns them.
     */
    public OLNReqFuncParamUserReg paramUserReg;
    /**
     * The plain login slot converts to a SecureValue and the third-party one to a
     * RequestSignature; each gives null when its user info is missing.
     */
    public OLNReqFuncParamUserLogin paramUserLogin;
    public OLNReqFuncParamUser3rdLogin paramUserLogin3rd;
    /**
     * Logoff, the MB, Diag and Warn sync-time and my-units downloads, and the device version
     * search use the bare OLNReqFuncParam type, so they carry only what that base class holds.
     */
    public OLNReqFuncParam paramUserLogoff;
    public OLNReqFuncParamUserUpdatePW paramUserUpdatePW;
    public OLNReqFuncParamUserUpdateUserSecdaryInfo paramUserUpdateUserSecdaryInfo;
    /**
     * Named with a capital P, unlike the other slots; code that reads it must use this exact name.
     */
    public OLNReqFuncParamUserUpdateUserPortrait ParamUserUpdateUserPortrait;
    public OLNReqFuncParamUserGetUserPortrait paramUserGetUserPortrait;
    public OLNReqFuncParamUserGetVehiclePortrait paramUserGetVehiclePortrait;
    public OLNReqFuncParamUserUpdateVehicleBaseInfo paramUserUpdateVehicleBaseInfo;
    public OLNReqFuncParamUserUpdateVehiclePortrait paramUserUpdateVehiclePortrait;
    public OLNReqFuncParamUserDelVehicle paramUserDelVehicle;
    public OLNReqFuncParamUserAddVehicle paramUserAddVehicle;
    public OLNReqFuncParamUserUpdateVehicleMaintainInfo paramUserUpdateVehicleMaintainInfo;
    public OLNReqFuncParamUserUpdateVehicleDynaInfo paramUserUpdateVehicleDynaInfo;
    public OLNReqFuncParamUserUpdateVehicleDeviceInfo paramUserUpdateVehicleDeviceInfo;
    /**
     * toOwnerSyncModel on this slot needs secInfo to be non-null before it runs.
     */
    public OLNReqFuncParamUserSyncUserInfo paramUserSyncUserInfo;

    /**
     * Its toSampleModel yields null unless the data file can be read, is non-empty, and matches
     * binaryDataFileSize.
     */
    public OLNReqFuncParamSampleUploadSample paramSampleUploadSample;
    public OLNReqFuncParamSampleSearchSamples paramSampleSearchSamples;
    public OLNReqFuncParamSampleDownloadSample paramSampleDownloadSample;
    public OLNReqFuncParamMBSearchSkin paramMBSearchSkin;
    public OLNReqFuncParamMBDownloadSkinPic paramMBDownloadSkinPic;
    public OLNReqFuncParamMBDownLoadSkin paramMBDownLoadSkin;
    public OLNReqFuncParamMBSearchUnit paramMBSearchUnit;
    public OLNReqFuncParamMBDownloadUnitPic paramMBDownloadUnitPic;
    public OLNReqFuncParamMBDownloadUnit paramMBDownloadUnit;
    public OLNReqFuncParamMBUploadMyUnitPic paramMBUploadMyUnitPic;
    public OLNReqFuncParam paramMBGetMyUnitsSyncTime;
    public OLNReqFuncParam paramMBDownloadMyUnits;
    public OLNReqFuncParamMBUploadMyUnits paramMBUploadMyUnits;

    public OLNReqFuncParamDiagSearchUnit paramDiagSearchUnit;
    public OLNReqFuncParamDiagDownloadUnitPic paramDiagDownloadUnitPic;
    public OLNReqFuncParamDiagDownloadUnit paramDiagDownloadUnit;
    public OLNReqFuncParamDiagUploadMyUnitPic paramDiagUploadMyUnitPic;
    public OLNReqFuncParam paramDiagGetMyUnitsSyncTime;
    public OLNReqFuncParam paramDiagDownloadMyUnits;
    public OLNReqFuncParamDiagUploadMyUnits paramDiagUploadMyUnits;
    /**
     * Its toInspectionReportModel only produces a model when all five fields are set and the
     * stored file length equals fileSize.
     */
    public OLNReqFuncParamDiagUploadReport paramDiagUploadReport;
    public OLNReqFuncParamDiagSearchReports paramDiagSearchReports;
    public OLNReqFuncParamDiagDownloadReport paramDiagDownloadReport;

    public OLNReqFuncParamWarnSearchUnit paramWarnSearchUnit;
    public OLNReqFuncParamWarnDownloadUnitPic paramWarnDownloadUnitPic;
    public OLNReqFuncParamWarnDownloadUnit paramWarnDownloadUnit;
    public OLNReqFuncParamWarnUploadMyUnitPic paramWarnUploadMyUnitPic;
    public OLNReqFuncParam paramWarnGetMyUnitsSyncTime;
    public OLNReqFuncParam paramWarnDownloadMyUnits;
    public OLNReqFuncParamWarnUploadMyUnits paramWarnUploadMyUnits;

    public OLNReqFuncParamStatGetFuelSamples paramStatGetFuelSamples;
    public OLNReqFuncParamStatGetTourSamples paramStatGetTourSamples;

    public OLNReqFuncParamGroupSearchMyGroups paramGroupSearchMyGroups;
    public OLNReqFuncParamGroupDownloadLogo paramGroupDownloadLogo;
    public OLNReqFuncParamGroupDownloadMemberPhoto paramGroupDownloadMemberPhoto;
    public OLNReqFuncParamGroupGetBulletins paramGroupGetBulletins;
    public OLNReqFuncParamGroupDownloadBulletinPic paramGroupDownloadBulletinPic;
    public OLNReqFuncParamGroupCommitMaintainSession paramGroupCommitMaintainSession;
    public OLNReqFuncParamGroupCommitRepairSession paramGroupCommitRepairSession;
    public OLNReqFuncParamGroupCommitSuccorSession paramGroupCommitSuccorSession;
    public OLNReqFuncParamGroupQueryMaintainSessions paramGroupQueryMaintainSessions;
    public OLNReqFuncParamGroupQueryRepairSessions paramGroupQueryRepairSessions;
    public OLNReqFuncParamGroupQuerySuccorSessions paramGroupQuerySuccorSessions;

    public OLNReqFuncParamNotifyGetNotify paramNotifyGetNotify;
    public OLNReqFuncParamNotifyDownloadPic paramNotifyDownloadPic;

    public OLNReqFuncParam paramSearchDeviceVersion;
    public OLNReqFuncParamDownloadDeviceSoftware paramDownloadDeviceSoftware;

    /**
     * The slot after the code-64 position is typed OLNReqFuncParamDiagUploadCheckSession.
     */
    public OLNReqFuncParamDiagUploadCheckSession paramDiagUploadCheckSession;
    /**
     * This slot's type does not extend OLNReqFuncParam, so it lacks whatever that base class
     * provides.
     */
    public OLNReqFuncParamSampleDeleteSample paramSampleDeleteSample;
}
