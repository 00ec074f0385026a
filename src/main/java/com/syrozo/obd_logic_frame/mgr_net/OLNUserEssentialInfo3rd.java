/*
 * Holds an external account type and ID for a third-party logon. toLogon2Model hands both, with
 * appSecret, to RequestSignature.sign, and fromLogon2Model reads them back from the app name and
 * device ID.
 */
package com.syrozo.obd_logic_frame.mgr_net;

public class OLNUserEssentialInfo3rd {
	public OLNUserEssentialInfo3rd() {
	}

	public  String extAccountType;
	public  String extAccountID;   //user id
	private String appSecret;

	public com.telsano.data.RequestSignature toLogon2Model() {
		com.telsano.data.RequestSignature m = new com.telsano.data.RequestSignature();

		m.sign (extAccountType, extAccountID, appSecret);

		return m;
	}

	public void fromLogon2Model(com.telsano.data.RequestSignature m) {
		if (m!=null) {
			extAccountType  = m.getAppName();
			extAccountID    = m.getDeviceId();
		}
	}
}
