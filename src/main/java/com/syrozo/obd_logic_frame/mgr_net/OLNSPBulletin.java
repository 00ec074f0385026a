/*
 * Fills a bulletin from a Notice: the timestamp becomes whole seconds (0 when absent), and the
 * title, content and tags become title, desc and picIds; a null Notice changes nothing.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import com.telsano.data.Notice;

public class OLNSPBulletin {
    public int time ;
    public String title ;
    public String desc ;
    public String[] picIds ;

    public void fromSPProclamationModel(Notice model) {
        if (model != null) {
            if (model.getTimestamp() != null) {
                time = (int) (model.getTimestamp().getTime() / 1000) ;
            } else {
                time = 0 ;
            }
            title = model.getTitle() ;
            desc = model.getContent() ;
            picIds = model.getTags() ;
        }
    }
}
