/*
 * Shared integer code tables for the user and vehicle model: sex, gearbox kind, connection state,
 * last-warning cause, file-sync state, group type, group service kind and succor kind. Other
 * classes in this package use them as defaults, for example the unknown sex in OLUserSecondaryInfo
 * and the unknown warning cause in OLLastWarningInfo.
 */
package com.syrozo.obd_logic_frame.mgr_user;

public class StaticUtilUser {
	public static final int OLI_USER_SEX_UNKNOWN =       0;
	public static final int OLI_USER_SEX_MALE =          1;
	public static final int OLI_USER_SEX_FEMALE =        2;

	/**
	 * Gearbox kinds run from 0 to 9 without gaps, plus 255 for other.
	 */
	public static final int OLI_GEAR_BOX_KIND_NULL = 	0;
	public static final int OLI_GEAR_BOX_KIND_MT = 	1;
	public static final int OLI_GEAR_BOX_KIND_AUTO = 	2;
	public static final int OLI_GEAR_BOX_KIND_HALF_AUTO =	3;		//带离合自动
	public static final int OLI_GEAR_BOX_KIND_MT_A =		4;
	public static final int OLI_GEAR_BOX_KIND_CVT =		5;
	public static final int OLI_GEAR_BOX_KIND_Stepless_MT_integrated =		6;
	public static final int OLI_GEAR_BOX_KIND_ECVT =		7;
	public static final int OLI_GEAR_BOX_KIND_Continuous_tiptronic =		8;
	public static final int OLI_GEAR_BOX_KIND_Dual_Clutch =		9;
	/**
	 * CNT is 10 while the Other code is 255, so a table of CNT entries indexed by kind code would
	 * not reach Other directly.
	 */
	public static final int OLI_GEAR_BOX_KIND_CNT =	10;		//包括OTHER项
	public static final int OLI_GEAR_BOX_KIND_Other =	255;

	/**
	 * Connection states run from 0 to 3, and Idle is 0, which is also the value of an unset int
	 * field.
	 */
	public static final int OLI_CONNECT_STATUS_Idle = 		0;
	public static final int OLI_CONNECT_STATUS_Chunnel_Building = 1;	
	public static final int OLI_CONNECT_STATUS_Connecting = 		2;
	public static final int OLI_CONNECT_STATUS_Connected = 		3;
	
	public static final int OLI_DEVICE_LAST_WARN_LowVoltage = 0;
	public static final int OLI_DEVICE_LAST_WARN_FaultCode = 1;
	public static final int OLI_DEVICE_LAST_WARN_HighWaterTemperature = 2;
	public static final int OLI_DEVICE_LAST_WARN_TFFill = 3;
	/**
	 * Unknown is -1, which keeps it apart from the non-negative real causes;
	 * OLLastWarningInfo.Clear uses it.
	 */
	public static final int OLI_DEVICE_LAST_WARN_Unknown = -1;
	
	public static final int OLI_DEVICE_SYNC_FILE_STATUS_IDLE = 0;
	public static final int OLI_DEVICE_SYNC_FILE_STATUS_PREPARE = 1;
	public static final int OLI_DEVICE_SYNC_FILE_STATUS_RUNING = 2;
	public static final int OLI_DEVICE_SYNC_FILE_STATUS_FINISHED = 3;
	public static final int OLI_DEVICE_SYNC_FILE_STATUS_DELPREPARE = 4;
	public static final int OLI_DEVICE_SYNC_FILE_STATUS_DELING = 5;
	
	//群组ID
	public static final int OLI_GROUP_NULL_ID = 		0;
	/**
	 * Group types start at 101; 0 above means no group and 999 means other.
	 */
	public static final int OLI_GROUP_TYPE_4S = 		101;
	public static final int OLI_GROUP_TYPE_InsuranceAgent = 		102;
	public static final int OLI_GROUP_TYPE_SuccorAgent = 		103;
	public static final int OLI_GROUP_TYPE_WashVehicleAgent = 104;
	public static final int OLI_GROUP_TYPE_HairdressingAgent = 105;
	public static final int OLI_GROUP_TYPE_GasStation = 106;
	public static final int OLI_GROUP_TYPE_Parking = 		107;
	public static final int OLI_GROUP_TYPE_Club = 		108;
	public static final int OLI_GROUP_TYPE_RepairAgent = 		109;
	public static final int OLI_GROUP_TYPE_RefitAgent = 		110;
	public static final int OLI_GROUP_TYPE_Other = 		999;

	//群组功能项
	public static final int OLI_SP_SERVICE_KIND_MAINTAIN = 1;	//保养项
	/**
	 * Service kinds, starting with MAINTAIN above, are single-bit flags from 1 to 0x40, so a set
	 * of services fits in one int: e.g. MAINTAIN | INSURANCE = 1 | 4 = 5, and (set & INSURANCE) !=
	 * 0 tests membership.
	 */
	public static final int OLI_SP_SERVICE_KIND_REPAIR = 2;	//维修项
	public static final int OLI_SP_SERVICE_KIND_INSURANCE = 4;	//保险项
	public static final int OLI_SP_SERVICE_KIND_SUCCOR = 8;	//救援项
	public static final int OLI_SP_SERVICE_KIND_LONG_DIST_DIAGNOSE = 0x10;	//远距离诊断项
	public static final int OLI_SP_SERVICE_KIND_DRIVE_CARD_YEAR_CHECK = 0x20;	//驾驶证年审
	public static final int OLI_SP_SERVICE_KIND_VEHICLE_YEAR_CHECK = 0x40;	//车辆年审

	//群组救援项
	public static final int OLI_SP_SUCCOR_KIND_NULL = 		0;			
	/**
	 * Succor kinds run from 0 to 6, COUNT = 7 covers exactly that range, and 255 for other lies
	 * outside it.
	 */
	public static final int OLI_SP_SUCCOR_KIND_NoOio = 		1;
	public static final int OLI_SP_SUCCOR_KIND_Anchor = 		2;
	public static final int OLI_SP_SUCCOR_KIND_TyreBlast = 		3;
	public static final int OLI_SP_SUCCOR_KIND_Water = 			4;
	public static final int OLI_SP_SUCCOR_KIND_PumpElectricity = 		5;
	public static final int OLI_SP_SUCCOR_KIND_TrailCar =		6;
	public static final int OLI_SP_SUCCOR_KIND_COUNT =		7;
	public static final int OLI_SP_SUCCOR_KIND_OTHER =		255;
	
}
