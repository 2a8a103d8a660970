/*
 * Takes a one-time snapshot of connectivity. The constructor reads the active network once, so
 * isConnected and getNetType report the state at construction rather than live. Build a new
 * instance to check again.
 */
package brileno.forzadata.com.brileno_patient.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	private ConnectivityManager connectivityManager;
	// 获取当前网络状态的信息
	private NetworkInfo networkInfo;
	private Context mContext;

	public NetWorkUtils(Context context) {
		mContext = context;
		connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo can return null when no network is active. isConnected treats null
		// as not connected, and getNetType then returns 0.
		networkInfo = connectivityManager.getActiveNetworkInfo();
	}

	public boolean isConnected() {
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * //---1=WIFI------2=其他网络---------0==没网络------
	 */
	public int getNetType() {
		int r = 0;
		if (!isConnected()) {
			r = 0;
		} else {
			int nType = networkInfo.getType();
			if (nType != ConnectivityManager.TYPE_WIFI) {
				r = 2;
			} else {
				r = 1;
			}
		}
		return r;
	}

}
