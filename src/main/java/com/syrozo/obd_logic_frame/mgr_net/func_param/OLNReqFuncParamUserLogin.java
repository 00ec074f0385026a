/*
 * Wraps the user's essential info for login and turns it into a SecureValue through that info's
 * own conversion, or null when the info is absent.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.telsano.data.SecureValue;
import com.syrozo.obd_logic_frame.mgr_net.OLNUserEssentialInfo;

public class OLNReqFuncParamUserLogin extends OLNReqFuncParam {

    public OLNUserEssentialInfo userEssInfo;

    public SecureValue toLogonModel() {
        SecureValue value = null;
        if (userEssInfo != null) {
            value = userEssInfo.toLogonModel();
        }
        return value;
    }

}
