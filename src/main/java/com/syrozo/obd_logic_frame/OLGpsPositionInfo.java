package com.syrozo.obd_logic_frame;

import java.util.Date;

public class OLGpsPositionInfo
{
    /**
     * No constructor; stTime is null and the numbers are zero until assigned.
     */
    public Date        stTime;        // 时间
    
    public int  nLatitude;          // 纬度
    public int  nLongitude;         // 经度

    public int nLatPreEncrypt;         // 加密前纬度
    public int nLonPreEncrypt;         // 加密前经度
    
    public float fAltitude;         // 海拔
    public float fAngle;            // 角度, 航向
    public float fSpeed;            // 速度
}
