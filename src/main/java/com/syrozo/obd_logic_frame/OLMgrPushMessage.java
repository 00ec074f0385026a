/*
 * Stores received push messages in a SQLite file, pushMsg.db3, under StaticUtil's work path, with
 * a PushMsg folder for pictures. Init opens the file, or creates it with the msgtable schema, and
 * Uninit closes it and drops the handle. insert, delete and update each run one statement in a
 * transaction and report 1 or 0. getIsReadMessage, getlastMessage and query read rows back into
 * OLPushMessageInfo objects. Every data method uses mLocalDB directly, so Init must have opened
 * the database first.
 */
package com.syrozo.obd_logic_frame;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class OLMgrPushMessage implements IOLMgr
{
	private Context 		 mCtx = null;		
	/**
	 * Null before Init, after Uninit, or when opening failed.
	 */
	SQLiteDatabase mLocalDB;
	
	@Override
	public boolean Init(Context Ctx)
	{
		mCtx = Ctx;
		
		initStatDB();
		return true;
	}
	
	@Override
	public boolean Uninit()
	{
		uninitStatDB();
		return false;
	}

	@Override
	public boolean memoryWarning()
	{
		return false;
	}
	
	@Override
	public void prepareUninit() {
		
	}
	
	public String getPicWorkPath() {
		// mkdir creates only the last folder, so the work path must already exist; the path is
		// returned even if creation failed.
		String picPath = StaticUtil.GetWorkPath(mCtx)+"/PushMsg";
		File f = new File(picPath);
		if(!f.exists()){
		    f.mkdir();
		}
		return picPath;
	}
	
	
	private void initStatDB()
	{
		String strDBName = StaticUtil.GetWorkPath(mCtx)+"/pushMsg.db3";

		
		try {
			try {
				 // Opening read-write throws SQLiteCantOpenDatabaseException when the file is
				 // missing; the exception is swallowed so the branch below creates the file.
				 mLocalDB = SQLiteDatabase.openDatabase(strDBName, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (SQLiteCantOpenDatabaseException e) {			
			}
			
			if (null == mLocalDB)
			{
				// The table is created only on this path, so an existing file is assumed to
				// already hold msgtable.
				mLocalDB = SQLiteDatabase.openOrCreateDatabase(strDBName, null);
				if (null != mLocalDB)
				{
					// id is AUTOINCREMENT, so deleted ids are not reused; the other fourteen
					// columns follow the order that insert and update bind.
					String sqlCreatePwdTable = "create table msgtable(id integer primary key AUTOINCREMENT,isread long,msgtime long,msgtittle text,msgdetail text,mtype long,murl text,uuid text,title text,desc text,vehicletype text,version text,attr text,picurl text,picfile text)";
					mLocalDB.execSQL(sqlCreatePwdTable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure closes whatever was opened and leaves mLocalDB null.
			uninitStatDB();
		}

		
	}
	
	private void uninitStatDB()
	{
		Log.e("vehiclemgr", "OLMgrPushMessage uninitStatDB begin");
		try 
		{
			// This check makes a second call, or a call after a failed open, do nothing.
			if((mLocalDB != null)&&mLocalDB.isOpen())
			{
				mLocalDB.close();
			}
			Log.e("vehiclemgr", "OLMgrPushMessage uninitStatDB finish");
		}catch (Exception e) {
			Log.e("vehiclemgr", "OLMgrPushMessage uninitStatDB error");
			e.printStackTrace();
		}
		
		mLocalDB = null;
	}
	public int insert(OLPushMessageInfo msgInfo){
		// Returns 1 on success and 0 on failure, not the new row id.
		int lRetID = 1;
		 Log.e("SQLite", "----insert----");
		
		mLocalDB.beginTransaction();
		  try {
			// A null Long field throws here, so the transaction rolls back and 0 is returned.
			// String.valueOf turns a null object field into the text null rather than SQL NULL.
			Object[] bindArgs = {msgInfo.mIsRead.longValue(),msgInfo.mMsgTime.longValue(),String.valueOf(msgInfo.mMsgTittle),String.valueOf(msgInfo.mMsgDetail),msgInfo.mType.longValue(),String.valueOf(msgInfo.mUrl),
			      String.valueOf(msgInfo.uuid),String.valueOf(msgInfo.title),String.valueOf(msgInfo.desc),String.valueOf(msgInfo.vehicleType),
			      String.valueOf(msgInfo.version),String.valueOf(msgInfo.attr),String.valueOf(msgInfo.mPicUrl),String.valueOf(msgInfo.picfile)};
			mLocalDB.execSQL("insert into msgtable(isread,msgtime,msgtittle,msgdetail,mtype,murl,uuid,title,desc,vehicletype,version,attr,picurl,picfile) values(?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?)", bindArgs);
			mLocalDB.setTransactionSuccessful(); 
		} 
		catch (Exception e) 
		{
			lRetID = 0;		
		}
		finally
		{
			mLocalDB.endTransaction();
		}
		return lRetID;
	}
	public int delete(OLPushMessageInfo msgInfo){
		int lRetID = 1;
		 Log.e("SQLite", "----delete----");
		
		mLocalDB.beginTransaction();
		  try {
			// An id that matches no row still counts as success and returns 1.
			Object[] bindArgs = {(long)msgInfo.mId};
			mLocalDB.execSQL("delete from msgtable where id = ?", bindArgs);
			mLocalDB.setTransactionSuccessful(); 
		} 
		catch (Exception e) 
		{
			lRetID = 0;		
		}
		finally
		{
			mLocalDB.endTransaction();
		}
		return lRetID;
	}
	public Long getIsReadMessage(){
		long lCount = 0;
		try {
			// Counts rows whose isread is 0; any error, including no open database, gives 0.
			Cursor cursor=mLocalDB.rawQuery("select count(*) from msgtable where isread = 0",null);
			cursor.moveToFirst();
			lCount=cursor.getLong(0);
			cursor.close();
		} catch (Exception e) {
			lCount = 0;
		}
		
		return lCount;
	}
	public OLPushMessageInfo getlastMessage(){
		OLPushMessageInfo pushmsg = null;
		try {
			Log.e("SQLite", "----query----");
			
			
			pushmsg = new OLPushMessageInfo();
			// Skips count minus one rows: with five rows it returns the fifth in the table's scan
			// order, since there is no ORDER BY.
			Cursor cursor = mLocalDB.rawQuery("select * from msgtable limit 1 offset (select count(*) - 1  from msgtable)",null);
			// An empty table yields no row, and the method then returns a blank OLPushMessageInfo
			// instead of null; only an exception returns null.
			if (cursor.moveToFirst()) {
				 pushmsg.mId = cursor.getInt(cursor.getColumnIndex("id"));
				 pushmsg.mIsRead = cursor.getLong(cursor.getColumnIndex("isread"));
				 pushmsg.mMsgTime = cursor.getLong(cursor.getColumnIndex("msgtime"));
				 pushmsg.mMsgTittle = cursor.getString(cursor.getColumnIndex("msgtittle"));
				 pushmsg.mMsgDetail = cursor.getString(cursor.getColumnIndex("msgdetail"));;
				 pushmsg.mType = cursor.getLong(cursor.getColumnIndex("mtype"));
				 pushmsg.mUrl = cursor.getString(cursor.getColumnIndex("murl"));
				 pushmsg.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
				 pushmsg.title = cursor.getString(cursor.getColumnIndex("title"));
				 pushmsg.desc = cursor.getString(cursor.getColumnIndex("desc"));
				 pushmsg.vehicleType = cursor.getString(cursor.getColumnIndex("vehicletype"));
				 pushmsg.version = cursor.getString(cursor.getColumnIndex("version"));
				 pushmsg.attr = cursor.getString(cursor.getColumnIndex("attr"));
				 pushmsg.mPicUrl = cursor.getString(cursor.getColumnIndex("picurl"));
				 pushmsg.picfile = cursor.getString(cursor.getColumnIndex("picfile"));
				 Log.e("SQLite", pushmsg.toString());
			}
			cursor.close();
		} catch (Exception e) {
			pushmsg = null;
		}
		return pushmsg;
	}
	/**
	 * An id that matches no row updates nothing and still returns 1. Only an exception falls back
	 * to insert, and that insert runs after this transaction has ended.
	 */
	public int update(OLPushMessageInfo msgInfo){
		int lRetType = 1;
		boolean bInsert = false;
		 Log.e("SQLite", "----update----");
	
			mLocalDB.beginTransaction();
	  try {
		   Object[] bindArgs = {msgInfo.mIsRead.longValue(),msgInfo.mMsgTime.longValue(),String.valueOf(msgInfo.mMsgTittle),String.valueOf(msgInfo.mMsgDetail),msgInfo.mType.longValue(),String.valueOf(msgInfo.mUrl),
			      String.valueOf(msgInfo.uuid),String.valueOf(msgInfo.title),String.valueOf(msgInfo.desc),String.valueOf(msgInfo.vehicleType),
			      String.valueOf(msgInfo.version),String.valueOf(msgInfo.attr),String.valueOf(msgInfo.mPicUrl),String.valueOf(msgInfo.picfile),String.valueOf(msgInfo.mId)};
			   mLocalDB.execSQL("update msgtable set isread=?, msgtime=?, msgtittle=? ,msgdetail=?, mtype=?,murl=?,uuid=?,title=?,desc=?,vehicletype=?,version=?,attr=?,picurl=?,picfile=? where id=?", bindArgs);
	   
	   mLocalDB.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
	  } 
	  catch (Exception e) 
	  {
		  bInsert = true;
	  }
	  finally
	  {
		  mLocalDB.endTransaction(); // 处理完成，提交事务
	  }
	  if (bInsert)
	  {
		  // The fallback writes a new row with a new id, because insert does not use mId.
		  lRetType = insert(msgInfo);
	  }
		
		return lRetType;
	}
	public ArrayList<OLPushMessageInfo> query(String strTime){
		Log.e("SQLite", "----query----");
		// This method has no try, so database errors reach the caller.
		ArrayList<OLPushMessageInfo> vehicleList = new ArrayList<OLPushMessageInfo>();
		Cursor cursor;
		// A non-empty argument is matched against id, not a time; null or empty returns every row,
		// highest id first.
		if(strTime != null && !strTime.equals("")){
			cursor = mLocalDB.rawQuery("select * from msgtable where id=?", new String[] { strTime });
		}else{
			cursor = mLocalDB.rawQuery("select * from msgtable order by id desc",null);
		}
		 while (cursor.moveToNext()) {
			 OLPushMessageInfo pushmsg = new OLPushMessageInfo();
			 pushmsg.mId = cursor.getInt(cursor.getColumnIndex("id"));
			 pushmsg.mIsRead = cursor.getLong(cursor.getColumnIndex("isread"));
			 pushmsg.mMsgTime = cursor.getLong(cursor.getColumnIndex("msgtime"));
			 pushmsg.mMsgTittle = cursor.getString(cursor.getColumnIndex("msgtittle"));
			 pushmsg.mMsgDetail = cursor.getString(cursor.getColumnIndex("msgdetail"));;
			 pushmsg.mType = cursor.getLong(cursor.getColumnIndex("mtype"));
			 pushmsg.mUrl = cursor.getString(cursor.getColumnIndex("murl"));
			 
			 pushmsg.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			 pushmsg.title = cursor.getString(cursor.getColumnIndex("title"));
			 pushmsg.desc = cursor.getString(cursor.getColumnIndex("desc"));
			 pushmsg.vehicleType = cursor.getString(cursor.getColumnIndex("vehicletype"));
			 pushmsg.version = cursor.getString(cursor.getColumnIndex("version"));
			 pushmsg.attr = cursor.getString(cursor.getColumnIndex("attr"));
			 pushmsg.mPicUrl = cursor.getString(cursor.getColumnIndex("picurl"));
			 pushmsg.picfile = cursor.getString(cursor.getColumnIndex("picfile"));
			  Log.e("SQLite", pushmsg.toString());
			  vehicleList.add(pushmsg);
		 }
		 cursor.close();
		 // The list is never null; an empty list only adds a log line.
		 if(vehicleList.size() == 0)
		 	Log.e("SQLite", "****表中无数据****");
		 return vehicleList;
	}
	
}
