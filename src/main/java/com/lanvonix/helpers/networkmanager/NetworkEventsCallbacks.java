/*
 * Callbacks a host implements to hear when internet access is lost or regained.
 */
package com.lanvonix.helpers.networkmanager;

public interface NetworkEventsCallbacks {
	void onNetworkIsGone(NetworkManagerHelper.AlertMode alertMode);

	void onNetworkIsBack(NetworkManagerHelper.AlertMode alertMode);

	void onCheckRequestForInternetAccess();

	void resumeNetworkManagerHelper();
}
