/*
 * Loads the detector native library and exposes its functions as native methods on one shared
 * instance, reached through Create() as DCDetectorCtrl does. The onSpeak, onUpdated, onShowBegin,
 * onShowEnd and onUpdateGPs callbacks copy their arguments into a Message for mMsgHandler and
 * return at once. MyMsgHandler later unpacks each message by its what code on the handler's thread
 * and calls the matching method on OLDetecorCtrl.GetCtrl().
 */
package com.syrozo.DetectorFrame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrozo.OLDetecorCtrl;

/*
 * 事件交互分两种：
 * java理解的事件，通过回调类，将事件通知给第三方应用
 * native事件，通过设置C++状态参数，在C++端进行处理，java端无感知
 */
public class JniCtrlLayer {

    // 语音
    private static final int MSG_SPEAK = 1;
    // 更新Icon
    private static final int MSG_UPDATE = 2;
    // 显示开始
    private static final int MSG_SHOW_BEGIN = 3;
    // 显示结束
    private static final int MSG_SHOW_END = 4;
    // GP数据更新
    private static final int MSG_UPDATE_DATA = 5;

    /**
     * Built by the first Create() call and returned by every later one.
     */
    private static JniCtrlLayer msJniCtrlLayer = null;

    private JniCtrlLayer()
    {
    }
    /**
     * 构造单件
     */
    public static JniCtrlLayer Create()
    {
        if (msJniCtrlLayer == null) {
            // Building the instance also runs the mMsgHandler field initializer; a no-argument
            // Handler binds to the current thread's Looper, so the first caller's thread must have
            // one, and every OLDetecorCtrl call is made on it.
            msJniCtrlLayer = new JniCtrlLayer();
        }
        return msJniCtrlLayer;
    }


    // 收到C++发来的语音提醒
    public void onSpeak(String content) {
        // obtainMessage targets mMsgHandler, so sendToTarget only queues the message; speak runs
        // later on the handler's thread, after this method has logged and returned.
        Message msg = mMsgHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("content", content);
        msg.setData(data);
        msg.what = MSG_SPEAK;
        msg.sendToTarget();

        Log.i(StaticConst.TAG, "JniCtrlLayer onSpeak=>" + content);
    }
    // 更新图标
    public void onUpdated() {
        Message msg = mMsgHandler.obtainMessage();
        msg.what = MSG_UPDATE;
        msg.sendToTarget();

        Log.i(StaticConst.TAG, "JniCtrlLayer onUpdated");
    }

    //（显示）事件状态开始
    public void onShowBegin(int recordId, int kind, int angle, int lon, int lat) {
        Message msg = mMsgHandler.obtainMessage();
        Bundle data = new Bundle();
        // These keys must match the ones read under MSG_SHOW_BEGIN; a key that does not match
        // reads back as 0 from getInt.
        data.putInt("recordId", recordId);
        data.putInt("kind", kind);
        data.putInt("angle", angle);
        data.putInt("lon", lon);
        data.putInt("lat", lat);

        msg.setData(data);
        msg.what = MSG_SHOW_BEGIN;
        msg.sendToTarget();

        Log.i(StaticConst.TAG, "JniCtrlLayer onShowBegin");
    }
    // 事件状态结束
    public void onShowEnd(int recordId, int kind) {
        Message msg = mMsgHandler.obtainMessage();
        Bundle data = new Bundle();
        // Only recordId and kind travel with the end event, read back under the same keys in
        // MSG_SHOW_END.
        data.putInt("recordId", recordId);
        data.putInt("kind", kind);
        msg.setData(data);
        msg.what = MSG_SHOW_END;
        msg.sendToTarget();

        Log.i(StaticConst.TAG, "JniCtrlLayer onShowEnd");
    }

    // GP数据更新
    public void onUpdateGPs() {
        Message msg = mMsgHandler.obtainMessage();
        // No data is attached; the handler only tells OLDetecorCtrl that GP data changed.
        msg.what = MSG_UPDATE_DATA;
        msg.sendToTarget();

        Log.i(StaticConst.TAG, "JniCtrlLayer onUpdateGPs");
    }

    /**
     * Static, so it holds no reference to the JniCtrlLayer instance; it reaches its target through
     * OLDetecorCtrl.GetCtrl() on each message.
     */
    static class MyMsgHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            // Each case matches one MSG_ constant and the callback that sends it; any other code
            // falls to default and is ignored.
            switch (msg.what) {
                case MSG_SPEAK:
                    String content = msg.getData().getString("content");
                    OLDetecorCtrl.GetCtrl().speak(content);
                    break;
                case MSG_UPDATE:
                    OLDetecorCtrl.GetCtrl().showIcon();
                    break;
                case MSG_SHOW_BEGIN:
                    int recordId = msg.getData().getInt("recordId");
                    int kind = msg.getData().getInt("kind");
                    int angle = msg.getData().getInt("angle");
                    int lon = msg.getData().getInt("lon");
                    int lat = msg.getData().getInt("lat");
                    OLDetecorCtrl.GetCtrl().actionBegin(recordId, kind, angle, lon, lat);
                    break;
                case MSG_SHOW_END:
                    int endRecordId = msg.getData().getInt("recordId");
                    int endKind = msg.getData().getInt("kind");
                    OLDetecorCtrl.GetCtrl().actionEnd(endRecordId, endKind);
                    break;
                case MSG_UPDATE_DATA:
                    OLDetecorCtrl.GetCtrl().gpDataUpdated();
                    break;
                default:
                    break;
            }
        }
    }

    static {
        // Runs once when the class is initialized, which happens before Create() can build the
        // instance, so the library is loaded before any native method here is called.
        System.loadLibrary("detector");
    }

    // 使用Handler进行异步回调
    MyMsgHandler mMsgHandler=new MyMsgHandler();

    /**
     * 初始化
     *
     * @param pInitParam 初始化结构体
     */
    public native int Detector_Init(DCInitParam pInitParam);

    /**
     * 反初始化
     */
    public native int Detector_Uninit();


    /**
     * 启用/关闭安广功
     */
    public native void Detector_EnableSGFunc(boolean enable);

    /**
     * 安广功是否打开
     */
    public native boolean Detector_IsEnableSGFunc();
    /**
     * 获取安广Action的信息
     */
    public native boolean Detector_GetSGActionInfo(DCSGAction pSGAction);

    /**
     * 启用/关闭安广功(按类型)
     */
    public native void Detector_EnableSGFuncByKind(int nKind, boolean enable);

    /**
     * 是否启用某一类Action
     * */
    public native boolean Detector_IsEnableSGFuncByKind(int nKind);


    // 加载数据/更新数据
    // type:数据后缀
    public native boolean Detector_LoadData(int kind,  int type, int lon,int lat);


    /**
     * GP数据枚举开始
     */
    public native boolean Detector_EnumRecordBegin();

    /**
     * GP数据枚举下一条记录
     *
     * @param outPOIInfo 输出的记录
     */
    public native boolean Detector_EnumRecordNext(DCSGPoi outPOIInfo);


    /**
     * 设置GPS信息
     *
     * @param lon 经度
     * @param lat 纬度
     */
    public native void Detector_SetGPSInfo(int lon, int lat,float speed, float direction, float altitude);


    /**
     * 开始枚举当前周围的Detector Data POI
     */
    public native void Detector_BeginEnumCurGP();
    /**
     * 获取当前周围的Detector Data POI的数量(Detector_BeginEnumCurGP之后调用)
     */
    public native int Detector_GetCurGPCnt();

    /**
     * 获取当前周围的Detector Data POI(Detector_BeginEnumCurGP之后,Detector_GetCurGPCnt之后调用)
     *
     */
    public native void Detector_GetCurGP(int idx, DCSGPoi outGP);

    /**
     * 结束枚举当前周围的Detector Data POI
     *
     */
    public native void Detector_EndEnumCurGP();


}
