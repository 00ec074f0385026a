/*
 * Plain record of one push message. The read flag, time and type are boxed Long values, so each
 * may be null, and unboxing a null one throws.
 */
package com.syrozo.obd_logic_frame;

/**
 * One row of the push message table (OLMgrPushMessage).
 */
public class OLPushMessageInfo
{
    public int     mId;
    public Long    mIsRead;
    public Long    mMsgTime;
    public String  mMsgTittle;
    public String  mMsgDetail;
    public Long    mType;
    public String  mUrl;
    public String  uuid;
    public String  title;
    public String  desc;
    public String  vehicleType;
    public String  version;
    public String  attr;
    public String  mPicUrl;
    public String  picfile;
}
