/*
 * Wraps the user's secondary info and delegates its conversion to a UserProfile, yielding null
 * when secInfo is unset.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.telsano.data.UserProfile;
import com.syrozo.obd_logic_frame.mgr_net.OLNUserSecondaryInfo;

public class OLNReqFuncParamUserUpdateUserSecdaryInfo extends OLNReqFuncParam{
    public OLNUserSecondaryInfo secInfo;

    public UserProfile toOwnerModel() {
        return secInfo == null ? null : secInfo.toOwnerModel();
    }
}
