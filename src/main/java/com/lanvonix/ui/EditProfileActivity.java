/*
 * onCreate fills the form from the logged user, or broadcasts a logout and closes when there is
 * none. A picture comes from the selection dialog through PictureSelectorHelper into setPicture,
 * which keeps it as JPEG bytes; save checks the names and sends a multipart request through
 * EditProfileApiHelper. The reply comes back on the event bus to LocalSubscribers, which are
 * registered only between onResume and onPause: success saves the merged user and closes with
 * RESULT_PROFILE_UPDATED, and an error shows a dialog. Activity and permission results must be
 * forwarded to the helper for the picture flow to finish.
 */
package com.lanvonix.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import com.lanvonix.R;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.db.DatabaseUtils;
import com.lanvonix.db.models.UserModel;
import com.lanvonix.eventbus.AbstractSubscribers;
import com.lanvonix.eventbus.BusProvider;
import com.lanvonix.eventbus.EventManager;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.helpers.pictureselector.PictureSelectorCallbacks;
import com.lanvonix.helpers.pictureselector.PictureSelectorHelper;
import com.lanvonix.helpers.pictureselector.RequestAccessExternalStoragePermissionsListener;
import com.lanvonix.rest.events.ApiErrorEvent;
import com.lanvonix.rest.helpers.EditProfileApiHelper;
import com.lanvonix.rest.pojos.EditProfileApiRequestPojo;
import com.lanvonix.ui.dialogfragments.SelectPictureDialogFragment;
import com.lanvonix.utils.AlertDialogUtils;
import com.lanvonix.utils.Broadcasters;
import com.lanvonix.utils.CommonUtils;
import com.lanvonix.utils.Constants;
import com.lanvonix.utils.EditTextUtils;
import com.lanvonix.utils.FragmentUtils;
import com.lanvonix.utils.NetworkUtils;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import timber.log.Timber;

/**
 * Personal data screen, opened from ProfileFragment: edits the logged user's name, birth date,
 * gender and picture, sends them to the server and stores the user it returns.
 */
public class EditProfileActivity extends BaseActivity implements SelectPictureDialogFragment.SelectPictureDialogFragmentCallbacks,
        PictureSelectorCallbacks, RequestAccessExternalStoragePermissionsListener {

    /**
     * The result ProfileFragment waits for before it redraws the profile.
     */
    public static final int RESULT_PROFILE_UPDATED = 5121;

    /**
     * Media type of each text part of the multipart form.
     */
    private static final MediaType TEXT = MediaType.parse("multipart/form-data");

    private ImageView ivPhoto;
    private EditText etFirstName;
    private EditText etLastName;
    private TextView tvBirthDate;
    private RadioGroup rgGender;

    /**
     * Calls back this activity both for picture results and for storage permission prompts.
     */
    private PictureSelectorHelper pictureSelectorHelper;
    /**
     * Registered in onResume and unregistered in onPause, so replies arrive only while the screen
     * is in front.
     */
    private LocalSubscribers localSubscribers;
    /**
     * Null while the user has no birth date.
     */
    private Calendar birthDate;
    /**
     * The newly chosen picture as JPEG; null while the picture is unchanged.
     */
    private byte[] picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.edit_profile_title));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_gray1a));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 4 dp converted to pixels for this screen's density.
        ViewCompat.setElevation(toolbar, CommonUtils.dpToPx(this, 4.0F));

        ivPhoto = findViewById(R.id.ivPhoto);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        tvBirthDate = findViewById(R.id.tvBirthDate);
        rgGender = findViewById(R.id.rgGender);

        localSubscribers = new LocalSubscribers();
        pictureSelectorHelper = new PictureSelectorHelper(this, EditProfileActivity.class, this, this);

        UserModel user = UserHelper.getInstance(this).getLoggedUser();
        // Nothing can be edited without a logged user; the return keeps the rest of the setup from
        // running.
        if (user == null) {
            Broadcasters.Logout.broadcast(this, false);
            finish();
            return;
        }

        // Asks for a 600 by 600 version of the picture; an IllegalArgumentException while building
        // the load, as Picasso throws for an empty path, falls back to the placeholder.
        try {
            Picasso.with(this)
                    .load(CommonUtils.adjustPictureUrl(user.getProfilePictureUrl(), 600, 600, Constants.DEFAULT_CROP_MODE))
                    .transform(new CropCircleTransformation())
                    .placeholder(R.drawable.placeholder_user_orange).error(R.drawable.placeholder_user_orange)
                    .into(ivPhoto);
        } catch (IllegalArgumentException iae) {
            ivPhoto.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.placeholder_user_orange));
        }
        etFirstName.setText(user.getFirstName());
        etLastName.setText(user.getLastName());
        if (user.getBirthDate() != null) {
            // Stored in seconds.
            birthDate = Calendar.getInstance();
            // 1000L keeps the product in long, so a large second count cannot overflow int; 86400
            // s becomes 86400000 ms.
            birthDate.setTimeInMillis(user.getBirthDate() * 1000L);
        }
        showBirthDate();
        // 1 checks male, 2 female; any other value passes View.NO_ID, which clears the group.
        rgGender.check(user.getGender() == 1 ? R.id.rbMale : (user.getGender() == 2 ? R.id.rbFemale : View.NO_ID));

        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPictureDialogFragment.newInstance().show(getSupportFragmentManager(), SelectPictureDialogFragment.FRAGMENT_TAG);
            }
        });
        tvBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored birth date, or on today when there is none.
                Calendar shown = birthDate != null ? birthDate : Calendar.getInstance();
                new DatePickerDialog(EditProfileActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        birthDate = Calendar.getInstance();
                        // clear removes the time of day, so the date is taken at midnight; month
                        // arrives 0-based, as Calendar.set expects.
                        birthDate.clear();
                        birthDate.set(year, month, dayOfMonth);
                        showBirthDate();
                    }
                }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events are produced for this class after registering, so the subscribers are already
        // there to take them.
        BusProvider.getInstance().register(localSubscribers);
        EventManager.getInstance().produceEvents(EditProfileActivity.class);
    }

    @Override
    protected void onPause() {
        // Unregistered before super so no event is handled after the screen leaves the front.
        BusProvider.getInstance().unregister(localSubscribers);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; the helper decides which requests are its own.
        pictureSelectorHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pictureSelectorHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getGAScreenName() {
        return "Date personale";
    }

    private void showBirthDate() {
        // Null clears the text; Locale.US keeps digits the same on every device language.
        tvBirthDate.setText(birthDate == null ? null : new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(birthDate.getTime()));
    }

    /**
     * Checks the names, then sends every field; an unset birth date or gender and an unchanged
     * picture are left out of the request.
     */
    private void save() {
        String firstName = EditTextUtils.getStringFromEditText(etFirstName);
        String lastName = EditTextUtils.getStringFromEditText(etLastName);
        StringBuilder errorMessage = new StringBuilder();
        // The last name is checked first, so its warning comes first; two missing names give two
        // lines.
        if (TextUtils.isEmpty(lastName)) {
            errorMessage.append(getString(R.string.warning_empty_last_name));
        }
        if (TextUtils.isEmpty(firstName)) {
            errorMessage.append(errorMessage.length() == 0 ? "" : "\n").append(getString(R.string.warning_empty_first_name));
        }
        if (errorMessage.length() > 0) {
            AlertDialogUtils.showAlertDialog(this, EditProfileActivity.class, getString(R.string.warning), true, errorMessage.toString());
            return;
        }
        // The network is checked only after the names pass.
        if (!NetworkUtils.networkIsAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network_message), Toast.LENGTH_LONG).show();
            return;
        }

        int checkedGender = rgGender.getCheckedRadioButtonId();
        // No checked button gives null, and the gender part is then left out.
        String gender = checkedGender == R.id.rbMale ? "male" : (checkedGender == R.id.rbFemale ? "female" : null);
        // The birth date goes out as yyyy-MM-dd, while the screen shows dd.MM.yyyy; the picture
        // goes as a part named picture with type image/jpeg.
        EditProfileApiRequestPojo editProfileApiRequestPojo = new EditProfileApiRequestPojo.Builder()
                .firstName(RequestBody.create(TEXT, firstName))
                .lastName(RequestBody.create(TEXT, lastName))
                .birthDate(birthDate == null ? null : RequestBody.create(TEXT, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthDate.getTime())))
                .gender(gender == null ? null : RequestBody.create(TEXT, gender))
                .file(picture == null ? null : MultipartBody.Part.createFormData("picture", "picture.jpg", RequestBody.create(MediaType.parse("image/jpeg"), picture)))
                .build();
        // Stays until one of the subscribers stops it on a reply or an error.
        startProgress();
        // The class array names this activity as receiver, which the subscribers' canBeProcessed
        // check looks for.
        EditProfileApiHelper.request(this, new EditProfileApiHelper.EditProfileApiRequestEvent(new Class[] { EditProfileActivity.class }, null, editProfileApiRequestPojo));
    }

    /**
     * Decodes the chosen picture at a size near the picture selector's output size, keeps it as
     * JPEG for the upload and shows it.
     */
    private void setPicture(String path, FileDescriptor fileDescriptor) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass fills only outWidth and outHeight; a file that cannot be read leaves
        // them negative.
        decodePicture(path, fileDescriptor, options);
        options.inSampleSize = 1;
        // Example: a 4000 by 3000 picture and a 1000 target give 2000 at sample 2 and 1000 at 4,
        // both at least 1000, then 500 at 8, so the sample is 4 and about 1000 by 750 is decoded.
        // With negative bounds the loop never runs, and the failed second decode reaches the
        // error.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2)
                >= Math.max(pictureSelectorHelper.getWidth(), pictureSelectorHelper.getHeight())) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decodePicture(path, fileDescriptor, options);
        if (bitmap == null) {
            onErrorOccurred(getString(R.string.error_decoding_picture));
            return;
        }

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG quality 90 out of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture = jpeg.toByteArray();
        // The transformation recycles the source bitmap, so it runs after the compression.
        ivPhoto.setImageBitmap(new CropCircleTransformation().transform(bitmap));
    }

    private static Bitmap decodePicture(String path, FileDescriptor fileDescriptor, BitmapFactory.Options options) {
        // A path wins over the descriptor; each caller passes exactly one.
        return path != null ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    private void dismissSelectPictureDialog() {
        // The dialog is found by the tag it was shown with.
        FragmentUtils.dismissDialogFragment((DialogFragment) getSupportFragmentManager().findFragmentByTag(SelectPictureDialogFragment.FRAGMENT_TAG));
    }

    @Override
    public void onCancelClicked() {
        dismissSelectPictureDialog();
    }

    @Override
    public void onTakePicture() {
        // The dialog goes before the helper's permission flow starts.
        dismissSelectPictureDialog();
        pictureSelectorHelper.takePictureWithPermissionRequest();
    }

    @Override
    public void onPickImageFromGallery() {
        dismissSelectPictureDialog();
        pictureSelectorHelper.pickImageFromGalleryWithPermissionRequest();
    }

    @Override
    public void onPictureSelected(String path) {
        setPicture(path, null);
    }

    @Override
    public void onPictureSelected(int fileDescriptor) {
        // Takes over the descriptor the picture selector opened, so it is closed here.
        try (ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.adoptFd(fileDescriptor)) {
            setPicture(null, parcelFileDescriptor.getFileDescriptor());
        } catch (IOException e) {
            Timber.e(e, null);
        }
    }

    @Override
    public void onErrorOccurred(String errorMessage) {
        // The decoding error text is given as the fallback, as it is for a picture that fails to
        // decode in setPicture.
        Toast.makeText(this, CommonUtils.checkString(errorMessage, getString(R.string.error_decoding_picture)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onShowAccessExternalStorageRequestPermissionRationale(final int requestCode) {
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.edit_profile_storage_rationale), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request code is handed back so the helper can continue the request
                        // that showed the rationale.
                        pictureSelectorHelper.onAccessExternalStoragePermissionRationaleOkClicked(requestCode);
                    }
                }).show();
    }

    @Override
    public void onAccessExternalStoragePermissionDeniedOrRequestCancelled(int requestCode) {
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.edit_profile_storage_denied), Snackbar.LENGTH_LONG).show();
    }

    private class LocalSubscribers extends AbstractSubscribers {

        @Subscribe
        public void onEditProfileApiResponseEvent(EditProfileApiHelper.EditProfileApiResponseEvent event) {
            // Only events for this class that meet the content check are handled.
            if (event == null || event.getObject() == null || !event.canBeProcessed(EditProfileActivity.class)) return;
            if (!event.satisfiesContentConstraint(null)) return;
            // Removed from the EventManager once handled, so produceEvents does not deliver it
            // again.
            EventManager.getInstance().removeEvent(event.getUuid());
            stopProgress();

            UserModel user = event.getObject().getUser();
            UserModel loggedUser = UserHelper.getInstance(EditProfileActivity.this).getLoggedUser();
            // When either user is missing nothing is saved, but the screen still closes with
            // RESULT_PROFILE_UPDATED.
            if (user != null && loggedUser != null) {
                // The reply replaces the stored user; what the server never sends is kept from
                // the stored one.
                user.setLoginType(loggedUser.getLoginType());
                user.setHasDataChecked(loggedUser.hasDataChecked());
                if (TextUtils.isEmpty(user.getJwt())) user.setJwt(loggedUser.getJwt());
                if (TextUtils.isEmpty(user.getHash())) user.setHash(loggedUser.getHash());
                DatabaseUtils.saveUser(EditProfileActivity.this, user);
                // Asked again with true right after the save, so the helper reads the saved user.
                UserHelper.getInstance(EditProfileActivity.this).getLoggedUser(true);
            }
            setResult(RESULT_PROFILE_UPDATED);
            finish();
        }

        @Subscribe
        public void onApiErrorEvent(ApiErrorEvent event) {
            if (event == null || event.getObject() == null || !event.canBeProcessed(EditProfileActivity.class)) return;
            if (!event.satisfiesContentConstraint(null)) return;
            // Removed as for a success, but the screen stays open so the user can try again.
            EventManager.getInstance().removeEvent(event.getUuid());
            stopProgress();
            // The server's error body is shown, with the service unavailable text as fallback.
            AlertDialogUtils.showAlertDialog(EditProfileActivity.this, EditProfileActivity.class, getString(R.string.error), true, CommonUtils.checkString(event.getObject().getErrorBody(), getString(R.string.service_unavailable)));
        }
    }
}
