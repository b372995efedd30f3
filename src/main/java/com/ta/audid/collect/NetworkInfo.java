/*
 * Reads Wi-Fi, Bluetooth and telephony state through Android system services and turns each
 * reading into a boolean or a short string for the system-info map. Every method catches failures
 * inside its try block instead of throwing and falls back to false or "", except getSimOperator,
 * which returns null when no telephony service is found. Nothing is cached, so each call queries
 * the service again.
 */
package com.ta.audid.collect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ta.audid.utils.UtdidLogger;
import com.ta.utdid2.android.utils.StringUtils;

public class NetworkInfo {
	
	/**
	 * Reports true only for an RSSI between -70 and 0 dBm inclusive: -65 gives true, -75 gives
	 * false, and a positive reading also gives false.
	 */
	public static boolean isWifiSignalStrong(Context ctx) {
		if (ctx == null) {
			return false;
		}

		try {

			WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			int rssi = info.getRssi();
			if (rssi <= 0 && rssi >= -70) {
				return true;
			}

		} catch (Exception e) {
			UtdidLogger.d("", e);
		}

		return false;
	}

	public static boolean isBluetoothEnabled(Context ctx) {
		if (ctx == null) {
			return false;
		}

		// BluetoothManager arrived in API 18, so older releases are reported as disabled without
		// any query.
		if (Build.VERSION.SDK_INT < 18) {
			return false;
		}

		try {

			BluetoothManager manager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter adapter = manager.getAdapter();
			// A null adapter means the device has no Bluetooth hardware, which is reported the
			// same as disabled.
			if (adapter == null) {
				return false;
			}

			if (adapter.isEnabled()) {
				return true;
			}

		} catch (Exception e) {

		}

		return false;
	}

	//S26
	public static String getWifiBssid(Context ctx) {
		String bssid = "";

		try {

			WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			bssid = info.getBSSID();
			// A null or blank BSSID becomes "". A null Context throws inside the try, and the
			// Throwable catch turns that into "" as well.
			if (StringUtils.isBlank(bssid)) {
				bssid = "";
			}

		} catch (Throwable e) {

		}

		return bssid;
	}

	//S27
	public static String getNetworkType(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return "";
			}
			// The raw network-type constant is returned as a decimal string, so LTE, whose
			// constant is 13, comes back as "13".
			int type = tm.getNetworkType();
			return String.valueOf(type);
		} catch (Exception e) {
			return "";
		}
	}

	//S28
	public static String getSimOperatorName(Context ctx) {
		try {

			if (ctx == null) {
				return "";
			}

			TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				// The operator name comes back unchanged, so it may be empty when no SIM is
				// present.
				return telephonyManager.getSimOperatorName();
			} else {
				return "";
			}

		} catch (Exception e) {
			return "";
		}

	}

	//S29
	public static String getSimOperator(Context ctx) {
		try {

			if (ctx == null) {
				return "";
			}

			TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				return telephonyManager.getSimOperator();
			} else {
				// This branch returns null rather than "", and SystemInfoModle stores whatever
				// comes back under "S29".
				return null;
			}

		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * Maps RSSI to five buckets: 0 to -50 gives "1", below -50 to -70 gives "2", below -70 to -80
	 * gives "3", and below -80 to -100 gives "4". Anything else, including positive values or
	 * readings below -100, gives "5", so -72 gives "3"; "" appears only when an exception is
	 * caught.
	 */
	public static String getWifiSignalLevel(Context ctx) {
		if (ctx == null) {
			return "";
		}

		try {

			WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			int rssi = info.getRssi();
			if (rssi <= 0 && rssi >= -50) {
				return "1";
			} else if (rssi < -50 && rssi >= -70) {
				return "2";
			} else if (rssi < -70 && rssi >= -80) {
				return "3";
			} else if (rssi < -80 && rssi >= -100) {
				return "4";
			} else {
				return "5";
			}

		} catch (Exception e) {

		}

		return "";
	}


}
