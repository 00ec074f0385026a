/*
 * Collects crash dumps from the app's crash directory, zips each one with account and device
 * details, and uploads the zips on a background thread. Init creates the directory and starts one
 * WorkThread, but only if the static run flag is set and it has not started before. Uninit stops
 * that thread and waits for it. A file's suffix shows its stage: .dmp or .javadmp dumps become a
 * .sendtmp zip while it is written, then a .zip ready to send, and each zip is deleted after a
 * successful upload. The thread does one file per pass, once a second, and ends after a pass that
 * finds nothing to do. In debuggable apps it only deletes leftover .javadmptmp files.
 */
package com.syrozo.obd_logic_frame.mgr_crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.syrozo.SDKVehicleMgr;
import com.syrozo.obd_logic_frame.IOLMgr;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.StaticUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OLMgrCrash implements IOLMgr
{
	private static final String TAG = "OLMgrCrash";
	/**
	 * The filters below match on these suffixes, so renaming a file moves it from one stage to the
	 * next.
	 */
	public  static final String JniCrashFileNameSuffix  = ".dmp";
	public  static final String JavaCrashFileNameSuffix = ".javadmp";
	public  static final String WaitJavaDmpFileNameSuffix = ".javadmptmp";
	
	private static final String SendFileNameSuffix = ".zip";
	private static final String WaitSendFileNameSuffix = ".sendtmp";	
    Context                     mCtx;
    
    /**
     * Only Init reads this flag; clearing it before Init keeps the directory from being created
     * and the thread from starting.
     */
    private static boolean mIsNeedRun = true;
	public static void setIsNeedRun(boolean isNeedRun)
    {
    	mIsNeedRun = isNeedRun;
    }

	WorkThread                  mWorkThread;
    public OLMgrCrash()
    {
    	
    }
	@Override
	public boolean Init(Context hCtx) 
	{
		// A second call, or a call with the flag cleared, does nothing, but it still returns true.
		if (mIsNeedRun && mInited ==false) 
		{
			mCtx = hCtx;
			// getCrashPath needs mCtx, so the context must be stored first.
			String crashPath = getCrashPath();
			File file = new File(crashPath);
			if(file.exists() == false)
			{
				file.mkdir();
			}
			mWorkThread = new WorkThread();
			mWorkThread.start();
			
			mInited = true;
		}
		return true;
	}
	
	@Override
	public boolean Uninit() 
	{
		if(mInited == true)
		{
			if(mWorkThread != null)
			{
				// Asks the thread to stop and waits for it to finish its current pass before the
				// context is dropped.
				mWorkThread.mIsRun = false;
				mWorkThread.interrupt();
				try
				{
					mWorkThread.join();
				}
				catch(InterruptedException e)
				{
					// Puts back the interrupt status that join cleared, so the caller can still
					// see it.
					Thread.currentThread().interrupt();
				}
			}
			mWorkThread = null;
			mCtx = null;
			mInited = false;
		}
		return true;
	}
	
	boolean mInited = false;

	@Override
	public boolean memoryWarning() 
	{
		return true;
	}
	
	@Override
	public void prepareUninit()
    {
    	// Only asks the thread to stop; it ends after its current pass or sleep, and there is no
    	// join here.
    	if(mWorkThread!=null)
    	{
    		mWorkThread.mIsRun = false; 
    	}
    }
	
	private String getCrashPath()
	{
		return StaticUtil.GetWorkCrashPath(mCtx);
	}
	
	static class JavaDmpTmpFileFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String filename) 
		{
			return filename.endsWith(WaitJavaDmpFileNameSuffix);
		}
	}

	static class SendFileFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String filename) 
		{
			return filename.endsWith(SendFileNameSuffix);
		}
	}

	static class WaitSendFileFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String filename) 
		{
			return filename.endsWith(WaitSendFileNameSuffix);
		}
	}
	
	static class CrashFileFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String filename) 
		{
			return filename.endsWith(JavaCrashFileNameSuffix) || filename.endsWith(JniCrashFileNameSuffix);
		}
	}
	
	class WorkThread extends Thread
	{
		/**
		 * Volatile so that stop requests written from Uninit or prepareUninit on another thread
		 * are seen by the loop.
		 */
		volatile boolean mIsRun = true;
		
		private CrashFileFilter     mCrashFileFilter     = new CrashFileFilter();
		private WaitSendFileFilter  mWaitSendFileFilter  = new WaitSendFileFilter();
		private SendFileFilter      mSendFileFilter      = new SendFileFilter();
		private JavaDmpTmpFileFilter mJavaDmpTmpFileFilter = new JavaDmpTmpFileFilter();
		
		@Override
		public void run()
		{
			Log.i(TAG, "CrashThread run begin");
            // Reads its flags from SDKVehicleMgr's application context, not from mCtx.
            ApplicationInfo ai = SDKVehicleMgr.getAppContext().getApplicationInfo();  
			// debuggable builds only clean up, nothing is uploaded
			if((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			{
				procDelJavaDmpTmpFiles();
				return;
			}
				try
				{
					// Leftover .javadmptmp files are removed once, before the first pass.
					procDelJavaDmpTmpFiles();
					
					boolean isBusy = true;
					while(mIsRun == true)
					{
						// Each pass first deletes any .sendtmp left by an earlier unfinished pass.
						// It then converts one dump, and only when no dump is left does it upload
						// one zip.
						isBusy = false;
						procDelWaitSendFiles();
						//来一个发一个
						if(procCrashFileToSendFile() == true)
						{
							isBusy = true;
						}
						else if(procSendFile() == true)
						{
							isBusy = true;
						}
						// After an idle pass the thread ends, and Init starts a new one only after
						// Uninit, so dumps written later wait until then.
						if(isBusy == false)
						{
							mIsRun = false;
							break;
						}
						
						try
						{
							// An interrupt from Uninit ends this sleep; it is only printed, and
							// the loop then checks mIsRun.
							Thread.sleep(1000);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
		}
		
		//crash->发
		private boolean procCrashFileToSendFile()
		{
			boolean r = false;
			String crashFilePath = getOneCrashFile();
			if(crashFilePath!=null && crashFilePath.length()>0)
			{
				r = true;
				Log.i(TAG, "procCrashFileToSendFile crashFilePath:"+crashFilePath);
				String waitSendFilePath= doCrashFileToWaitSendFile(crashFilePath);
				Log.i(TAG, "procCrashFileToSendFile waitSendFilePath:"+waitSendFilePath);
				String sendFilePath = doWaitSendFileToSendFile(waitSendFilePath, crashFilePath);
				Log.i(TAG, "procCrashFileToSendFile sendFilePath:"+sendFilePath);
			}
			return r;
		}
		//发->
		private boolean procSendFile()
		{
			boolean r = false;
			String sendFilePath = "";
			sendFilePath = getOneSendFile();
			if(sendFilePath!=null && sendFilePath.length()>0)
			{
				r = true;
				Log.i(TAG, "procSendFile sendFilePath:"+sendFilePath);
				doSendFile(sendFilePath);
			}
			return r;
		}
		
		/**
		 * Zipping and renaming happen in the same pass, so any .sendtmp still present at the start
		 * of a pass is incomplete.
		 */
		private void procDelWaitSendFiles()
		{
			String[] fnps = getAllWaitSendFiles();
			if(fnps!=null)
			{
				for(int i=0;i<fnps.length;i++)
				{
					File file = new File(fnps[i]);
					if(file.isFile() && file.exists())
					{
						file.delete();
					}
				}
			}
		}
		
		private void procDelJavaDmpTmpFiles()
		{
			String[] fnps = getAllJavaDmpTmpFiles();
			if(fnps!=null)
			{
				for(int i=0;i<fnps.length;i++)
				{
					File file = new File(fnps[i]);
					if(file.isFile() && file.exists())
					{
						file.delete();
					}
				}
			}
		}	
		
		/**
		 * Returns null when nothing matches; which dump comes first depends on the order listFiles
		 * returns.
		 */
		private String getOneCrashFile()
		{
			String filePath = getOneFilePathByDir(mCrashFileFilter);
			if(filePath == null || filePath.length() == 0)
			{
				return null;
			}
			
			return filePath;
		}
		
		private String getOneSendFile()
		{
			String filePath = getOneFilePathByDir(mSendFileFilter);
			if(filePath == null || filePath.length() == 0)
			{
				return null;
			}
			
			return filePath;
		}

		private String[] getAllWaitSendFiles()
		{
			return getAllFilePathByDir(mWaitSendFileFilter);
		}	
		private String[] getAllJavaDmpTmpFiles()
		{
			return getAllFilePathByDir(mJavaDmpTmpFileFilter);
		}			

		/**
		 * Builds "<account>_<yy_MM_dd_HH_mm_ss>.sendtmp" and writes into it the dump, stored under
		 * its bare file name, and a userInfo.txt entry. It returns null if writing fails.
		 */
		private String doCrashFileToWaitSendFile(String filePath)
		{
			String                path = filePath;
			String[]              pArr = path.split("/");
			String                fileName = pArr[pArr.length-1];
			SimpleDateFormat      sdf = new SimpleDateFormat ("yy_MM_dd_HH_mm_ss",Locale.getDefault());
			String                b = getAccount()+"_" + sdf.format(new Date());
			String                waitSendFilePath = getWaitSendFilePath(b);
			
			File waitSendFile = new File(waitSendFilePath);
			ZipOutputStream     out = null;
			try 
			{
				out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(waitSendFile),4098)); 
				zipFile(out,fileName,filePath);
				zipBuffer(out,"userInfo.txt",getUserInfo());
				// This close writes the end of the zip, so an error here is caught and the path
				// becomes null; the second close in finally has no effect after a successful
				// close.
				out.close();
			}
			catch (Exception e) 
			{
				waitSendFilePath = null;
				e.printStackTrace();
			}
			finally
			{
				if(out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			return waitSendFilePath;
		}
		
		private String doWaitSendFileToSendFile(String fileNamePath, String orgCrachFilePath)
		{
			String  fileDir = "";
			String  fileNameOnly = "";
			String  sendFilePath = null;
			try
			{
				// Example: "/c/acc_1.sendtmp" gives dir "/c", name "acc_1" and "/c/acc_1.zip".
				// Only the last suffix is dropped, so an account containing a dot keeps its
				// full name.
				fileDir = getFileDir(fileNamePath);
				fileNameOnly = getFileName(fileNamePath);
				sendFilePath = fileDir+"/"+fileNameOnly+".zip";
				File fnpf = new File(fileNamePath);
				// The original dump is deleted only after the rename, so the zip is already in
				// place when its source is removed.
				fnpf.renameTo(new File(sendFilePath));
				File file = new File(orgCrachFilePath);
				if(file.isFile() == true && file.exists() == true)
				{
					file.delete();
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return sendFilePath;
		}

		/**
		 * The zip is deleted only when SendFTP reports success.
		 */
		private void doSendFile(String filePath)
		{
			if(StaticUtil.SendFTP(filePath))
			{
				File file = new File(filePath);
				if(file.isFile() == true && file.exists() == true)
				{
					file.delete();
				}
			}
		}	
		
		/**
		 * Returns "<crash dir>/<name>" for the first regular file the filter accepts. It returns
		 * null when the directory is missing, holds no match, or holds only matching
		 * subdirectories.
		 */
		public String getOneFilePathByDir(FilenameFilter filter)
		{
			String filePath = null;
			
			String crashDirPath = getCrashPath();
			File dirFile = new File(crashDirPath);
			
			File[] files = dirFile.listFiles(filter);
			if(files == null || files.length == 0)
			{
				return null;
			}
			
			String fileName = null;
			for(int i=0;i<files.length;i++)
			{
				if(files[i].isFile())
				{
					fileName = files[i].getName();
					break;
				}
			}
			
			if(fileName!=null)
			{
				filePath = crashDirPath+"/"+fileName;
			}
			
			return filePath;
		}
		
		/**
		 * Counts regular files first and then fills, so the array has no empty slots; if matches
		 * exist but none are regular files, it returns a zero-length array.
		 */
		public String[] getAllFilePathByDir(FilenameFilter filter)
		{
			String crashDirPath = getCrashPath();
			File dirFile = new File(crashDirPath);
			
			File[] files = dirFile.listFiles(filter);
			if(files == null || files.length == 0)
			{
				return null;
			}

			int c = 0;
			for(int i=0;i<files.length;i++)
			{
				if(files[i].isFile())
				{
					c++;
				}
			}

			
			String[] fns = new String[c];
			
			int idx = 0;
			for(int i=0;i<files.length;i++)
			{
				if(files[i].isFile())
				{
					fns[idx++] = crashDirPath+"/"+files[i].getName();
				}
			}
			
			return fns;
		}	

		private void zipFile(ZipOutputStream out,String basedir,String sourceFileName) throws IOException
		{
			File                  file = new File(sourceFileName); 
			// Takes the name's ISO-8859-1 bytes and decodes them as GB2312; an ASCII name such as
			// "a.dmp" comes out unchanged.
			String                name = new String(basedir.getBytes("8859_1"),"GB2312");
			byte[]                data = new byte[4128];
			BufferedInputStream   bis = new  BufferedInputStream(new FileInputStream(file),4128);
			int                   count = 0;
			
			out.putNextEntry(new ZipEntry(name));
			
			while((count=bis.read(data))!=-1)
			{ 
				out.write(data,0,count); 
			}
			
			bis.close(); 
			out.flush();
			out.closeEntry(); 
		}
		
		private void zipBuffer(ZipOutputStream out,String baseName, String buffer) throws IOException
		{
			String                name = new String(baseName.getBytes("8859_1"),"GB2312");
			out.putNextEntry(new ZipEntry(name)); 
			// getBytes uses the platform's default charset.
			byte[] data = buffer.getBytes();		
			out.write(data, 0, data.length);
			out.flush();
			out.closeEntry(); 
		}
		
		/**
		 * For b = "u1_x" this returns "<crash dir>/u1_x.sendtmp".
		 */
		public String getWaitSendFilePath(String b)
		{
			String crashDirPath = getCrashPath() + "/";
			return crashDirPath + b + WaitSendFileNameSuffix;
		}
		
		public String getSendFilePath(String b)
		{
			String crashDirPath = getCrashPath() + "/";
			return crashDirPath + b + SendFileNameSuffix;
		}
		
		/**
		 * Returns key:value lines separated by CRLF. Vehicle stays empty when the account is the
		 * default string or no vehicle is selected.
		 */
		public String getUserInfo()
		{
			String ret = "";
			String account = "Account:"+getAccount();
			ret += account;
			String vehicle = "";
			boolean isVehicleValid = isVehicleValid();
			if(isVehicleValid == true)
			{
				OLUuid uuid = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
				if(uuid != null)
				{
					vehicle = OLMgrCtrl.GetCtrl().GetUuidToString(uuid);
				}
			}
			ret += "\r\n";
			ret += "Vehicle:"+vehicle;
			
			ret += "\r\n";
			ret += "PhoneModel:"+android.os.Build.MODEL;
			ret += "\r\n";
			ret += "SDKVer:"+android.os.Build.VERSION.SDK;
			ret += "\r\n";
			ret += "SystemVer:"+android.os.Build.VERSION.RELEASE;
			ret += "\r\n";
			ret += "AppVer:"+getAppVersionName();
			ret += "\r\n";
			ret += "PackageName:"+mCtx.getPackageName();
			
			return ret;
		}
		
		/**
		 * Returns "" when the package lookup fails or versionName is empty.
		 */
		private String getAppVersionName()
		{
			String version = "";
			try
			{
				PackageManager manager = mCtx.getPackageManager();
			    PackageInfo    info = manager.getPackageInfo(mCtx.getPackageName(), 0);
			    version = info.versionName;
			    if(TextUtils.isEmpty(version))
			    {
			    	version = "";
			    }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		    return version;	
		} 
		
		private String getFileFullName(String fname)
		{
			String                filePath = fname;
			String[]              pArr = filePath.split("/");
			String                fileName = pArr[pArr.length-1];
			return fileName;
		}
		
		private String getFileName(String fname)
		{
			String      fullName = getFileFullName(fname);
			int         dot = fullName.lastIndexOf('.');
			// Cuts at the last dot only: "a.b.sendtmp" gives "a.b", and a name with no dot is
			// returned whole.
			String      fileNmaeOnly = dot < 0 ? fullName : fullName.substring(0, dot);
			return fileNmaeOnly;
		}
		private String getFileSuffix(String fname)
		{
			String  r = null;
			// "x.tar.gz" gives ".gz"; a name with no dot gives null.
			String[]    tempArr = getFileFullName(fname).split("\\.");
			if(tempArr.length <= 1)
			{
				return null;
			}
			r = "."+tempArr[tempArr.length-1];
			return r;
		}
		private String getFileDir(String fname)
		{
			// Keeps everything before the last '/'; a path with no '/' makes substring throw.
			return fname.substring(0, fname.lastIndexOf("/"));
		}

		/**
		 * Returns false when the current account is null or equal to the default string; that
		 * string has no regex metacharacters, so matches is an exact comparison.
		 */
		private boolean isVehicleValid()
		{
			boolean r = true;
			
			String account = OLMgrCtrl.GetCtrl().GetCurAccount();
			if(account == null)
			{
				account = "TelsanoDef";
			}

			if(account.matches("TelsanoDef"))
			{
				r = false;
			}
			
			return r;
		} 
		
		private String getAccount()
		{
			String account = OLMgrCtrl.GetCtrl().GetCurAccount();
			if(account == null)
			{
				account = "TelsanoDef";
			}

			// The last logged-on account from settings replaces the default only when it is
			// non-empty; otherwise the default string itself is used in file names and userInfo.
			if(account.matches("TelsanoDef"))
			{
				String temp = OLMgrCtrl.GetCtrl().mSetting.getLastLogonUserAccount();
				if(temp!=null && temp.length()>0)
				{
					account = temp;
				}
			}
			
			return account;
		}
	}
}
