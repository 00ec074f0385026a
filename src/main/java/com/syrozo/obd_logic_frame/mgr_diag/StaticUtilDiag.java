/*
 * Holds integer codes for the diagnosis module: modes, comparison kinds for trigger conditions,
 * logic joins, data kinds and display item ids. Two helpers read and set bit 0 of a leaf condition
 * attribute mask.
 */
package com.syrozo.obd_logic_frame.mgr_diag;

public class StaticUtilDiag {
    /**
     * Mode codes run from OLI_DMUSC_MIN to OLI_DMUSC_CNT, so 1 to 5 inclusive, and
     * OLI_DMUSC_ConnectStarted is the first of them.
     */
    public static final int OLI_DMUSC_MIN = 1;
    public static final int OLI_DMUSC_ConnectStarted = 1;
    public static final int OLI_DMUSC_ConnectStartedTime = 2;
    public static final int OLI_DMUSC_ConnectLoop = 3;
    public static final int OLI_DMUSC_ExistTC = 4;
    public static final int OLI_DMUSC_Manual = 5;
    public static final int OLI_DMUSC_CNT = 5;       // 诊断模式数量

    //诊断条件触发显示的类型
    public static final int OLI_DTLCR_Greater = 1;
    public static final int OLI_DTLCR_Less = 2;
    public static final int OLI_DTLCR_GreaterEqual = 3;      //大于等于
    public static final int OLI_DTLCR_LessEqual = 4;           //小于等于
    public static final int OLI_DTLCR_Equal = 5;              //等于
    public static final int OLI_DTLCR_RectIncluded = 17;      //长方形区间包含值
    public static final int OLI_DTLCR_RectUnIncluded = 18;      //长方形区间不包含值
    public static final int OLI_DTLCR_CirIncluded = 19;      //圆形区间包含值
    public static final int OLI_DTLCR_CirUnIncluded = 20;      //圆形区间不包含值

    //逻辑运算
    public static final int OLI_DTCR_And = 0x0001;
    public static final int OLI_DTCR_Or = 0x0002;

    public static final int OLI_DK_NULL = 0x0000;
    public static final int OLI_DK_MODE = 0x0001;
    public static final int OLI_DK_TRACE = 0x0002;

    public static final int OL_DMUIID_NULL = 0;
    public static final int OL_DMUIID_VI = 1;          //显示车辆型号（例如：大众多浪）
    public static final int OL_DMUIID_FreezeFrame = 2;          //冻结帧
    public static final int OL_DMUIID_TC = 3;          //故障码
    public static final int OL_DMUIID_OxygenCheck = 4;          //氧传感器实时值
    public static final int OL_DMUIID_SpecialCheck = 5;          //特殊检查，例如大众喷射滑阀杆及喷孔脉度的匹配
    public static final int OL_DMUIID_UnconformedTC = 6;          //显示故障码时触发，未完成测试的故障码
    public static final int OL_DMUIID_VehicleInfo = 7;          //车辆信息，例如发动机型号，出厂日期等
    public static final int OL_DMUIID_PermanentTC = 8;          //永久性故障码
     public static boolean OLDiagTraceLeafCondAttr_IsCanSet(int mask)
    {
        // True only when bit 0 is set and other bits are ignored, so masks 1 and 7 both give true
        // and mask 6 gives false.
        return ((mask & 0x000001) == 1);
    }

    /**
     * Returns a new mask with all other bits kept. Java passes the int by value, so callers must
     * store the result: mask 6 with can true gives 7, and mask 7 with can false gives 6.
     */
    public static int OLDiagTraceLeafCondAttr_SetCanSet(int mask,boolean can)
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
