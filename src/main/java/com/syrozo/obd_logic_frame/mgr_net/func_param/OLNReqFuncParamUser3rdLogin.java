/*
 * Wraps third-party login info and hands its conversion to a RequestSignature to that info object,
 * returning null when none is set.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.telsano.data.RequestSignature;
import com.syrozo.obd_logic_frame.mgr_net.OLNUserEssentialInfo3rd;

public class OLNReqFuncParamUser3rdLogin extends OLNReqFuncParam{
    public OLNUserEssentialInfo3rd userEssInfo;

    public RequestSignature toLogon2Model(){
        if(null == userEssInfo){
            return null;
        }
        return userEssInfo.toLogon2Model();
    }
}
