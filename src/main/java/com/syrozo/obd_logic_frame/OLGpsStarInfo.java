/*
 * Holds one satellite report: a time, a count and a list of per-satellite entries.
 */
package com.syrozo.obd_logic_frame;

import java.util.ArrayList;
import java.util.Date;

public class OLGpsStarInfo
{
    public Date                 time;        // 时间
    /**
     * addsatInfo does not update this, so it is set separately from the list's size.
     */
    public int                  num;         //搜索到的卫星数量
    public ArrayList<satInfo>   satInfos = new ArrayList<satInfo>();
    
    /**
     * Inner class, so each entry belongs to an OLGpsStarInfo. Its constructor is package-private,
     * so code outside the package adds entries through addsatInfo.
     */
    public class satInfo
    {
        public int satNo;     //卫星编号
        public int UpAngle;   //卫星仰角
        public int angle;     //卫星方位角
        public int sn;        //卫星信号强度
        
        satInfo(int no, int upang, int ang, int signstr)
        {
            satNo =     no;
            UpAngle =   upang;
            angle =     ang;
            sn =        signstr;
        }
    }
    
    public void addsatInfo(int satNo, int UpAngle, int angle,int sn)
    {
        satInfos.add(new satInfo(satNo, UpAngle, angle, sn ));
    }
}
