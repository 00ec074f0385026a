/*
 * Static file and package helpers: app name and version lookup, a working directory on external
 * storage or in the app files directory, copying an asset to disk whole or in numbered blocks, and
 * reading, writing and decoding files. Failures are reported through return values (OLI_RET_FAIL,
 * null or an empty string) instead of exceptions. The path helpers build on GetSDPath plus folder
 * and file names held by OLDetecorCtrl.GetCtrl().
 */
package com.syrozo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class StaticUtil
{
	public static final String LOG_FILTER = "DetectorUI";
	public static final int OLI_LANG_CN = 0;
	public static final int OLI_LANG_US = 1;
	public static final int OLI_RET_OK = 0;
	public static final int OLI_RET_FAIL = -1;
	
	/**
	 * Returns an empty string when the package lookup throws or the version name is null or empty.
	 */
	public static String GetAppVersionName(Context context)
	{
		String versionName = "";
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (null == versionName || versionName.length() <= 0)
			{
				versionName = "";
			}

		}
		catch (Exception e)
		{
			Log.i(LOG_FILTER, "getAppVersionName Exception", e);
		}

		return versionName;
	}
	
    public static String GetAppName(Context context)
    {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try
        {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(), 0);
        }
        catch (final PackageManager.NameNotFoundException e)
        {
        }
        return (String)packageManager.getApplicationLabel(applicationInfo);
    }
	
	/**
	 * Uses the external storage root only when its state is MEDIA_MOUNTED, otherwise the app's
	 * internal files directory, so a path is returned either way.
	 */
	public static String GetSDPath(Context context)
	{
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()// 判断sd卡是否存在
		  .equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist)
		{
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
			Log.i(LOG_FILTER, "sd card exist!!");
		}
		else
		{
			Log.i(LOG_FILTER, "sd card not exist!!");
			sdDir = context.getFilesDir();
		}

		String SDPath = sdDir.toString();
		if (SDPath == null)
		{
			Log.i(LOG_FILTER, "getSDPath = ??");
		}
		else
		{
			Log.i(LOG_FILTER, "getSDPath = " + SDPath);
		}

		return SDPath;
	}
	
	public static String GetWorkPath(Context context)
	{
		return GetSDPath(context) + "/" + OLDetecorCtrl.GetCtrl().mWorkFolder;
	}
	
	public static String GetPackFilePath(Context context)
	{
		return GetWorkPath(context) + "/" + OLDetecorCtrl.GetCtrl().mPackName;
	}
	
	/**
	 * Copies asset Src to Path/FileName through a 32 KB buffer and returns OLI_RET_OK or
	 * OLI_RET_FAIL; the destination is created and opened before the asset is looked up.
	 */
	public static int InstallPakFile(AssetManager amgr, String Src, String FileName, String Path)
	{
		int iRet = OLI_RET_OK;
		byte[] buf = new byte[32 * 1024];
		File file = new File(Path, FileName);
		FileOutputStream out = null;
		InputStream in = null;
		try
		{
			file.createNewFile();
			String strFileName = Path + "/" + FileName;
			out = new FileOutputStream(strFileName);
			
			int iError = -1;
			try
			{
				in = amgr.open(Src);
				iError = 0;
			}
			catch (Exception ex)
			{
			}
			
			// An asset opened under its own name is copied in one pass; otherwise numbered blocks
			// are appended in order into the same output.
			if (iError != -1)
			{
				int readLen = 0;
				while ((readLen = in.read(buf)) != -1)
				{
					out.write(buf, 0, readLen);
				}
				in.close();
			}
			else
			{
				// the asset may be split into numbered blocks: Src0, Src1, ...
				int iBlockIndex = 0;
				while (true)
				{
					String strBlockFileName = Src + iBlockIndex;

					iError = -1;
					try
					{
						in = amgr.open(strBlockFileName);
						iError = 0;
					}
					catch (Exception ex)
					{
					}
					
					if (iError == -1)
					{
						// A missing block 0 means neither Src nor Src0 exists, so the install
						// fails; a missing later block just ends the sequence, e.g. with Src0 and
						// Src1 present and Src2 absent, two blocks are copied and OLI_RET_OK is
						// returned.
						if (iBlockIndex == 0)
						{
							iRet = OLI_RET_FAIL;// has not find file
						}
						
						break;
					}
					
					int readLen = 0;
					while ((readLen = in.read(buf)) != -1)
					{
						out.write(buf, 0, readLen);
					}

					in.close();
					iBlockIndex++;
				}
			}
			out.close();
		}
		catch (Exception e)
		{
			iRet = OLI_RET_FAIL;
		}
		finally
		{
			com.syrozo.obd_logic_frame.StaticUtil.closeQuietly(in);
			com.syrozo.obd_logic_frame.StaticUtil.closeQuietly(out);
		}
		
		return iRet;
	}
	
	/**
	 * Sizes the buffer from available() and reads once; returns null on any exception.
	 */
	public static byte[] readFile(String fileName) 
	{
		byte[] buffer = null;
		FileInputStream fin = null;
		try 
		{
			fin = new FileInputStream(fileName);
			int length = fin.available();
			buffer = new byte[length];
			fin.read(buffer);
			fin.close();
		}
		catch (Exception e) 
		{
			buffer = null;
		}
		finally
		{
			com.syrozo.obd_logic_frame.StaticUtil.closeQuietly(fin);
		}

		return buffer;
	}

	/**
	 * Creates each missing parent directory one level at a time, then writes the bytes; null or
	 * empty data returns OLI_RET_OK after the directories are made, without creating the file.
	 */
	public static int writeFile(String fileName,byte[] wirteByte) 
	{
		int iRet = OLI_RET_FAIL;
		try
		{
			String strFile = fileName;
			String strPath = "";
			String[] strList = strFile.split("/");
			int num = strList.length;
			strPath += strList[0];
			for (int i = 0; i < num - 1; i++) 
			{
				File file = new File(strPath);
				if (!file.exists()) 
				{
					file.mkdir();
				}
				strPath += "/";
				// For "data/a/f.bin" the parts are [data, a, f.bin]: the loop makes "data",
				// extends the path to "data/a", makes that, and stops before the file name.
				if (num > 2 && i < num - 2)
					strPath += strList[i + 1];
			}
		}
		catch (Exception e) 
		{
		}

		if (wirteByte == null || wirteByte.length == 0)
		{
			iRet = OLI_RET_OK;
		}
		else
		{
			File file = new File(fileName);
			FileOutputStream fout = null;
			try 
			{
				file.createNewFile();
				fout = new FileOutputStream(fileName);
				fout.write(wirteByte, 0, wirteByte.length);
				fout.close();
				iRet = OLI_RET_OK; 
			}
			catch (Exception e) 
			{
				iRet = OLI_RET_FAIL;
			}
			finally
			{
				com.syrozo.obd_logic_frame.StaticUtil.closeQuietly(fout);
			}
		}

		return iRet;
	}

	/**
	 * Returns null when opening or decoding fails; catching Throwable also turns errors such as
	 * OutOfMemoryError into null.
	 */
	public static Bitmap loadMyBitmapFromFilePath(String filePath)
	{
		Bitmap bitmap = null;
		FileInputStream fis = null;

		try
		{
			fis = new FileInputStream(filePath);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Throwable ex)
		{
			bitmap = null;
		}
		finally
		{
			com.syrozo.obd_logic_frame.StaticUtil.closeQuietly(fis);
		}

		return bitmap;
	}

	/**
	 * Makes the tmpFilePath folder under the work path and returns that folder plus filename
	 * without creating the file; mkdir makes one level only, so the work path must already exist.
	 */
	public static String createCurTmpFilePath(Context context,String filename) 
	{
		String sPic = "";
		String folderPath = GetWorkPath(context) + "/tmpFilePath/";
		File file = new File(folderPath);
		
		try 
		{
	        if (!file.exists())
	        {
				file.mkdir();
			}
		}
		catch (Exception e) 
		{
		}

		sPic = folderPath + filename;
		return sPic;
	}
}
