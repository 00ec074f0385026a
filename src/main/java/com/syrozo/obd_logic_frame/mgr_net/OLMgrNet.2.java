package com.syrozo.obd_logic_frame.mgr_net;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;
import com.telsano.data.MediaItem;
import com.telsano.data.Notice2;
import com.telsano.api.LiveInspectionApi;
import com.telsano.api.MaintenanceApi;
import com.telsano.api.RepairApi;
import com.telsano.api.RescueApi;
import com.telsano.http.ApiError;
import com.telsano.http.HttpResult;
import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.jni.AdapterNet;
import com.syrozo.obd_logic_frame.jni.JniCtrlLayer;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParam;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDiagUploadCheckSession;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamDownloadDeviceSoftware;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupCommitRepairSession;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupCommitSuccorSession;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupQueryMaintainSessions;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupQueryRepairSessions;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamGroupQuerySuccorSessions;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamNotifyDownloadPic;
import com.syrozo.obd_logic_frame.mgr_net.func_param.OLNReqFuncParamNotifyGetNotify;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.StatusLine;
import org.apache.http.entity.ContentType;

public class OLMgrNet implements IOLMgr
{
    private static String LOG_FILTER = "OLMgrNet";

    /**
     * Reports a user logoff as finished on a background thread, without any network call.
     */
    class DemoLogoffThread extends Thread
    {
        OLNReqFuncParam mParam;

        DemoLogoffThread(OLNReqFuncParam param)
        {
            mParam = param;
        }

        @Override
        public void run()
        {
            super.run();

            // Gives this new thread its own Looper before any callee needs one. Each thread may
            // prepare only once, and a fresh thread is used per request.
            Looper.prepare();

            // 耗时操作
            try
            {
                // demo休眠
                Thread.sleep(300);
            } catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }

            AdapterNet mAdapterNet = JniCtrlLayer.Create().mAdapterNet;
            // After a fixed 300 ms pause, logoff is always reported as finished with result 0. An
            // interrupted sleep still reaches this call.
            mAdapterNet.OBDLogicNetUserLogoff_OnFinished(mParam.ctx, 0);
        }
    }

    public void GroupCommitRepairSession(OLNReqFuncParamGroupCommitRepairSession param)
    {
        Log.i(LOG_FILTER, "GroupCommitRepairSession");

        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        // The callback is built from param, so the result is reported against this request.
        GroupCommitRepairSessionCB cb = new GroupCommitRepairSessionCB(param);
        cb.setKind(54);
        RepairApi.createRepairAppointment(vehicleId, param.sPID, param.session.toAppointmentModel(),
                cb);
    }

    public void GroupCommitSuccorSession(OLNReqFuncParamGroupCommitSuccorSession param)
    {
        Log.i(LOG_FILTER, "GroupCommitSuccorSession");

        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        // The callback is built from param, so the result is reported against this request.
        GroupCommitSuccorSessionCB cb = new GroupCommitSuccorSessionCB(param);
        cb.setKind(55);
        RescueApi.createRescueRequest(vehicleId, param.sPID, param.session.toRescueRequestModel(),
                cb);
    }

    public void GroupQueryMaintainSessions(OLNReqFuncParamGroupQueryMaintainSessions param)
    {
        Log.i(LOG_FILTER, "GroupQueryMaintainSessions");

        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        GroupQueryMaintainSessionsCB cb = new GroupQueryMaintainSessionsCB(param);
        cb.setKind(56);
        // The times are in seconds and are converted to milliseconds for Date. The 1000L makes the
        // product a long, so 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
        MaintenanceApi.listAppointments(vehicleId, param.sPID, param.startIdx,
                param.getCnt, new Date(param.beginTime * 1000L),
                new Date(param.endTime * 1000L), cb);
    }

    public void GroupQueryRepairSessions(OLNReqFuncParamGroupQueryRepairSessions param)
    {
        Log.i(LOG_FILTER, "GroupQueryRepairSessions");

        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        GroupQueryRepairSessionsCB cb = new GroupQueryRepairSessionsCB(param);
        cb.setKind(57);
        // Same seconds-to-milliseconds conversion as GroupQueryMaintainSessions.
        RepairApi.listRepairAppointments(vehicleId, param.sPID, param.startIdx, param.getCnt,
                new Date(param.beginTime * 1000L), new Date(param.endTime * 1000L),
                cb);
    }

    public void GroupQuerySuccorSessions(OLNReqFuncParamGroupQuerySuccorSessions param)
    {
        Log.i(LOG_FILTER, "GroupQuerySuccorSessions");

        String vehicleId = OLMgrCtrl.GetCtrl().GetUuidToString(param.vehicleUuid);
        GroupQuerySuccorSessionsCB cb = new GroupQuerySuccorSessionsCB(param);
        cb.setKind(58);
        // Same seconds-to-milliseconds conversion as GroupQueryMaintainSessions.
        RescueApi.listRescueRequests(vehicleId, param.sPID, param.startIdx, param.getCnt,
                new Date(param.beginTime * 1000L), new Date(param.endTime * 1000L),
                cb);
    }

    public void NotifyGetNotify(OLNReqFuncParamNotifyGetNotify param)
    {
        Log.i(LOG_FILTER, "NotifyGetNotify");
    }

    public void NotifyDownloadPic(OLNReqFuncParamNotifyDownloadPic param)
    {
        Log.i(LOG_FILTER, "NotifyDownloadPic");
    }

    public void SearchDeviceVersion(OLNReqFuncParam param)
    {
        Log.i(LOG_FILTER, "SearchDeviceVersion");
    }

    public void DownloadDeviceSoftware(OLNReqFuncParamDownloadDeviceSoftware param)
    {
        Log.i(LOG_FILTER, "DownloadDeviceSoftware");
    }

    private static Context mCtx = null;

    // 统计数据库
    SQLiteDatabase mLocalDB;

    /**
     * The database file lives in the work path from mCtx, so mCtx must be set before this runs.
     */
    private void initStatDB()
    {
        String statDBPath = StaticUtil.GetWorkPath(mCtx) + "/netStat.db3";
        try
        {
            try
            {
                // An existing file is opened read-write. If it cannot be opened, the exception is
                // swallowed and mLocalDB stays null, so the create branch below runs.
                mLocalDB = SQLiteDatabase.openDatabase(statDBPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteCantOpenDatabaseException e)
            {
                // 不作处理
            }

            if (null == mLocalDB)
            {
                // 创建数据库并打开
                mLocalDB = SQLiteDatabase.openOrCreateDatabase(statDBPath, null);
                // Tables are created only when the file had to be created, so an existing file is
                // assumed to already hold both tables.
                if (null != mLocalDB)
                {
                    // 创建数据库表格
                    mLocalDB.execSQL("create table totalstate" +
                            "(id integer primary key," +    // 自增长ID
                            "begintime long," +             // 开始时间
                            "endtime long," +               // 结束时间
                            "sendbytes long," +             // 发送字节数
                            "recvbytes long)");             // 接收字节数

                    mLocalDB.execSQL("create table funcstate" +
                            "(id integer primary key," +    // 自增长ID
                            "funcno integer," +             // 功能号
                            "begintime long," +             // 开始时间
                            "endtime long," +               // 结束时间
                            "sendbytes long," +             // 发送字节数
                            "recvbytes long)");             // 接收字节数
                }

            }
        } catch (Exception e)
        {
            e.printStackTrace();

            // Any other failure closes the database and sets mLocalDB to null. After that, every
            // insert becomes a no-op and every query returns 0.
            uninitStatDB();
        }
    }

    private void uninitStatDB()
    {
        Log.i("vehiclemgr", "OLMgrNet uninitStatDB begin");
        try
        {
            if (null != mLocalDB && mLocalDB.isOpen())
            {
                Log.i("vehiclemgr", "OLMgrNet uninitStatDB isOpen suc");

                mLocalDB.close();
            }
            Log.i("vehiclemgr", "OLMgrNet uninitStatDB finish");
        } catch (Exception e)
        {
            Log.e("vehiclemgr", "OLMgrNet uninitStatDB error");
            e.printStackTrace();
        }
        // Cleared even if close throws, so later callers see no database rather than a half-closed
        // one.
        mLocalDB = null;
    }

    private void insertStateToTotalstateTable(long beginTime, long endTime, long sendBytes, long recvBytes)
    {
        if (null != mLocalDB)
        {
            try
            {
                Object[] args = new Object[]{
                        beginTime, endTime, sendBytes, recvBytes
                };

                // The null id lets SQLite assign the integer primary key. The four placeholders
                // must match the four remaining totalstate columns.
                mLocalDB.execSQL("insert into totalstate values(null,?,?,?,?)",
                        args);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void insertStateToFuncStateTable(int funcNo, long beginTime, long endTime, long sendBytes, long recvBytes)
    {
        if (null != mLocalDB)
        {
            try
            {
                Object[] args = new Object[]{
                        funcNo, beginTime, endTime, sendBytes, recvBytes
                };

                // funcstate has five value columns after id, one more than totalstate because of
                // funcno.
                mLocalDB.execSQL("insert into funcstate values(null,?,?,?,?,?)",        // 注意字段值个数
                        args);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public long getStateSendBytesFromTotalstateTable(Date beginTime, Date endTime)
    {
        long sendBytesTotal = 0;
        if (null != mLocalDB)
        {
            try
            {
                // The range is half-open on begintime, so adjacent ranges never count the same row
                // twice. The bounds are in milliseconds from Date.getTime(), so rows match only if
                // begintime was stored in that unit.
                String sqlStr =
                        "select sum(sendbytes) as bytestotal from totalstate where begintime >= "
                                + beginTime.getTime()
                                + " and begintime < " + endTime.getTime();
                Cursor cursor = mLocalDB.rawQuery(sqlStr, null);
                // An aggregate query always returns one row, so moveToFirst succeeds even when no
                // rows fall in the range. A null database or any exception leaves the result at 0.
                if (cursor.moveToFirst())
                {
                    sendBytesTotal = cursor.getLong(0);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return sendBytesTotal;
    }

    public long getStateRecvBytesFromTotalstateTable(Date beginTime, Date endTime)
    {
        long recvBytesTotal = 0;
        if (null != mLocalDB)
        {
            try
            {
                String sqlStr =
                        "select sum(recvbytes) as bytestotal from totalstate where begintime >= "
                                + beginTime.getTime()
                                + " and begintime < " + endTime.getTime();
                Cursor cursor = mLocalDB.rawQuery(sqlStr, null);
                if (cursor.moveToFirst())
                {
                    recvBytesTotal = cursor.getLong(0);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return recvBytesTotal;
    }

    public long getStateSendBytesFromFuncstateTable(int funcNo, Date beginTime, Date endTime)
    {
        long sendBytesTotal = 0;
        if (null != mLocalDB)
        {
            try
            {
                // Same half-open time range as the totalstate queries, further limited to one
                // funcno.
                String sqlStr =
                        "select sum(sendbytes) as bytestotal " +
                                "from funcstate where begintime >= "
                                + beginTime.getTime() +
                                " and begintime < " + endTime.getTime() +
                                " and funcno=" + funcNo;
                Cursor cursor = mLocalDB.rawQuery(sqlStr, null);
                if (cursor.moveToFirst())
                {
                    sendBytesTotal = cursor.getLong(0);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return sendBytesTotal;
    }

    public long getStateRecvBytesFromFuncstateTable(int funcNo, Date beginTime, Date endTime)
    {
        long recvBytesTotal = 0;
        if (null != mLocalDB)
        {
            try
            {
                String sqlStr =
                        "select sum(recvbytes) as bytestotal " +
                                "from funcstate where begintime >= "
                                + beginTime.getTime() +
                                " and begintime < " + endTime.getTime() +
                                " and funcno=" + funcNo;
                Cursor cursor = mLocalDB.rawQuery(sqlStr, null);
                if (cursor.moveToFirst())
                {
                    recvBytesTotal = cursor.getLong(0);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return recvBytesTotal;
    }

    // 判断是否联网
    public static boolean isNetworkConnected()
    {
        // mCtx must be set before this is called.
        ConnectivityManager manager = (ConnectivityManager) mCtx
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected. No active network returns false.
        return (info != null && info.isConnectedOrConnecting());
    }

    // 诊断检测会话回传线程
    class DiagCheckSessionSendThread extends Thread
    {
        OLNReqFuncParamDiagUploadCheckSession mParam;

        String[] mVedioURLs = new String[0];
        String[] mPicURLs = new String[0];

        DiagCheckSessionSendThread(OLNReqFuncParamDiagUploadCheckSession param)
        {
            mParam = param;

            // Null path arrays leave zero-length URL arrays, so the matching send loops run zero
            // times. New slots start as null, which realRun reads as not yet sent.
            if (null != mParam.vedioFilePaths)
            {
                mVedioURLs = new String[mParam.vedioFilePaths.length];
            }

            if (null != mParam.picFilePaths)
            {
                mPicURLs = new String[mParam.picFilePaths.length];
            }
        }

        @Override
        public void run()
        {
            super.run();
            // Same per-thread Looper setup as DemoLogoffThread.
            Looper.prepare();

            // 耗时操作
            realRun();
        }

        void demoRun()
        {
            AdapterNet mAdapterNet = JniCtrlLayer.Create().mAdapterNet;

            // demoRun reserves one final step and then explicitly reports 100 before finishing
            // with 0.
            int fileCount = mVedioURLs.length + mPicURLs.length + 1;
            float stepPercent = 100.f / fileCount;
            float step = 0;
            // 发送图片文件
            for (int i = 0; i < mPicURLs.length; ++i)
            {
                try
                {
                    Thread.sleep(1000);
                } catch (Exception e)
                {
                    // 不作处理
                }

                step += stepPercent;
                if (step > 100.f)
                    step = 100.f;

                // 返回获取进度（百分比）
                mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, (int)step);
            }
            // 发送录像文件
            for (int i = 0; i < mVedioURLs.length; ++i)
            {
                try
                {
                    Thread.sleep(1000);
                } catch (Exception e)
                {
                    // 不作处理
                }

                step += stepPercent;
                if (step > 100.f)
                    step = 100.f;

                // 返回获取进度（百分比）
                mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, (int)step);
            }

            // 返回获取进度（百分比）
            try
            {
                Thread.sleep(1000);
            } catch (Exception e)
            {
                // 不作处理
            }
            mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, 100);

            try
            {
                Thread.sleep(1000);
            } catch (Exception e)
            {
                // 不作处理
            }
            mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnFinished(mParam.ctx, 0);
        }

        void realRun()
        {
            AdapterNet mAdapterNet = JniCtrlLayer.Create().mAdapterNet;

            // Two extra steps beyond the files: one for the reports and one for the session. For
            // example, 2 pictures and 1 video give 100/5 = 20 per step, so progress reads 20, 40,
            // 60, 80, 100.
            int fileCount = mVedioURLs.length + mPicURLs.length + 2;
            float stepPercent = 100.f / fileCount;
            float step = 0;
            // 发送图片文件
            for (int i = 0; i < mPicURLs.length; ++i)
            {
                int reSendCount = 0;
                // A null slot means the file has not been sent yet. Each file gets at most 3
                // attempts, and a non-null result stops the loop early.
                while (reSendCount < 3 && mPicURLs[i] == null)
                {
                    mPicURLs[i] = sendFile("image/jpeg", mParam.picFilePaths[i], "jpg");
                    ++reSendCount;
                }
                // The first file that still has no URL ends the whole upload with -1. No later
                // step or progress report is sent, so OnFinished fires only once per run.
                if (mPicURLs[i] == null)
                {
                    // 返回获取网络终止，校验错误
                    mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnFinished(mParam.ctx, -1);
                    return;
                }

                step += stepPercent;
                // Float steps can add up to slightly over 100 (100/3 three times), so the value is
                // clamped before it is cast to an int percentage.
                if (step > 100.f)
                    step = 100.f;

                // 返回获取进度（百分比）
                mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, (int)step);
            }
            // 发送录像文件
            for (int i = 0; i < mVedioURLs.length; ++i)
            {
                int reSendCount = 0;
                while (reSendCount < 3 && mVedioURLs[i] == null)
                {
                    mVedioURLs[i] = sendFile("video/mpeg4", mParam.vedioFilePaths[i], "mp4");
                    ++reSendCount;
                }
                if (mVedioURLs[i] == null)
                {
                    // 返回获取网络终止，校验错误
                    mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnFinished(mParam.ctx, -1);
                    return;
                }

                step += stepPercent;
                if (step > 100.f)
                    step = 100.f;

                // 返回获取进度（百分比）
                mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, (int)step);
            }

            // 发送会话
            String sessionId = OLMgrCtrl.GetCtrl().CreateUuid();
            // 发送车检报告数据
            if (!sendReports(sessionId))
            {
                mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnFinished(mParam.ctx, -1);
                return;
            }

            step += stepPercent;
            if (step > 100.f)
                step = 100.f;
            // 返回获取进度（百分比）
            mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, (int)step);

            // 发送检测会话
            if (!sendSession(sessionId))
            {
                mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnFinished(mParam.ctx, -1);
                return;
            }

            step += stepPercent;
            if (step > 100.f)
                step = 100.f;
            // 返回获取进度（百分比）
            mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnSteped(mParam.ctx, (int)step);

            mAdapterNet.OBDLogicNetDiagUploadCheckSession_OnFinished(mParam.ctx, 0);
        }

        // 仅生成目标文件名，不执行上传
        String sendFile(String contentType, String srcFilePath, String desFileType)
        {
            String desFileURL = OLMgrCtrl.GetCtrl().CreateUuid() + "." + desFileType;

            return desFileURL;
        }

        boolean sendReports(String sessionId)
        {
            boolean ret = false;
            HttpResult<List<MediaItem>, Void> res = null;

            // No reports counts as success, so the session upload still goes ahead.
            if (null == mParam.reportInfos || mParam.reportInfos.length == 0)
                return true;

            ArrayList<MediaItem> items = new ArrayList<MediaItem>();

            for (int i = 0; i < mParam.reportInfos.length; ++i)
            {
                MediaItem item = mParam.reportInfos[i].toInspectionReportModel();
                // reportBinaryDataFilePaths is indexed in step with reportInfos, so it must be at
                // least as long. Each file is read fully into memory before the upload.
                item.setBytes(
                        StaticUtil.readFile(
                                mParam.reportBinaryDataFilePaths[i]));
                items.add(item);
            }

            try
            {
                res = LiveInspectionApi.uploadReports(sessionId, items);
                String ok = (res.getFromCache()) ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "LiveInspectionService saveReports completed " + ok);

                // ret stays false unless getFromCache() returns true. An exception also leaves it
                // false, which makes realRun finish with -1.
                if (res.getFromCache())
                    ret = true;
                else
                    printError1(res);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return ret;
        }

        boolean sendSession(String sessionId)
        {
            boolean ret = false;
            HttpResult<Notice2, Void> res = null;

            Notice2 notice = new Notice2();
            notice.setId(sessionId);                    // ID
            notice.setTimestamp(new Date());            // 提交时间
            notice.setTitle(mParam.vehicleType);        // 车型
            // vehicleDate is sent as its decimal string in the category field.
            notice.setCategory(Integer.toString(mParam.vehicleDate));      // 车龄
            notice.setMessage(mParam.remark);           // 备注
            notice.setPictures(mPicURLs);               // 图片URL串
            notice.setVideos(mVedioURLs);               // 录像URL串
            
            try
            {
                res = LiveInspectionApi.createLiveInspection(notice);
                String ok = (res.getFromCache()) ? "Ok" : "Fail";
                Log.i(LOG_FILTER, "LiveInspectionService Save completed " + ok);

                // Same result rule as sendReports: true only when getFromCache() is true, false on
                // any exception.
                if (res.getFromCache())
                    ret = true;
                else
                    printError0(res);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Every field of the result is null-checked on its own, so a partial result still logs
         * what it has. printError1 does the same for the report upload result type.
         */
        protected void printError0(HttpResult<Notice2, Void> res)
        {
            ApiError headers = res.getHeaders();
            Error error = res.getError();
            StatusLine statusLine = res.getStatusLine();

            if (statusLine != null)
            {
                Log.i(LOG_FILTER, "StatusLineCode= " + statusLine.getStatusCode());
            } else
            {
                Log.i(LOG_FILTER, "StatusLineCode null");
            }
            if (error != null)
            {
                String msgStr = error.toString();
                Log.i(LOG_FILTER, "Error= " + msgStr);
            } else
            {
                Log.i(LOG_FILTER, "Error null");
            }
            if (headers != null)
            {
                String msgStr = headers.toString();
                Log.i(LOG_FILTER, "HttpJsonError= " + msgStr);
            } else
            {
                Log.i(LOG_FILTER, "HttpJsonError null");
            }
            String msgStr = res.getText();
            if (msgStr != null)
            {
                Log.i(LOG_FILTER, "ResponseString= " + msgStr);
            } else
            {
                Log.i(LOG_FILTER, "ResponseString null");
            }
            ContentType contentType = res.getContentType();
            if (contentType != null)
            {
                Log.i(LOG_FILTER, "ResponseContentType= " + contentType.toString());
            } else
            {
                Log.i(LOG_FILTER, "ResponseContentType null");
            }
            Log.i(LOG_FILTER, "ResponseContentLength= " + res.getDuration());
        }

        protected void printError1(HttpResult<List<MediaItem>, Void> res)
        {
            ApiError headers = res.getHeaders();
            Error error = res.getError();
            StatusLine statusLine = res.getStatusLine();

            if (statusLine != null)
            {
                Log.i(LOG_FILTER, "StatusLineCode= " + statusLine.getStatusCode());
            } else
            {
                Log.i(LOG_FILTER, "StatusLineCode null");
            }
            if (error != null)
            {
                String msgStr = error.toString();
                Log.i(LOG_FILTER, "Error= " + msgStr);
            } else
            {
                Log.i(LOG_FILTER, "Error null");
            }
            if (headers != null)
            {
                String msgStr = headers.toString();
                Log.i(LOG_FILTER, "HttpJsonError= " + msgStr);
            } else
            {
                Log.i(LOG_FILTER, "HttpJsonError null");
            }
            String msgStr = res.getText();
            if (msgStr != null)
            {
                Log.i(LOG_FILTER, "ResponseString= " + msgStr);
            } else
            {
                Log.i(LOG_FILTER, "ResponseString null");
            }
            ContentType contentType = res.getContentType();
            if (contentType != null)
            {
                Log.i(LOG_FILTER, "ResponseContentType= " + contentType.toString());
            } else
            {
                Log.i(LOG_FILTER, "ResponseContentType null");
            }
            Log.i(LOG_FILTER, "ResponseContentLength= " + res.getDuration());
        }
    }

}
