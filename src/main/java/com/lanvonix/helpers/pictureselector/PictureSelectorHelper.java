package com.lanvonix.helpers.pictureselector;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanvonix.R;
import com.lanvonix.utils.BitmapUtils;
import com.lanvonix.utils.Permissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ro.ixnenia.filedownloader.fileprovider.FileProviderUtils;
import timber.log.Timber;

/**
 * Starts the gallery picker or the camera and reports through callbacks. The context must be an
 * instance of activityClass: the casts for starting activities and asking permissions throw
 * otherwise.
 */
public class PictureSelectorHelper {

    /**
     * The host must pass onActivityResult through with these codes. Permission requests use 1001
     * instead.
     */
    private static final int IMAGE_PICK = 1;
    private static final int IMAGE_CAPTURE = 2;

    private Context context;
    private Class<? extends Activity> activityClass;
    private PictureSelectorCallbacks pictureSelectorCallbacks;
    private RequestAccessExternalStoragePermissionsListener requestAccessExternalStoragePermissionsListener;
    private String mCurrentImagePath;
    /**
     * Action held back until storage permission is granted. Only the most recent one is kept.
     */
    private Runnable permissionGrantedAction = null;

    private int width, height;

    public PictureSelectorHelper(Context context,
                                 Class<? extends Activity> activityClass,
                                 PictureSelectorCallbacks pictureSelectorCallbacks,
                                 RequestAccessExternalStoragePermissionsListener requestAccessExternalStoragePermissionsListener) {
        this.context = context;
        this.activityClass = activityClass;
        this.pictureSelectorCallbacks = pictureSelectorCallbacks;
        this.requestAccessExternalStoragePermissionsListener = requestAccessExternalStoragePermissionsListener;

        // Set the default values for the output picture size
        setWidth(1024);
        setHeight(768);
    }

    public PictureSelectorHelper(Context context,
                                 Class<? extends Activity> activityClass,
                                 PictureSelectorCallbacks pictureSelectorCallbacks,
                                 RequestAccessExternalStoragePermissionsListener requestAccessExternalStoragePermissionsListener,
                                 int width,
                                 int height) {
        this.context = context;
        this.activityClass = activityClass;
        this.pictureSelectorCallbacks = pictureSelectorCallbacks;
        this.requestAccessExternalStoragePermissionsListener = requestAccessExternalStoragePermissionsListener;

        setWidth(width);
        setHeight(height);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results produce no callback, and unknown request codes are ignored.
        switch(requestCode) {
            case IMAGE_PICK:
                if(resultCode == Activity.RESULT_OK)
                    imageFromGallery(resultCode, data);

                break;
            case IMAGE_CAPTURE:
                if(resultCode == Activity.RESULT_OK)
                    imageFromCamera(resultCode, data);

                break;
        }
    }

    /**
     * Pick an image from the device gallery, while also checking if the required external storage
     * permissions are granted.
     */
    public void pickImageFromGalleryWithPermissionRequest() {
        // When permission is missing, the pick is stored and run from onRequestPermissionsResult
        // after a grant. It replaces any earlier pending action.
        if (!requestReadWriteExternalStoragePermission(Permissions.ACCESS_EXTERNAL_STORAGE_REQUEST_CODE)) {
            permissionGrantedAction = new Runnable() {
                @Override
                public void run() {
                    pickImageFromGallery();
                }
            };

            return;
        }

        pickImageFromGallery();
    }

    /**
     * Pick an image from the device gallery.
     */
    private void pickImageFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // Any launch failure, such as no handling app or a wrong context type, is reported
            // with a null message.
            activityClass.cast(context).startActivityForResult(
                    Intent.createChooser(intent, context.getResources().getString(R.string.pick_image)),
                    IMAGE_PICK);
        } catch (Exception e) {
            Timber.e(e, null);

            if (pictureSelectorCallbacks != null) {
                pictureSelectorCallbacks.onErrorOccurred(null);
            }
        }
    }

    /**
     * Take a picture using the device camera, while also checking if the required external storage
     * permissions are granted.
     */
    public void takePictureWithPermissionRequest() {
        if (!requestReadWriteExternalStoragePermission(Permissions.ACCESS_EXTERNAL_STORAGE_REQUEST_CODE)) {
            permissionGrantedAction = new Runnable() {
                @Override
                public void run() {
                    takePicture();
                }
            };

            return;
        }

        takePicture();
    }

    /**
     * Take a picture using the device camera.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            Timber.e(e, null);
        }

        // If the file could not be created, the camera is not started and an error with a null
        // message is reported.
        if (photoFile != null) {
            // The camera writes into this file, through the app's file provider and a write
            // grant, as a file URI can't leave the app. The capture result does not return the
            // path, so it is remembered in mCurrentImagePath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, FileProviderUtils.AUTHORITY, photoFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activityClass.cast(context).startActivityForResult(intent, IMAGE_CAPTURE);
        } else if (pictureSelectorCallbacks != null) {
            pictureSelectorCallbacks.onErrorOccurred(null);
        }
    }

    /**
     * Create a new jpeg file for the new picture taken by the camera.
     * @return The file for the new picture taken.
     * @throws IOException If the picture file could not be created.
     */
    private File createImageFile() throws IOException {
        // Locale.US keeps the digits ASCII whatever the device locale. createTempFile appends
        // random digits, so two shots in the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Calendar.getInstance().getTime());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The mkdirs result is not checked. If the directory is still missing, createTempFile
        // throws IOException and takePicture reports an error.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = File.createTempFile(
                imageFileName,          /* prefix */
                ".jpg",                 /* suffix */
                storageDir              /* directory */
        );

        // A plain field on this instance, so a second capture started before the first result
        // overwrites it.
        mCurrentImagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Callback for after an image has been picked from the device gallery.
     * @param resultCode The result code for the previous operation
     * @param data The intent object containing the data for the picked image.
     */
    private void imageFromGallery(int resultCode, Intent data) {
        // data is expected non-null here because only RESULT_OK reaches this method.
        Uri selectedImage = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = context.getContentResolver().query(
                selectedImage,
                filePathColumn,
                null,
                null,
                null);

        // A null cursor ends the method with no callback at all.
        if(cursor != null) {
            try {
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();

                File file = picturePath != null ? new File(picturePath) : null;
                // The path is used only if the file exists and is non-empty. Otherwise the content
                // URI is opened read-only and its raw descriptor is passed on, for providers that
                // give no usable path.
                if(picturePath != null && file.exists() && file.length() > 0) {
                    if(pictureSelectorCallbacks != null)
                        pictureSelectorCallbacks.onPictureSelected(picturePath);
                } else {
                    try {
                        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(selectedImage, "r");

                        if(pictureSelectorCallbacks != null && descriptor != null)
                            pictureSelectorCallbacks.onPictureSelected(descriptor.detachFd());
                    } catch(FileNotFoundException e) {
                        // A failed open is logged and reported as a decoding error.
                        Timber.e(e, null);

                        if (pictureSelectorCallbacks != null) {
                            pictureSelectorCallbacks.onErrorOccurred(context.getString(R.string.error_decoding_picture));
                        }
                    }
                }
            } catch(Exception e) {
                // Any other failure, such as an empty cursor, reports a decoding error.
                Timber.e(e, null);
                cursor.close();

                if (pictureSelectorCallbacks != null) {
                    pictureSelectorCallbacks.onErrorOccurred(context.getString(R.string.error_decoding_picture));
                }
            }
        }
    }

    /**
     * Callback for after an image has been taken by the device camera.
     * @param resultCode The result code for the previous operation
     * @param data The intent object containing the data for the new image.
     */
    private void imageFromCamera(int resultCode, Intent data) {
        try {
            String picturePath = mCurrentImagePath;

            // The capture is added to the gallery before the path is delivered. A failure there
            // reports an error instead of the picture.
            BitmapUtils.addImageToGallery(context, picturePath);

            if(pictureSelectorCallbacks != null)
                pictureSelectorCallbacks.onPictureSelected(picturePath);
        } catch(Exception e) {
            Timber.e(e, null);

            if (pictureSelectorCallbacks != null) {
                pictureSelectorCallbacks.onErrorOccurred(context.getString(R.string.error_decoding_picture));
            }
        }
    }

    /**
     * Request the permissions for accessing external storage (both read and write) if none or
     * not all are already granted.
     * @param requestCode The code for the request response callback.
     * @return If the permission request was not needed.
     */
    private boolean requestReadWriteExternalStoragePermission(int requestCode) {
        // android.permission.WRITE_EXTERNAL_STORAGE also grants read access to external storage.
        final String requestedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        //noinspection MissingPermission
        if (ContextCompat.checkSelfPermission(context, requestedPermission)
            != PackageManager.PERMISSION_GRANTED) {

            // Permission for accessing external storage is not granted yet.
            // Prompt the user for permission also informing about the purpose for such a permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activityClass.cast(context),
                                                                    requestedPermission)) {
                // With no listener, the rationale case does nothing: no request is made and the
                // pending action waits.
                if (requestAccessExternalStoragePermissionsListener != null) {
                    // Show a dialog explaining that the access to external storage's filesystem is
                    // needed for accessing pictures locations and requesting the permissions for it
                    // if the user clicks OK.
                    requestAccessExternalStoragePermissionsListener.onShowAccessExternalStorageRequestPermissionRationale(requestCode);
                }
            } else {
                // The user might have explicitly declined a permission request with the "Don't ask
                // again" selected at this point.
                // Request the needed permissions.
                requestPermission(requestCode);
            }

            // False means the result arrives later through onRequestPermissionsResult; the caller
            // must not proceed now.
            return false;
        }

        return true;
    }

    /**
     * Request the permissions for accessing external storage (both read and write).
     * @param requestCode The code for the request response callback.
     */
    public void requestPermission(int requestCode) {
        ActivityCompat.requestPermissions(activityClass.cast(context),
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode);
    }

    /**
     * Handles the "OK" click from the "rationale" dialog about the need to access the external
     * storage.
     * @param requestCode The code for the request response callback.
     */
    public void onAccessExternalStoragePermissionRationaleOkClicked(int requestCode) {
        // The host calls this from its rationale dialog with the code it was given.
        requestPermission(requestCode);
    }

    /**
     * Handles the result of the permissions request for asking the one for reading/writing to/from
     * external storage.
     * @param requestCode The code for the request response callback.
     * @param permissions The requested permissions.
     * @param grantResults The results for the granted/denied permissions.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1001 is handled, so the host can forward every permission result here.
        if(requestCode == Permissions.ACCESS_EXTERNAL_STORAGE_REQUEST_CODE) {
            // Since the array parameters can be empty if the request is interrupted we need to
            // check the array lengths.
            // Expect that permissions and grantResults arrays only have a single entry each
            if(permissions.length == 1 &&
                    permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    grantResults.length == 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissionGrantedAction != null) {
                    // Posted rather than run directly, so the picker or camera starts after this
                    // callback returns. new Handler() needs a thread with a Looper.
                    new Handler().post(permissionGrantedAction);
                }
            } else {
                // Denial, a different permission or an interrupted request with empty arrays all
                // go to the listener.
                if (requestAccessExternalStoragePermissionsListener != null) {
                    requestAccessExternalStoragePermissionsListener.onAccessExternalStoragePermissionDeniedOrRequestCancelled(requestCode);
                }
            }
        }
    }
}
