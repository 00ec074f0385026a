/*
 * Turns the old and new password fields into a fresh Credentials object for a password change;
 * neither field is checked for null.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.telsano.data.Credentials;

public class OLNReqFuncParamUserUpdatePW extends OLNReqFuncParam{
    public String oldPW;
    public String newPW;

    public Credentials toChangePasswordModel() {
    	Credentials credential = new Credentials();
        credential.setUsername(newPW);
        credential.setPassword(oldPW);
        return credential;
    }
}
