/*
 * Runs a device firmware upgrade screen. It reads the selected secondary device's status to choose
 * an upgrade type, starts FirmwareUpdater with upgradeCallback, and maps the reported download,
 * write and reboot phases onto three stage rows and one ProgressWheel split into thirds: 0-33 for
 * download, 33-66 for write, 66-100 for reboot. If the updater reports an unknown status,
 * VersionChecker takes over with noCmdCallback, which feeds the same progress methods. Once the
 * write nears its end, the device cache is cleared, StatusPollThread watches for the device to
 * return by MAC, and UpgradeTimer counts down 130 seconds; whichever settles first stops the
 * other. All user messages go through one LinkOkDialog built in onResume.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.views.view.progress.ProgressWheel;
import com.galsaza.action.firmware.FirmwareUpdater;
import com.galsaza.action.firmware.UpdateCallback;
import com.galsaza.action.firmware.UpdateStatus;
import com.galsaza.action.firmware.VersionChecker;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.ActivityTracker;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceListManager;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateFlags;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.ixbenix.util.LogUtil;

import java.util.List;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

public class DeviceUpgradeActivity extends Activity
{
	/**
	 * Shown while the upgrade runs; the handler hides it and shows finishButton once the wheel
	 * reaches 100.
	 */
	private LinearLayout progressLayout = null;
	private TextView titleText = null;
	private TextView downloadText = null;
	private TextView updateText = null;
	private TextView rebootText = null;
	/**
	 * The percent text views hold "NN%" and are parsed back on each update so a stage never moves
	 * backwards; an empty text means the stage has no value yet or is finished.
	 */
	private TextView downloadPercentText = null;
	private TextView updatePercentText = null;
	private TextView rebootPercentText = null;
	private ImageView downloadIcon = null;
	private ImageView updateIcon = null;
	private ImageView rebootIcon = null;
	private ProgressWheel progressWheel = null;

	private Button finishButton = null;

	private LinkOkDialog dialog = null;
	/**
	 * When true, showMessage shows nothing.
	 */
	boolean dialogSuppressed = false;

	/**
	 * 130 second countdown that starts together with pollThread; its ticks drive the reboot stage
	 * and its finish reports a timeout or a failure.
	 */
	UpgradeTimer timeoutTimer;
	StatusPollThread pollThread;
	/**
	 * Set by whichever of pollThread or timeoutTimer ends first; once true, updateRebootProgress
	 * leaves the reboot row alone so the handler animation owns it.
	 */
	boolean timedOut = false;

	private Resources resources = null;
	com.galsaza.utils.FirmwareUpdateWithApp.DownloadTask firmwareUpdater = null;
	String deviceName = "";
	String deviceUuid = "";
	/**
	 * findDeviceByMac matches on this value, so it must be set before polling starts; a match also
	 * refreshes deviceUuid.
	 */
	String deviceMac = "";
	String newVersion = "";
	String mcuNewVersion = "";
	/**
	 * Set in initViews: 1 for a new main firmware, 2 for a new MCU version, 3 for both, 4 for a
	 * backup build. In this code it is only written to the log.
	 */
	int upgradeType = 0;
	/**
	 * Guards the one-time start of pollThread and timeoutTimer. Once true, updateUpgradeProgress
	 * shows the write stage as complete.
	 */
	boolean upgradeStarted = false;
	/**
	 * Part of the checked size already counted during status 1; status 3 subtracts it so those
	 * bytes are not counted twice.
	 */
	long downloadedBytes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DebugLog.logVerbose("FIRMWARE-UPDATE", "DeviceUpgradeActivity onCreate");

		setContentView(R.layout.act_device_upgrade);

		// Stays true while this screen is up; onDestroy clears it five seconds after the screen
		// goes away.
		MusicContentPagersActivity.firmwareDialogShowing = true;

		// Must run first: it loads resources and creates the timer and thread that the callbacks
		// use, and it starts the update itself.
		initViews();
		setupListeners();
		initExtras();

		// 添加当前界面到activity缓存栈
		ActivityTracker.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Stops the countdown, the poll loop and all pending progress work before the updater
		// flags are reset.
		timeoutTimer.cancel();
		pollThread.running = false;
		progressHandler.removeCallbacksAndMessages(null);

		FirmwareUpdater.enabled = false;
		FirmwareUpdateFlags.isUpgrading = false;
		// Posted after removeCallbacksAndMessages, so this runnable still runs, clearing the flag
		// five seconds later.
		progressHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				MusicContentPagersActivity.firmwareDialogShowing = false;
			}
		}, 5000);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (getWindow() != null)
		{
			// Keeps the display awake for the whole upgrade, which can take minutes.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// The dialog is rebuilt on every resume, so showMessage drops any message that arrives
		// before the first onResume.
		dialog = new LinkOkDialog(this);
		dialog.setTitleText("");
		dialog.setAliasText("");
		dialog.setAliasColor(resources.getColor(R.color.blue_txt_normal));
		dialog.setButtonTexts(resources.getString(R.string.Cancel), resources.getString(R.string.Confirm));
		// Only the confirm button is visible, and confirming any message ends the upgrade through
		// exitUpgrade.
		dialog.setCancelVisible(false);
		dialog.setListener(new LinkOkDialog.LinkOkListener()
		{
			@Override
			public void onConfirm(Dialog dialog)
			{
				if (dialog != null)
					dialog.dismiss();
				
				exitUpgrade();
			}

			@Override
			public void onCancel(Dialog dialog)
			{
				DeviceUpgradeActivity.this.dialog.cancel();
				if (dialog != null)
					dialog.dismiss();
			}

		});
	}

	public void initViews()
	{
		resources = WAApplication.instance.getResources();
		// 130 000 ms with 1 s ticks; updateRebootProgress uses the same 130 seconds to turn
		// remaining time into a percent.
		timeoutTimer = new UpgradeTimer(1000 * 130, 1000);
		pollThread = new StatusPollThread();

		titleText = (TextView) findViewById(R.id.vtxt1);
		downloadText = (TextView) findViewById(R.id.id_txt_download);
		updateText = (TextView) findViewById(R.id.id_txt_update);
		rebootText = (TextView) findViewById(R.id.id_txt_reboot);
		downloadIcon = (ImageView) findViewById(R.id.id_img_download);
		updateIcon = (ImageView) findViewById(R.id.id_img_update);
		rebootIcon = (ImageView) findViewById(R.id.id_img_reboot);
		finishButton = (Button) findViewById(R.id.id_btn_finish);
		progressWheel = (ProgressWheel) findViewById(R.id.id_progresswheel);
		progressLayout = (LinearLayout) findViewById(R.id.vlayout4_1);

		downloadPercentText = (TextView) findViewById(R.id.id_txt_download_precent);
		updatePercentText = (TextView) findViewById(R.id.id_txt_update_precent);
		rebootPercentText = (TextView) findViewById(R.id.id_txt_reboot_precent);

		finishButton.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		// All wheel values below are on a 0-100 scale.
		progressWheel.setMaxProgressStandard(100);
		titleText.setText(resources.getString(R.string.Firmware_Update).toUpperCase());

		DeviceItem curItem = WAApplication.instance.secondaryDevice;

		if (curItem != null)
		{
            // 启用升级
			FirmwareUpdater.enabled = true;
			// The checks run in order and each later match overwrites upgradeType. For example, a
			// new main version plus an MCU version "1.2" ends as 3. An MCU version starting with
			// "0" counts as no MCU update.
			if (curItem.devStatus.hasNewVersion())
			{
				upgradeType = 1;
				newVersion = curItem.devStatus.NewVer;
			}
			if (!curItem.devStatus.mcu_ver_new.startsWith("0"))
			{
				upgradeType = 2;
				mcuNewVersion = curItem.devStatus.mcu_ver_new;
			}
			if (curItem.devStatus.hasNewVersion() && !curItem.devStatus.mcu_ver_new.startsWith("0"))
			{
				upgradeType = 3;
				newVersion = curItem.devStatus.NewVer;
				mcuNewVersion = curItem.devStatus.mcu_ver_new;
			}
			// A backup build overrides every earlier choice and turns the updater flag off again,
			// although startUpdate is still called below.
			if (curItem.devStatus.build.equals("backup"))
			{
				upgradeType = 4;
				// 禁用升级
				FirmwareUpdater.enabled = false;
			}

            deviceUuid = curItem.uuid;
			deviceMac = curItem.devStatus.mac;
			deviceName = curItem.Name;
			// A blank device name falls back to the SSID name; if that is blank as well, the name
			// becomes empty.
			if (deviceName.trim().length() == 0)
			{
				deviceName = curItem.ssidName;
				if (deviceName.trim().length() == 0)
				{
					deviceName = "";
				}
			}

			// The loading overlay stays up until the first updater callback hides it.
			showLoading(true);
			FirmwareUpdater.startUpdate(curItem.IP, upgradeCallback);
		}
		else
		{
			showLoading(false);
			deviceName = "";
			final String message = resources.getString(R.string.Device_are_not_online);
			// onResume builds the dialog, so the message is shown after it runs.
			progressHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					showMessage(message);
				}
			});
		}
	}
	
	private void showMessage(final String message)
	{
		// May be called from callback or timer threads, so the dialog is always touched on the UI
		// thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (DeviceUpgradeActivity.this == null)
				{
					return;
				}
				
				// A message that arrives while another one is showing is dropped, not queued.
				if(dialog != null && !dialog.isShowing() && !dialogSuppressed)
				{
					dialog.setAliasText(message);
					dialog.show();
				}
			}			
		});
		
	}
	
	private void showLoading(final boolean showing)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (showing)
				{
					String message = resources.getString(R.string.Please_wait);
					WAApplication.instance.showLoading(DeviceUpgradeActivity.this, true, message);
				}
				else
				{
					WAApplication.instance.showLoading(DeviceUpgradeActivity.this, false, null);
				}				
			}			
		});
		
	}
	
	/**
	 * Removes the device from the device service and from DeviceManager and tells observers. After
	 * this, findDeviceByMac only matches once the device list gets the device again.
	 */
	private void clearDeviceCache()
	{
		DeviceItem curItem = WAApplication.instance.secondaryDevice;
		
		if(curItem == null)
		{
			return;
		}
		
        String uuid = curItem.uuid;
        WAApplication.deviceService.removeDevice(uuid);
		
		DeviceManager.getInstance().removeDeviceItem(uuid);

		RightFragObservable.getInstance().notifyDeviceRemoved();
	}

	private void updateProgress(final int percent)
	{
		// 确保进度条的向前运动
		progressHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Only values from 1 to 100 and not below the current wheel value are applied. For
				// example, with the wheel at 40, a value of 35 is ignored.
				if ((percent > 0 && progressWheel.currentProgress() <= percent) && (percent <= 100))
				{
					progressWheel.setProgressStardard(percent);
					progressWheel.setText(percent + "%");
				}
			}
		});

	}

	private void updateDownloadProgress(final int percent, final String text)
	{
		progressHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				String str = "";
				int progress = 0;

				str = downloadPercentText.getText().toString();

				// An empty text parses as 0, so the first update of a stage is always accepted.
				if (!StringUtils.isEmpty(str))
				{
					progress = Integer.parseInt(str.replace("%", ""));
				}

				// 异常情况防控，防止出现进度向后走的情况
				if ((percent > 0 && progress <= percent) && (percent <= 100))
				{
					downloadPercentText.setText(percent + "%");
				}

				int value = 0;
				// Download maps to a third of the wheel: 60% gives 20. Once either value reaches
				// 100, the wheel is pinned at 33, the icon shows done and the text is cleared.
				if (progress < 100 && percent < 100)
				{
					value = percent / 3;
					downloadIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_003);
				}
				else
				{
					value = 33;
					// 下载完成
					downloadIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_004);
					downloadPercentText.setText("");
				}

				updateProgress(value);
			}
		});
	}

	private void updateUpgradeProgress(final int percent, final String text)
	{
		// Near the end of the upgrade, start polling for the device and the reboot countdown
		if (!upgradeStarted && percent >= 95)
		{
			// Cleared before polling starts so the poll loop cannot match the device's pre-reboot
			// entry.
			clearDeviceCache();
			pollThread.start();
			timeoutTimer.start();
			upgradeStarted = true;
		}

		progressHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				String str = "";
				int progress = 0;

				downloadIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_004);
				downloadPercentText.setText("");

				str = updatePercentText.getText().toString();

				if (!StringUtils.isEmpty(str))
				{
					progress = Integer.parseInt(str.replace("%", ""));
				}

				if ((percent > 0 && progress <= percent) && (percent <= 100))
				{
					updatePercentText.setText(percent + "%");

					int value = 0;
					// Write maps to the middle third: 45% gives 33 + 15 = 48.
					if (percent < 100 && !upgradeStarted)
					{
						value = 33 + percent / 3;
						updateIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_006);
					}
					else
					{
						value = 66;
						updateIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_007);
						updatePercentText.setText("");
					}

					updateProgress(value);
				}
				else if (percent == 0 && progress < 33)
				{
					downloadIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_004);
					downloadPercentText.setText("");
					int value = 33;
					updateProgress(value);
				}
			}
		});
	}

	private void updateRebootProgress(final int time)
	{
		progressHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				downloadIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_004);
				downloadPercentText.setText("");

				updateIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_007);
				updatePercentText.setText("");

				if (!timedOut)
				{
					rebootIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_009);
					// time is the number of seconds left. With 104 left, (130 - 104) * 100 / 130 =
					// 20%, and the wheel gets 66 + 20 / 3 = 72.
					rebootPercentText.setText(Math.round((130 - time) * 100 / 130f) + "%");

					// reboot progress bar value 66-100
					int value = 66;
					// Reads back the text just set, so the wheel follows exactly the rounded
					// percent shown.
					String str = rebootPercentText.getText().toString();

					if (StringUtils.isEmpty(str))
						value = 66;
					else
					{
						int temp = Integer.parseInt(str.replace("%", ""));
						value = 66 + temp / 3;
					}

					updateProgress(value);
				}
			}
		});
	}

	/**
	 * Runs on StatusPollThread. It returns null for an empty list, for an empty deviceMac, or when
	 * nothing matches.
	 */
	private DeviceItem findDeviceByMac()
	{
		List<DeviceItem> deviceList = DeviceManager.getInstance().getDeviceList();

		if (deviceList == null || deviceList.size() <= 0)
			return null;

        if(TextUtils.isEmpty(deviceMac))
        {
            return null;
        }

		for (DeviceItem item : deviceList)
		{
			if (item == null || item.devStatus == null || TextUtils.isEmpty(item.devStatus.mac))
			{
				continue;
			}

			// Colons and dashes are stripped from both sides, so "AA:BB" matches "AA-BB" or
			// "AABB". The comparison is case-sensitive.
			String macStr = deviceMac.replace(":", "");
			macStr = macStr.replace("-", "");
			String deviceStr = item.devStatus.mac.replace(":", "");
			deviceStr = deviceStr.replace("-", "");

			if (deviceStr.equals(macStr))
			{
				// deviceUuid is updated so UpgradeTimer.onFinish checks the matched device.
				deviceUuid = item.uuid;
				return item;
			}
		}

		return null;
	}

	public void setupListeners()
	{
		finishButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				exitUpgrade();
			}
		});
	}

	private void exitUpgrade()
	{
		progressHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs through the handler so the cancel and the removal happen on the UI thread.
				// It undoes the tracker registration made in onCreate.
				WAApplication.keepMulticastLock = false;
				timeoutTimer.cancel();
				pollThread.running = false;
				ActivityTracker.getInstance().removeActivity(DeviceUpgradeActivity.this);
			}
		});
	}

	public void initExtras()
	{
	}

	/**
	 * Runnables posted elsewhere on this handler skip handleMessage. Only empty messages arrive
	 * here, with what carrying the percent.
	 */
	Handler progressHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int percent = msg.what;
			progressWheel.setProgressStardard(percent);
			progressWheel.setText(percent + "%");
			rebootPercentText.setText(percent + "%");

			if (progressWheel.currentProgress() < 100)
			{
				// Each step schedules the next value after 350 ms. From 80, reaching 100 takes 20
				// steps, about seven seconds.
				sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350);
			}
			else
			{
				progressWheel.setProgressStardard(100);
				rebootIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_010);
				rebootPercentText.setText("");
				finishButton.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false for every key without calling the default Activity handling.
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Swallow the home key
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME)
		{
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Checks once a second for the device to reappear in DeviceManager by MAC. When it does, the
	 * thread stops the timer and hands the remaining reboot progress to progressHandler.
	 */
	class StatusPollThread extends Thread
	{
		public boolean running = true;

		public void run()
		{
			super.run();

			while (running)
			{
                final DeviceItem deviceItem = findDeviceByMac();
				if (deviceItem != null)
                {
                    Device device = DeviceListManager.getInstance().findDevice(deviceItem.uuid);
                    DebugLog.logDebug("FIRMWARE-UPDATE", "device= " + device);
                    if (device != null)
                    {
						// Runs asynchronously; on success it replaces the item's devStatus with
						// the fetched status, which can happen after the log line below has run.
						ServiceCallback cb = new ServiceCallback()
						{
							@Override
							public void onSuccess(Map map)
							{
								LogUtil.logGeneral("isSearching  makeDlnaGetControlDeviceInfo  onSuccess");
								if(map.containsKey("Status"))
								{
									DeviceProperty deviceProperty = DeviceProperty.withJsonConvert(map.get("Status").toString());
									deviceItem.devStatus = deviceProperty;
								}
							}

							@Override
							public void onFailure(Throwable error)
							{

							}
						};

						DeviceController.fetchDeviceInfo(device, cb);
                    }
                    LogUtil.logGeneral("TimerThread    "+upgradeType+"     "+deviceItem.ssidName+"     "+ deviceItem.devStatus.VersionUpdate +"     "+ deviceItem.devStatus.build);

                    // Setting timedOut stops further timer ticks from writing the reboot row.
                    // Clearing running ends this loop after the short sleep.
                    timedOut = true;
                    running = false;
                    timeoutTimer.cancel();

                    // Starts the handler animation one step above the current wheel value and
                    // climbs to 100.
                    progressHandler.sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350);
                    
					try
					{
						sleep(20);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
                }
				else
				{
					try
					{
						sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	class UpgradeTimer extends CountDownTimer
	{
		public UpgradeTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			// Runs only if the poll thread has not found the device within 130 s. If the device is
			// in DeviceManager under deviceUuid, the upgrade is reported as failed; if not, as
			// timed out.
			timedOut = true;
			pollThread.running = false;

			// check device if online
			DeviceItem item = DeviceManager.getInstance().getDeviceItem(deviceUuid);

			if (item == null)
			{
				String message = resources.getString(R.string.Timeout);
				showMessage(message);
			}
			else
			{
				String message = resources.getString(R.string.Upgrade_failure);
				showMessage(message);
			}
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// The first tick reports about 129 seconds left, which shows 1%.
			updateRebootProgress((int) (millisUntilFinished / 1000));
		}

	}

	/**
	 * Status codes: 1 download progress, 2 download failed, 3 write progress, 4 write finished, 5
	 * write failed, 6 complete.
	 */
	final UpdateCallback upgradeCallback = new UpdateCallback()
	{
		@Override
		public void onStart()
		{

		}

		@Override
		public void onStartFailed()
		{
			DebugLog.logVerbose("JAM-UI", "update on start failed");
			showLoading(false);

			String message = resources.getString(R.string.Please_select_network_to_connect);
			showMessage(message);	
		}

		@Override
		public void onPendingStatus(UpdateStatus status, String ip)
		{
			showLoading(false);
			String message = resources.getString(R.string.Upgrade_failure);
			clearDeviceCache();
			showMessage(message);		
		}

		@Override
		public void onUnknownStatus()
		{
			// The updater could not read a status, so VersionChecker is started instead with
			// noCmdCallback for the same device.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					DeviceItem ip = WAApplication.instance.secondaryDevice;
					
					if (ip != null)
					{
						deviceUuid = ip.uuid;
						deviceName = ip.Name;
						if (deviceName.trim().length() == 0)
						{
							deviceName = ip.ssidName;
							if (deviceName.trim().length() == 0)
							{
								deviceName = "";
							}
						}

                        VersionChecker.start(ip.IP, noCmdCallback);
					}
					else
					{
						showLoading(false);

						deviceName = "";
						String message = resources.getString(R.string.Device_are_not_online);
						showMessage(message);	
					}		}			
			});
			
		}

		@Override
		public void onStatus(UpdateStatus status, String ip)
		{
			if (status.status == 1)
			{
				DebugLog.logVerbose("MUZO-UI", "update download start");
				showLoading(false);
				// 收到下载信息
				downloadedBytes = (long) (status.checkedSize * status.progress * 1.0 / 100);
				String string = "(" + resources.getString(R.string.Downloading) + ")";
				
				int size = (int) (status.downloadedSize + status.checkedSize * status.progress * 1.0 / 100);
				double total = status.totalSize;
				double percent = size * 1.0 / total * 100;
				updateDownloadProgress((int) percent, string);
			}
			else if (status.status == 2)
			{
				DebugLog.logVerbose("JAM-UI", "update download failed");

				String message = resources.getString(R.string.Download_failed);
				showLoading(false);
				clearDeviceCache();
				showMessage(message);	
			}
			else if (status.status == 3)
			{
				DebugLog.logVerbose("MUZO-UI", "update write start");
				showLoading(false);
				String string = "(" + resources.getString(R.string.Upgrading) + ")";
				// For example, with downloadedSize 2000, downloadedBytes 500, writtenSize 300 and
				// totalSize 2000, the result is (1500 + 300) / 2000 = 90%. A negative difference,
				// or no earlier status 1, counts as 0.
				long size = status.downloadedSize - downloadedBytes;

				if (size < 0)
				{
					size = 0;
				}

				if (downloadedBytes == 0)
				{
					size = 0;
				}

				long done = size + status.writtenSize;
				double percent = done * 100 * 1.0 / status.totalSize;
				updateUpgradeProgress((int) percent, string);
			}
			else if (status.status == 4)
			{
				DebugLog.logVerbose("JAM-UI", "update write finish");
				showLoading(false);
			}
			else if (status.status == 5)
			{
				DebugLog.logVerbose("JAM-UI", "update write failed");
				showLoading(false);

				String message = resources.getString(R.string.Upgrade_failure);
				clearDeviceCache();
				showMessage(message);	
			}
			else if (status.status == 6)
			{
				DebugLog.logVerbose("JAM-UI", "update status complete");
				showLoading(false);
				String string = "(" + resources.getString(R.string.Success) + ")";
				// 100 is at least 95, so this call alone clears the cache and starts polling and
				// the timer.
				updateUpgradeProgress(100, string);
				clearDeviceCache();
				showMessage(string);
			}
		}

		@Override
		public void onFinished()
		{
			DebugLog.logVerbose("JAM-UI", "update onCompleted");
			showLoading(false);
			String string = "(" + resources.getString(R.string.Success) + ")";
			updateUpgradeProgress(100, string);
			clearDeviceCache();
			
			// updateUpgradeProgress(100) above has normally set upgradeStarted already, so this
			// guard only keeps the thread and timer from starting twice.
			if (!upgradeStarted)
			{
				pollThread.start();
				timeoutTimer.start();
				upgradeStarted = true;
			}
		}

		@Override
		public void onTimeout()
		{
			DebugLog.logVerbose("JAM-UI", "update on timeout");
			showLoading(false);

			String message = resources.getString(R.string.Timeout);
			showMessage(message);	
		}
	};
	
	/**
	 * Receives progress from VersionChecker and feeds it into the same download, write and reboot
	 * stages as upgradeCallback.
	 */
	final VersionChecker.VersionStateListener noCmdCallback = new VersionChecker.VersionStateListener()
    {
        @Override
        public void onStart()
        {
            DebugLog.logVerbose("JAM-UI", "update nocmd onStart");
            onPreparing();
        }
        
        @Override
        public void onCancelled()
        {
			DebugLog.logVerbose("JAM-UI", "update nocmd onAbortUpgrade");
			showLoading(false);

			String message = resources.getString(R.string.Upgrade_failure);
			showMessage(message);	
        }

        @Override
        public void onFinished()
        {
            DebugLog.logVerbose("JAM-UI", "update nocmd on40");
            showLoading(false);
            String string = "(" + resources.getString(R.string.Success) + ")";
            updateDownloadProgress(100, string);
        }

        @Override
        public void onError()
        {
            DebugLog.logVerbose("JAM-UI", "update nocmd on22");
            showLoading(false);

            String message = resources.getString(R.string.Download_failed);
            clearDeviceCache();
            showMessage(message);	
        }
        
        @Override
        public void onPreparing()
        {
        }

        @Override
        public void onVerifying()
        {
            DebugLog.logVerbose("MUZO-UI", "update nocmd on25");
            showLoading(false);	        
            
            // 收到下载信息
            String string = "(" + resources.getString(R.string.Downloading) + ")";
			// This source sends no real download percent, so each call adds 2, capped at 80. After
			// 40 calls the download row shows 80% and the wheel 26.
			downloadProgress = downloadProgress + 2;
			
			if (downloadProgress > 80)
			{
				downloadProgress = 80;
			}
			
            double percent = downloadProgress;
            updateDownloadProgress((int) percent, string);   
        }
        
        @Override
        public void onDownloading()
        {
			DebugLog.logVerbose("JAM-UI", "update nocmd on20");
			showLoading(false);

			String message = resources.getString(R.string.Current_version_is_up_to_date);
			showMessage(message);	
        }

        @Override
        public void onStartFailed()
        {
			DebugLog.logVerbose("JAM-UI", "update nocmd onStartFailed");
			showLoading(false);

			// Reuses onError, so a failed start shows the download failure message and clears the
			// cache.
			onError();        
        }

        @Override
        public void onBurning()
        {
			DebugLog.logVerbose("JAM-UI", "update nocmd on31");
			showLoading(false);

			String message = resources.getString(R.string.Upgrade_failed_device_will_restart);
			clearDeviceCache();
			showMessage(message);	
        }
        
        @Override
        public void onPercentStart()
        {
			DebugLog.logVerbose("JAM-UI", "update nocmd onPercentStart");
			showLoading(false);

			String string = "(" + resources.getString(R.string.Upgrading) + ")";
			updateUpgradeProgress(0, string);
        }

        @Override
        public void onBurnComplete()
        {
			DebugLog.logVerbose("JAM-UI", "update nocmd on32");
			showLoading(false);

			String string = "(" + resources.getString(R.string.Downloading) + ")";
			// Marks the download stage as finished by passing 100.
			updateDownloadProgress(100, string);
        }

        @Override
        public void onProgress(int percent)
        {
			DebugLog.logVerbose("MUZO-UI", "update nocmd onPercent");
			showLoading(false);
			
			// 100 means success and starts the reboot phase, -100 means failure, and any other
			// value is a write percent.
			if(percent == 100)
			{
				String string = "(" + resources.getString(R.string.Success) + ")";
				updateUpgradeProgress(100, string);
				clearDeviceCache();
				
				if (!upgradeStarted)
				{
					pollThread.start();
					timeoutTimer.start();
					upgradeStarted = true;
				}
			}
			else if(percent == -100)
			{
				String message = resources.getString(R.string.Download_failed);
				clearDeviceCache();
				showMessage(message);
			}
			else
			{
				String string = "(" + resources.getString(R.string.Upgrading) + ")";
				updateUpgradeProgress(percent, string);
			}
        }

        @Override
        public void onPercentFailed()
        {
			DebugLog.logVerbose("JAM-UI", "update nocmd onPercentFailed");
			showLoading(false);

			String message = resources.getString(R.string.Upgrade_failure);
			showMessage(message);
        }
    };	
	
    /**
     * Shared by successive onVerifying calls and never reset, so the simulated download progress
     * only grows.
     */
    float downloadProgress = 0f;
}
