/*
 * Fills one group member from a Location2: the name and phone map directly, the description
 * becomes brief, and the address property carries the avatar id; a null model changes nothing.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import com.telsano.data.Location2;

public class OLNSPGroupMember {
    public String name ;
    public String tel ;
    public String brief ;
    public String avatarId ;

    public void fromSPWaiterModel(Location2 model) {
        if (model != null) {
            name = model.getName() ;
            tel = model.getPhone() ;
            brief = model.getDescription() ;
            avatarId = model.getAddress() ;
        }
    }
}
