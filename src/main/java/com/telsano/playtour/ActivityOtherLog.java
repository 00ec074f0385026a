/*
 * Lists the stored data-channel log records, grouped by uuid, and lets the user select groups and
 * then delete them, clear every record, or send them. Sending zips the record files of each
 * selected group together with a generated report file and uploads the archive on a worker thread.
 * The result returns through a Handler on the UI thread, which then deletes the uploaded groups
 * and the report file. logGroups is the state shared by the list adapter and every action, and
 * logPath links report writing to the later cleanup. A switch stores whether logging is enabled.
 */
package com.telsano.playtour;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrozo.obd_logic_frame.OLDataChunnelLogRecord;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.mgr_user.OLUserSecondaryInfo;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ActivityOtherLog extends ActivityChildBase
{
	/**
	 * Backs the log list with logGroups, one row per group, and also handles row taps, which only
	 * flip that group's selection flag and redraw the list.
	 */
	public class LogListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
	{
		private LayoutInflater inflater;

		public LogListAdapter()
		{
			inflater = LayoutInflater.from(ActivityOtherLog.this);
		}

		public int getItemViewType(int position)
		{
			return 0;
		}

		public int getViewTypeCount()
		{
			return 1;
		}

		public int getCount()
		{
			return logGroups.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A new row is inflated and its ViewHolder is stored as the tag; a recycled row reuses
			// that holder, and every row is rebound below.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_info2, null);

				holder.itemView = convertView;
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.arrow = (ImageView) convertView.findViewById(R.id.iv_list_arrow);

				holder.arrow.setImageResource(R.drawable.checkbox_ok);
				holder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
			} 
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			LogGroup logGroup = logGroups.get(position);

			holder.title.setText(logGroup.getDateText());
			holder.desc.setText(logGroup.getSizeText());

			// The check icon is hidden with INVISIBLE rather than GONE, so the row keeps the same
			// layout whether or not the group is selected.
			if (logGroup.isSelected())
			{
				holder.arrow.setVisibility(View.VISIBLE);
			} else
			{
				holder.arrow.setVisibility(View.INVISIBLE);
			}

			convertView.setTag(holder);

			return convertView;
		}

		final class ViewHolder
		{
			View itemView;
			TextView title;
			TextView desc;
			ImageView arrow;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			LogGroup logGroup = logGroups.get(position);
			logGroup.toggleSelected();
			notifyDataSetChanged();
		}
	}

	/**
	 * Collects the records that share one uuid; selection, size, zipping and deletion act on the
	 * whole group.
	 */
	class LogGroup
	{
		ArrayList<OLDataChunnelLogRecord> records = new ArrayList<OLDataChunnelLogRecord>();
		boolean selected = false;
		OLUuid uuid;
		/**
		 * Time of the record that created the group. The outer list is ordered by this value, and
		 * it is not updated when later records join.
		 */
		Date time;

		LogGroup(OLDataChunnelLogRecord record)
		{
			records.add(record);
			uuid = record.uuid;
			time = record.time;
		}

		boolean matches(OLDataChunnelLogRecord record)
		{
			return uuid.IsEqual(record.uuid);
		}

		void addRecord(OLDataChunnelLogRecord record)
		{
			int idx = 0;
			// Skips every record that is not later than the new one, so records stay in ascending
			// time order and an equal time goes after the existing ones; with times 10, 20, 30, a
			// new 20 is inserted at index 2.
			while (idx < records.size() && records.get(idx).time.getTime() > record.time.getTime() == false)
			{
				idx++;
			}
			records.add(idx, record);
		}

		boolean isSelected()
		{
			return selected;
		}

		void toggleSelected()
		{
			selected = !selected;
		}

		int totalSize()
		{
			// Summed in an int, so a group's total is limited to the int range.
			int size = 0;
			for (int i = 0; i < records.size(); i++)
			{
				OLDataChunnelLogRecord record = records.get(i);
				size += record.size;
			}
			return size;
		}

		String getDateText()
		{
			// Index 0 holds the earliest record, given the ascending order that addRecord keeps.
			OLDataChunnelLogRecord record = records.get(0);
			return dateFormat.format(record.time);
		}

		String getSizeText()
		{
			return ToastUtil.formatFileSize(totalSize());
		}

		String getFilePath(int index)
		{
			OLDataChunnelLogRecord record = records.get(index);
			String recordPath = OLMgrCtrl.GetCtrl().DataChunnelLogGetRecordFilePathByRecord(record);
			return recordPath;
		}

		/**
		 * Each record's file is added at the root of the archive under its own name, since base is
		 * empty.
		 */
		void zipTo(ZipOutputStream outStream) throws IOException
		{
			for (int i = 0; i < records.size(); i++)
			{
				String path = getFilePath(i);
				File f = new File(path);
				zipFile(f, outStream, "");
			}
		}

		void deleteRecords()
		{
			for (int i = 0; i < records.size(); i++)
			{
				OLDataChunnelLogRecord record = records.get(i);
				OLMgrCtrl.GetCtrl().DataChunnelLogDelRecord(record);
			}
		}
	}

	private ControlSlidButton switchButton;
	private RelativeLayout listLayout;
	private LinearLayout bottomLayout;
	private ListView listView;
	private Button deleteButton;
	private Button allDeleteButton;
	private Button sendButton;
	private EditText errorDescription;
	private String logPath;

	private LogListAdapter logAdapter = null;
	/**
	 * Shared by the adapter and by the delete, send and result code. All of these run on the UI
	 * thread, because the upload result is passed back through the handler.
	 */
	private ArrayList<LogGroup> logGroups = new ArrayList<LogGroup>();

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * handleMessage runs there even though the upload thread posts to it.
	 */
	ResultHandler resultHandler = new ResultHandler();
	private ProgressDialog progressDialog = null;
	/**
	 * Format of the group titles shown in the list.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_other_log);

		// 初始化控件
		final Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
		toolbar.setTitle(R.string.activity_log_tittle);
		setupToolbar(toolbar);

		View switchView = findViewById(R.id.include_switch);
		switchButton = (ControlSlidButton) switchView.findViewById(R.id.switch_id);
		TextView title = (TextView) switchView.findViewById(R.id.tv_title);
		title.setText(R.string.VMOtherLog_switch_title);
		TextView desc = (TextView) switchView.findViewById(R.id.tv_desc);
		desc.setText(R.string.VMOtherLog_switch_desc);

		listLayout = (RelativeLayout) findViewById(R.id.rl_items);
		listView = (ListView) findViewById(R.id.list_item);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		allDeleteButton = (Button) findViewById(R.id.btn_all_delete);
		sendButton = (Button) findViewById(R.id.btn_send);
		errorDescription = (EditText) findViewById(R.id.ErrorDescription);

		// 初始化控件事件监听器
		logAdapter = new LogListAdapter();
		listView.setAdapter(logAdapter);
		listView.setOnItemClickListener(logAdapter);

		deleteButton.setOnClickListener(new DeleteClickListener());
		allDeleteButton.setOnClickListener(new ClearAllClickListener());
		sendButton.setOnClickListener(new SendClickListener());

		// 根据存储的状态初始化控件
		if (OLMgrCtrl.GetCtrl().DataChunnelLogIsEnabled())
		{
			switchButton.setOn();
		} else
		{
			switchButton.setOff();
		}
		switchButton.setOnStateChangedListener(new SwitchChangeListener());

		// Built once and hidden until sendLogs shows it; the result handler hides it again. It
		// cannot be cancelled, so the user waits until the upload finishes.
		progressDialog = new ProgressDialog(ActivityOtherLog.this);
		progressDialog.setTitle(getResources().getString(R.string.VMOtherLogSendingTitle));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.VMOtherLogSendingDesc));
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.hide();

		// refreshLogs updates the empty state only when iteration begins; this second call covers
		// the case where it does not.
		refreshLogs();
		updateEmptyState();
	}

	/**
	 * Collects account, vehicle, device, app version and phone details and the user's error
	 * description into labelled text lines. The description field is cleared once it is read, so
	 * it must be typed again for a later send. The call throws if the named package cannot be
	 * found.
	 */
	public StringBuilder buildReport() throws PackageManager.NameNotFoundException
	{
		PackageInfo pinfo;
		pinfo = getPackageManager().getPackageInfo("rocket.vehiclemgr.android.obd2", 0);
		String versionName = pinfo.versionName;
		int versionCode = pinfo.versionCode;

		OLUserSecondaryInfo userSecondaryInfo = new OLUserSecondaryInfo();
		OLMgrCtrl.GetCtrl().mMgrUser.GetSecondaryInfo(userSecondaryInfo);

		String curAccount = OLMgrCtrl.GetCtrl().GetCurAccount();
		OLUuid curSelVehicle;
		OLVehicleInfo curSelVehicleInfo = new OLVehicleInfo();

		curSelVehicle = OLMgrCtrl.GetCtrl().mMgrUser.GetCurSelVehicle();
		OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoById(curSelVehicle, curSelVehicleInfo);
		String vehicleType = ToastUtil.getVehicleTypeName(this, curSelVehicleInfo.baseInfo.vehicleType);
		String ideviceName = curSelVehicleInfo.deviceInfo.btName;
		String ideviceAddr = curSelVehicleInfo.deviceInfo.btAddr;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ", Locale.getDefault());
		String timeStr = sdf.format(new Date(System.currentTimeMillis()));
		StringBuilder str = new StringBuilder();
		
		str.append("用户名：" + curAccount + "\n")
		.append("扩展信息：" + OLMgrCtrl.GetCtrl().GetExtendsInfo() + "\n")
		.append("车辆型号：" + vehicleType + "\n")
		.append("软件版本号：" + versionName + "版本号" + versionCode + "\n")
		.append("设备名称：" + ideviceName + "设备地址：" + ideviceAddr + "\n")
		.append("手机定制商：" + Build.BRAND + "型号" + Build.MODEL + "\n")
		.append("系统版本号：" + Build.VERSION.RELEASE + "\n")
		.append("记录时间：" + timeStr + "\n").append("错误描述：" + errorDescription.getText().toString() + "\n");
		errorDescription.setText("");

		return str;
	}

	/**
	 * Depth first: a directory's contents are deleted before the directory itself, because
	 * File.delete does not remove a directory that still has entries.
	 */
	public void deleteRecursively(File file)
	{
		if (file.exists())
		{
			if (file.isFile())
				file.delete();
			else if (file.isDirectory())
			{
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++)
				{
					deleteRecursively(files[i]);
				}
			}
			file.delete();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight())
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void onPause()
	{
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		progressDialog.dismiss();
		// Ends the record iteration that refreshLogs starts with DataChunnelLogBeginIter.
		OLMgrCtrl.GetCtrl().DataChunnelLogEndIter();
	}

	private void loadRecords()
	{
		// Rebuilds the groups from scratch; each record, read in index order, joins the group with
		// its uuid or starts a new one.
		logGroups.clear();

		int logCount = OLMgrCtrl.GetCtrl().DataChunnelLogGetRecordCount();
		for (int i = 0; i < logCount; i++)
		{
			OLDataChunnelLogRecord record = new OLDataChunnelLogRecord();
			OLMgrCtrl.GetCtrl().DataChunnelLogGetRecordByIdx(i, record);

			addRecord(record);
		}
	}

	private void updateEmptyState()
	{
		// When there are no groups, either the bottom bar or the list area is hidden, depending on
		// usesBottomBar.
		if (usesBottomBar())
		{
			if (logGroups.size() > 0)
			{
				bottomLayout.setVisibility(View.VISIBLE);
			} else
			{
				bottomLayout.setVisibility(View.INVISIBLE);
			}
		} else
		{
			if (logGroups.size() > 0)
			{
				listLayout.setVisibility(View.VISIBLE);
			} else
			{
				listLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void addRecord(OLDataChunnelLogRecord record)
	{
		boolean matched = false;
		// Linear search; a record joins the first group whose uuid is equal.
		for (int i = 0; i < logGroups.size(); i++)
		{
			LogGroup group = logGroups.get(i);
			if (group.matches(record))
			{
				group.addRecord(record);
				matched = true;
				break;
			}
		}
		if (!matched)
		{
			LogGroup group = new LogGroup(record);
			int idx = 0;
			// Groups are kept newest first. The loop passes every group that is at least as new,
			// so a new group with time 20 among groups with times 30, 20, 10 goes in at index 2,
			// after the equal one.
			while (idx < logGroups.size() && logGroups.get(idx).time.getTime() >= record.time.getTime())
			{
				idx++;
			}
			logGroups.add(idx, group);
		}
	}

	void refreshLogs()
	{
		// Records are reloaded only when the backend's iteration starts; otherwise the current
		// list stays, and the no-data toast below still shows if that list is empty.
		if (OLMgrCtrl.GetCtrl().DataChunnelLogBeginIter())
		{
			loadRecords();
			updateEmptyState();
			logAdapter.notifyDataSetChanged();
		}
		if (logGroups.size() == 0)
		{
			ToastUtil.showToastResId(R.string.VMOtherDataChunnelLogNoData, Toast.LENGTH_SHORT);
		}
	}

	boolean deleteSelected()
	{
		boolean toastflag = false;
		int i = 0;
		int count = logGroups.size();
		// After a removal at i, the next group slides into slot i, so i and count are stepped back
		// to examine it; with A and B both selected, both are removed in turn. Returns true if any
		// group was deleted, which callers use to decide whether to redraw.
		while (i < count)
		{
			LogGroup group = logGroups.get(i);
			if (group.isSelected())
			{
				group.deleteRecords();
				logGroups.remove(i);
				i--;
				count--;
				toastflag = true;
			}
			i++;
		}
		return toastflag;
	}

	boolean deleteAll()
	{
		// The list is cleared only when the backend reports that all records were deleted; with an
		// empty list the backend is not called and false is returned.
		if (logGroups.size() > 0)
		{
			if (OLMgrCtrl.GetCtrl().DataChunnelLogDelAllRecord())
			{

				logGroups.clear();

				return true;
			}
		}
		return false;
	}

	void sendLogs()
	{
		boolean haveSelected = false;
		for (int i = 0, count = logGroups.size(); i < count; i++)
		{
			LogGroup group = logGroups.get(i);
			if (group.isSelected())
			{
				haveSelected = true;
				break;
			}
		}
		// With nothing selected, pressing send does nothing.
		if (haveSelected)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_", Locale.getDefault());
			String dateStr = sdf.format(new Date());
			// The name starts with a timestamp, so each send writes a separate archive.
			String tmpFile = ToastUtil.getTmpFilePath(this, dateStr + "device_log");

			File zipFile = new File(tmpFile);
			ZipOutputStream zipOutStream = null;
			try
			{
				zipOutStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 4096));
				int groupCount = logGroups.size();
				for (int i = 0; i < groupCount; i++)
				{
					LogGroup group = logGroups.get(i);
					if (group.isSelected())
					{
						group.zipTo(zipOutStream);
					}
				}
				// The report is written after the selected groups, so it is the last entry in the
				// archive.
				File reportFile = new File(writeReportFile());
				zipFile(reportFile, zipOutStream, "");

				zipOutStream.close();

			} catch (Exception e)
			{
				// On any failure the stream is closed and the method returns before the dialog is
				// shown or the upload thread is started.
				e.printStackTrace();
				if (zipOutStream != null)
				{
					try
					{
						zipOutStream.close();
					} catch (IOException e1)
					{
					}
				}
				ToastUtil.showToastResId(R.string.OLI_Ret_failed, Toast.LENGTH_SHORT);
				return;
			}

			// The upload runs off the UI thread; the dialog stays up until ResultHandler receives
			// the result.
			progressDialog.show();
			SendLogThread thread = new SendLogThread(tmpFile);
			thread.start();

		}
	}

	private void zipFile(File file, ZipOutputStream zipOutStream, String base) throws IOException
	{
		// A separator is added only when a base is given, so top-level entries carry just the file
		// name.
		String entryPathTmp = base + (base.trim().length() == 0 ? "" : File.separator) + file.getName();
		// The name's bytes in ISO-8859-1 are read again as GB2312 to form the entry name.
		String entryPath = new String(entryPathTmp.getBytes("8859_1"), "GB2312");
		// A directory adds no entry of its own; its files are added with the directory's path as
		// their prefix.
		if (file.isDirectory())
		{
			File[] children = file.listFiles();
			for (File child : children)
				zipFile(child, zipOutStream, entryPath);
		} else
		{
			// Copies in 4096-byte chunks. The input is closed in finally even if writing fails,
			// and the entry is closed only after a complete copy.
			byte[] buffer = new byte[4096];
			int size = 0;
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(file), 4096);
			try
			{
				zipOutStream.putNextEntry(new ZipEntry(entryPath));
				while ((size = is.read(buffer)) != -1)
				{
					zipOutStream.write(buffer, 0, size);
				}
			} finally
			{
				is.close();
			}
			zipOutStream.flush();
			zipOutStream.closeEntry();
		}
	}

	class ResultHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// On success the selected groups, which are the ones just uploaded, are removed from
			// storage and from the list, and the report file is deleted. A false result leaves
			// everything in place and shows a failure toast.
			progressDialog.hide();
			if ((Boolean) msg.obj)
			{
				if (deleteSelected())
				{
					logAdapter.notifyDataSetChanged();
					updateEmptyState();
					if (logPath != "")
					{
						File path = new File(logPath);
						deleteRecursively(path);
						ToastUtil.showToastResId(R.string.OLI_Ret_success, Toast.LENGTH_LONG);
					}
				}
			} else
			{
				ToastUtil.showToastResId(R.string.OLI_Ret_failed, Toast.LENGTH_LONG);
			}
		}
	}

	class SendLogThread extends Thread
	{
		String path;

		SendLogThread(String fName)
		{
			path = fName;
		}

		@Override
		public void run()
		{
			super.run();
			Looper.prepare();
			boolean ret = ToastUtil.uploadLogFile(path);
			if (ret)
			{
				// The temporary archive is deleted only after a successful upload; the Boolean
				// result reaches the UI thread as msg.obj.
				File f = new File(path);
				f.delete();
			}
			resultHandler.obtainMessage(1, Boolean.valueOf(ret)).sendToTarget();
		}
	}

	class ClearAllClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (deleteAll())
			{
				logAdapter.notifyDataSetChanged();
				updateEmptyState();
			}
		}
	}

	class DeleteClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (deleteSelected())
			{
				logAdapter.notifyDataSetChanged();
				updateEmptyState();
			}
		}
	}

	class SendClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{

			// An error description is required before sending, since buildReport writes it into
			// the report.
			if (errorDescription.getText().toString().equals(""))
			{
				ToastUtil.showToastText(getResources().getString(R.string.ErrorDescription),Toast.LENGTH_LONG);
			} else
			{
				sendLogs();
			}
		}
	}

	public void writeReportLine(String text, FileWriter fileWriter)
	{
		BufferedWriter bufWriter = null;
		try
		{
			// Each report line starts with the current time, in 12-hour form because of hh,
			// followed by "[]".
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			String timeStr = format.format(new Date()).toString();

			bufWriter = new BufferedWriter(fileWriter);
			String content = timeStr + "[]" + text;
			bufWriter.write(content + "\n");
			// The content already ends in "\n", so newLine adds a blank line after it.
			bufWriter.newLine();
			bufWriter.flush();
			// Both writers are closed here, so the FileWriter passed in can write only this one
			// line.
			bufWriter.close();
			fileWriter.close();
		} catch (IOException e)
		{
			e.printStackTrace();
			try
			{
				bufWriter.close();
				fileWriter.close();
			} catch (IOException e1)
			{
			}
		}
	}

	private String writeReportFile()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

		// Kept in the field so that ResultHandler can delete this report after a successful
		// upload.
		logPath = StaticUtil.GetWorkPath(getApplicationContext()) + "/device_log" + "/error" + sdf.format(new Date())
				+ ".txt";
		FileWriter fileWriter = null;
		try
		{
			// Opened in append mode. A failure while building or writing is printed, and the path
			// is still returned.
			fileWriter = new FileWriter(logPath, true);
			String text = buildReport().toString();
			writeReportLine(text, fileWriter);

		} catch (Exception e)
		{
			e.printStackTrace();
			if (fileWriter != null)
			{
				try
				{
					fileWriter.close();
				} catch (IOException e1)
				{
				}
			}
		}
		return logPath;
	}

	class SwitchChangeListener implements ControlSlidButton.OnStateChangedListener
	{
		@Override
		public void onStateChanged(boolean state)
		{
			// The switch only stores the logging on or off state; the list is not reloaded.
			OLMgrCtrl.GetCtrl().DataChunnelLogEnable(state);
		}
	}
}
