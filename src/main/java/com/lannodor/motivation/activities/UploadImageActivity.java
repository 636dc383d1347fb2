/*
 * Previews one image passed in through the intent and lets the user upload it to Firebase Storage,
 * share a cached copy, or delete a previously uploaded copy. Upload and delete both call
 * checkConnection first, show a progress dialog, and then report through showSnackbar, which
 * closes the screen once a success message is dismissed. The storage path built during upload
 * becomes the saved item's id, and deleteImage later addresses the remote object by that same id.
 * Both progress dialogs live in fields so that onDestroy can dismiss whichever one is still
 * showing.
 */
package com.lannodor.motivation.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.lannodor.motivation.R;
import com.lannodor.motivation.cards.ImageItem;
import com.lannodor.motivation.utility.AppUtility;
import com.lannodor.motivation.utility.PreferenceHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

public class UploadImageActivity extends AppCompatActivity {
    private static final String TAG = UploadImageActivity.class.getSimpleName();
    /**
     * Per-install id, read or generated in onCreate; it is the middle segment of every upload
     * path, so one install's uploads share a folder under each date.
     */
    private String userId;
    private StorageReference storageRef;
    /**
     * Image passed in as the "ImageInfo" extra; its url is the local source for the preview, the
     * upload and the share, and its id is the storage path that delete uses.
     */
    private ImageItem imageInfo;
    private ProgressDialog uploadProgressDialog;
    private ProgressDialog deleteProgressDialog;
    private MoPubInterstitial interstitialAd;
    private MoPubView bannerAdView;

    /**
     * Shows a short snackbar anchored to the upload button, with white text for success and yellow
     * for failure.
     */
    private void showSnackbar(String msgToShow, final boolean isSuccessfull) {
        View view = findViewById(R.id.upload_image_fab);
        Snackbar snackbar = Snackbar.make(view, msgToShow, Snackbar.LENGTH_SHORT);
        int color = isSuccessfull ? Color.WHITE : Color.YELLOW;
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
                // The counter is kept in preferences, so the cadence carries over between visits:
                // a shown snackbar with count 0 stores 1, and the next one resets the count to 0
                // and shows the interstitial if it has loaded. An ad can therefore appear at most
                // on every second message, whether it reports success or failure.
                int tempCount = PreferenceHelper.getUploadImageTempCount(UploadImageActivity.this);
                if (tempCount >= 1) {
                    PreferenceHelper.setUploadImageTempCount(UploadImageActivity.this, 0);
                    if (interstitialAd.isReady()) { //showing advertisement
                        interstitialAd.show();
                    }
                } else {
                    PreferenceHelper.setUploadImageTempCount(UploadImageActivity.this, tempCount + 1);
                }
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Only a success closes the screen, and only after the message has gone; a failure
                // leaves the screen open so the user can try again.
                if (isSuccessfull) {
                    finish();
                }
            }
        });
        snackbar.show();
    }

    private void uploadImage() {
        // When offline, the retry action calls uploadImage again, which repeats this check before
        // doing anything else.
        if (!checkConnection(this::uploadImage)) {
            return;
        }
        uploadProgressDialog = new ProgressDialog(this);
        uploadProgressDialog.setTitle(getString(R.string.uploading));
        uploadProgressDialog.show();
        // Builds the path date/userId/uuid.jpg; the random UUID keeps two uploads of the same
        // image on the same day from overwriting each other.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = simpleDateFormat.format(new Date());
        String uuid = UUID.randomUUID().toString();
        final String filePath = currentDate + "/" + userId + "/" + uuid + ".jpg";
        // Uploads the local file that imageInfo's url points to.
        UploadTask uploadTask = storageRef.child(filePath).putFile(Uri.parse(imageInfo.getUrl()));
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                uploadProgressDialog.dismiss();
                showSnackbar(getString(R.string.failed_to_upload_image), false);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
                // The saved record keeps filePath as its id so that a later delete reaches the
                // same storage object, together with the remote download url and the upload time;
                // it is added to the preference set in its string form.
                HashSet<String> imageList = PreferenceHelper.getUploadImageList(UploadImageActivity.this);
                ImageItem imageItem = new ImageItem();
                imageItem.setId(filePath);
                imageItem.setUrl(taskSnapshot.getDownloadUrl().toString());
                imageItem.setTimeStamp(System.currentTimeMillis());
                imageList.add(imageItem.toString());
                PreferenceHelper.setUploadImageList(UploadImageActivity.this, imageList);
                uploadProgressDialog.dismiss();
                showSnackbar(getString(R.string.image_uploaded_successfully), true);
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Multiplying by 100L keeps the arithmetic in long, and integer division truncates
                // before the result is widened: 512 of 2048 bytes gives 51200 / 2048 = 25, shown
                // as "25% ".
                double progress = 100L * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                uploadProgressDialog.setMessage((int) progress + "% " + getString(R.string.uploaded));
            }
        });
    }

    private void shareImage() {
        try {
            File cachedFile = AppUtility.getCachedImageFile(imageInfo.getUrl(), this);
            if (cachedFile != null) {
                Log.d(TAG, "cachedFile File Path" + cachedFile.getAbsolutePath());
                // Copies the cached file to a new temp file in the cache directory, with ".cnt"
                // stripped from its name and ".jpeg" as the suffix, so that receivers see an image
                // file.
                File renamedFile = File.createTempFile(cachedFile.getName().replace(".cnt", ""), ".jpeg", this.getCacheDir());
                AppUtility.copyFile(cachedFile, renamedFile);
                Log.d(TAG, "File Path" + renamedFile.getAbsolutePath());
                // The authority must match a FileProvider the app declares; otherwise
                // getUriForFile throws IllegalArgumentException, and the catch below shows the
                // failure toast.
                Uri contentUri = FileProvider.getUriForFile(UploadImageActivity.this, "com.lannodor.motivation", renamedFile);
                Log.d(TAG, "File URI" + contentUri);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // Lets the chosen receiving app read the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image)));
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_share_image), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_share_image), Toast.LENGTH_LONG).show();
            Log.e(TAG, "Failed to Share file", e);
        }
    }

    /**
     * Returns true when a network is available. Otherwise it shows a long snackbar and returns
     * false. The snackbar's retry action runs retry, the action that ran the check.
     */
    private boolean checkConnection(final Runnable retry) {
        if (AppUtility.isNetworkAvailable(this)) {
            return true;
        }
        // The retry action runs the caller again, which checks the network again, so a tap made
        // while still offline shows this snackbar once more.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.upload_image_fab), getString(R.string.no_connection), Snackbar.LENGTH_LONG).setAction(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry.run();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorTemp1));
        snackbar.show();
        return false;
    }

    /**
     * Deletes the remote object at imageInfo's id. The local record is removed only after the
     * storage delete succeeds, so a failure leaves both the remote object and the local record in
     * place.
     */
    private void deleteImage() {
        deleteProgressDialog = new ProgressDialog(this);
        deleteProgressDialog.setTitle(getString(R.string.deleting));
        deleteProgressDialog.show();
        storageRef.child(imageInfo.getId()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(@NonNull Void aVoid) {
                AppUtility.deleteImageInfo(UploadImageActivity.this, imageInfo);
                deleteProgressDialog.dismiss();
                showSnackbar(getString(R.string.image_delete_successfully), true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                deleteProgressDialog.dismiss();
                showSnackbar(getString(R.string.failed_to_delete_image), false);
            }
        });
    }

    private void confirmDelete() {
        // The connection is checked before the dialog opens, so the dialog never appears while
        // offline; the retry action reopens this same flow.
        if (!checkConnection(this::confirmDelete)) {
            return;
        }
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getString(R.string.do_you_want_to_delete_this_image)).setCancelable(true).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                deleteImage();
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = dialogBuilder.create();
        alert.setTitle(getString(R.string.delete_uploaded_image));
        alert.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.upload_image_activity_layout);
        // The "ImageInfo" extra must be present, because its url is read straight away for the
        // title and the preview.
        imageInfo = (ImageItem) getIntent().getSerializableExtra("ImageInfo");
        Toolbar toolbar = (Toolbar) findViewById(R.id.upload_image_toolbar);
        toolbar.setTitle(AppUtility.getFileName(this, Uri.parse(imageInfo.getUrl())));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The id is stored in preferences, so it is generated once and reused by all later
        // uploads.
        userId = PreferenceHelper.getUuid(this);
        //Generate UUID if not available
        if (userId == null) {
            userId = PreferenceHelper.generateUuid(this);
        }
        FirebaseStorage storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
        final SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.upload_image_view);
        imageView.setImageURI(Uri.parse(imageInfo.getUrl()));
        boolean showUploadButton = getIntent().getBooleanExtra("showUploadButton", false);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.upload_image_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImage();
            }
        });
        //Initialize mopub ad
        interstitialAd = new MoPubInterstitial(this, getString(R.string.mopub_ad_unit_interstitial));
        //load ad
        interstitialAd.load();
        bannerAdView = (MoPubView) findViewById(R.id.motivational_upload_adView);
        bannerAdView.setAdUnitId(getString(R.string.mopub_ad_unit_banner));
        bannerAdView.loadAd();
        // Only when the caller asks for the upload button does this show the button and hide the
        // banner; the banner is still loaded either way, and otherwise both keep the visibility
        // set in the layout.
        if (showUploadButton) {
            fab.setVisibility(View.VISIBLE);
            bannerAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The share and delete menu is inflated only when the caller passes "showShareButton" as
        // true.
        boolean showShareButton = getIntent().getBooleanExtra("showShareButton", false);
        if (showShareButton) {
            inflater.inflate(R.menu.upload_image_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog still open if the screen is destroyed during an upload or
        // a delete, then releases both ads.
        if (deleteProgressDialog != null && deleteProgressDialog.isShowing()) {
            deleteProgressDialog.dismiss();
        }
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }
        interstitialAd.destroy();
        bannerAdView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                shareImage();
                return true;
            case R.id.action_delete:
                confirmDelete();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
