/*
 * An interface with no methods, usable only as a shared marker type.
 */
package com.syrozo.obd_logic_frame;

public interface WebBaseCB {
}
