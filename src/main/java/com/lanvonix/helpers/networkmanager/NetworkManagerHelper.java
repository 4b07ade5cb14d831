/*
 * Tracks whether the app can reach the internet and reflects it on an activity as a blocking
 * overlay dialog, a toast or nothing, chosen by the current alert mode. A connectivity-change
 * broadcast starts a background socket connect to a fixed host and port. The result is not applied
 * directly: it is sent as an app broadcast, and the second receiver turns it into
 * connectionEstablished or connectionLost, which update the UI and the optional listener. The
 * flag, the task and its running flag are shared by both receivers, the task callbacks and the
 * public methods. The host calls onCreate to register the receivers and onDestroy to unregister
 * them. For UI work, context must be an instance of activityClass and an AppCompatActivity.
 */
package com.lanvonix.helpers.networkmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvonix.R;
import com.lanvonix.utils.NetworkUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import timber.log.Timber;

public class NetworkManagerHelper {

	/**
	 * Used for receivers, broadcasts and strings, and cast to activityClass for every UI call; a
	 * mismatched type throws ClassCastException there.
	 */
	private Context										context;
	private Class<? extends Activity>					activityClass;
	private NetworkEventsCallbacks						onNetworkEventsListener;
	/**
	 * Current mode, changed by setAlertMode; defaultAlertMode keeps the constructor's value and is
	 * only read back through getDefaultAlertMode.
	 */
	private AlertMode									alertMode;
	private AlertMode									defaultAlertMode;
	/**
	 * Starts false, so the first onResume always triggers a check.
	 */
	private boolean										hasInternetAccess		= false;
	/**
	 * An AsyncTask can execute only once, so this is nulled after it finishes or is cancelled and
	 * rebuilt by the next checkInternetAccess.
	 */
	private PingTask									ping;
	private boolean										pingIsRunning			= false;
	/**
	 * Created lazily and reused for every later show.
	 */
	private DialogFragment								noNetworkOverlayDialogFragment;

	public static final String							PING_HOST				= "google.ro";
	public static final int								PING_PORT				= 80;
	/**
	 * Connect timeout in milliseconds.
	 */
	public static final int								PING_SOCKET_TIMEOUT		= 5000;

	/**
	 * Receives ping results from any PingTask that broadcasts this action, not only this helper's
	 * own.
	 */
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
																						// getActiveNetworkInfo gives null when there is no
																						// default network, which networkChanged treats as
																						// disconnected.
																						ConnectivityManager connMgr = (ConnectivityManager) context
																								.getSystemService(Context.CONNECTIVITY_SERVICE);
																						NetworkInfo networkInfo = connMgr
																								.getActiveNetworkInfo();
																						networkChanged(networkInfo);
																					}
																				};

	public enum AlertMode {
		FRAGMENT, UI_BLOCKING_OVERLAY, TOAST
	}

	/**
	 * Listener may receive onNetworkIsBack and onNetworkIsGone with the current alert mode.
	 */
	public NetworkManagerHelper(Context context,
			Class<? extends Activity> activityClass,
			NetworkEventsCallbacks onNetworkEventsListener, AlertMode alertMode) {
		this.context = context;
		this.activityClass = activityClass;
		this.onNetworkEventsListener = onNetworkEventsListener;
		this.defaultAlertMode = alertMode;
		this.alertMode = alertMode;
	}

	/**
	 * Without a listener, only the UI reacts to changes.
	 */
	public NetworkManagerHelper(Context context,
			Class<? extends Activity> activityClass, AlertMode alertMode) {
		this.context = context;
		this.activityClass = activityClass;
		this.onNetworkEventsListener = null;
		this.defaultAlertMode = alertMode;
		this.alertMode = alertMode;
	}

	/**
	 * savedInstanceState is ignored; the receivers registered here must be released by onDestroy.
	 */
	public void onCreate(Bundle savedInstanceState) {
		registerReceivers();
	}

	/**
	 * Once access is known, resuming does not recheck; later changes arrive through the
	 * broadcasts.
	 */
	public void onResume() {
		if (!hasInternetAccess)
			checkInternetAccess();
	}

	/**
	 * Cancelling first means a cancelled task never gets to broadcast; a cancelled AsyncTask skips
	 * onPostExecute.
	 */
	public void onDestroy() {
		cancelPing();
		unregisterReceivers();
	}

	private void registerReceivers() {
		// Both registrations accept only senders holding this permission, which
		// broadcastInternetAccess also requires of receivers.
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
	 * Repeat calls while a ping is in flight do nothing: the task runs only if it is not marked
	 * running and is still PENDING.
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
	 * With access, no network means an immediate loss and any network means a re-ping; without
	 * access, no network just keeps the flag false with no UI or callback, and a network triggers
	 * a ping.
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
	 * skipCallback is true only from refreshUI, so redraws do not notify the listener; FRAGMENT
	 * mode changes no UI here.
	 */
	private void connectionEstablished(boolean skipCallback) {
		hasInternetAccess = true;
		switch (alertMode) {
			case UI_BLOCKING_OVERLAY :
				dismissNoNetworkOverlay();
				break;
			case TOAST :
				showConnectionEstablishedToast();
				break;
			default :
				break;
		}
		if (onNetworkEventsListener != null && !skipCallback)
			onNetworkEventsListener.onNetworkIsBack(alertMode);
	}

	/**
	 * Same shape as connectionEstablished; in UI_BLOCKING_OVERLAY the overlay is added, in TOAST a
	 * long toast is shown.
	 */
	private void connectionLost(boolean skipCallback) {
		hasInternetAccess = false;
		switch (alertMode) {
			case UI_BLOCKING_OVERLAY :
				showNoNetworkOverlay();
				break;
			case TOAST :
				showConnectionLostToast();
				break;
			default :
				break;
		}
		if (onNetworkEventsListener != null && !skipCallback)
			onNetworkEventsListener.onNetworkIsGone(alertMode);
	}

	/**
	 * Work is posted to the UI thread because callers include broadcast receivers.
	 */
	public void showNoNetworkOverlay() {
		try {
			activityClass.cast(context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Skips when an overlay is already shown or the activity is finishing, so
					// repeated losses add only one dialog.
					if (!isNoNetworkOverlayVisible()
							&& !activityClass.cast(context).isFinishing()) {
						if (noNetworkOverlayDialogFragment == null)
							noNetworkOverlayDialogFragment = new NoNetworkOverlayDialogFragment();
						FragmentTransaction fragmentTransaction = ((AppCompatActivity) activityClass
								.cast(context)).getSupportFragmentManager()
								.beginTransaction();
						fragmentTransaction
								.add(noNetworkOverlayDialogFragment,
										NoNetworkOverlayDialogFragment.FRAGMENT_TAG);
						// commitNow can throw after the activity state is saved; the fallback
						// commits anyway, accepting that the change may be lost on restore.
						try {
							fragmentTransaction.commitNow();
						} catch (Exception e) {
							fragmentTransaction.commitNowAllowingStateLoss();
						}
					}
				}
			});
		} catch (IllegalStateException ex) {
		}

		catch (Exception ex) {
			Timber.e(ex, null);
		}
	}

	public void dismissNoNetworkOverlay() {
		try {
			activityClass.cast(context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Removes the fragment found by tag, which is not necessarily the cached field
					// instance.
					if (isNoNetworkOverlayVisible()) {
						FragmentManager fragmentManager = ((AppCompatActivity) activityClass
								.cast(context)).getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction
								.remove(fragmentManager.findFragmentByTag(
										NoNetworkOverlayDialogFragment.FRAGMENT_TAG));
						try {
							fragmentTransaction.commitNow();
						} catch (Exception e) {
							fragmentTransaction.commitNowAllowingStateLoss();
						}
					}
				}
			});
		} catch (Exception ex) {
			Timber.e(ex, null);
		}
	}

	/**
	 * isVisible also requires the dialog to be added and shown, so a fragment present but not yet
	 * displayed counts as not visible.
	 */
	private boolean isNoNetworkOverlayVisible() {
		Fragment f = ((AppCompatActivity) activityClass.cast(context))
				.getSupportFragmentManager().findFragmentByTag(
						NoNetworkOverlayDialogFragment.FRAGMENT_TAG);
		// Also check if DialogFragment is showing to prevent showing two
		// overlays
		return (f != null && f instanceof DialogFragment && f.isAdded() && f
				.isVisible());
	}

	/**
	 * Unlike the overlay methods, a failed cast here is not caught and propagates to the caller.
	 */
	public void showConnectionLostToast() {
		activityClass.cast(context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(
						context,
						context
								.getString(R.string.no_network_message),
						Toast.LENGTH_LONG).show();
			}

		});
	}

	private void showConnectionEstablishedToast() {
		activityClass.cast(context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(
						context,
						context
								.getString(R.string.network_available_message),
						Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * Reports reachability by opening a TCP connection; the answer is delivered by broadcast, not
	 * returned to the helper.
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
			// Set on the UI thread before the background work starts, blocking overlapping
			// executes.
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
				// The DNS lookup also runs here, so a failed lookup counts as no access just like
				// a refused or timed-out connect.
				socket.connect(new InetSocketAddress(InetAddress.getByName(host), port),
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
			// True only if connect returned without an exception.
			return (ex == null) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean hasInternetAccess) {
			super.onPostExecute(hasInternetAccess);
			NetworkManagerUtils.broadcastInternetAccess(context,
					hasInternetAccess);
			pingIsRunning = false;
			// Clears the task so the next checkInternetAccess builds a fresh one.
			ping = null;
		}
	}

	/**
	 * Does not redraw by itself; call refreshUI to apply the new mode.
	 */
	public void setAlertMode(AlertMode alertMode) {
		this.alertMode = alertMode;
	}

	public AlertMode getDefaultAlertMode() {
		return this.defaultAlertMode;
	}

	/**
	 * Re-draws the UI depending on the parameters passed to the network manager
	 * helper initializer, without notifying the listener.
	 */
	public void refreshUI() {
		// With access, re-runs the established path quietly, for example dismissing the overlay or
		// showing the toast again.
		if (hasInternetAccess)
			connectionEstablished(true);
		else {
			// Dismissing first removes an overlay left from a previous mode; both runnables are
			// posted in order, so in overlay mode the dialog is removed and then added again.
			dismissNoNetworkOverlay();
			connectionLost(true);
		}
	}

	public boolean hasInternetAccess() {
		return hasInternetAccess;
	}
}
