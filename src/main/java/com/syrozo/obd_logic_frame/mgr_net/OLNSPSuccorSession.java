/*
 * Converts a rescue request to and from a MeasuredRecord, carrying the time, contact, remark,
 * position, address text and request kind. The position's x and y travel in the hours and volume
 * properties. fromRescueRequestInfo passes a CheckedRecord to fromRescueRequestModel, then sets a
 * localized status from its checked flag.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import com.telsano.data.CheckedRecord;
import com.telsano.data.MeasuredRecord;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLShapePoint;

import java.util.Date;

public class OLNSPSuccorSession {
    /**
     * Request kinds are stored in succorKind and sent as the model's type. They run 1 to 6 with
     * OTHER at 255, so the values are not contiguous.
     */
    public static final int OLCBN_SP_SUCCOR_KIND_NoOio               = 1  ; // 没油
    public static final int OLCBN_SP_SUCCOR_KIND_Anchor              = 2  ; // 抛锚
    public static final int OLCBN_SP_SUCCOR_KIND_TyreBlast           = 3  ; // 爆胎
    public static final int OLCBN_SP_SUCCOR_KIND_Water               = 4  ; // 积水
    public static final int OLCBN_SP_SUCCOR_KIND_PumpElectricity     = 5  ; // 用电
    public static final int OLCBN_SP_SUCCOR_KIND_TrailCar            = 6  ; // 拖车
    public static final int OLCBN_SP_SUCCOR_KIND_OTHER               = 255; // 其他
    /**
     * Counts the seven kinds above; it is not the largest kind value.
     */
    public static final int OLCBN_SP_SUCCOR_KIND_COUNT               = 7  ; // 总数

    public String status ;
    public int bespeak ; // 预约时间
    public String linkMan ; // 车主姓名
    public String linkTel ; // 车主电话
    public OLShapePoint locPos ; // 位置
    public String posAddr ;
    public int succorKind ; // 求助类型
    public String remark ; // 故障说明

    public MeasuredRecord toRescueRequestModel() {
        MeasuredRecord ret = new MeasuredRecord() ;
        ret.setDate(new Date(bespeak*1000L));
        ret.setName(linkMan);
        ret.setAddress(linkTel);
        ret.setRemark(remark);
        // With no position set, hours and volume stay unset on the new record.
        if (locPos != null) {
            ret.setHours(locPos.x);
            ret.setVolume(locPos.y);
        }
        ret.setLabel(posAddr);
        ret.setType(succorKind) ;
        return ret ;
    }

    public void fromRescueRequestModel(MeasuredRecord model) {
        if (model != null) {
            if (model.getDate() != null) {
                bespeak = (int)(model.getDate().getTime()/1000) ;
            } else {
                bespeak = 0 ;
            }
            linkMan = model.getName() ;
            linkTel = model.getAddress() ;
            remark = model.getRemark() ;
            // A new point always replaces the earlier one, even when both coordinates are null.
            locPos = new OLShapePoint() ;
            if (model.getHours() != null) locPos.x = model.getHours() ;
            if (model.getVolume() != null) locPos.y = model.getVolume() ;
            posAddr = model.getLabel() ;
            // A null type keeps the previous succorKind, while a null date resets bespeak to 0.
            if (model.getType() != null) {
                succorKind = model.getType();
            }
        }
    }

    public void fromRescueRequestInfo(CheckedRecord model) {
        if (model != null) {
            fromRescueRequestModel(model) ;
            if (model.getChecked() != null) {
                // Language 0 picks the Chinese labels and other values the English ones. A null
                // checked flag gives the unconfirmed label.
                if (OLMgrCtrl.GetCtrl().mLanguage == 0) {
                    status = model.getChecked() ? "确认" : "未确认" ;
                } else {
                    status = model.getChecked() ? "Confirmed" : "Unconfirmed" ;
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
