package com.syrozo.obd_logic_frame.mgr_warn;

public class StaticUtilWarn {
    public static boolean OLWarnLeafCondAttr_IsCanSet(int mask)
    {
        // Bit 0 of the leaf condition's attr tells whether the user may change it.
        return ((mask & 0x000001) == 1);
    }

    /**
     * Returns mask with bit 0 set or cleared; the caller stores it back into attr.
     */
    public static int OLWarnLeafCondAttr_SetCanSet(int mask,boolean can)
    {
        if (can)
        {
           mask |= 0x000001;
        }
        else
        {
           mask &= ~0x000001;
        }
        return mask;
    }
}
