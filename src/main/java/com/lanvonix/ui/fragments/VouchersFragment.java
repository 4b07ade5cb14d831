/*
 * Shows the user's vouchers and lets them activate a new voucher code. The view starts hidden
 * while a background thread waits on a one-shot latch that onResume releases; the thread then asks
 * the UI thread to request the voucher list. Responses come back over an event bus to
 * LocalSubscribers, which are registered only between onResume and onPause; they fill the list,
 * reveal the screen and stop the progress indicator. Activation, by button or keyboard action,
 * checks login and a non-empty code, then posts an add request. Its response appends the new
 * voucher and stores any returned subscription on the logged user.
 */
package com.lanvonix.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvonix.R;
import com.lanvonix.adapters.VouchersAdapter;
import com.lanvonix.base.BaseNavigationViewItemContentFragment;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.db.models.VoucherModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.rest.ApiServiceUtils;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.AddVoucherApiHelper;
import com.lanvonix.rest.helpers.VouchersApiHelper;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.Broadcasters;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.EditTextUtils;
import com.lanvonix.utils.SoftKeyboardUtils;
import com.lanvonix.views.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class VouchersFragment extends BaseNavigationViewItemContentFragment {

    /**
     * Bus handlers for this screen; they are registered in onResume and unregistered in onPause,
     * so they receive nothing posted while the fragment is paused.
     */
    private LocalSubscribers localSubscribers;
    /**
     * One-shot gate created with count 1 in onCreate and counted down by the first onResume.
     * Because it is not recreated with the view, a thread started for a later view finds it open
     * and requests at once.
     */
    private CountDownLatch getVouchersCountDownLatch;
    /**
     * Started in each onViewCreated and interrupted in onDestroyView, so a thread still waiting
     * never requests for a destroyed view.
     */
    private Thread getVouchersThread;

    @Bind(R.id.svMainContainer)
    ScrollView svMainContainer;
    @Bind(R.id.etVoucherCode)
    EditText etVoucherCode;
    @Bind(R.id.btnActivateCode)
    Button btnActivateCode;
    @Bind(R.id.rvActiveVouchersList)
    RecyclerView rvActiveVouchersList;


    public static VouchersFragment newInstance() {
        VouchersFragment fragment = new VouchersFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localSubscribers = new LocalSubscribers();
        getVouchersCountDownLatch = new CountDownLatch(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vouchers, container, false);
        // Runs the generated ViewBinder, which fills the four @Bind fields and wires the
        // activation click.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etVoucherCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL arrives for an Enter key, without an event from some soft keyboards;
                // of key events only ACTION_DOWN activates, so one press triggers one activation.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (actionId == EditorInfo.IME_NULL
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))) {
                    // Returning true consumes the action, so the keyboard does not also handle it.
                    activateCode();
                    return true;
                }
                return false;
            }
        });

        // The adapter starts empty; updateUi appends to it as results arrive.
        VouchersAdapter adapter = new VouchersAdapter(getContext(), new ArrayList<VoucherModel>());
        adapter.setEmptyViewBackground(R.drawable.bg_white_rounded_corners);
        rvActiveVouchersList.setAdapter(adapter);
        rvActiveVouchersList.setHasFixedSize(true);

        // the list sits inside a ScrollView, so it must not scroll on its own
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvActiveVouchersList.setLayoutManager(layoutManager);
        rvActiveVouchersList.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration did = new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_item_decoration_1px_white), false, false, ContextCompat.getColor(getContext(), R.color.grayCC));
        did.setPadding(CommonUtils.dpToPx(getContext(), 10f), ContextCompat.getColor(getContext(), android.R.color.white));
        rvActiveVouchersList.addItemDecoration(did);

        // Hidden until the first updateUi call. That call comes with either the loaded list or,
        // when the list request fails, an empty one.
        svMainContainer.setVisibility(View.GONE);
        getVouchersThread = new GetVouchersThread();
        getVouchersThread.start();
    }

    @Override
    public void onDestroyView() {
        if (getVouchersThread != null) {
            // If the thread is still blocked in await, this makes await throw
            // InterruptedException, which is logged, and no request is sent.
            getVouchersThread.interrupt();
        }
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Appends rather than replaces, which is why the add-voucher path passes only the new voucher.
     * Null is treated as empty, so the screen is still revealed.
     */
    private void updateUi(List<VoucherModel> vouchers) {
        if (vouchers == null) {
            vouchers = new ArrayList<>();
        }
        VouchersAdapter adapter = (VouchersAdapter) rvActiveVouchersList.getAdapter();
        adapter.addItems(vouchers);
        adapter.notifyDataSetChanged();
        svMainContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(localSubscribers);
        // Only the first resume opens the gate; later resumes find the count already at 0.
        if (getVouchersCountDownLatch.getCount() > 0) {
            getVouchersCountDownLatch.countDown();
        }
        // Called after registering, so any events produced for this class reach the handlers
        // above.
        EventManager.getInstance().produceEvents(VouchersFragment.class);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    public String getGAScreenName() {
        return "Vouchere";
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_vouchers);
    }

    @OnClick(R.id.btnActivateCode)
    public void activateCode() {
        // A user who is not logged in is sent through the logout broadcast, and no request is
        // made.
        if (!UserHelper.getInstance(getActivity()).userIsLogged()) {
            Broadcasters.Logout.broadcast(getContext(), false);
            return;
        }
        // A failure while hiding the keyboard is only logged; activation continues.
        try {
            SoftKeyboardUtils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
        } catch (Exception e) {
            Timber.e(e, null);
        }
        String validationErrors = validateForm();
        // An empty result means no validation errors, so the trimmed-or-raw field text is sent as
        // entered via EditTextUtils.
        if (validationErrors.isEmpty()) {
            addVoucher(EditTextUtils.getStringFromEditText(etVoucherCode));
        } else {
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.warning), validationErrors);
        }
    }

    private String validateForm() {
        StringBuilder errors = new StringBuilder();
        String voucherCode = EditTextUtils.getStringFromEditText(etVoucherCode);
        if (TextUtils.isEmpty(voucherCode)) {
            // A newline goes only before a second message; with the single check here, errors is
            // always empty at this point.
            errors.append(errors.length() == 0 ? "" : "\n");
            errors.append(getString(R.string.warning_empty_voucher_code));
            // Appends a period when the message lacks one, for example "Enter a code" becomes
            // "Enter a code.".
            errors.append(getString(R.string.warning_empty_voucher_code).endsWith(".") ? "" : ".");
        }
        return errors.toString();
    }

    private void getVouchers() {
        startProgress();
        // The Class array names this fragment as the receiver; handlers accept a response only if
        // canBeProcessed confirms it is for VouchersFragment.
        VouchersApiHelper.request(getActivity(), new VouchersApiHelper.VouchersApiRequestEvent(new Class[]{VouchersFragment.class}, null, null));
    }

    private void addVoucher(String voucherCode) {
        startProgress();
        AddVoucherApiHelper.request(getActivity(), new AddVoucherApiHelper.AddVoucherApiRequestEvent(new Class[]{VouchersFragment.class}, null, voucherCode));
    }

    private class LocalSubscribers extends AbstractSubscribers {

        @Subscribe
        public void onVouchersApiResponseEvent(VouchersApiHelper.VouchersApiResponseEvent event) {
            // Ignores events meant for other receivers. An accepted event is removed from
            // EventManager so it is not produced again on a later resume.
            if (event == null
                    || !event.canBeProcessed(VouchersFragment.class)
                    || !event.satisfiesContentConstraint(null)) {
                return;
            }
            EventManager.getInstance().removeEvent(event.getUuid());
            updateUi(event.getObject());
            stopProgress();
        }

        @Subscribe
        public void onAddVoucherApiResponseEvent(AddVoucherApiHelper.AddVoucherApiResponseEvent event) {
            if (event == null
                    || event.getObject() == null
                    || !event.canBeProcessed(VouchersFragment.class)
                    || !event.satisfiesContentConstraint(null)) {
                return;
            }
            EventManager.getInstance().removeEvent(event.getUuid());
            // The code field is cleared only after a successful response, so a failed attempt
            // keeps the typed code.
            etVoucherCode.setText(null);
            List<VoucherModel> newVouchers = new ArrayList<>(1);
            // A response without a voucher leaves the list unchanged, but its subscription is
            // still saved.
            if (event.getObject().getVoucher() != null) {
                newVouchers.add(event.getObject().getVoucher());
                updateUi(newVouchers);
            }
            // The returned subscription is saved on the stored user, and then the logged user is
            // fetched from UserHelper again with the true flag.
            if (UserHelper.getInstance(getContext()).userIsLogged() && event.getObject().getSubscription() != null) {
                UserModel loggedUser = UserHelper.getInstance(getContext()).getLoggedUser();
                loggedUser.setSubscription(event.getObject().getSubscription());
                DatabaseUtils.saveUser(getContext(), loggedUser);
                UserHelper.getInstance(getContext()).getLoggedUser(true);
            }
            stopProgress();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event == null
                    || event.getObject() == null
                    || !event.canBeProcessed(VouchersFragment.class)
                    || !event.satisfiesContentConstraint(null)) {
                return;
            }
            EventManager.getInstance().removeEvent(event.getUuid());
            Timber.i(event.getObject().toString());

            // A failed list request still reveals the screen with an empty list. A failed add
            // request leaves the list as it is.
            if (event.getObject().getUrl() != null && event.getObject().getUrl().toString().equals(ApiServiceUtils.getVouchersMethodUrl())) {
                updateUi(new ArrayList<VoucherModel>());
            } else if (event.getObject().getUrl() != null && event.getObject().getUrl().toString().equals(ApiServiceUtils.getAddVoucherMethodUrl())) {

            }
            stopProgress();
            // Shows the server's error body, passing the service-unavailable string to checkString
            // as the alternative text.
            AlertDialogUtils.showAlertDialog(getChildFragmentManager(), null, getString(R.string.error), false, CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }
    }

    // waits until the fragment is resumed before requesting the vouchers
    private class GetVouchersThread extends Thread {
        @Override
        public void run() {
            try {
                // Blocks until the first onResume opens the latch.
                getVouchersCountDownLatch.await();
                // The fragment may have been detached while this thread waited. The request is
                // then posted to the UI thread because getVouchers starts progress and issues the
                // request from there.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getVouchers();
                        }
                    });
                }
            } catch (InterruptedException e) {
                // Reached when onDestroyView interrupts the wait; the thread ends without
                // requesting.
                Timber.e(e, null);
            }
        }
    }

}
