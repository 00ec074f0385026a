/*
 * Packs the logon name, the password and the verification code into an EncodedEntry for a
 * code-based password reset. A fresh entry is made on each call, and no field is checked.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.telsano.data.EncodedEntry;
import com.telsano.data.Message2;

public class OLNReqFuncParamUserRetrievePWByCode extends OLNReqFuncParam{
    public String logonName;
    public String password;
    public Message2 vcode;

    public EncodedEntry toResetPasswordModel(){
        EncodedEntry encodedEntry = new EncodedEntry();

        encodedEntry.setName(logonName);
        encodedEntry.setValue(password);
        encodedEntry.setPayload(vcode);

        return encodedEntry;
    }
}
