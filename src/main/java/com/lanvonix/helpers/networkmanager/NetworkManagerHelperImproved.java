/*
 * Tracks whether the app can reach the internet and reports changes only to an optional listener,
 * with no UI. A connectivity-change broadcast starts a background socket connect; the result goes
 * out as an app broadcast that the second receiver applies through connectionEstablished or
 * connectionLost. The host must call onCreate to register both receivers and onDestroy to
 * unregister them. The flag, the ping task and its running flag are shared by the receivers, the
 * task callbacks and the public methods. The listener always receives null as the alert mode.
 */
package com.lanvonix.helpers.networkmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lanvonix.utils.NetworkUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import timber.log.Timber;

public class NetworkManagerHelperImproved {

	private Context										context;
	private NetworkEventsCallbacks						onNetworkEventsListener;
	private boolean										hasInternetAccess		= false;
	private PingTask									ping;
	private boolean										pingIsRunning			= false;

	/**
	 * Both values are read once when the class loads; Integer.getInteger falls back to 80 when the
	 * property is missing or not a valid integer.
	 */
	public static final String							PING_HOST				= System.getProperty("lanvonix.ping_host", "google.ro");
	public static final int								PING_PORT				= Integer.getInteger("lanvonix.ping_port", 80);
	/**
	 * Connect timeout in milliseconds.
	 */
	public static final int								PING_SOCKET_TIMEOUT		= 5000;

	private BroadcastReceiver							internetAccessReceiver	= new BroadcastReceiver() {

																					@Override
																					public void onReceive(
																							Context context,
																							Intent intent) {
																						// A broadcast without extras is treated as no
																						// access.
																						if (intent.getExtras() == null)
																							hasInternetAccess = false;
																						else
																							hasInternetAccess = intent
																									.getExtras()
																									.getBoolean(
																											NetworkManagerUtils.INTENT_EXTRA_HAS_INTERNET_ACCESS,
																											false);
																						if (hasInternetAccess)
																							connectionEstablished(false);
																						else
																							connectionLost(false);
																					}
																				};

	private BroadcastReceiver							networkReceiver			= new BroadcastReceiver() {

																					@Override
																					public void onReceive(
																							Context context,
																							Intent intent) {
																						ConnectivityManager connMgr = (ConnectivityManager) context
																								.getSystemService(Context.CONNECTIVITY_SERVICE);
																						NetworkInfo networkInfo = connMgr
																								.getActiveNetworkInfo();
																						networkChanged(networkInfo);
																					}
																				};

	/**
	 * With no listener, state is tracked but nobody is notified.
	 */
	public NetworkManagerHelperImproved(Context context) {
		this.context = context;
		this.onNetworkEventsListener = null;
	}

	public NetworkManagerHelperImproved(Context context,
			NetworkEventsCallbacks onNetworkEventsListener) {
		this.context = context;
		this.onNetworkEventsListener = onNetworkEventsListener;
	}

	public void onCreate(Bundle savedInstanceState) {
		registerReceivers();
	}

	/**
	 * When access is already known, each resume repeats onNetworkIsBack, so the listener can
	 * resynchronise after being paused.
	 */
	public void onResume() {
		if (!hasInternetAccess)
			checkInternetAccess();
		else
			connectionEstablished(false);
	}

	/**
	 * Cancelling before unregistering keeps a cancelled ping from broadcasting.
	 */
	public void onDestroy() {
		cancelPing();
		unregisterReceivers();
	}

	private void registerReceivers() {
		context.registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION),
				"com.lanvonix.permission.ALLOW_INTERNAL_BROADCASTS", null);
		context.registerReceiver(internetAccessReceiver, new IntentFilter(
				NetworkManagerUtils.INTENT_INTERNET_ACCESS_ACTION),
				"com.lanvonix.permission.ALLOW_INTERNAL_BROADCASTS", null);
	}

	private void unregisterReceivers() {
		context.unregisterReceiver(networkReceiver);
		context.unregisterReceiver(internetAccessReceiver);
	}

	/**
	 * Only one ping at a time: repeat calls while the task is running or already started do
	 * nothing.
	 */
	public void checkInternetAccess() {
		if (ping == null)
			ping = new PingTask(PING_HOST, PING_PORT, PING_SOCKET_TIMEOUT);
		if (ping != null && !pingIsRunning
				&& ping.getStatus() == AsyncTask.Status.PENDING)
			ping.execute(null, null, null);

	}

	private void cancelPing() {
		if (ping != null
				&& (ping.getStatus() == AsyncTask.Status.PENDING || ping
						.getStatus() == AsyncTask.Status.RUNNING)) {
			ping.cancel(true);
			ping = null;
		}
	}

	/**
	 * No network while connected is an immediate loss; no network while disconnected only keeps
	 * the flag false without a callback; any network triggers a ping.
	 */
	private void networkChanged(NetworkInfo networkInfo) {
		if (hasInternetAccess) {
			if (networkInfo == null)
				connectionLost(false);
			else
				checkInternetAccess();
		} else {
			if (networkInfo == null)
				hasInternetAccess = false;
			else
				checkInternetAccess();
		}
	}

	/**
	 * skipCallback suppresses the listener call while still setting the flag.
	 */
	private void connectionEstablished(boolean skipCallback) {
		hasInternetAccess = true;
		if (onNetworkEventsListener != null && !skipCallback)
			onNetworkEventsListener.onNetworkIsBack(null);
	}

	private void connectionLost(boolean skipCallback) {
		hasInternetAccess = false;
		if (onNetworkEventsListener != null && !skipCallback)
			onNetworkEventsListener.onNetworkIsGone(null);
	}

	/**
	 * Opens a TCP connection off the UI thread and broadcasts whether it succeeded.
	 */
	private class PingTask extends AsyncTask<Void, Void, Boolean> {
		private String	host;
		private int		port;
		private int		timeout;

		public PingTask(String host, int port, int timeout) {
			this.host = host;
			this.port = port;
			this.timeout = timeout;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pingIsRunning = true;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Skips the socket attempt when NetworkUtils reports no network.
			if (!NetworkUtils.networkIsAvailable(context))
				return false;
			Exception ex = null;
			Socket socket = new Socket();
			try {
				// A DNS failure, refused connection or timeout each leave ex set, so all count as
				// no access.
				socket.connect(new InetSocketAddress(InetAddress.getByName(host),
						port),
						timeout);
			} catch (SocketTimeoutException e) {
				ex = e;
			} catch (UnknownHostException e) {
				Timber.e(e, null);
				ex = e;
			} catch (IOException e) {
				Timber.e(e, null);
				ex = e;
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					Timber.e(e, null);
				}
			}
			return (ex == null) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean hasInternetAccess) {
			super.onPostExecute(hasInternetAccess);
			NetworkManagerUtils.broadcastInternetAccess(context,
					hasInternetAccess);
			pingIsRunning = false;
			// Cleared so the next check builds a new task, since an AsyncTask executes only once.
			ping = null;
		}
	}
}
