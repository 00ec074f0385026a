/*
 * Converts a repair appointment to and from a TimedRecord using the same field pairing as the
 * maintenance session. fromAppointmentInfo first reads the shared fields through
 * fromAppointmentModel. It then turns the FlagResponse success flag into a confirmed or
 * unconfirmed label in the controller's language.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import com.telsano.data.FlagResponse;
import com.telsano.data.TimedRecord;
import com.syrozo.obd_logic_frame.OLMgrCtrl;

import java.util.Date;

public class OLNSPRepairSession {
    /**
     * Holds a label for display, filled only by fromAppointmentInfo and never written to the
     * model.
     */
    public String status ;
    public int bespeak ; // 预约时间
    public String linkMan ; // 车主姓名
    public String linkTel ; // 车主电话
    public int curDistance ; // 公里数
    public String remark ; // 故障说明

    public TimedRecord toAppointmentModel() {
        TimedRecord ret = new TimedRecord() ;
        // Multiplying by 1000L avoids int overflow, since 1,700,000,000 s times 1000 would not fit
        // in an int.
        ret.setDate(new Date(bespeak*1000L));
        ret.setName(linkMan) ;
        ret.setAddress(linkTel) ;
        ret.setCount(curDistance) ;
        ret.setRemark(remark) ;
        return ret ;
    }

    public void fromAppointmentModel(TimedRecord model) {
        if (model != null) {
            if (model.getDate() != null) {
                // Truncates to whole seconds, and a missing date resets bespeak to 0.
                bespeak = (int)(model.getDate().getTime()/1000) ;
            } else {
                bespeak = 0 ;
            }
            linkMan = model.getName() ;
            linkTel = model.getAddress() ;
            if (model.getCount() != null) {
                curDistance = model.getCount() ;
            } else {
                curDistance = 0 ;
            }
            remark = model.getRemark() ;
        }
    }

    public void fromAppointmentInfo(FlagResponse model) {
        if (model != null) {
            fromAppointmentModel(model) ;
            if (model.getSuccess() != null) {
                // mLanguage 0 gives the Chinese labels and other values the English ones. A
                // missing flag is shown as unconfirmed.
                if (OLMgrCtrl.GetCtrl().mLanguage == 0) {
                    status = model.getSuccess() ? "确认" : "未确认" ;
                } else {
                    status = model.getSuccess() ? "Confirmed" : "Unconfirmed" ;
                }
            } else {
                if (OLMgrCtrl.GetCtrl().mLanguage == 0) {
                    status = "未确认" ;
                } else {
                    status = "Unconfirmed" ;
                }
            }
        }
    }
}
