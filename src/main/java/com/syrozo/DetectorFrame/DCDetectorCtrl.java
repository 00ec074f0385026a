/*
 * Wraps the JniCtrlLayer singleton with a guard flag and adds an asynchronous query for the
 * current GP records. Most methods forward straight to native code unless prepareUninit has been
 * called, after which they do nothing or return false. reqQueryGPData registers a listener and, if
 * no query is running, starts RecvGPsThread, which reads the records off the calling thread and
 * posts the list to MyMsgHandler. On the requesting thread the handler stores the list in
 * mGPDatas, resets the status and notifies each pending listener once, after which getCurGPCnt and
 * getCurGPByIdx read that stored list.
 */
package com.syrozo.DetectorFrame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.syrozo.DetectorFrame.Listener.IDataQueryListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DCDetectorCtrl {

    /**
     * Only prepareUninit sets this, and nothing here clears it; Init, Uninit, reqQueryGPData and
     * the record getters do not check it.
     */
    private boolean mIsPrepareUninit = false; //是否准备进入卸载状态
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_QUERY_GP_DATA = 1;
    /**
     * While this is STATUS_QUERY_GP_DATA, further requests only add listeners, so at most one read
     * thread is started per round.
     */
    private int mStatus =STATUS_IDLE;
    List<DCSGPoi> mGPDatas = null;
    /**
     * Weak references, so waiting here does not keep a listener alive; the list is emptied on each
     * delivery, so each registration is notified once.
     */
    List<WeakReference<IDataQueryListener>> mQueryGPListener = new ArrayList<WeakReference<IDataQueryListener>>();
    /**
     * RecvGPsThread holds this handler only weakly, so this field is what keeps it alive until the
     * result arrives.
     */
    MyMsgHandler mMsgHandler;

    public DCDetectorCtrl() {

    }

    /**
     * 设置为准备卸载模式，在这种模式下，所有的操作都将不运行
     */
    public void prepareUninit() {

        mIsPrepareUninit = true;
    }


    /**
     * 初始化
     *
     * @param pInitParam 初始化结构体
     */
    public int Init(final DCInitParam pInitParam) {

        return JniCtrlLayer.Create().Detector_Init(pInitParam);
    }

    /**
     * 反初始化
     */
    public int Uninit() {

        return JniCtrlLayer.Create().Detector_Uninit();
    }

    /**
     * 启用安广功
     */
    public void EnableSGFunc(Boolean bEnable) {
        if (!mIsPrepareUninit) {
            JniCtrlLayer.Create().Detector_EnableSGFunc(bEnable);
            Log.i(StaticConst.TAG, "DCDetectorCtrl EnableSGFunc=>"+ bEnable);
        }
    }

    /**
     * 安广功是否打开
     */
    public boolean IsEnableSGFunc() {
        if(mIsPrepareUninit)
            return  false;
        return JniCtrlLayer.Create().Detector_IsEnableSGFunc();
    }

    /**
     * 按类型关闭/启用安广功
     */
    public void EnableSGFuncByKind(int nKind, boolean bEnable) {
        if (!mIsPrepareUninit) {
            JniCtrlLayer.Create().Detector_EnableSGFuncByKind(nKind, bEnable);
            Log.i(StaticConst.TAG, "DCDetectorCtrl EnableSGFuncByKind=>"+ nKind +"," + bEnable);
        }
    }

    /**
     * 是否启用某一类Action
     */
    public boolean isEnableSGFuncByKind(int nKind)
    {
        if(mIsPrepareUninit)
            return  false;
        return JniCtrlLayer.Create().Detector_IsEnableSGFuncByKind(nKind);
    }

    /**
     * 获取安广Action的信息
     */
    public boolean GetSGActionInfo(DCSGAction pSGAction) {
        if (mIsPrepareUninit) {
            return false;
        }
        return JniCtrlLayer.Create().Detector_GetSGActionInfo(pSGAction);
    }

    // 加载数据/更新数据
    public boolean loadData(int kind, int type, int lon, int lat) {
        if (mIsPrepareUninit)
            return false;
        return JniCtrlLayer.Create().Detector_LoadData(kind, type, lon, lat);
    }


    /**
     * GP数据枚举开始
     */
    public boolean EnumRecordBegin() {
        if (mIsPrepareUninit)
            return false;
        return JniCtrlLayer.Create().Detector_EnumRecordBegin();
    }

    /**
     * GP数据枚举下一条记录
     *
     * @param outPOIInfo 输出的记录
     */
    public boolean EnumRecordNext(DCSGPoi outPOIInfo) {
        if (mIsPrepareUninit)
            return false;
        return JniCtrlLayer.Create().Detector_EnumRecordNext(outPOIInfo);
    }


    /**
     * 设置GPS信息
     *
     * @param lon 经度
     * @param lat 纬度
     */
    public void SetGPSInfo(int lon, int lat, float speed, float direction, float altitude) {
        if (!mIsPrepareUninit)
            JniCtrlLayer.Create().Detector_SetGPSInfo(lon, lat, speed, direction, altitude);
    }


    /**
     * 查询最近的Detector Data POI
     */
    public void reqQueryGPData(IDataQueryListener l)
    {
        addQueryListener(l);
        if (mStatus != STATUS_QUERY_GP_DATA) {
            mStatus = STATUS_QUERY_GP_DATA;
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one, and onPoisUpdated and the listener callbacks run on that
            // thread.
            mMsgHandler = new MyMsgHandler(this);
            new RecvGPsThread(mMsgHandler).start(); // 开启读取GP记录的线程
        }
    }

    public int getCurGPCnt()
    {
        return mGPDatas == null ? 0 : mGPDatas.size();
    }

    public DCSGPoi getCurGPByIdx(int idx)
    {
        // Out-of-range indices, such as -1 or the count itself, return null instead of throwing.
        if(idx >= 0 && idx < getCurGPCnt())
            return mGPDatas.get(idx);
        return null;
    }

    void addQueryListener(IDataQueryListener l)
    {
        int idx = -1;
        // Matches by identity, so requesting twice with the same listener before a result arrives
        // yields one callback.
        for(int i = 0; i < mQueryGPListener.size(); i ++)
        {
            WeakReference<IDataQueryListener> l2 = mQueryGPListener.get(i);
            if(l2.get() == l)
            {
                idx = i;
                break;
            }
        }
        if(idx == -1)
            mQueryGPListener.add(new WeakReference<IDataQueryListener>(l));
    }

    void onPoisUpdated(List<DCSGPoi> pois)
    {
        mGPDatas = pois;
        // Reset before the callbacks, so a listener that calls reqQueryGPData from
        // onPoiDataUpdated starts a new read thread.
        mStatus = STATUS_IDLE;
        // Copying before clearing sends listeners added during the callbacks to the next round
        // instead of dropping them.
        List<WeakReference<IDataQueryListener>> listeners = new ArrayList<WeakReference<IDataQueryListener>>(mQueryGPListener);
        mQueryGPListener.clear();
        for(int i = 0;i < listeners.size();i ++)
        {
            IDataQueryListener l = listeners.get(i).get();
            if(l != null)
                l.onPoiDataUpdated();
        }
    }

    static class MyMsgHandler extends Handler{
        /**
         * Weak, so a queued message does not keep the controller alive; if it has been collected,
         * the result is dropped.
         */
        WeakReference<DCDetectorCtrl> mCtrl;
        MyMsgHandler(DCDetectorCtrl ctrl)
        {
            mCtrl = new WeakReference<DCDetectorCtrl>(ctrl);
        }
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    DCDetectorCtrl ctrl = mCtrl.get();
                    if(ctrl != null) {
                        List<DCSGPoi> pois = (List<DCSGPoi>) msg.obj;
                        ctrl.onPoisUpdated(pois);
                    }
                    break;
            }
        }
    }

    // 在子线程内读取GPs记录
    static class RecvGPsThread extends Thread {

        WeakReference<MyMsgHandler> mMsgHandler;
        RecvGPsThread(MyMsgHandler handler)
        {
            mMsgHandler = new WeakReference<MyMsgHandler>(handler);
        }

        @Override
        public void run() {
            super.run();
            Looper.prepare();
            List<DCSGPoi> datas = new ArrayList<DCSGPoi>();
            // Begin, count, fetch by index, then End is the order JniCtrlLayer documents for these
            // calls; each record is filled into a new DCSGPoi, and a count of zero still delivers
            // an empty list.
            JniCtrlLayer.Create().Detector_BeginEnumCurGP();
            int cnt = JniCtrlLayer.Create().Detector_GetCurGPCnt();
            for(int i = 0;i < cnt;i ++)
            {
                DCSGPoi poi = new DCSGPoi();
                JniCtrlLayer.Create().Detector_GetCurGP(i, poi);
                datas.add(poi);
            }
            JniCtrlLayer.Create().Detector_EndEnumCurGP();
            MyMsgHandler handler = mMsgHandler.get();
            if(handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = datas;
                msg.sendToTarget();
            }
        }
    }
}
