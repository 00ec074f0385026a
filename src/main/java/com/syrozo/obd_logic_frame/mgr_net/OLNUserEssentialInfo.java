/*
 * Carries an account and password and copies them both ways, to and from a SecureValue's name and
 * value.
 */
package com.syrozo.obd_logic_frame.mgr_net;

public class OLNUserEssentialInfo {
	public String  account;     //account
	public String  password;    //password

	public com.telsano.data.SecureValue toLogonModel() {
		com.telsano.data.SecureValue m = new com.telsano.data.SecureValue();

		m.setName (account);
		m.setValue(password);

		return m;
	}

	/**
	 * A null model leaves both fields as they were.
	 */
	public void fromLogonModel(com.telsano.data.SecureValue m) {
		if (m!=null) {
			account   = m.getName();
			password  = m.getValue();
		}
	}
}
