/*
 * Callback interface whose single method is called when a recovery succeeds.
 */
package com.syrozo.obd_logic_frame;

public interface RecoveryListener
{
	public abstract void onRecoverySuccess();
}
