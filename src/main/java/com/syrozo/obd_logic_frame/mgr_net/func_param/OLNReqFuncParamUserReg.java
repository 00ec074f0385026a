/*
 * Builds a ServiceResult for account signup from the essential info, the secondary info and any
 * vehicles. It stamps the result with the default locale's country, the app package name and a
 * fixed platform string.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.telsano.data.DriveSnapshot;
import com.telsano.data.ServiceResult;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_net.OLNUserEssentialInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_net.OLNVehicleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OLNReqFuncParamUserReg extends OLNReqFuncParam{
    public OLNUserEssentialInfo userEssInfo;
    public OLNUserSecondaryInfo userSecInfo;
    public OLNVehicleInfo[] vehicleInfos;

    public ServiceResult toOwnerSignupModel() {
    	ServiceResult result = new ServiceResult();
        // The country comes from the default Locale, for example "US"; the package name needs
        // OLMgrCtrl's controller to hold a context.
        result.setReference(Locale.getDefault().getCountry());
        result.setPrimaryKey(OLMgrCtrl.GetCtrl().mCtx.getPackageName());
        result.setPlatform("android");
        if (null != userEssInfo) {
            result.setLocation(userEssInfo.toLogonModel());
        }
        if (null != userSecInfo){
            result.setInfo(userSecInfo.toOwnerModel());
        }
        // Items stay unset when vehicleInfos is null or empty; every element must be non-null, or
        // the loop throws.
        if ((null != vehicleInfos)&&(vehicleInfos.length > 0)){
            List<DriveSnapshot> items = new ArrayList<>();
            for (int i = 0; i < vehicleInfos.length; ++i){
                items.add(vehicleInfos[i].toVehicleModel());
            }
            result.setItems(items);
        }
        return result;
    }
}
