/*
 * Sets up process-wide state for a casting client. On creation it registers this object as the
 * singleton, then init3 stores display size, density, device details, preference defaults and the
 * Wi-Fi IP in static fields of DeviceManager and GlobalData. setResolution later turns the display
 * size and any receiver-given limit into a capture size. The static check methods compare stored
 * values with newer ones so callers can detect resolution, orientation or screen-count changes.
 * Most methods reach the system through getApplicationContext, which returns the context init3
 * stores, so init3 must run first.
 */
package app.control;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.smallball.FeituBoxMasterControlService;
import com.torsavel.mobile.ui.activity.MainActivityNew;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.PreferenceStore;

import app.state.DeviceManager;
import app.state.GlobalData;

import java.util.Arrays;

public class ClientApplication extends Application {

	public static boolean isFirstLaunch = true;

	/** A document picked on the cast screen is confirmed in a dialog before it is cast. */
	public static boolean showDocumentDialog = true;

	public Context appContext;

	/**
	 * Stays null until assigned elsewhere; onConfigurationChanged checks for null before asking it
	 * to relayout.
	 */
	public FeituBoxMasterControlService masterControlService;

	public UdpService udpService;

	public MainActivityNew mainActivity;

	public static ClientApplication instance;

	/**
	 * Returns the object onCreate stored; if called before onCreate, the new object has no
	 * appContext, and callers that use getApplicationContext on it would get null.
	 */
	public static ClientApplication getInstance() {
		if (instance == null) {
			instance = new ClientApplication();
		}
		return instance;
	}

	/**
	 * Both calls only request collection and finalization; the runtime may defer or ignore them.
	 */
	public static void forceGc() {
		System.gc();
		System.runFinalization();
	}

	/**
	 * Compares the current pair retryJ/retryK with the last seen pair retryL/retryM and copies the
	 * current pair over, so a given change is reported once and the next call returns false.
	 */
	public static boolean isResolutionChanged() {
		boolean isReceiverResolutionChaged = false;
		if ((DeviceManager.retryJ != DeviceManager.retryL) || (DeviceManager.retryK != DeviceManager.retryM)) {
			DeviceManager.retryL = DeviceManager.retryJ;
			DeviceManager.retryM = DeviceManager.retryK;
			isReceiverResolutionChaged = true;
		}
		return isReceiverResolutionChaged;
	}

	/**
	 * Tests whether the stored capture size disagrees with the current orientation: portrait with
	 * scanCount larger than scanLimit, or landscape with scanCount smaller, means the size was
	 * made for the other orientation. Unlike the other checks, it changes no state.
	 */
	public static boolean isOrientationChanged() {
		boolean isScreenOriatationChaged = false;
		boolean is_portrait = isPortrait();
		if (is_portrait) {
			if (DeviceManager.scanCount > DeviceManager.scanLimit) {
				isScreenOriatationChaged = true;
				Log.e("tag_portrait", "isScreenOriatationChaged_v2() 1,RECORD_WIDTH=" + DeviceManager.scanCount + ",RECORD_HEIGHT="
						+ DeviceManager.scanLimit + ",isShuPing=" + is_portrait + ",isChaged=" + isScreenOriatationChaged);
			}
		} else {
			if (DeviceManager.scanCount < DeviceManager.scanLimit) {
				isScreenOriatationChaged = true;
				Log.e("tag_portrait", "isScreenOriatationChaged_v2() 2,RECORD_WIDTH=" + DeviceManager.scanCount + ",RECORD_HEIGHT="
						+ DeviceManager.scanLimit + ",isShuPing=" + is_portrait + ",isChaged=" + isScreenOriatationChaged);
			}
		}
		return isScreenOriatationChaged;
	}

	/**
	 * Returns 0 when flagG equals flagH, or when flagH was 0 (the first value seen); 1 when the
	 * count crosses the threshold of 3 in either direction; 2 for other changes. For example, 2 to
	 * 4 gives 1, and 3 to 5 gives 2. flagH is then set to flagG.
	 */
	public static int checkScreenCountChanged()
	{
		int isScreenCountChaged = 0;
		if(DeviceManager.flagG != DeviceManager.flagH)
		{
			if(DeviceManager.flagH != 0)
			{
				if ((DeviceManager.flagH >= 3 && DeviceManager.flagG < 3) || (DeviceManager.flagH < 3 && DeviceManager.flagG >= 3))
				{
					isScreenCountChaged = 1;
				} else {
					isScreenCountChaged = 2;
				}
			}
			Log.i("screen_count", "isScreenCountChaged() isChaged=" + isScreenCountChaged + ", pre_receiverScreenCount=" + DeviceManager.flagH +
					", cur_receiverScreenCount=" + DeviceManager.flagG);
			DeviceManager.flagH = DeviceManager.flagG;
		}
		return isScreenCountChaged;
	}

	public static boolean isPortrait() {
		int screenOrientation = getInstance().getApplicationContext().getResources().getConfiguration().orientation;
		// 1 is Configuration.ORIENTATION_PORTRAIT; landscape and undefined both yield false.
		if (screenOrientation == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Loads the secondary dex files before any class in them is needed; on runtimes with
		// native multidex this does nothing.
		MultiDex.install(base);
		Log.e("ClientApplication", "attachBaseContext()");
	}

	public void init3(Context context) {
		this.appContext = context;
		// getInstance() makes this object itself, not Android: it gets the app's context here
		if (getBaseContext() == null) {
			// Called only when no base context is attached yet, so the real application's context
			// is not replaced.
			attachBaseContext(context.getApplicationContext());
		}
		Log.e("ClientApplication", "init() context=" + context);
		LogHelper.logInfoFormat("ClientApplication","" +
						"FLAVOR=TffMobileSdk" + "\n" +
						"BUILD_TYPE=release" + "\n" +
						"VERSION_CODE=40" + "\n" +
						"VERSION_NAME=2.7.0.13" + "\n" +
						"APP_SVN_INFO=" + "\n" +
						"APP_SVN_REVISION=0" + "\n" +
						"APP_BUILD_TIME=20230602-15:34:52" + "\n" +
						"compatible_id=7" + "\n" +
						"plugin_is_type=" + 1 + "\n" +
						"encoder_type=" + 1 + "\n"
		);
		// Holds the longer side, the shorter side and the density, so scanCount ends up as the
		// long side whatever the orientation at start.
		int[] deviceNumbers = new int[3];
		Display display = ((WindowManager) getInstance().getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Point realSize = new Point();
		display.getRealSize(realSize);
		deviceNumbers[0] = Math.max(realSize.x, realSize.y);
		deviceNumbers[1] = Math.min(realSize.x, realSize.y);
		deviceNumbers[2] = metrics.densityDpi;
		// scanIndex and scanMax keep the raw x and y as reported, unsorted; onConfigurationChanged
		// refreshes them.
		DeviceManager.scanIndex = realSize.x;
		DeviceManager.scanMax = realSize.y;
		DeviceManager.scanStep = 40;
		DeviceManager.wifiName = "2.7.0.13";
		DeviceManager.localIp = Build.BRAND + " " + Build.MODEL;
		DeviceManager.tempText = Build.VERSION.RELEASE;
		DeviceManager.scanCount = deviceNumbers[0];
		DeviceManager.scanLimit = deviceNumbers[1];
		DeviceManager.scanTick = deviceNumbers[2];
		LogHelper.logErrorFormat("ClientApplication","getDeviceInfo() info:DEVICE_DPI_v2=" + DeviceManager.scanTick +
						"APP_VERSION_CODE=" + DeviceManager.scanStep + ",APP_VERSION_NAME=" + DeviceManager.wifiName + "\n" + "" +
						"DEVICE_NAME=" + DeviceManager.localIp + ",DEVICE_OS_VERSION=" + DeviceManager.tempText + "\n" +
						"RECORD_WIDTH=" + DeviceManager.scanCount + ",RECORD_HEIGHT=" + DeviceManager.scanLimit + "\n"
		);

		//判断是否为平板

		//检查屏幕尺寸大小，以手机屏幕大小为准
		DeviceManager.scanning =
				(getInstance().getApplicationContext().getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) >=
				Configuration.SCREENLAYOUT_SIZE_LARGE;

		int hd_switch = PreferenceStore.getInt("spkey_hd_switch");
		int spkey_screenon_switch = PreferenceStore.getInt("spkey_screenon_switch");
		int supportAcorssIpPlay = PreferenceStore.getValue("spkey_support_acrossip_play", 0);
		// A stored 0 is treated as unset and replaced with a default: 1 for the HD switch and 2
		// for the screen-on switch. The local values keep the old 0.
		if (hd_switch == 0) {
			PreferenceStore.put("spkey_hd_switch", 1);
		}
		if (spkey_screenon_switch == 0) {
			PreferenceStore.put("spkey_screenon_switch", 2);
		}
		GlobalData.setSelectedMode(supportAcorssIpPlay);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();

		WifiInfo info = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		int ipAddress = info.getIpAddress();
		String ipAsString = (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff)
				+ "." + ((ipAddress >> 16) & 0xff) + "." + ((ipAddress >> 24) & 0xff);
		String ssid = "UNKNOWN";
		DeviceManager.defaultDevName = ssid;
		ipAsString = ipAsString == null ? "UNKNOWN" : ipAsString;
		DeviceManager.lastDevName = ipAsString;
		int i = ipAsString.lastIndexOf(".");
		// The parsed last octet is stored as localIpSuffix; parseInt would throw if that part were
		// not digits.
		DeviceManager.localIpSuffix = Integer.parseInt(DeviceManager.lastDevName.substring(i + 1));
		Log.e("ClientApplication",
				"TffMobileSdk init() finished： plugin_is_type=" + 1 + ",wifi_ssid=" + ssid
						+ ",GlobalData.CURRENT_WIFI_SSID=" + DeviceManager.defaultDevName
						+ ",GlobalData.LOCAL_IP=" + DeviceManager.lastDevName +
						",GlobalData.LOCAL_IP_SUFFIX=" + DeviceManager.localIpSuffix);
	}

	/**
	 * Computes a capture size that keeps the display's aspect ratio and stores it in scanCount and
	 * scanLimit, oriented to the current screen. For a portrait 1080x2400 display with no
	 * appointed size, the long side is 1152 and the short side is 1080*1152/2400 = 518, rounded up
	 * to 528. It is stored as 528 by 1152.
	 */
	public void setResolution() {
		int[] numbers = new int[3];
		Display display = ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Point realSize = new Point();
		display.getRealSize(realSize);
		int deviceWidth = realSize.x;
		int deviceHeight = realSize.y;
		int maxWidth = DeviceManager.retryJ;
		int maxHeight = DeviceManager.retryK;
		int result = 0;
		boolean isReceiverAppointWH = (DeviceManager.retryI == 1);
		// retryI equal to 1 means retryJ/retryK give the limit; in landscape the smaller of the
		// two sets the short side, in portrait the larger sets the long side.
		if (isReceiverAppointWH) {
			if (deviceWidth > deviceHeight) {
				result = Math.min(maxWidth, maxHeight);
			} else {
				result = Math.max(maxWidth, maxHeight);
			}
		}
		else
		{
			// Without a receiver-appointed size the limit is 1920x1080
			maxHeight = 1080;
			maxWidth = 1920;
			if (deviceWidth > deviceHeight) {
				if (deviceWidth > 1920) {
					result = deviceHeight * 1920 / deviceWidth;
				} else {
					result = deviceHeight;
				}
			} else {
				// In portrait the long side is set to 1152, or to 1080 when the display is at most
				// 1152 tall.
				result = 1152;
				if (deviceHeight <= 1152) {
					result = 1080;
				}
			}
		}
		// result is Height
		int result2 = deviceWidth * result / deviceHeight + 15 & 0xfffffff0;
		// result2 is Width
		numbers[0] = Math.max(result2, result);
		numbers[1] = Math.min(result2, result);
		// The third value is stored in scanTick, replacing the density that init3 wrote there.
		numbers[2] = 1;
		// The width above is rounded up to a multiple of 16 because + binds tighter than &; for
		// 2400x1080 with height 864 it is 2400*864/1080 = 1920, and (1920+15) & 0xfffffff0 = 1920.
		// Here the longer side is clamped to the limit and the shorter is scaled in the same
		// proportion.
		if (Math.max(result2, result) > Math.max(maxWidth, maxHeight)) {
			numbers[0] = Math.max(maxWidth, maxHeight);
			numbers[1] = Math.max(maxWidth, maxHeight) * Math.min(result2, result) / Math.max(result2, result);
		} else if (Math.min(result2, result) > Math.min(maxWidth, maxHeight)) {
			numbers[0] = Math.min(maxWidth, maxHeight)
					* Math.max(result2, result)
					/ Math.min(result2, result);
			numbers[1] = Math.min(maxWidth, maxHeight);
		}
		// The long side is rounded down to a multiple of 16 and the short side to an even number.
		numbers[0] = numbers[0] - numbers[0] % 16;
		numbers[1] = numbers[1] - numbers[1] % 2;
		Log.i("print_wh", "isReceiverAppointWH=" + isReceiverAppointWH + ", x=" + deviceWidth + ", y=" + deviceHeight +
				", x2=" + maxWidth + ", y2=" + maxHeight + ", w=" + result2 + ", h=" + result +
				", m_whd=" + Arrays.toString(numbers));
		Log.e("tag_portrait", "setResolutionSet_v2() before call isScreenOriatationPortrait()");
		boolean is_portrait = isPortrait();
		Log.e("tag_portrait", "setResolutionSet_v2() after call isScreenOriatationPortrait() is_portrait=" + is_portrait);
		DeviceManager.scanCount = is_portrait ? numbers[1] : numbers[0];
		DeviceManager.scanLimit = is_portrait ? numbers[0] : numbers[1];
		DeviceManager.scanTick = numbers[2];
		Log.e("tag_portrait", "setResolutionSet_v2() RECORD_WIDTH=" + DeviceManager.scanCount +
				",RECORD_HEIGHT=" + DeviceManager.scanLimit + ",isShuPing=" + is_portrait +
				",DEVICE_DPI_v2=" + DeviceManager.scanTick);
	}

	@Override
	public Context getApplicationContext() {
		// Returns the context passed to init3 rather than the framework's; it stays null until
		// init3 runs.
		return appContext;
	}

	public void stopServices() {
		getApplicationContext().stopService(new Intent(getApplicationContext(), UdpService.class));
		getApplicationContext().stopService(new Intent(getApplicationContext(), FeituBoxMasterControlService.class));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Display display = ((WindowManager) getInstance().getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Point realSize = new Point();
		display.getRealSize(realSize);
		DeviceManager.scanIndex = realSize.x;
		DeviceManager.scanMax = realSize.y;
		Log.e("ClientApplication", "onConfigurationChanged()" +
				"  REALSIZE_WIDTH=" + realSize.x + ", REALSIZE_HEIGHT=" + realSize.y);
		if (masterControlService != null) {
			// Only the raw display size is refreshed here; scanCount and scanLimit keep their
			// values until setResolution runs again.
			masterControlService.postLayoutUpdate();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must precede init3, because init3 and isPortrait go through getInstance; without it they
		// would reach a new object with no context.
		instance = this;

		init3(this);
	}
}
