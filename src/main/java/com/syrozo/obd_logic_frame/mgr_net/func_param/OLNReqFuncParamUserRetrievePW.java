/*
 * Builds a Contact from a logon name and a mobile number for password retrieval; neither field is
 * checked for null.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.telsano.data.Contact;

public class OLNReqFuncParamUserRetrievePW extends OLNReqFuncParam{
    public String logonName;
    public String mobile;

    public Contact toOwnerCredentialModel( ){
        Contact ret = new Contact();
        ret.setName(logonName);
        ret.setMobile(mobile);
        return ret;
    }
}
