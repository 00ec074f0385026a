/*
 * Carries a verification code, its expiry and a random value, copied field for field to and from a
 * Message2 whose name slot holds the random value. The class is Serializable under a fixed
 * serialVersionUID.
 */
package com.syrozo.obd_logic_frame.mgr_net;

public class OLNUserVerificationCodeInfo implements java.io.Serializable {
	private static final long serialVersionUID = -4923285650426026840L;	

	public String code;             //验证码
	/**
	 * This is a boxed Long, so a missing expiry stays null in both directions.
	 */
	public Long   expires;          //过期时间
	public String noise;            //随机数

	public com.telsano.data.Message2 toVerificationCodeModel() {
		com.telsano.data.Message2 m = new com.telsano.data.Message2();

		m.setCode      ( code);
		m.setExpireTime(expires);
		m.setName      (noise);

		return m;
	}
	public void fromVerificationCodeModel(com.telsano.data.Message2 m) {
		if (m!=null) {
			code             = m.getCode();
			expires          = m.getExpireTime();
			noise            = m.getName();
		}
	}

	public OLNUserVerificationCodeInfo() {
	}
}
