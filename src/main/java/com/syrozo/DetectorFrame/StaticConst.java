/*
 * Shared constants and bit helpers for the detector: a log tag, numeric kind codes for POI records
 * and SG actions, a bit mask layout for enabling kinds, and decoders for a packed action
 * attribute. Kind codes 1 to 28 are plain numbers, while the DC_SGA_ENABLE_ values are single-bit
 * flags that are combined and tested with isSGAEnable, SetSGAEnableTrue and SetSGAEnableFalse. In
 * the values shown, the flag for SGA kind n is 1 shifted left by n minus one; for example, kind 9
 * maps to 0x100. The attribute decoders split one int into a limit speed in the low byte and a
 * warning level in the next byte.
 */
package com.syrozo.DetectorFrame;

public class StaticConst {

    /**
     * Tag used by the Log.i calls in DCDetectorCtrl and JniCtrlLayer.
     */
    public static final String TAG="Detector";

    //安广POI-固定测速
    public static final int DC_AG_POI_KIND_CAMERA_LIMITSPEED                = 1;    //定焦式测速
    /**
     * The POI codes run from 1 to 28 with no gaps, and each shares its number with the
     * DC_SGA_KIND_ constant that has the same suffix.
     */
    public static final int DC_AG_POI_KIND_CAMERA_TRAFFICLIGHT              = 2;    //信号灯测速
    public static final int DC_AG_POI_KIND_CAMERA_PECCANCY                  = 3;    //违法摄像头
    public static final int DC_AG_POI_KIND_CAMERA_PRESSLINE                 = 4;    //压线摄像头
    public static final int DC_AG_POI_KIND_CAMERA_SEC_LIMITSPD_BEGIN        = 5;    //区间限速（起始点）
    public static final int DC_AG_POI_KIND_CAMERA_SEC_LIMITSPD_END          = 6;    //区间限速（终点）
    public static final int DC_AG_POI_KIND_CAMERA_LIMIT_STOP                = 7;    //区间禁停
    public static final int DC_AG_POI_KIND_CAMERA_SINGLE_ROAD               = 8;    //单点禁停（单行线）
    public static final int DC_AG_POI_KIND_CAMERA_STOP_TURN_LEFT            = 9;    //禁止左转摄像头
    public static final int DC_AG_POI_KIND_CAMERA_STOP_TURN_RIGHT           = 10;   //禁止右转摄像头
    public static final int DC_AG_POI_KIND_CAMERA_STOP_TRUN_RETURN          = 11;   //禁止掉头摄像头
    public static final int DC_AG_POI_KIND_CAMERA_LIMIT_ROAD                = 12;   //限行车道
    public static final int DC_AG_POI_KIND_CAMERA_SPECIALROAD               = 13;   //指定车辆限速
    public static final int DC_AG_POI_KIND_CAMERA_WATCH                     = 14;   //违法稽查路段
    public static final int DC_AG_POI_KIND_CAMERA_NODRIVE_ROAD              = 15;   //禁行道路
    //安广POI-其他测速
    public static final int DC_AG_POI_KIND_TRAFFIC_RADAR_CHECK_AREA         = 16;   //雷达测速
    public static final int DC_AG_POI_KIND_TRAFFIC_SERIES_CURVE             = 17;   //连续弯道
    public static final int DC_AG_POI_KIND_TRAFFIC_REVERSE_CURVE            = 18;   //反向弯道
    public static final int DC_AG_POI_KIND_TRAFFIC_ELE_LIMIT_BOARD          = 19;   //电子限速牌
    public static final int DC_AG_POI_KIND_TRAFFIC_ACCIDENT                 = 20;   //前方事故多发区
    public static final int DC_AG_POI_KIND_TRAFFIC_CROOKED                  = 21;   //急弯路段
    public static final int DC_AG_POI_KIND_TRAFFIC_FOG                      = 22;   //注意雾天
    public static final int DC_AG_POI_KIND_TRAFFIC_TUNNEL                   = 23;   //注意隧道
    public static final int DC_AG_POI_KIND_TRAFFIC_ROCKDOWN                 = 24;   //落石
    public static final int DC_AG_POI_KIND_TRAFFIC_ROADNARROW               = 25;   //道路狭窄
    public static final int DC_AG_POI_KIND_TRAFFIC_SPEEDDOWN                = 26;   //前方减速慢行
    public static final int DC_AG_POI_KIND_TRAFFIC_ROADDWWN                 = 27;   //前方道路施工
    public static final int DC_AG_POI_KIND_TRAFFIC_LIMITSPEED               = 28;   //前段限速

    /**
     * 0 lies outside the 1 to 28 range of real kinds and has no POI counterpart and no enable bit.
     */
    public static final int DC_SGA_KIND_INVALID                             = 0; //无效类型
    //安广SGAction-固定测速
    public static final int DC_SGA_KIND_CAMERA_LIMITSPEED                   = 1;    //定焦式测速
    public static final int DC_SGA_KIND_CAMERA_TRAFFICLIGHT                 = 2;    //信号灯测速
    public static final int DC_SGA_KIND_CAMERA_PECCANCY                     = 3;    //违法摄像头
    public static final int DC_SGA_KIND_CAMERA_PRESSLINE                    = 4;    //压线摄像头
    public static final int DC_SGA_KIND_CAMERA_SEC_LIMITSPD_BEGIN           = 5;    //区间限速（起始点）
    public static final int DC_SGA_KIND_CAMERA_SEC_LIMITSPD_END             = 6;    //区间限速（终点）
    public static final int DC_SGA_KIND_CAMERA_LIMIT_STOP                   = 7;    //区间禁停
    public static final int DC_SGA_KIND_CAMERA_SINGLE_ROAD                  = 8;    //单点禁停（单行线）
    public static final int DC_SGA_KIND_CAMERA_STOP_TURN_LEFT               = 9;    //禁止左转摄像头
    public static final int DC_SGA_KIND_CAMERA_STOP_TURN_RIGHT              = 10;   //禁止右转摄像头
    public static final int DC_SGA_KIND_CAMERA_STOP_TRUN_RETURN             = 11;   //禁止掉头摄像头
    public static final int DC_SGA_KIND_CAMERA_LIMIT_ROAD                   = 12;   //限制车辆通行
    public static final int DC_SGA_KIND_CAMERA_SPECIALROAD                  = 13;   //指定车辆限速
    public static final int DC_SGA_KIND_CAMERA_WATCH                        = 14;   //违法稽查盯防
    public static final int DC_SGA_KIND_CAMERA_NODRIVE_ROAD                 = 15;   //禁行道路
    //安广SGAction-其他测速
    public static final int DC_SGA_KIND_TRAFFIC_RADAR_CHECK_AREA            = 16;   //雷达测速
    public static final int DC_SGA_KIND_TRAFFIC_SERIES_CURVE                = 17;   //连续弯道
    public static final int DC_SGA_KIND_TRAFFIC_REVERSE_CURVE               = 18;   //反向弯道
    public static final int DC_SGA_KIND_TRAFFIC_ELE_LIMIT_BOARD             = 19;   //电子限速牌
    public static final int DC_SGA_KIND_TRAFFIC_ACCIDENT                    = 20;   //前方事故多发区
    public static final int DC_SGA_KIND_TRAFFIC_CROOKED                     = 21;   //急弯路段
    public static final int DC_SGA_KIND_TRAFFIC_FOG                         = 22;   //注意雾天
    public static final int DC_SGA_KIND_TRAFFIC_TUNNEL                      = 23;   //注意隧道
    public static final int DC_SGA_KIND_TRAFFIC_ROCKDOWN                    = 24;   //落石
    public static final int DC_SGA_KIND_TRAFFIC_ROADNARROW                  = 25;   //道路狭窄
    public static final int DC_SGA_KIND_TRAFFIC_SPEEDDOWN                   = 26;   //前方减速慢行
    public static final int DC_SGA_KIND_TRAFFIC_ROADDWWN                    = 27;   //前方道路施工
    public static final int DC_SGA_KIND_TRAFFIC_LIMITSPEED                  = 28;   //前段限速

    /**
     * True when any bit of nCheck is set in nEnable, not only when all are: with nEnable 0x5 and
     * nCheck 0x6 the AND is 0x4, so it returns true; a zero nCheck always gives false.
     */
    public static boolean isSGAEnable(int nEnable, int nCheck)
    {
        return (nEnable&nCheck) != 0;
    }


    /**
     * Returns a new mask rather than changing an argument; setting a bit that is already set
     * changes nothing, for example 0x5 | 0x4 is still 0x5.
     */
    public static int SetSGAEnableTrue(int nEnable, int nSet)
    {
        return nEnable | nSet;
    }

    /**
     * Clears every bit of nSet: DC_SGA_ENABLE_TRAFFIC_ALL with nSet 0x4 gives 0x0FFFFFFB, and
     * clearing a bit that is already clear is harmless.
     */
    public static int SetSGAEnableFalse(int nEnable, int nSet)
    {
        return nEnable & ~nSet;
    }

    /**
     * Flag for kind 1; each following flag doubles the one before, up to 0x08000000 for kind 28.
     */
    public static int  DC_SGA_ENABLE_CAMERA_LIMITSPEED            = 0x00000001;
    public static int  DC_SGA_ENABLE_CAMERA_TRAFFICLIGHT          = 0x00000002;
    public static int  DC_SGA_ENABLE_CAMERA_PECCANCY              = 0x00000004;
    public static int  DC_SGA_ENABLE_CAMERA_PRESSLINE             = 0x00000008;
    public static int  DC_SGA_ENABLE_CAMERA_SEC_LIMITSPD_BEGIN    = 0x00000010;
    public static int  DC_SGA_ENABLE_CAMERA_SEC_LIMITSPD_END      = 0x00000020;
    public static int  DC_SGA_ENABLE_CAMERA_LIMIT_STOP            = 0x00000040;
    public static int  DC_SGA_ENABLE_CAMERA_SINGLE_ROAD           = 0x00000080;

    public static int  DC_SGA_ENABLE_CAMERA_STOP_TURN_LEFT        = 0x00000100;
    public static int  DC_SGA_ENABLE_CAMERA_STOP_TURN_RIGHT       = 0x00000200;
    public static int  DC_SGA_ENABLE_CAMERA_STOP_TRUN_RETURN      = 0x00000400;
    public static int  DC_SGA_ENABLE_CAMERA_LIMIT_ROAD            = 0x00000800;
    public static int  DC_SGA_ENABLE_CAMERA_SPECIALROAD           = 0x00001000;
    public static int  DC_SGA_ENABLE_CAMERA_WATCH                 = 0x00002000;
    public static int  DC_SGA_ENABLE_CAMERA_NODRIVE_ROAD          = 0x00004000;
    public static int  DC_SGA_ENABLE_TRAFFIC_RADAR_CHECK_AREA     = 0x00008000;

    public static int  DC_SGA_ENABLE_TRAFFIC_SERIES_CURVE         = 0x00010000;
    public static int  DC_SGA_ENABLE_TRAFFIC_REVERSE_CURVE        = 0x00020000;
    public static int  DC_SGA_ENABLE_TRAFFIC_ELE_LIMIT_BOARD      = 0x00040000;
    public static int  DC_SGA_ENABLE_TRAFFIC_ACCIDENT             = 0x00080000;
    public static int  DC_SGA_ENABLE_TRAFFIC_CROOKED              = 0x00100000;
    public static int  DC_SGA_ENABLE_TRAFFIC_FOG                  = 0x00200000;
    public static int  DC_SGA_ENABLE_TRAFFIC_TUNNEL               = 0x00400000;
    public static int  DC_SGA_ENABLE_TRAFFIC_ROCKDOWN             = 0x00800000;
    public static int  DC_SGA_ENABLE_TRAFFIC_ROADNARROW           = 0x01000000;
    public static int  DC_SGA_ENABLE_TRAFFIC_SPEEDDOWN            = 0x02000000;
    public static int  DC_SGA_ENABLE_TRAFFIC_ROADDWWN             = 0x04000000;
    public static int  DC_SGA_ENABLE_TRAFFIC_LIMITSPEED           = 0x08000000;
    /**
     * Equals the OR of all 28 single-bit flags above, covering bits 0 to 27, with bits 28 to 31
     * unused.
     */
    public static int  DC_SGA_ENABLE_TRAFFIC_ALL                  = 0x0FFFFFFF;
    /**
     * Matches the number of enable flags and of the kind codes 1 to 28.
     */
    public static int  DC_SGA_ENABLE_TRAFFIC_COUNT                = 28;

    /**
     * Covers kinds 16 to 28 (bits 15 to 27), which together make 0x0FFF8000; because these fields
     * are not final, this composite and the next one must stay below the flags they combine.
     */
    public static int  DC_SGA_ENABLE_RoadCondition                = (DC_SGA_ENABLE_TRAFFIC_RADAR_CHECK_AREA|DC_SGA_ENABLE_TRAFFIC_SERIES_CURVE|DC_SGA_ENABLE_TRAFFIC_REVERSE_CURVE|
            DC_SGA_ENABLE_TRAFFIC_ELE_LIMIT_BOARD|DC_SGA_ENABLE_TRAFFIC_ACCIDENT|DC_SGA_ENABLE_TRAFFIC_CROOKED|
            DC_SGA_ENABLE_TRAFFIC_FOG|DC_SGA_ENABLE_TRAFFIC_TUNNEL|DC_SGA_ENABLE_TRAFFIC_ROCKDOWN|
            DC_SGA_ENABLE_TRAFFIC_ROADNARROW|DC_SGA_ENABLE_TRAFFIC_SPEEDDOWN|DC_SGA_ENABLE_TRAFFIC_ROADDWWN|
            DC_SGA_ENABLE_TRAFFIC_LIMITSPEED);

    /**
     * Covers kinds 1 to 15 (bits 0 to 14), which together make 0x00007FFF; with
     * DC_SGA_ENABLE_RoadCondition it makes exactly DC_SGA_ENABLE_TRAFFIC_ALL, and the two share no
     * bit.
     */
    public static int  DC_SGA_ENABLE_ElectronicDog                = (DC_SGA_ENABLE_CAMERA_LIMITSPEED|DC_SGA_ENABLE_CAMERA_TRAFFICLIGHT|
            DC_SGA_ENABLE_CAMERA_PECCANCY|DC_SGA_ENABLE_CAMERA_PRESSLINE|DC_SGA_ENABLE_CAMERA_SEC_LIMITSPD_BEGIN|
            DC_SGA_ENABLE_CAMERA_SEC_LIMITSPD_END|DC_SGA_ENABLE_CAMERA_LIMIT_STOP|DC_SGA_ENABLE_CAMERA_SINGLE_ROAD|
            DC_SGA_ENABLE_CAMERA_STOP_TURN_LEFT|DC_SGA_ENABLE_CAMERA_STOP_TURN_RIGHT|DC_SGA_ENABLE_CAMERA_STOP_TRUN_RETURN|
            DC_SGA_ENABLE_CAMERA_LIMIT_ROAD|DC_SGA_ENABLE_CAMERA_SPECIALROAD|DC_SGA_ENABLE_CAMERA_WATCH|
            DC_SGA_ENABLE_CAMERA_NODRIVE_ROAD);

    /**
     * Starts with every kind enabled, the same value as DC_SGA_ENABLE_TRAFFIC_ALL.
     */
    public static int  DEFAULT_SGAKIND = DC_SGA_ENABLE_TRAFFIC_ALL;


    /**
     * Keeps only the low 8 bits, so the result lies from 0 to 255; for example, Attr 0x0378 gives
     * 0x78, which is 120.
     */
    public static int DC_SGA_ATTR_GetLimitSpeed(int Attr)
    {
        return (Attr & 0x000000FF);
    }

    /**
     * Shifts out the low byte and keeps bits 8 to 15: for Attr 0x0378 this gives 3,
     * DC_SGA_ATTR_WARING_LEVEL_TOO_FAST. Bits 16 and above are ignored by both decoders.
     */
    public static int DC_SGA_ATTR_GetWaringLevel(int Attr)
    {
        return ((Attr>>8) & 0x000000FF);
    }

    /**
     * Named values for the byte returned by DC_SGA_ATTR_GetWaringLevel; the values 0 and 6 to 255
     * have no constant here.
     */
    public static final int DC_SGA_ATTR_WARING_LEVEL_SAFE= 0x00000001;
    public static final int DC_SGA_ATTR_WARING_LEVEL_FAST= 0x00000002;
    public static final int DC_SGA_ATTR_WARING_LEVEL_TOO_FAST= 0x00000003;
    public static final int DC_SGA_ATTR_WARING_LEVEL_SLOW= 0x00000004;
    public static final int DC_SGA_ATTR_WARING_LEVEL_TOO_SLOW= 0x00000005;
}
