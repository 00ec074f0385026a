/*
 * Fills a hotline from a Region, taking the title from its name and the phone number from its
 * province property; a null model is ignored.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import com.telsano.data.Region;

public class OLNSPHotline {
    public String title ;
    public String tel ;

    public void fromSPHotlineModel(Region model) {
        if (model != null) {
            title = model.getName() ;
            tel = model.getProvince() ;
        }
    }
}
