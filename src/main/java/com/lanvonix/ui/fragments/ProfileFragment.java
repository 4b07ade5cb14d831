/*
 * Shows the logged-in user's profile: photo, name, membership badge, and subscription with expiry
 * date. It also offers rows that open edit screens or switch the navigation drawer to another
 * section. onCreateView inflates the layout and binds views, and onViewCreated fills them through
 * updateUi. onActivityResult refreshes the views after a profile edit (request 121) or a
 * subscription purchase (request 180). The bound view fields are only valid between onCreateView
 * and onDestroyView, so updateUi and setSubscription must run only in that window.
 */
package com.lanvonix.ui.fragments;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvonix.R;
import com.lanvonix.base.BaseNavigationViewItemContentFragment;
import com.lanvonix.db.models.SubscriptionModel;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.other.UserProfileUpdatedEvent;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.navigationdrawer.NavigationViewFragment;
import com.lanvonix.navigationdrawer.NavigationViewUtils;
import com.lanvonix.ui.EditPreferredGenresActivity;
import com.lanvonix.ui.EditProfileActivity;
import com.lanvonix.ui.SubscriptionPurchaseActivity;
import com.lanvonix.utils.Broadcasters;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import timber.log.Timber;

/**
 * A drawer content screen with no title of its own. All of its data is read on demand from the
 * logged-in user held by UserHelper.
 */
public class ProfileFragment extends BaseNavigationViewItemContentFragment {

    /**
     * Set by ButterKnife.bind in onCreateView and cleared to null in onDestroyView.
     */
    @Bind(R.id.ivPhoto)
    ImageView ivPhoto;
    @Bind(R.id.tvUserName)
    TextView tvUserName;
    @Bind(R.id.tvMembership)
    TextView tvMembership;
    @Bind(R.id.tvSubscription)
    TextView tvSubscription;
    @Bind(R.id.tvSubscriptionExpireDate)
    TextView tvSubscriptionExpireDate;

    /**
     * Attaches an empty Bundle. The fragment reads no arguments.
     */
    public static ProfileFragment newInstance() {

        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    //========================================================================================
    // LIFECYCLE
    //========================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Must run after inflation and before onViewCreated, because updateUi writes to the bound
        // fields.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First fill of the screen. It runs after binding, so every view field is set.
        updateUi();
    }

    @Override
    public void onDestroyView() {
        // Clears the view fields before the base class tears the view down, so later calls must
        // not touch them.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    //========================================================================================
    // Methods for/from SuperClass/Interfaces
    //========================================================================================

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public String getGAScreenName() {
        return "Contul meu";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cases match the codes passed to startActivityForResult in editPersonalData (121) and
        // editSubscriptions (180). Any other request code, including
        // EditPreferredGenresActivity.REQUEST_CODE unless it equals one of these, changes nothing
        // here.
        switch (requestCode) {
            // Actualizare informatii profil isi preferinte
            case 121:
                // Utilizatorul a editat datele profilului
                if (resultCode == EditProfileActivity.RESULT_PROFILE_UPDATED) {
                    updateUi();
                    // informare menu
                    BusProvider.getInstance().post(new UserProfileUpdatedEvent(new Class[]{NavigationViewFragment.class}, null, null));
                }
                break;
            // SUBSCRIPTIONS
            case 180:
                // Only result 15003 refreshes the subscription views. A cancelled purchase or any
                // other result leaves them as they were.
                if (resultCode == 15003) {
                    setSubscription();
                }
                break;
        }


    }

    //========================================================================================
    // UTILS
    //========================================================================================

    private void updateUi() {

        // DACA UTILIZATORUL ESTE DECONECTAT:
        if (!UserHelper.getInstance(getContext()).userIsLogged()) {
            // Returns before touching any view, so on logout the bound views keep their layout
            // defaults.
            Broadcasters.Logout.broadcast(getContext(), false);
            return;
        }
        // Daca utilizatorul este logat
        try {
            // Asks adjustPictureUrl for a 600x600 version of the profile picture with the default
            // crop mode. It is shown as a circle, with the orange placeholder both while loading
            // and on load error.
            Picasso.with(getContext())
                    .load(CommonUtils.adjustPictureUrl(UserHelper.getInstance(getContext()).getLoggedUser().getProfilePictureUrl(), 600, 600, Constants.DEFAULT_CROP_MODE))
                    .transform(new CropCircleTransformation())
                    .placeholder(R.drawable.placeholder_user_orange).error(R.drawable.placeholder_user_orange)
                    .into(ivPhoto);
        } catch (IllegalArgumentException iae) {
            // If building the Picasso request throws IllegalArgumentException, the same
            // placeholder is set directly so the photo is never left empty.
            ivPhoto.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_user_orange));
        }
        // getLoggedUser is used without a null check, relying on the userIsLogged check above.
        tvUserName.setText(UserHelper.getInstance(getContext()).getLoggedUser().getFullName());
        setSubscription();
    }

    private void setSubscription() {
        // A null subscription goes to the else branch, which shows the "no active subscription"
        // text.
        SubscriptionModel subscriptionModel = UserHelper.getInstance(getContext()).getLoggedUser().getSubscription();
        if (subscriptionModel != null) {
            tvMembership.setText(subscriptionModel.getMembershipName());
            // TextUtils.isEmpty treats null and "" alike, so the badge is hidden for either and no
            // background is built for it.
            tvMembership.setVisibility(!TextUtils.isEmpty(subscriptionModel.getMembershipName()) ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(subscriptionModel.getMembershipName())) {
                try {
                    // resize is called with the badge's current size, so the gradient always spans
                    // it corner to corner. For a 200x40 badge it runs from (0,0) to (200,40), with
                    // the four colours at 0%, 32%, 70% and 100% of that line.
                    ShapeDrawable.ShaderFactory gradient = new ShapeDrawable.ShaderFactory() {
                        @Override
                        public Shader resize(int width, int height) {
                            return new LinearGradient(0, 0, width, height,
                                    new int[]{0xffd3bc9e, 0xffd2c2a0, 0xffd5c1a3, 0xffd2bd97}, new float[]{0, 0.32f, 0.7f, 1}, Shader.TileMode.REPEAT);
                        }
                    };
                    PaintDrawable paint = new PaintDrawable();
                    paint.setShape(new RectShape());
                    // dpToPx converts 3dp to pixels for the current screen density, so the
                    // rounding looks the same size on any device.
                    paint.setCornerRadius(CommonUtils.dpToPx(getContext(), 3f));
                    paint.setShaderFactory(gradient);
                    tvMembership.setBackground(paint);
                } catch (Exception e) {
                    // Any failure while building the gradient is logged, and the static
                    // bg_member_type drawable is used instead, so the badge still gets a
                    // background.
                    Timber.e(e, null);
                    tvMembership.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_member_type));
                }
            }
            tvSubscription.setText(subscriptionModel.getName());
            // The date is formatted as two-digit day, two-digit month and four-digit year,
            // separated by dots. checkString is given "" as its second argument before the result
            // goes into the string resource.
            tvSubscriptionExpireDate.setText(getString(R.string.subscription_expire_date, CommonUtils.checkString(subscriptionModel.getFormattedExpireDate("dd.MM.yyyy"), "")));
            // Hidden when the expire date is null or formats to an empty string. The text above is
            // still set in that case, just not shown.
            tvSubscriptionExpireDate.setVisibility(subscriptionModel.getExpireDate() != null && !TextUtils.isEmpty(subscriptionModel.getFormattedExpireDate("dd.MM.yyyy")) ? View.VISIBLE : View.GONE);
        } else {
            tvMembership.setVisibility(View.GONE);
            tvSubscription.setText(getString(R.string.no_active_subscription));
            tvSubscriptionExpireDate.setVisibility(View.GONE);
        }
    }

    //========================================================================================
    // OnClick methods
    //========================================================================================

    @OnClick(R.id.llPersonalData)
    public void editPersonalData() {
        Intent newActIntent = new Intent(getContext(), EditProfileActivity.class);
        // 121 is the code onActivityResult checks for EditProfileActivity.RESULT_PROFILE_UPDATED.
        startActivityForResult(newActIntent, 121);
    }

    @OnClick(R.id.llPreferredMusicGenres)
    public void editPreferredMusicGenres() {
        Intent intent = new Intent(getContext(), EditPreferredGenresActivity.class);
        // Uses the activity's own REQUEST_CODE, which has no case of its own in onActivityResult.
        startActivityForResult(intent, EditPreferredGenresActivity.REQUEST_CODE);
    }

    @OnClick(R.id.llSubscriptions)
    public void editSubscriptions() {
        Intent intent = new Intent(getContext(), SubscriptionPurchaseActivity.class);
        // 180 is the code onActivityResult checks for result 15003 before calling setSubscription.
        startActivityForResult(intent, 180);
    }

    @OnClick(R.id.llPlaylists)
    public void goToPlaylists() {
        // Broadcasts a request for the drawer to switch to the PlaylistsFragment section instead
        // of starting an activity. The four methods below do the same for their sections.
        NavigationViewUtils.broadcastGoToMenuSection(getContext(), PlaylistsFragment.class);
    }

    @OnClick(R.id.llPurchasedMusic)
    public void goToPurchasedMusic() {
        NavigationViewUtils.broadcastGoToMenuSection(getContext(), PurchasedMusicFragment.class);
    }

    @OnClick(R.id.llDownloadedMusic)
    public void goToDownloadedMusic() {
        NavigationViewUtils.broadcastGoToMenuSection(getContext(), DownloadedMusicFragment.class);
    }

    @OnClick(R.id.llFavoriteMusic)
    public void goToFavoriteMusic() {
        NavigationViewUtils.broadcastGoToMenuSection(getContext(), FavoriteMusicFragment.class);
    }

    @OnClick(R.id.llVouchers)
    public void goToVouchers() {
        NavigationViewUtils.broadcastGoToMenuSection(getContext(), VouchersFragment.class);
    }
}
