package com.syrozo.obd_logic_frame;

public final class R {
    public static final class color {
        public static final int obd2l_toast_my_fill=2131558517;
        public static final int obd2l_toast_my_frame=2131558518;
        public static final int obd2l_white=2131558519;
    }
    public static final class drawable {
        public static final int obd2l_shape_toast=2130837911;
    }
    public static final class id {
        public static final int tv_desc=2131624140;
    }
    public static final class layout {
        public static final int obd2l_toast=2130968751;
    }
    public static final class string {
        public static final int Day=2131165308;
        public static final int Hour=2131165323;
        public static final int MilliSecond=2131165336;
        public static final int Minite=2131165337;
        public static final int Month=2131165346;
        public static final int Obd2L_Day=2131165215;
        public static final int Obd2L_Hour=2131165216;
        public static final int Obd2L_KeloMeter=2131165217;
        public static final int Obd2L_Meter=2131165218;
        public static final int Obd2L_MilliSecond=2131165219;
        public static final int Obd2L_Minite=2131165220;
        public static final int Obd2L_Month=2131165221;
        public static final int Obd2L_OLI_Ret_PW_error=2131165222;
        public static final int Obd2L_OLI_Ret_Repeat_User_error=2131165223;
        public static final int Obd2L_OLI_Ret_SEARCH_ENUM_FINISH=2131165224;
        public static final int Obd2L_OLI_Ret_failed=2131165225;
        public static final int Obd2L_OLI_Ret_net_error=2131165226;
        public static final int Obd2L_Second=2131165227;
        public static final int Obd2L_VMTourEndFormat=2131165228;
        public static final int Obd2L_VMTourEndFormat_NoAcc=2131165229;
        public static final int Obd2L_VMTourEndFormat_NoAccDec=2131165230;
        public static final int Obd2L_VMTourEndFormat_NoDec=2131165231;
        public static final int Obd2L_VMUpLevelFormat=2131165232;
        public static final int Obd2L_VMUserAddPointTitle=2131165233;
        public static final int Obd2L_Year=2131165234;
        public static final int Obd2L_Yuan=2131165386;
        public static final int Obd2L_status_bar_vehicle_connect_Connected=2131165235;
        public static final int Obd2L_status_bar_vehicle_connect_Connecting=2131165236;
        public static final int Obd2L_status_bar_vehicle_connect_UNConnected=2131165387;
        public static final int Obd2L_status_bar_vehicle_connect_chunnel_Building=2131165237;
        public static final int Obd2L_status_bar_vehicle_idle=2131165238;
        public static final int Second=2131165404;
        public static final int TrackBeginPoint=2131165532;
        public static final int TrackEndPoint=2131165533;
        public static final int UnitNoTitle_Title=2131165567;
        public static final int VMDRAddressNoData=2131165608;
        public static final int VMDRAddressSearching=2131165609;
        public static final int VMDRMgr_Segment_AddFule=2131165613;
        public static final int VMDRMgr_Segment_CurFule=2131165614;
        public static final int VMDRMgr_Segment_Stat=2131165615;
        public static final int VMDRMgr_Segment_Stat_report=2131165616;
        public static final int VMDRMgr_Segment_Tours=2131165617;
        public static final int VMDRReportStatSampleNull=2131165625;
        public static final int VMDRTourGasSpendStat=2131165662;
        public static final int VMDRTourGasStat=2131165663;
        public static final int VMDRTourGasUseStat=2131165664;
        public static final int VMDRTourNoTrack=2131165665;
        public static final int VMDRnewTourGasSpendStat=2131165693;
        public static final int Year=2131166032;
        public static final int app_name=2131166069;
    }
}
