/*
 * Static helpers for the app's screens: bitmap decoding, scaling, cropping and saving; toasts and
 * a purchase dialog; regular-expression input checks; duration and file-size text; and settings
 * kept in SharedPreferences. Several methods read PlayTourApp.instance or the OLMgrCtrl singleton,
 * so those must be ready before calls such as showToastText, getVehicleTypeName or the per-account
 * firmware getters. Paths come from StaticUtil.GetWorkPath or GetSDPath, with one subfolder made
 * by a single mkdir per helper. Screenshot saving chains captureActivityBitmap into
 * saveBitmapAsJpeg, then asks the media scanner to index the file.
 */
package com.telsano.playtour;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.OLVehicleType;
import com.syrozo.obd_logic_frame.StaticUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Holds no state; every member is static, and the two nested listener classes serve only
 * showBuyDialog.
 */
public class ToastUtil {

	/**
	 * Sums the per-character advances from getTextWidths and truncates toward zero, so two widths
	 * of 10.4 give 20 rather than 21; str must not be null.
	 */
	public static int measureText(Paint paint, String str) {
		int iRet = 0;
		float[] widths = new float[str.length()];
		paint.getTextWidths(str, widths);
		float textWidth = 0.0f;
		for (int j = 0; j < str.length(); j++) {
			textWidth += widths[j];
		}
		iRet = (int) (textWidth);
		return (iRet);
	}

	/**
	 * Decodes a raw resource as RGB_565, which keeps two bytes per pixel and drops any alpha
	 * channel; returns null when the stream cannot be decoded. The stream is closed whatever the
	 * decode result.
	 */
	public static Bitmap decodeRawBitmap(Context context, int paramInt) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(paramInt);
		Bitmap temp = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/** Load a new bitmap that is scaled as requested. */
	public static Bitmap loadScaledBitmap(Context context, int paramInt1, int width, int height) {
		// Decodes through decodeRawBitmap, then resizes to exactly width by height without
		// bilinear filtering, ignoring the aspect ratio; returns null if decoding fails.
		Bitmap bm, scaledBitmap;
		bm = decodeRawBitmap(context, paramInt1);
		if (bm == null) {
			return null;
		}
		scaledBitmap = Bitmap.createScaledBitmap(bm, width, height, false);
		// createScaledBitmap can hand back the same object when the size already matches;
		// recycling it then would also destroy the result, hence the identity check.
		if (scaledBitmap != bm) {
			bm.recycle();
		}
		return scaledBitmap;
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public static int dipToPx(Context context, float dipValue) {
		// Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Shows the text near the bottom only while PlayTourApp reports the app in the foreground;
	 * otherwise the call does nothing. The application instance is the context, so no activity is
	 * needed.
	 */
	@SuppressLint("InflateParams")
	public static void showToastText(String sText, int duration) {
		if (PlayTourApp.instance.isAppInForeground()) {
			Toast toast = Toast.makeText(PlayTourApp.instance, sText, duration);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// The vertical margin of 0.2 lifts the toast by a fifth of the container height above
			// the bottom edge.
			toast.setMargin(0, 0.2f);
			toast.show();
		}
	}

	/**
	 * Same as showToastText, but the message is resolved from a string resource id.
	 */
	@SuppressLint("InflateParams")
	public static void showToastResId(int resId, int duration) {
		if (PlayTourApp.instance.isAppInForeground()) {
			Toast toast = Toast.makeText(PlayTourApp.instance, resId, duration);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.setMargin(0, 0.2f);
			toast.show();
		}
	}

	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED; a null context,
	 * service or list gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * A failed lookup, a null name and an empty name all come back as the empty string, so callers
	 * never receive null.
	 */
	public static String getVersionName(Context context) {
		PackageInfo info;
		String sRet = "";
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sRet = info.versionName;
			if (sRet == null || sRet.length() <= 0) {
				sRet = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (sRet);
	}

	/**
	 * Returns 0 when the package lookup throws; otherwise the manifest's integer version code.
	 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		PackageInfo info;
		int iRet = 0;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			iRet = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (iRet);
	}

	/**
	 * Decodes a file as RGB_565; returns null if the file is missing, cannot be decoded, or
	 * decoding runs out of memory.
	 */
	public static Bitmap loadBitmapFromFile(String filename) {
		Bitmap bm = null;

		try {
			FileInputStream fileStream = new FileInputStream(filename);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			bm = BitmapFactory.decodeStream(fileStream, null, options);
			fileStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			bm = null;
		}
		return bm;
	}

	/**
	 * Creates any missing parent folders, then writes the bitmap as JPEG at quality 100. Returns
	 * false when the file cannot be created or opened or when compress or flush throws, and true
	 * once the stream closes without error.
	 */
	public static boolean saveBitmapAsJpeg(Bitmap bitmap, String strFileName) {
		boolean bSucc = false;

		try {
			String strPri = strFileName;
			// Walks the path one segment at a time, making each folder with mkdir. For
			// /sdcard/a/b.jpg the parts are "", sdcard, a and b.jpg; it tries "", then /sdcard,
			// then /sdcard/a, and stops before the file name. Failures here are ignored and show
			// up later at createNewFile.
			String[] strings = strPri.split("/");
			String dirPath = strings[0];
			for (int index = 0; index < strings.length - 1; index++) {
				File dirPathFile = new File(dirPath);
				if (dirPathFile.exists() == false) {
					dirPathFile.mkdir();
				}
				dirPath += "/";
				if (index < (strings.length - 2)) {
					dirPath += strings[index + 1];
				}
			}
		} catch (Exception e) {
		}

		File file = new File(strFileName);
		try {
			// createNewFile returns false for an existing file without throwing, so an existing
			// file is simply overwritten by the stream below.
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
			return (false);
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return (false);
		}
		// On any failure during compress or flush the stream is closed before false is returned.
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				fOut.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return (false);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				fOut.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return (false);
		}
		try {
			fOut.close();
			bSucc = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (bSucc);
	}

	/**
	 * Masks the bitmap to a circle of radius r, half its shorter side, inside a new 2r by 2r
	 * ARGB_8888 bitmap. The source is drawn from its top-left corner, so for a 300x200 image the
	 * circle covers the left 200x200 square. Returns null when the output cannot be allocated,
	 * including when a side under 2 px makes r zero.
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {

		Bitmap output = null;
		int r = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;

		// 位图的宽高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		try {
			// 产生一个边长为 2r 的正方形位图
			output = Bitmap.createBitmap(2 * r, 2 * r, Bitmap.Config.ARGB_8888);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return output;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			return output;
		}
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final RectF rectF = new RectF(0, 0, 2 * r, 2 * r);

		// Clears to fully transparent so that pixels outside the circle stay transparent in the
		// result.
		canvas.drawARGB(0, 0, 0, 0);
		// 选择画笔
		paint.setColor(0xff424242);
		// 相当于形成一个圆形的mask。
		canvas.drawRoundRect(rectF, r, r, paint);
		// SRC_IN keeps source pixels only where the circle drawn above is opaque, turning the
		// round rect into a mask.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		Matrix matrix = new Matrix();

		// width and height equal the source size, so both integer quotients are 1 and the matrix
		// leaves the image unscaled.
		matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
		canvas.drawBitmap(bitmap, matrix, paint);

		return output;
	}

	/**
	 * Builds workPath/headImg/yyyyMMddHHmmss.jpg, making the headImg folder if absent. The stamp
	 * has one-second resolution, so two calls within the same second return the same path.
	 */
	public static String newHeadImgPath(Context context) {
		String path;
		String sRet;
		SimpleDateFormat sdf;

		path = ToastUtil.getWorkPath(context);
		sRet = path + "/headImg/";
		File file = new File(sRet);
		try {
			if (file.exists() == false) {
				file.mkdir();
			}
		} catch (Exception e) {
		}
		sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());// 这个是你要转成后的时间的格式
		sRet += sdf.format(new java.util.Date());
		sRet += ".jpg";
		return (sRet);
	}

	public static String getWorkPath(Context context) {
		return (StaticUtil.GetWorkPath(context));
	}

	/**
	 * Accepts 6 to 32 characters from '!' to '~', that is printable ASCII without the space; null
	 * or empty gives false.
	 */
	public static boolean isValidPassword(String password) {
		boolean bRet = false;
		if (password != null && password.length() != 0) {
			Pattern p = Pattern.compile("(^[\\!-~]{6,32}$)");
			Matcher m = p.matcher(password);
			bRet = m.matches();
		}
		return bRet;
	}

	/**
	 * Null or empty counts as valid; otherwise exactly 11 digits are required, so 10 or 12 digits
	 * fail.
	 */
	public static boolean isValidPhone(String phone) {
		boolean bRet = true;
		if (phone != null && phone.length() != 0) {
			Pattern p = Pattern.compile("(^\\d{11}$)");
			Matcher m = p.matcher(phone);
			bRet = m.matches();
		}
		return bRet;
	}

	/**
	 * True for null and for any length up to 32; only a string longer than 32 chars fails.
	 */
	public static boolean isWithinMaxLength32(String name) {
		boolean bRet = true;
		if (name != null && name.length() > 32) {
			bRet = false;
		}
		return bRet;
	}

	public static boolean isValidEmail(String email) {
		boolean bRet = true;
		if (email != null && email.length() != 0) {
			Pattern p = Pattern.compile("^[\\w-]+([\\._][\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$");
			Matcher m = p.matcher(email);
			bRet = m.matches();
		}
		return bRet;
	}

	/**
	 * Always accepts, including null and empty.
	 */
	public static boolean isAnyValue(String content) {
		return true;
	}

	/**
	 * Null counts as valid, but the empty string fails because at least one letter or digit is
	 * required; the cap is 32.
	 */
	public static boolean isValidAlphanumeric(String content) {
		boolean bRet = true;
		if (content != null) {
			Pattern p = Pattern.compile("(^[A-Za-z0-9]{1,32}$)");
			Matcher m = p.matcher(content);
			bRet = m.matches();
		}
		return bRet;
	}

	/**
	 * Unlike the two- and five-digit checks, null and empty give false here; otherwise 1 to 7
	 * digits with no sign.
	 */
	public static boolean isValidSevenDigitNumber(String content) {
		boolean bRet = false;
		if (content != null && content.length() != 0) {
			Pattern p = Pattern.compile("(^\\d{1,7}$)");
			Matcher m = p.matcher(content);
			bRet = m.matches();
		}
		return bRet;
	}

	/**
	 * Null gives true, empty gives false; otherwise one or two digits, so 7 and 07 pass but 100
	 * fails.
	 */
	public static boolean isValidTwoDigitNumber(String content) {
		boolean bRet = true;
		if (content != null) {
			Pattern p = Pattern.compile("(^\\d{1,2}$)");
			Matcher m = p.matcher(content);
			bRet = m.matches();
		}
		return bRet;
	}

	/**
	 * Same rule as the two-digit check, allowing up to five digits.
	 */
	public static boolean isValidFiveDigitNumber(String content) {
		boolean bRet = true;
		if (content != null) {
			Pattern p = Pattern.compile("(^\\d{1,5}$)");
			Matcher m = p.matcher(content);
			bRet = m.matches();
		}
		return bRet;
	}

	/**
	 * content must not be null, since Pattern.matcher throws on null. Accepts an optional minus,
	 * then digits with an optional fraction: -12.5 and 007 pass, while .5, 1. and +3 fail.
	 */
	public static boolean isValidDecimal(String content) {
		boolean bRet = false;
		Pattern pattern = Pattern.compile("^-?(?:[0-9][0-9]*(?:\\.[0-9]+)?|0\\.(?!0+$)[0-9]+)$");
		bRet = pattern.matcher(content).matches();

		return bRet;
	}

	/**
	 * Accepts 2 to 64 letters, digits, underscores, hyphens or dots; null or empty fails.
	 */
	public static boolean isValidUsername(String name) {
		boolean bRet = false;
		if (name != null && name.length() != 0) {
			Pattern p = Pattern.compile("(^[0-9a-zA-Z_\\-\\.]{2,64}$)");
			Matcher m = p.matcher(name);
			bRet = m.matches();
		}
		return bRet;
	}

	/**
	 * Maps gearbox codes 1 to 9 and 255 to localized names; any other code returns null.
	 */
	public static String getGearBoxKindName(Context context, int gearBoxKind) {
		String sRet = null;
		switch (gearBoxKind) {
		case 1:
			sRet = context.getResources().getString(R.string.Vehicle_GearBoxKind_MT);
			break;
		case 2:
			sRet = context.getResources().getString(R.string.Vehicle_GearBoxKind_AUTO);
			break;
		case 3:
			sRet = context.getResources().getString(R.string.Vehicle_GearBoxKind_HALF_AUTO);
			break;
		case 4:
			sRet = context.getResources().getString(R.string.Vehicle_GearBoxKind_MT_A);
			break;
		case 5:
			sRet = context.getResources().getString(R.string.Vehicle_GearBoxKind_CVT);
			break;
		case 6:
			sRet = context.getResources().getString(R.string.Vehicle_GearBoxKind_Stepless_MT_integrated);
			break;
		case 7:
			sRet = context.getResources().getString(R.string.Vehicle_GearBoxKind_ECVT);
			break;
		case 8:
			sRet = context.getResources().getString(R.string.Vehicle_GearBoxKind_Continuous_tiptronic);
			break;
		case 9:
			sRet = context.getResources().getString(R.string.Vehicle_GearBoxKind_Dual_Clutch);
			break;
		case 255:
			sRet = context.getResources().getString(R.string.Vehicle_GearBoxKind_Other);
			break;
		default:
			break;
		}
		return (sRet);
	}

	/**
	 * Resolves a name through OLMgrCtrl by the kind of id StaticUtil reports: a leaf id gives
	 * group and leaf names joined by a hyphen, a group or brand id gives one name, and anything
	 * else the VehicleTypeNull string.
	 */
	public static String getVehicleTypeName(Context context, int vehicleType) {
		String sRet;
		OLMgrCtrl mgrCtrl = OLMgrCtrl.GetCtrl();
		OLVehicleType vehicleTypeInfo = new OLVehicleType();

		if (StaticUtil.VehicleTypeIsLeafType(vehicleType)) {
			mgrCtrl.GetVehicleTypeGroupById(StaticUtil.VehicleTypeGetGroupID(vehicleType), vehicleTypeInfo);
			// The group name is copied out before the next lookup reuses vehicleTypeInfo and
			// overwrites its name field.
			sRet = vehicleTypeInfo.name;
			mgrCtrl.GetVehicleTypeById(vehicleType, vehicleTypeInfo);
			sRet = sRet + "-" + vehicleTypeInfo.name;
		} else if (StaticUtil.VehicleTypeIsGroup(vehicleType)) {
			mgrCtrl.GetVehicleTypeGroupById(StaticUtil.VehicleTypeGetGroupID(vehicleType), vehicleTypeInfo);
			sRet = vehicleTypeInfo.name;
		} else if (StaticUtil.VehicleTypeIsBrand(vehicleType)) {
			mgrCtrl.GetVehicleTypeBrandById(StaticUtil.VehicleTypeGetBrandID(vehicleType), vehicleTypeInfo);
			sRet = vehicleTypeInfo.name;
		} else {
			sRet = context.getResources().getString(R.string.VehicleTypeNull);
		}
		return (sRet);
	}

	/**
	 * Shows a dialog with the given message; the buy button opens ActivityVehicleDeviceBuy and the
	 * cancel button only closes it. strBuyDescResId must be a string resource.
	 */
	public static void showBuyDialog(Activity activity, int strBuyDescResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String sMsg = activity.getResources().getString(strBuyDescResId);
		builder.setTitle(R.string.app_name).setMessage(sMsg).setIcon(R.drawable.ic_launcher)
				.setPositiveButton(activity.getResources().getString(R.string.btn_buy), new BuyClickListener(activity))
				.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), new CancelClickListener()).show();
	}

	/**
	 * Keeps the activity that opened the dialog so that the purchase screen is started from it.
	 */
	static class BuyClickListener implements DialogInterface.OnClickListener {
		Activity activity;

		BuyClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closes the dialog before launching, so it is not left over the activity when the
			// user returns.
			dialog.cancel();
			Intent intent = new Intent();
			intent.setClass(this.activity, ActivityVehicleDeviceBuy.class);
			this.activity.startActivity(intent);
		}
	}

	static class CancelClickListener implements DialogInterface.OnClickListener {
		CancelClickListener() {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	/**
	 * Splits seconds into hours, minutes and seconds and pads each field to two digits: 3725 gives
	 * 01:02:05, 59 gives 00:00:59, and 360000 gives 100:00:00 because hours are not capped.
	 */
	private static String formatDurationHmsImpl(int duration) {
		String sRet = "";
		String sHour, sMinute, sSecond;
		int hour, minute, second;
		int iDivDXTM = 0; // 除去小时后的剩余秒数
		if (duration >= 60 * 60) {
			hour = duration / 3600;
			iDivDXTM = duration % 3600; // 除去小时后的剩余秒数
			if (iDivDXTM != 0) {
				if (iDivDXTM >= 60) {
					minute = iDivDXTM / 60;
					if ((iDivDXTM % 60) != 0) {
						second = iDivDXTM % 60;
					} else {
						second = 0;
					}
				} else {
					second = iDivDXTM;
					minute = 0;
				}
			} else {
				minute = 0;
				second = 0;
			}
		} else {
			hour = 0;
			// Below one hour this test only decides whether the seconds are zero; 120 gives minute
			// 2, second 0.
			if (duration % 60 != 0) {
				minute = duration / 60;
				second = duration % 60;
			} else {
				minute = duration / 60;
				second = 0;
			}
		}

		// 时
		if (hour != 0) {
			if (hour < 10) {
				sHour = "0" + hour + ":";
			} else {
				sHour = hour + ":";
			}
		} else {
			sHour = "00" + ":";
		}
		// 分
		if (minute != 0) {
			if (minute < 10) {
				sMinute = "0" + minute + ":";
			} else {
				sMinute = minute + ":";
			}
		} else {
			sMinute = "00" + ":";
		}
		// 秒
		if (second != 0) {
			if (second < 10) {
				sSecond = "0" + second;
			} else {
				sSecond = "" + second;
			}
		} else {
			sSecond = "00";
		}

		sRet = sHour + sMinute + sSecond;
		return (sRet);
	}

	/**
	 * Both public variants delegate to the same formatter and return identical text.
	 */
	public static String formatDurationHms(int duration) {
		return formatDurationHmsImpl(duration);
	}

	public static String formatDurationHmsPadded(int duration) {
		return formatDurationHmsImpl(duration);
	}

	/**
	 * Uses the same split as formatDurationHmsImpl but drops the seconds whenever hours or minutes
	 * are non-zero: 3725 gives 01:02, 125 gives 00:02, and 45 gives 00:00:45.
	 */
	public static String formatDurationClock(int duration) {
		String sRet = "";
		String sHour, sMinute, sSecond;
		int hour, minute, second;
		int iDivDXTM = 0; // 除去小时后的剩余秒数
		if (duration >= 60 * 60) {
			hour = duration / 3600;
			iDivDXTM = duration % 3600; // 除去小时后的剩余秒数
			if (iDivDXTM != 0) {
				if (iDivDXTM >= 60) {
					minute = iDivDXTM / 60;
					if ((iDivDXTM % 60) != 0) {
						second = iDivDXTM % 60;
					} else {
						second = 0;
					}
				} else {
					second = iDivDXTM;
					minute = 0;
				}
			} else {
				minute = 0;
				second = 0;
			}
		} else {
			hour = 0;
			if (duration % 60 != 0) {
				minute = duration / 60;
				second = duration % 60;
			} else {
				minute = duration / 60;
				second = 0;
			}
		}

		// 时
		if (hour != 0) {
			if (hour < 10) {
				sHour = "0" + hour + ":";
			} else {
				sHour = hour + ":";
			}
		} else {
			sHour = "00" + ":";
		} // 分
		if (minute != 0) {
			if (minute < 10) {
				sMinute = "0" + minute;
			} else {
				sMinute = "" + minute;
			}
		} else {
			sMinute = "00";
		}
		// 秒
		if (second != 0) {
			if (second < 10) {
				sSecond = ":" + "0" + second;
			} else {
				sSecond = ":" + second;
			}
		} else {
			sSecond = ":" + "00";
		}

		// Seconds appear only for durations under one minute.
		if (hour > 0 || minute > 0) {
			sRet = sHour + sMinute;
		} else {
			sRet = sHour + sMinute + sSecond;
		}
		return sRet;
	}

	/**
	 * Writes only the non-zero parts, each followed by 时, 分 or 秒, without padding: 3725 gives
	 * 1时2分5秒, 3600 gives 1时, and 0 gives an empty string.
	 */
	public static String formatDurationLocalized(int duration) {
		String sRet = "";
		String sHour, sMinute, sSecond;
		int hour, minute, second;
		int iDivDXTM = 0; // 除去小时后的剩余秒数
		if (duration >= 60 * 60) {
			hour = duration / 3600;
			iDivDXTM = duration % 3600; // 除去小时后的剩余秒数
			if (iDivDXTM != 0) {
				if (iDivDXTM >= 60) {
					minute = iDivDXTM / 60;
					if ((iDivDXTM % 60) != 0) {
						second = iDivDXTM % 60;
					} else {
						second = 0;
					}
				} else {
					second = iDivDXTM;
					minute = 0;
				}
			} else {
				minute = 0;
				second = 0;
			}
		} else {
			hour = 0;
			if (duration % 60 != 0) {
				minute = duration / 60;
				second = duration % 60;
			} else {
				minute = duration / 60;
				second = 0;
			}
		}

		StringBuffer strBuf = new StringBuffer("");
		if (hour > 0) {
			strBuf.append(hour + "时");
		}

		if (minute > 0) {
			strBuf.append(minute + "分");
		}

		if (second > 0) {
			strBuf.append(second + "秒");
		}

		return strBuf.toString();
	}

	/**
	 * Uploads a local file over FTP under the name account_fileName and returns whether the store
	 * succeeded. For /data/logs/run.txt and account abc the remote name is abc_run.txt. The
	 * connect timeout is five seconds, and the input stream and connection are closed in finally
	 * whatever happens.
	 */
	public static boolean uploadLogFile(String srcFile) {
		boolean bRet = false;

		OLMgrCtrl mgrCtrl = OLMgrCtrl.GetCtrl();
		String curAccount = mgrCtrl.GetCurAccount();
		String[] strParts = srcFile.split("/");
		String ts = strParts[strParts.length - 1];
		String destFile = curAccount + "_" + ts;

		FTPClient ftp = new FTPClient();
		InputStream input = null;
		try {
			int reply;
			boolean bLogin;
			// 连接ftp服务器
			ftp.setConnectTimeout(5 * 1000);
			// Host and port come from system properties; Integer.getInteger returns 21 when the
			// port property is absent or not a number.
			ftp.connect(System.getProperty("playtour.ftp.host", "upload.example"), Integer.getInteger("playtour.ftp.port", 21));
			// 验证ftp
			bLogin = ftp.login("FTP_USERNAME", "FTP_PASSWORD");
			// 获取应答码
			reply = ftp.getReplyCode();
			// Proceeds only if login returned true and the last reply code is a 2xx completion;
			// otherwise bRet stays false.
			if (bLogin && FTPReply.isPositiveCompletion(reply)) {
				// 切换到上传目录
				ftp.changeWorkingDirectory("/mobd_log");
				ftp.setBufferSize(1024);
				// Binary mode sends the bytes unchanged, and passive mode has the client open the
				// data connection to the server.
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.setControlEncoding("UTF-8");
				ftp.enterLocalPassiveMode();
				// The file is opened only after a successful login, so a failed login never reads
				// it.
				input = new FileInputStream(srcFile);
				// 保存上传后的文件名
				bRet = ftp.storeFile(destFile, input);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				ftp.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return (bRet);
	}

	/**
	 * Returns workPath/tmpFilePath/fname, creating that one folder if needed.
	 */
	public static String getTmpFilePath(Context context, String fname) {
		String path;
		String sRet;

		path = ToastUtil.getWorkPath(context);
		sRet = path + "/tmpFilePath/";
		File file = new File(sRet);
		try {
			if (file.exists() == false) {
				file.mkdir();
			}
		} catch (Exception e) {
		}
		sRet += fname;
		return (sRet);
	}

	/**
	 * Formats a byte count as B below 1024, whole K below 1 MiB, M with one decimal below 1 GiB,
	 * and whole G above. Division truncates, so 2047 bytes gives 1K, and an exact multiple of 1
	 * MiB prints without a decimal, such as 2M.
	 */
	public static String formatFileSize(int size_byte) {
		String degreeStr = "";
		String unitStr = "";
		int degree = 1024;
		String sRet = "";
		// A negative count falls into this first branch and prints as, for example, -5B.
		if (size_byte < degree) {
			unitStr = String.format(Locale.getDefault(), "%dB", size_byte);
		} else {
			if (size_byte < degree * degree) {
				unitStr = String.format(Locale.getDefault(), "%dK", size_byte / degree);
			} else {
				if (size_byte < degree * degree * degree) {
					if ((size_byte % (degree * degree)) == 0) {
						unitStr = String.format(Locale.getDefault(), "%dM", size_byte / (degree * degree));
					} else {
						degreeStr = "";
						// The decimal digit comes from the leftover KiB below one MiB: 0 to 9 KiB
						// gives 0, and 10 to 99 KiB gives 1 when their tens digit is 5 or more,
						// else 0.
						switch ((size_byte % (degree * degree)) / degree) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
							degreeStr = String.format(Locale.getDefault(), "%d", 0);
							break;

						default:
							if ((size_byte % (degree * degree)) / degree < 10) {
								degreeStr = String.format(Locale.getDefault(), "%d", 0);
							} else {
								if ((size_byte % (degree * degree)) / degree < 100) {
									if (((size_byte % (degree * degree)) / degree) / 10 >= 5) {
										degreeStr = String.format(Locale.getDefault(), "%d", 1);
									} else {
										degreeStr = String.format(Locale.getDefault(), "%d", 0);
									}
								} else {
									if ((size_byte % (degree * degree)) / degree < 1024) {
										// For 100 KiB and up the digit is leftover*10/1024 rounded
										// half up and capped at 9. For 1572864 bytes the leftover
										// is 512 KiB; 5120 % 1024 is 0, below 512, so the digit is
										// 5120 / 1024 = 5 and the text is 1.5M. A 1000 KiB
										// leftover rounds to 10 and is held at 9.
										if ((((size_byte % (degree * degree)) / degree) * 10) % degree >= degree / 2) {
											int iRet = (((size_byte % (degree * degree)) / degree) * 10) / degree + 1;
											if (iRet >= 10) {
												iRet = 9;
											}
											degreeStr = String.format(Locale.getDefault(), "%d", iRet);
										} else {
											degreeStr = String.format(Locale.getDefault(), "%d", (((size_byte % (degree * degree)) / degree) * 10) / degree);
										}
									}
								}
							}
							break;
						}
						if (degreeStr.length() == 0) {
							unitStr = String.format(Locale.getDefault(), "%dMss", size_byte / (degree * degree));
						} else {
							unitStr = String.format(Locale.getDefault(), "%d.%sM", size_byte / (degree * degree), degreeStr);
						}
					}
				} else {
					// size_byte is an int, so this branch covers only 1 GiB up to the int maximum
					// and always prints 1G.
					unitStr = String.format(Locale.getDefault(), "%dG", size_byte / (degree * degree * degree));
				}
			}
		}
		sRet = unitStr;
		return (sRet);
	}

	/**
	 * Decodes an asset image and writes it as PNG to workPath/assets/fileName, but only when that
	 * file does not exist yet, so repeated calls keep the first copy. mkdirs creates the whole
	 * folder chain. The asset is decoded even when nothing is written, and the decoded bitmap is
	 * recycled before returning.
	 */
	public static void cacheAssetToWorkPath(Context context, String fileName) {
		String path = StaticUtil.GetWorkPath(context) + "/assets";
		File fileDir = new File(path);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		Resources r = context.getResources();
		AssetManager am = r.getAssets();
		InputStream is = null;
		Bitmap bitMap = null;
		try {
			is = am.open(fileName);
			// Re-encoding through Bitmap means the written file holds PNG data at full quality
			// whatever the asset's own format, under the asset's original name.
			bitMap = BitmapFactory.decodeStream(is);
			String fullName = path + "/" + fileName;
			File fileFullName = new File(fullName);
			if (!fileFullName.exists()) {
				FileOutputStream fOut2 = new FileOutputStream(path + "/" + fileName);
				bitMap.compress(Bitmap.CompressFormat.PNG, 100, fOut2);
				fOut2.flush();
				fOut2.close();
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();

		}
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitMap != null && !bitMap.isRecycled()) {
			bitMap.recycle();
		}
	}

	/**
	 * Saves the current activity's view as SDPath/MobdPic/yyyyMMddHHmmss.jpg and asks the media
	 * scanner to index it. Returns false when saving fails or anything throws, including a null
	 * capture, whose recycle call throws into the catch below.
	 */
	public static boolean saveActivityScreenshot(Activity activity) {
		String path;
		boolean bRet = true;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());// 这个是你要转成后的时间的格式
		path = sdf.format(new java.util.Date());
		path += ".jpg";
		String sDirPath = StaticUtil.GetSDPath(activity) + "/MobdPic";

		File fileDir = new File(sDirPath);
		try {
			if (fileDir.exists() == false) {
				fileDir.mkdir();
			}

			path = sDirPath + "/" + path;
			Bitmap bitMap = captureActivityBitmap(activity);
			boolean bSaved = saveBitmapAsJpeg(bitMap, path);
			// The capture is recycled right after writing to free its pixel memory, since the data
			// is now on disk.
			bitMap.recycle();
			if (!bSaved) {
				return (false);
			}

			// 通知图库更新
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		return (bRet);
	}

	/**
	 * Scales the bitmap to cover destWidth by destHeight and centres it, cropping the overflow.
	 * The larger ratio wins: 200x100 into 100x100 gives ratios 0.5 and 1.0, scale 1.0, size
	 * 200x100, and x offset (100 - 200) * 0.5 = -50, keeping the middle square. The result is a
	 * new bitmap; the source is left untouched.
	 */
	public static Bitmap fitBitmapToSize(Bitmap bitmap, int destWidth, int destHeight) {
		int iWidth = bitmap.getWidth();
		int iHeight = bitmap.getHeight();
		int newWidth = 0;
		int newHeight = 0;
		Point posDraw = new Point(0, 0);
		if ((iWidth == destWidth) && (iHeight == destHeight)) {
			newWidth = destWidth;
			newHeight = destHeight;
		} else {
			float widthRatio = (float) destWidth / iWidth;
			float heightRatio = (float) destHeight / iHeight;
			float scaleRag = (widthRatio > heightRatio) ? widthRatio : heightRatio;
			newWidth = (int) (iWidth * scaleRag);
			newHeight = (int) (iHeight * scaleRag);
			if (widthRatio > heightRatio) {
				posDraw.y = (int) ((destHeight - newHeight) * 0.5);
			} else {
				if (widthRatio < heightRatio) {
					posDraw.x = (int) ((destWidth - newWidth) * 0.5);
				}
			}
		}

		// RGB_565 has no alpha, so transparency in the source is not kept.
		Bitmap destBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.RGB_565);
		Canvas can = new Canvas(destBitmap);
		Matrix matrix = new Matrix();

		matrix.reset();
		matrix.postScale((float) newWidth / iWidth, (float) newHeight / iHeight);
		matrix.postTranslate(posDraw.x, posDraw.y);
		can.drawBitmap(bitmap, matrix, null);

		return (destBitmap);
	}

	/**
	 * Runs screencap under su, writing to SDPath/MobdPic/yyyyMMddHHmmss with no extension. True
	 * only means the command was written to the shell; the method does not wait for the process,
	 * so the file may not exist yet on return. Any Throwable, such as su failing to start, gives
	 * false.
	 */
	public static boolean captureScreenWithRoot(Context context) {
		String path;
		boolean bRet = true;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());// 这个是你要转成后的时间的格式
		path = sdf.format(new java.util.Date());
		String sDirPath = StaticUtil.GetSDPath(context) + "/MobdPic";

		File fileDir = new File(sDirPath);
		try {
			if (fileDir.exists() == false) {
				fileDir.mkdir();
			}

			path = sDirPath + "/" + path;
			String cmd = "screencap -p " + path;

			// 通过 su 执行截屏命令
			Process suProcess = Runtime.getRuntime().exec("su");
			OutputStream os = suProcess.getOutputStream();
			DataOutputStream dos = new DataOutputStream(os);
			dos.writeBytes(cmd);
			dos.flush();
			dos.close();
			os.close();

		} catch (Throwable te) {
			te.printStackTrace();
			bRet = false;
		}
		return (bRet);
	}

	/**
	 * Grabs the window's decor view through its drawing cache and crops off the status bar, whose
	 * height is the top of the visible display frame. If that crop is out of bounds, a full-size
	 * copy is tried, then null. The cache is disabled and destroyed only after the crop, so the
	 * pixels are read first.
	 */
	public static Bitmap captureActivityBitmap(Activity activity) {
		Bitmap bitmap = null;
		View cv = activity.getWindow().getDecorView();
		cv.setDrawingCacheEnabled(true);
		cv.buildDrawingCache();
		bitmap = cv.getDrawingCache();
		if (bitmap != null) {
			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			System.out.println(statusBarHeight);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			try {
				// The crop uses the display size, which can differ from the cache size; for a
				// 1080x1920 display and a 63 px status bar, the region is 1080 wide and 1857 tall
				// starting at y = 63.
				bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight);
			} catch (Exception e) {
				try {
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
				} catch (Exception e1) {
					bitmap = null;
				}
			}
			cv.setDrawingCacheEnabled(false);
			cv.destroyDrawingCache();
		}
		return bitmap;
	}

	/**
	 * Resources.getString throws Resources.NotFoundException for an unknown id, so the empty
	 * initial value is never returned.
	 */
	public static String getStringRes(Context context, int id) {
		String sRet = "";

		sRet = context.getResources().getString(id);

		return (sRet);
	}

	/** @ 车辆报告，服务支持 */
	// 保存车辆uuid
	public static void saveSelectedVehicleUuid(Context context, OLUuid uuid1) {
		// Remembers which vehicle's report goes with the currently selected vehicle: the key is
		// the selected vehicle's uuid as text and the value is uuid1 as text, in the
		// vehiclemgr_report file. getReportVehicleUuid reads it back under the same key, so the
		// selection must be unchanged between the two calls.
		String key1, vel1;
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_report", 0);
		OLUuid mVehicleUUID = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
		key1 = OLMgrCtrl.GetCtrl().GetUuidToString(mVehicleUUID);
		vel1 = OLMgrCtrl.GetCtrl().GetUuidToString(uuid1);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key1, vel1);
		editor.apply();
	}

	// 保存密码
	public static void saveLoginCredentials(Context context, String u, String p) {
		// Stores both values in vehiclemgr_support with apply, which writes to disk in the
		// background; getSavedUsername and getSavedPassword read them back with an empty-string
		// default.
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_support", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("username", u);
		editor.putString("password", p);
		editor.apply();
	}

	public static String getSavedUsername(Context context) {
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_support", 0);
		return settings.getString("username", "");
	}

	public static String getSavedPassword(Context context) {
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_support", 0);
		return settings.getString("password", "");
	}

	/**
	 * A missing or empty entry gives null; otherwise the stored text is parsed back into an OLUuid
	 * through OLMgrCtrl.
	 */
	public static OLUuid getReportVehicleUuid(Context context) {
		OLUuid mVehicleUUID = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
		String key1 = OLMgrCtrl.GetCtrl().GetUuidToString(mVehicleUUID);

		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_report", 0);
		String reportStr = settings.getString(key1, "");
		if (!reportStr.equals("")) {
			mVehicleUUID = OLMgrCtrl.GetCtrl().GetUuidFromString(reportStr);
		} else {
			mVehicleUUID = null;
		}

		return (mVehicleUUID);
	}

	// Vehicle status
	public static String getVehicleStatusText(Context context, int status) {
		// Codes 1 to 3 have their own text; 0 and every other value share the VehicleStatus0 text.
		String st;
		switch (status) {
		case 1:
			st = getStringRes(context, R.string.VehicleStatus1);
			break;
		case 2:
			st = getStringRes(context, R.string.VehicleStatus2);
			break;
		case 3:
			st = getStringRes(context, R.string.VehicleStatus3);
			break;
		case 0:
		default:
			st = getStringRes(context, R.string.VehicleStatus0);
			break;
		}
		return st;
	}

	// 获取语言类型：0 中文，1 英文
	public static int getLanguageType(Context context) {
		// A saved vehiclemgr_LanguageType value wins; only without one does the system locale
		// decide. Locale.equals compares language, country and variant, so zh_TW or plain zh
		// yields 1 just like English.
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_support", 0);
		// 语言 中文
		int lan = 0;
		Configuration config = context.getResources().getConfiguration();
		// 如果系统语言不是中文 那么默认为英文
		if (!config.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			lan = 1;
		} else {
			lan = 0;
		}
		int iRet = settings.getInt("vehiclemgr_LanguageType", lan);
		return iRet;
	}

	// 获取监控单位名字
	public static String getMeteringUnitName(Context context, int index) {
		// Returns a unit label for index 0 to 5 under the current metering type; an unknown type
		// or index returns null. Imperial and US share the labels for indices 0 to 2.
		String str = null;
		int meter = OLMgrCtrl.GetCtrl().SettingGetMeteringType();
		switch (meter) {
		// 公制单位
		case 0:
			switch (index) {
			case 0:
				str = ToastUtil.getStringRes(context, R.string.unit_cn_m);
				break;
			case 1:
				str = ToastUtil.getStringRes(context, R.string.unit_cn_km);
				break;
			case 2:
				str = ToastUtil.getStringRes(context, R.string.unit_cn_km_h);
				break;
			case 3:
				str = ToastUtil.getStringRes(context, R.string.unit_cn_l);
				break;
			case 4:
				str = ToastUtil.getStringRes(context, R.string.unit_cn_l_km_e);
				break;
			case 5:
				str = ToastUtil.getStringRes(context, R.string.unit_l_h_e);
				break;
			default:
				break;
			}
			break;
		// 英制单位
		case 1:
			switch (index) {
			case 0:
				str = ToastUtil.getStringRes(context, R.string.unit_foot);
				break;
			case 1:
				str = ToastUtil.getStringRes(context, R.string.unit_uk_mile_s);
				break;
			case 2:
				str = ToastUtil.getStringRes(context, R.string.unit_uk_mile_h_s);
				break;
			case 3:
				str = ToastUtil.getStringRes(context, R.string.unit_uk_gal_s);
				break;
			case 4:
				str = ToastUtil.getStringRes(context, R.string.unit_uk_mile_gal_s);
				break;
			case 5:
				str = ToastUtil.getStringRes(context, R.string.unit_uk_gal_h);
				break;
			default:
				break;
			}
			break;
		// 美制单位
		case 2:
			switch (index) {
			case 0:
				str = ToastUtil.getStringRes(context, R.string.unit_foot);
				break;
			case 1:
				str = ToastUtil.getStringRes(context, R.string.unit_uk_mile_s);
				break;
			case 2:
				str = ToastUtil.getStringRes(context, R.string.unit_uk_mile_h_s);
				break;
			case 3:
				str = ToastUtil.getStringRes(context, R.string.unit_us_gal_s);
				break;
			case 4:
				str = ToastUtil.getStringRes(context, R.string.unit_us_mile_gal_s);
				break;
			case 5:
				str = ToastUtil.getStringRes(context, R.string.unit_us_gal_h);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return str;
	}

	/** 英制/美制下换算里程：invert 为 true 时英里转公里，否则公里转英里 */
	public static float convertMeteringValue(float ftmp, boolean invert) {
		// Only metering types 1 and 2 convert; type 0 or any other value returns ftmp unchanged.
		// With type 1, 100 becomes about 62.137, and invert multiplies back by 1.609344; float
		// rounding can make a round trip differ in the last digits.
		int meter = OLMgrCtrl.GetCtrl().SettingGetMeteringType();
		if (invert) {
			switch (meter) {
			case 1:
				ftmp = (float) (ftmp * 1.609344); // 1mile=1.609344km
				break;
			case 2:
				ftmp = (float) (ftmp * 1.609344); // 1mile=1.609344km
				break;
			}
		} else {
			switch (meter) {
			case 1:
				ftmp = (float) (ftmp * 0.6213712); // 1km=0.6213712mile
				break;
			case 2:
				ftmp = (float) (ftmp * 0.6213712); // 1km=0.6213712mile
				break;
			}
		}
		return ftmp;
	}

	/**
	 * scaledDensity includes the user's font-size setting, so 14 sp at scaledDensity 3.0 gives 42
	 * px, and more with larger system fonts.
	 */
	public static int spToPx(Context context, int spValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		int px = (int) (spValue * scale + 0.5f);
		return px;
	}

	/**
	 * Calls AppOpsManager.checkOp(int, int, String) through reflection and returns true only for
	 * MODE_ALLOWED; any reflection or invoke failure gives false. Outside an incoming binder call,
	 * Binder.getCallingUid returns this process's own uid.
	 */
	public static boolean hasSystemAlertWindowOp(Context context) {
		boolean bRet = false;
		try {
			Object obj = context.getSystemService(Context.APP_OPS_SERVICE);
			if (obj != null) {
				Class appOpsManagerCls = obj.getClass();
				Class[] typeArgs = new Class[3];
				typeArgs[0] = int.class;
				typeArgs[1] = int.class;
				typeArgs[2] = String.class;
				Method checkOpMethod = appOpsManagerCls.getMethod("checkOp", typeArgs);
				if (checkOpMethod != null) {
					int op = 24; // AppOpsManager.OP_SYSTEM_ALERT_WINDOW;
					Object[] valueArgs = new Object[3];
					valueArgs[0] = op;
					valueArgs[1] = Binder.getCallingUid();
					valueArgs[2] = context.getPackageName();
					// invoke returns a boxed Integer; the cast unboxes it.
					int result = (int) checkOpMethod.invoke(obj, valueArgs);
					bRet = (result == AppOpsManager.MODE_ALLOWED);
				}
			}
		} catch (Exception e) {
		}
		return bRet;
	}

	/**
	 * True when the app was built debuggable. If reading the flags throws, the fallback instead
	 * compares a channel string from the manifest meta-data against one fixed value.
	 */
	public static boolean isDebugBuild() {
		boolean bRet = false;
		try {
			ApplicationInfo info = PlayTourApp.instance.getApplicationInfo();
			if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				bRet = true;
			}
		} catch (Exception e) {
			ApplicationInfo info = PlayTourApp.instance.getApplicationInfo();
			String umengChannel = info.metaData.getString("UMENG_CHANNEL");
			if ("XiaoMingTest".equals(umengChannel)) {
				bRet = true;
			}
		}
		return (bRet);
	}

	/**
	 * inJustDecodeBounds fills outWidth, outHeight and outMimeType without allocating pixels;
	 * decodeFile returns null in this mode, and that result is ignored.
	 */
	public static BitmapFactory.Options readBitmapBounds(String pathName) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, opts);
		return opts;
	}

	/**
	 * Copies nine bundled expression images into workPath/assets through cacheAssetToWorkPath, so
	 * files already present are left as they are.
	 */
	public static void copyExpressionAssets(Context context) {
		String[] expressionArr = new String[9];
		expressionArr[0] = "expression01.png";
		expressionArr[1] = "expression02.png";
		expressionArr[2] = "expression03.png";
		expressionArr[3] = "expression04.png";
		expressionArr[4] = "expression05.png";
		expressionArr[5] = "expression06.png";
		expressionArr[6] = "expression07.png";
		expressionArr[7] = "expression08.png";
		expressionArr[8] = "expression09.png";
		for (int i = 0; i < expressionArr.length; i++) {
			cacheAssetToWorkPath(context, expressionArr[i]);
		}
	}

	/** 获取最新设备固件版本的信息 */
	public static String getLastFirmwareVersion(Context context) {
		// Firmware values live in vehiclemgr_setting under keys suffixed with the current account,
		// so each account keeps its own set and the same account must be current when reading as
		// when writing. Missing entries read back as the empty string.
		String sRet;
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_setting", 0);
		sRet = settings.getString("last_firmvsion" + OLMgrCtrl.GetCtrl().GetCurAccount(), ""); //$NON-NLS-1$
		return sRet;
	}

	/**
	 * The getter and setter must use the identical key literal, or reads return the default.
	 */
	public static void setLastFirmwareVersion(Context context, String version) {
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_setting", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_firmvsion" + OLMgrCtrl.GetCtrl().GetCurAccount(), version); //$NON-NLS-1$
		editor.apply();
	}

	public static String getLastFirmwareDesc(Context context) {
		String sRet;
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_setting", 0);
		sRet = settings.getString("last_firmware_Desc" + OLMgrCtrl.GetCtrl().GetCurAccount(), ""); //$NON-NLS-1$
		return sRet;
	}

	public static void setLastFirmwareDesc(Context context, String desc) {
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_setting", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_firmware_Desc" + OLMgrCtrl.GetCtrl().GetCurAccount(), desc); //$NON-NLS-1$
		editor.apply();
	}

	public static String getLastFirmwareDescEn(Context context) {
		String sRet;
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_setting", 0);
		sRet = settings.getString("last_firmware_DescEn" + OLMgrCtrl.GetCtrl().GetCurAccount(), ""); //$NON-NLS-1$
		return sRet;
	}

	public static void setLastFirmwareDescEn(Context context, String desc) {
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_setting", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_firmware_DescEn" + OLMgrCtrl.GetCtrl().GetCurAccount(), desc); //$NON-NLS-1$
		editor.apply();
	}

	public static String getLastFirmwareUrl(Context context) {
		String sRet;
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_setting", 0);
		sRet = settings.getString("last_firmware_url" + OLMgrCtrl.GetCtrl().GetCurAccount(), ""); //$NON-NLS-1$
		return sRet;
	}

	public static void setLastFirmwareUrl(Context context, String desc) {
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_setting", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_firmware_url" + OLMgrCtrl.GetCtrl().GetCurAccount(), desc); //$NON-NLS-1$
		editor.apply();
	}

	public static void setLastFirmwarePath(Context context, String path) {
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_setting", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_firmware_path" + OLMgrCtrl.GetCtrl().GetCurAccount(), path); //$NON-NLS-1$
		editor.apply();
	}

	public static String getLastFirmwarePath(Context context) {
		String sRet;
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_setting", 0);
		sRet = settings.getString("last_firmware_path" + OLMgrCtrl.GetCtrl().GetCurAccount(), ""); //$NON-NLS-1$
		return sRet;
	}

	/**
	 * Defaults to false when no value has been stored for the current account.
	 */
	public static boolean isFirmwareDownloadSuccess(Context context) {
		boolean sRet;
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_setting", 0);
		sRet = settings.getBoolean("firmwareDownloadSuccess" + OLMgrCtrl.GetCtrl().GetCurAccount(), false); //$NON-NLS-1$
		return sRet;
	}

	public static void setFirmwareDownloadSuccess(Context context, boolean isSuccess) {
		SharedPreferences settings = context.getSharedPreferences("vehiclemgr_setting", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("firmwareDownloadSuccess" + OLMgrCtrl.GetCtrl().GetCurAccount(), isSuccess); //$NON-NLS-1$
		editor.apply();
	}

	/**
	 * Defaults to 0 when no interval has been saved.
	 */
	public static int getMergeTourIntervalTime(Context context) {
		int iRet;
		SharedPreferences prefs = context.getSharedPreferences("navi_setting", 0);
		iRet = prefs.getInt("MergeTourByIntervalTime", 0);
		return (iRet);
	}

	/**
	 * Takes the interval before the context, unlike the other setters here, and writes
	 * synchronously with commit instead of apply.
	 */
	public static void setMergeTourIntervalTime(int iIntervalTime, Context context) {
		SharedPreferences prefs = context.getSharedPreferences("navi_setting", 0);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("MergeTourByIntervalTime", iIntervalTime);
		ed.commit();
	}

	/**
	 * Defaults to true, so the option counts as on until setCsbConnectEnabled stores false.
	 */
	public static boolean isCsbConnectEnabled(Context context) {
		boolean bRet;
		SharedPreferences prefs = context.getSharedPreferences("playtour", 0);
		bRet = prefs.getBoolean("CSBConnect", true);
		return (bRet);
	}

	/**
	 * Also written synchronously with commit, in the playtour preferences file.
	 */
	public static void setCsbConnectEnabled(Context context, boolean isOn) {
		SharedPreferences prefs = context.getSharedPreferences("playtour", 0);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("CSBConnect", isOn);
		ed.commit();
	}
}
