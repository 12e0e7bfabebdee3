/*
 * Returns an identifier for the current Wi-Fi connection, or -1 when no Wi-Fi service or
 * connection info exists.
 */
package com.daltemex.icon.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class WifiUtil
{
	public static int getWiFiID(Context mContext)
	{
		WifiManager wifiMgr = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		if (wifiMgr != null)
		{
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			if (wifiInfo != null)
			{
				// From Android Q on, the IP address is returned instead of the network ID.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
				{
					return wifiInfo.getNetworkId();
				}
				else
				{
					return wifiInfo.getIpAddress();
				}
			}
		}
		return -1;
	}
}
