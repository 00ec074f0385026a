/*
 * Maps a vehicle's fixed attributes to and from a VehicleInfo whose generically named slots carry
 * them: fuel grade in file count, displacement in density, fuel price in file percent, gearbox
 * kind in total times and buy date in publish date. The UUID travels as a string through the
 * OLMgrCtrl controller's converters. Incoming null numbers become 0, except the gearbox kind,
 * which falls back to its "other" code.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;

import java.util.Date;

public class OLNVehicleBaseInfo {
	public OLUuid uuid;

	public int    vehicleType;
	public int    gasKind;
	public float  vehicleED;
	public float  gasPrice;
	public int    gearBoxKind;
	public Date   buyDate;
	public String vehicleId;   //车型
	public String engineId;    //发动机型号
	public String portraitID;

	/**
	 * These are the gearbox codes kept in gearBoxKind: 0xFF marks other, and 1 through 9 mark the
	 * named kinds.
	 */
	public final static int OLCBN_GEAR_BOX_KIND_Other                = 0x000000FF;
	public final static int OLCBN_GEAR_BOX_KIND_MT                   = 0x00000001;
	public final static int OLCBN_GEAR_BOX_KIND_AUTO                 = 0x00000002;
	public final static int OLCBN_GEAR_BOX_KIND_HALF_AUTO            = 0x00000003;
	public final static int OLCBN_GEAR_BOX_KIND_MT_A                 = 0x00000004;
	public final static int OLCBN_GEAR_BOX_KIND_CVT                  = 0x00000005;
	public final static int OLCBN_GEAR_BOX_KIND_Stepless_MT_integrated  = 0x00000006;
	public final static int OLCBN_GEAR_BOX_KIND_ECVT                 = 0x00000007;
	public final static int OLCBN_GEAR_BOX_KIND_Continuous_tiptronic = 0x00000008;
	public final static int OLCBN_GEAR_BOX_KIND_Dual_Clutch          = 0x00000009;	

	public com.telsano.data.VehicleInfo toVehicleFundamentalModel() {
		com.telsano.data.VehicleInfo m = new com.telsano.data.VehicleInfo();

		// The UUID goes out in the string form produced by the shared controller.
		m.setRecordId         (OLMgrCtrl.GetCtrl().GetUuidToString(uuid));
		m.setType             (vehicleType);      //车的类别
		m.setFileCount        (gasKind);          //燃油牌号
		m.setDensity          (vehicleED);        //排量
		m.setFilePercent      (gasPrice);         //油价
		m.setTotalTimes       (gearBoxKind);      //变速箱类别，取值为OLCBN_GEAR_BOX_KIND_*
		m.setPublishDate      (buyDate);          //购买日期
		m.setVersionName      (vehicleId);        //车型
		m.setEnName           (engineId);         //发动机型号
		m.setAddress          (portraitID);

		return m;
	}

	public void fromVehicleFundamentalModel(com.telsano.data.VehicleInfo m) {
		if (m!=null) {
			// The record ID is parsed back into an OLUuid by the same controller, so a round trip
			// depends on the two controller conversions matching.
			uuid                  = OLMgrCtrl.GetCtrl().GetUuidFromString(m.getRecordId());

			if (m.getType()==null) {
				vehicleType = 0;
			} else {
				vehicleType = m.getType();
			}

			if (m.getFileCount()==null) {
				gasKind = 0;
			} else {
				gasKind = m.getFileCount();
			}

			if (m.getDensity()==null) {
				vehicleED = 0;
			} else {
				vehicleED = m.getDensity();
			}

			if (m.getFilePercent()==null) {
				gasPrice = 0;
			} else {
				gasPrice = m.getFilePercent();
			}

			if (m.getTotalTimes()==null) {
				// A missing gearbox kind falls back to OLCBN_GEAR_BOX_KIND_Other, not 0, because 0
				// is not one of the defined codes.
				gearBoxKind = 0x000000FF;
			} else {
				gearBoxKind = m.getTotalTimes();
			}

			// The strings and the date are copied as they are, nulls included.
			buyDate               = m.getPublishDate();
			vehicleId             = m.getVersionName();
			engineId              = m.getEnName();
			portraitID            = m.getAddress();
		}
	}
}
