/*
 * Checks remote JSON descriptors for a newer app build and newer device firmware, prompts the user
 * with dialogs, and downloads files on worker threads. App path: checkUpdate fetches the
 * descriptor, showUpdateDialog offers it, and startDownload runs downloadFile with code 1001,
 * whose thread posts handler codes 291 (progress), 292 (install) or 293 (failure). Firmware path:
 * VersionInfoThread asks isNeedUpdate, which also sets firmwarePath, then downloads with code 1002
 * and posts 294 on success. Later, checkFirmwareUpdate consults isFirmwareUpdatable and
 * showFirmwareDialog, whose confirm posts 295. The volatile downloading flag is shared between the
 * cancel button and the app download loop.
 */
package com.telsano.diag.net;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telsano.playtour.ActivityVehicleDeviceUpdate;
import com.telsano.playtour.PlayTourApp;
import com.telsano.playtour.R;
import com.telsano.playtour.ToastUtil;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.StaticUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Firmware descriptor location; the host comes from the playtour.server system property with a
	 * fixed fallback, and VersionInfoThread requests it.
	 */
	public String updateInfoUrl = System.getProperty("playtour.server", "https://firmware.example") + "/device2/update_info.json";
	private SweetAlertDialog progressDialog;// 更新进度条
	/**
	 * Written by the download thread and read by the handler when it formats message 291, as a
	 * whole percentage.
	 */
	private int downloadProgress; // 更新进度
	private String workPath = StaticUtil.GetWorkPath(mContext);
	private final String xiaomiApkPath = workPath + "xiaoming.apk";
	/**
	 * Only the app download loop (code 1001) tests this; volatile so a cancel made on the UI
	 * thread is seen by the worker on its next read.
	 */
	private volatile boolean downloading = true;
	private String vehicleMgrApkPath = StaticUtil.GetWorkPath(mContext) + File.separator + "vehiclemgr.apk";
	/**
	 * Last firmware descriptor values; isNeedUpdate reloads them from ToastUtil storage and
	 * VersionInfoThread overwrites them when a new version is accepted.
	 */
	private String savedVersion = "";
	private String savedDesc = "";
	private String savedDescEn = "";
	private String savedUrl = "";
	/**
	 * Target file for firmware downloads, derived from a version string by isNeedUpdate or
	 * isFirmwareUpdatable; downloadFile writes here for any code other than 1001.
	 */
	private String firmwarePath;
	private static RequestQueue sRequestQueue;

	/**
	 * Lazily creates one process-wide Volley queue; synchronized so concurrent first calls from
	 * worker threads don't build two, and the application context keeps the queue from holding an
	 * activity.
	 */
	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sRequestQueue;
	}

	/**
	 * Codes 291 to 295 are handled on the looper of the thread that built this object, so the
	 * dialog and activity calls here rely on that being the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291: {// 更新下载进度
				String uploadText = mContext.getResources().getString(R.string.update_app_download_title);
				progressDialog.setContentText(uploadText + downloadProgress + "%");
				break;
			}
			case 292: {// 安装APP
				// Message 292: the APK finished downloading; if the file is missing nothing
				// happens and the progress dialog stays open.
				File file = new File(vehicleMgrApkPath);
				if (file.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + file.toString()),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
					progressDialog.dismiss();
					PlayTourApp.instance.exitApp();
				}
				break;
			}
			case 293: {// 下载失败
				// Message 293 can come from a firmware download, which never creates
				// progressDialog, hence the null check.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtil.showToastText(mContext.getString(R.string.download_fail), 1);
			}
				break;
			case 294: { // set firmware file path
				// Message 294: marks the firmware download as complete and stores its path;
				// isFirmwareUpdatable later requires this flag.
				ToastUtil.setFirmwareDownloadSuccess(mContext, true);
				ToastUtil.setLastFirmwarePath(mContext, firmwarePath);
			}
				break;
			case 295: {
				// Message 295 is posted by the firmware dialog's confirm button.
				Intent intentDeviceUpgrade = new Intent(mContext, ActivityVehicleDeviceUpdate.class);
				mContext.startActivity(intentDeviceUpgrade);
			}
				break;
			default:
				break;
			}
		}
	};
	private WindowManager windowManager;

	public UpdateManager(Context mContext, LayoutInflater inflater, WindowManager windowManager) {
		this.mContext = mContext;
		this.inflater = inflater;
		this.windowManager = windowManager;
	}

	/**
	 * app更新检查
	 * 
	 * @param auto
	 *            true时已是最新版本也会提示,false时跳过已选择不再提示的版本
	 */
	public void checkUpdate(boolean auto) {
		// The request is queued from a fresh thread; Volley delivers listener callbacks on the
		// main thread, so the dialog can be built directly inside onResponse.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String URL = System.getProperty("playtour.server", "http://apk-release.example") + "/app_update.json";
					// Beta builds read a separate descriptor file on the same host.
					if (StaticUtil.isBetaVersion(mContext)) {
						URL = System.getProperty("playtour.server", "http://apk-release.example") + "/app_update_beta.json";
					}
					getRequestQueue(mContext).add(
							new JsonObjectRequest(URL, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									int last_ver_code = 0;
									String last_url = "";
									String ver_desc = "";
									try {
										last_ver_code = response.getInt("last_ver_code");
										last_url = response.getString("last_url");
										ver_desc = response.getString("ver_desc");
										int curVersionCode = 0;
										curVersionCode = ToastUtil.getVersionCode(mContext);
										// auto false is the silent check: it prompts only for a
										// newer code the user has not marked to skip, and says
										// nothing otherwise. For example, current 40, remote 42
										// and skipped 42 gives no dialog.
										if (!auto) {
											if (last_ver_code > curVersionCode && last_ver_code != OLMgrCtrl.GetCtrl().SettingGetHasCheckUpdateVerCode()) {
												showUpdateDialog(last_url, ver_desc, auto, last_ver_code);
											}
										}else {
											// auto true ignores the skip setting and shows a fixed
											// toast when the remote code is not newer.
											if (last_ver_code > curVersionCode) {
												showUpdateDialog(last_url, ver_desc, auto, last_ver_code);
											}else {
												ToastUtil.showToastText("已是最新版本",0);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Network and parse failures are only logged.
									Log.e("get ad", error.toString());
								}
							}));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 显示app更新对话框
	 * 
	 * @param url
	 *            更新的url
	 * @param desc
	 *            更新文档
	 * @param auto
	 *            true时不显示不再提示选项
	 */
	public void showUpdateDialog(final String url, final String desc, final boolean auto, final int last_ver_code) {
		final Dialog dialog = new Dialog(mContext, R.style.tts_alert_dialog);
		View view = inflater.inflate(R.layout.alert_tts, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		TextView etContent = (TextView) view.findViewById(R.id.content);
		etContent.setText(desc);
		etContent.setMovementMethod(new ScrollingMovementMethod());
		LinearLayout llTishi = (LinearLayout) view.findViewById(R.id.tishi);
		// When the user asked for the check, the skip row is hidden; INVISIBLE keeps its space in
		// the layout.
		if (auto) {
			llTishi.setVisibility(View.INVISIBLE);
		}
		Button confirmButton = (Button) view.findViewById(R.id.ok);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		final CheckBox cbNoTishi = (CheckBox) view.findViewById(R.id.no_tishi);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				// A previous cancel may have left downloading false, and startDownload resets it
				// only after the worker has started, so setting it here first keeps the loop from
				// ending at once.
				downloading = true;
				/* 弹出下载对话框,同时下载App */
				startDownload(url, 1001);
				/* 关闭提示框 */
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 不更新:关闭提示框 */
				dialog.dismiss();
			}
		});
		// Checking stores this dialog's version code as the one to skip in later silent checks;
		// unchecking clears it with 0.
		cbNoTishi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					OLMgrCtrl.GetCtrl().SettingSetHasCheckUpdateVerCode(last_ver_code);
				} else {
					OLMgrCtrl.GetCtrl().SettingSetHasCheckUpdateVerCode(0);
				}
			}
		});
		// Tapping anywhere on the row toggles the box, which in turn runs the listener above.
		llTishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cbNoTishi.isChecked()) {
					cbNoTishi.setChecked(false);
				} else {
					cbNoTishi.setChecked(true);
				}
			}
		});
		dialog.show();
		WindowManager wm = windowManager;
		wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * 弹出下载对话框
	 */
	private void startDownload(String url, int requestCode) {
		// The worker starts before progressDialog exists; since this runs from a click on the main
		// thread and handler messages run there too, message 291 is handled only after this method
		// returns.
		downloadFile(url, requestCode);
		downloading = true;
		progressDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE).setTitleText(mContext.getResources().getString(R.string.app_name))
				.setCancelText(mContext.getResources().getString(R.string.dr_delete_sample_cannel)).showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						// Stops the app download loop at its next check; no 292 or 293 is posted
						// and the partly written file stays.
						downloading = false;
						sweetAlertDialog.cancel();
					}
				});
		progressDialog.show();
	}

	/**
	 * Returns false only when no context was given; true only means the check thread started, not
	 * that an update exists.
	 */
	public boolean fetchVersionInfo() {
		if (mContext == null) {
			return false;
		} else {
			VersionInfoThread versionInfoThread = new VersionInfoThread();
			versionInfoThread.start();
			return true;
		}
	}

	/**
	 * Fetches the firmware descriptor, applies a per-account override, and when isNeedUpdate
	 * agrees, persists the new descriptor and starts the firmware download.
	 */
	class VersionInfoThread extends Thread {
		@Override
		public void run() {
			try {
				getRequestQueue(mContext).add(new JsonObjectRequest(updateInfoUrl, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String version = "";
						String url = "";
						String desc = "";
						String desc_en = "";
						try {
							version = response.getString("ver");
							url = response.getString("url");
							desc = response.getString("desc");
							desc_en = response.getString("desc_en");
							// test_user_list is required: if absent, getJSONObject throws and
							// nothing is saved. An entry keyed by the current account replaces all
							// four values.
							JSONObject userList = response.getJSONObject("test_user_list");
							if (userList.has(OLMgrCtrl.GetCtrl().GetCurAccount())) {
								JSONObject user = userList.getJSONObject(OLMgrCtrl.GetCtrl().GetCurAccount());
								url = user.getString("url");
								desc_en = user.getString("desc_en");
								desc = user.getString("desc");
								version = user.getString("ver");
							}
							// isNeedUpdate also sets firmwarePath, which downloadFile uses below.
							if (isNeedUpdate(version)) {
								savedVersion = version;
								savedDesc = desc;
								savedDescEn = desc_en;
								savedUrl = url;

								ToastUtil.setLastFirmwareVersion(mContext, savedVersion);
								ToastUtil.setLastFirmwareDesc(mContext, savedDesc);
								ToastUtil.setLastFirmwareDescEn(mContext, savedDescEn);
								ToastUtil.setLastFirmwareUrl(mContext, savedUrl);
								// The success flag is cleared before downloading so an interrupted
								// download leaves it false and the next check retries; message 294
								// sets it again.
								ToastUtil.setFirmwareDownloadSuccess(mContext, false);

								downloadFile(url, 1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("get ad", error.toString());
					}
				}));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloads the stored descriptor, then answers true when nothing is stored, the last two
	 * characters differ as numbers, the file is missing, or the last download did not complete.
	 * Example: stored "1.0.23" and new "1.0.24" give 23 versus 24, so true.
	 */
	private boolean isNeedUpdate(String version) {
		savedVersion = ToastUtil.getLastFirmwareVersion(mContext);
		savedDesc = ToastUtil.getLastFirmwareDesc(mContext);
		savedDescEn = ToastUtil.getLastFirmwareDescEn(mContext);
		savedUrl = ToastUtil.getLastFirmwareUrl(mContext);

		// 版本号只比较最后两位
		int newVersion = Integer.parseInt(version.substring(version.length() - 2));
		// The file name is the last path segment of the version string, e.g. "fw/dev_1.23" gives
		// dev_1.23 in the work directory.
		firmwarePath = StaticUtil.GetWorkPath(mContext) + File.separator + new File(version).getName();

		// A version shorter than two characters, or not ending in two digits, throws from
		// substring or parseInt, which the caller's JSONException catch does not take.
		if (savedVersion.equals("") || (Integer.parseInt(savedVersion.substring(savedVersion.length() - 2)) != newVersion)
				|| !new File(firmwarePath).exists() || !ToastUtil.isFirmwareDownloadSuccess(mContext)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True only when the stored firmware file exists, its download completed, and the last two
	 * digits of the stored version differ from newVersion's; e.g. stored 42 and new 41 gives true.
	 * Also points firmwarePath at the stored file and expects a stored version of at least two
	 * characters.
	 */
	public boolean isFirmwareUpdatable(String newVersion) {
		int newVer = Integer.parseInt(newVersion.substring(newVersion.length() - 2));
		String lastVersion = ToastUtil.getLastFirmwareVersion(mContext);
		int lastVer = Integer.parseInt(lastVersion.substring(lastVersion.length() - 2));
		firmwarePath = StaticUtil.GetWorkPath(mContext) + File.separator + new File(lastVersion).getName();
		
		if(new File(firmwarePath).exists() && ((lastVer != newVer) &&ToastUtil.isFirmwareDownloadSuccess(mContext))) {
			return true;
		} else {
			return false;
		}
	}
	
	public void showFirmwareDialog(final boolean auto) {
		final Dialog dialog = new Dialog(mContext, R.style.tts_alert_dialog);
		View view = inflater.inflate(R.layout.alert_tts, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		TextView etContent = (TextView) view.findViewById(R.id.content);
		LinearLayout llTishi = (LinearLayout) view.findViewById(R.id.tishi);
		Button confirmButton = (Button) view.findViewById(R.id.ok);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		final CheckBox cbNoTishi = (CheckBox) view.findViewById(R.id.no_tishi);

		// Reuses the app update layout with a firmware title and the stored firmware description.
		tvTitle.setText(mContext.getResources().getString(R.string.alert_firmwareUpdate_tittle));
		etContent.setText(ToastUtil.getLastFirmwareDesc(mContext));
		etContent.setMovementMethod(new ScrollingMovementMethod());
		if (auto) {
			llTishi.setVisibility(View.INVISIBLE);
		}

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(295);
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 不更新:关闭提示框 */
				dialog.dismiss();
			}
		});
		// Records the stored version's last two digits as the firmware version to skip; unlike the
		// app dialog, unchecking does not clear it.
		cbNoTishi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					String lastVersion = ToastUtil.getLastFirmwareVersion(mContext);
					int lastVer = Integer.parseInt(lastVersion.substring(lastVersion.length() - 2));
					OLMgrCtrl.GetCtrl().SettingSetFirmwareHasCheckUpdateVerCode(lastVer);
				}
			}
		});
		llTishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cbNoTishi.isChecked()) {
					cbNoTishi.setChecked(false);
				} else {
					cbNoTishi.setChecked(true);
				}
			}
		});
		dialog.show();
		WindowManager wm = windowManager;
		wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Returns true when firmware is ready to install; nothing stored gives false with no other
	 * effect. Silent mode (auto false) shows the dialog unless the stored version is marked to
	 * skip; user mode returns true without a dialog, or shows a toast when nothing is ready.
	 */
	public boolean checkFirmwareUpdate(boolean auto, String newVersion) {
		boolean updated = false;
		String lastVersion = ToastUtil.getLastFirmwareVersion(mContext);
		
		if (lastVersion.length() != 0) {
			if (auto == false) {
				int ver = Integer.parseInt(lastVersion.substring(lastVersion.length() - 2));
				if (isFirmwareUpdatable(newVersion) == true && OLMgrCtrl.GetCtrl().SettingGetFirmwareHasCheckUpdateVerCode() != ver) {
					showFirmwareDialog(auto);
					updated = true;
				}
			} else {
				if (isFirmwareUpdatable(newVersion) == true) {
					updated = true;
				} else {
					ToastUtil.showToastText(mContext.getString(R.string.firmware_version_lasted), 2000);
				}
			}
		}
		return updated;
	}

	/**
	 * Streams the URL to the APK path for code 1001 or to firmwarePath otherwise, in 1 KB reads on
	 * its own thread; results reach the caller only through handler messages.
	 */
	private void downloadFile(String urlString, int requestCode) {
		final String urlStringF = urlString;
		final int requestCodeF = requestCode;
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream fos = null;
				InputStream is = null;
				try {
					URL url = new URL(urlStringF);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					is = conn.getInputStream();
					// Creates only the last directory level, since mkdir does not create parents.
					File file = new File(workPath);
					if (!file.exists()) {
						file.mkdir();
					}
					if (requestCodeF == 1001) {
						fos = new FileOutputStream(new File(vehicleMgrApkPath));
					} else {
						fos = new FileOutputStream(new File(firmwarePath));
					}
					int count = 0;
					byte[] buffer = new byte[1024];
					int len = -1;
					// Only the app download can be cancelled; a firmware download runs until end
					// of stream or an error.
					while (requestCodeF != 1001 || downloading) {
						len = is.read(buffer);
						count += len;
						// 计算下载进度
						downloadProgress = (int) (((float) count / length) * 100);
						if (requestCodeF == 1001) { // update progress when download apk
							handler.sendEmptyMessage(291);
						}
						// read returns -1 at end of stream, which selects the completion message
						// for the download type.
						if (len > 0) {
							fos.write(buffer, 0, len);
						} else {
							if (requestCodeF == 1001) { // apk download finish
								handler.sendEmptyMessage(292);
							} else {
								// firmware download finish
								handler.sendEmptyMessage(294);
							}
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a bad URL or an unwritable path, posts 293; errors
					// while closing below are ignored.
					handler.sendEmptyMessage(293);
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}
}
