/*
 * Robolectric tests of the upload flow: picking an image from the Upload tab, uploading it to the
 * bucket behind a progress dialog, listing past uploads newest first, and sharing or deleting an
 * uploaded image, including offline and failing paths. The helpers build on each other. uploadTab
 * launches the app and stores the activity in home; pick and pickedFile use that home; and upload
 * and uploaded call uploadTab first. The picked field keeps the bytes of the last chosen file, so
 * tests can compare them with what reached the bucket.
 */
package com.lannodor.motivation;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.lannodor.motivation.activities.UploadImageActivity;
import com.lannodor.motivation.cards.ImageItem;
import com.lannodor.motivation.utility.AppUtility;
import com.lannodor.motivation.utility.PreferenceHelper;

import host.Start;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UploadsTest extends AppTest {

    /**
     * Set by uploadTab and read by pick and pickedFile, so it is null until uploadTab has run.
     */
    private Activity home;

    /** From the start: the Upload tab. */
    private Activity uploadTab() throws Exception {
        home = Start.launchApp();
        home.findViewById(R.id.action_upload).performClick();
        Start.settle(home);
        return home;
    }

    /** The Upload tab's button, and the picker answering with this result. */
    private void pick(int resultCode, Intent result) throws Exception {
        home.findViewById(R.id.select_file_fab).performClick();
        Intent chooser = shadowOf(home).peekNextStartedActivityForResult().intent;
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        shadowOf(home).receiveResult(chooser, resultCode, result);
    }

    private Uri pickedFile(String name, byte[] bytes) throws Exception {
        // Writes the bytes into the app's files directory and returns a file URI that the tests
        // hand back as the picker's result.
        File file = new File(home.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    private static void letSnackbarGo(Activity activity) throws Exception {
        // Advancing the main looper by three seconds lets a timed snackbar go away and lets any
        // work queued after it run, such as finishing the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Start.settle(activity);
    }

    private byte[] picked;

    /** Picks a 40 KB file on the Upload tab and taps the upload button. */
    private UploadImageActivity upload() throws Exception {
        uploadTab();
        // Fills 40000 bytes from a Random seeded with 7, so every run uploads the same content.
        picked = new byte[40000];
        new Random(7).nextBytes(picked);
        pick(Activity.RESULT_OK, new Intent().setData(pickedFile("my-quote.jpg", picked)));
        UploadImageActivity upload = openNext();
        upload.findViewById(R.id.upload_image_fab).performClick();
        // Waits until the latest dialog is no longer showing. getLatestDialog must not be null
        // here, so the tap has to have opened a dialog.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return upload;
    }

    @Test
    public void uploadTabPicksAnImage() throws Exception {
        uploadTab();
        // With no uploads yet, the tab shows its empty-state texts.
        assertNotNull(findText(home, "You have not uploaded any images yet."));
        assertNotNull(findText(home, "Share an image that motivates you and help others stay motivated."));

        pick(Activity.RESULT_OK, new Intent().setData(pickedFile("sunrise.jpg", new byte[]{1})));
        UploadImageActivity upload = openNext();
        // A single picked file opens the upload screen titled with the file name, with the upload
        // button shown and the ad view hidden.
        assertEquals("sunrise.jpg", ((Toolbar) upload.findViewById(R.id.upload_image_toolbar)).getTitle());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.upload_image_fab).getVisibility());
        assertEquals(View.GONE, upload.findViewById(R.id.motivational_upload_adView).getVisibility());

        // The clip data holds a.jpg and then b.jpg, and the screen is titled b.jpg, so a multiple
        // pick uses its last item.
        Intent several = new Intent();
        several.setClipData(new ClipData("picked", new String[]{"image/*"}, new ClipData.Item(pickedFile("a.jpg", new byte[]{1}))));
        several.getClipData().addItem(new ClipData.Item(pickedFile("b.jpg", new byte[]{2})));
        pick(Activity.RESULT_OK, several);
        assertEquals("b.jpg", ((UploadImageActivity) openNext()).getSupportActionBar().getTitle());

        // A cancelled pick and an OK result with neither data nor clip data each show the same
        // toast, two toasts in all.
        pick(Activity.RESULT_CANCELED, null);
        assertEquals("You have not picked any image", ShadowToast.getTextOfLatestToast());
        // a result that carries no image
        pick(Activity.RESULT_OK, new Intent());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("You have not picked any image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadStoresTheImageAndListsItNewestFirst() throws Exception {
        UploadImageActivity upload = upload();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog ends at 100% and is dismissed, and the counter from
        // getUploadImageTempCount reads 1 after the first upload.
        assertEquals("100% uploaded", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertNotNull(findText(upload, "Image uploaded successfully"));
        assertEquals(1, PreferenceHelper.getUploadImageTempCount(upload));

        List<ImageItem> uploads = AppUtility.loadImageInfos(home);
        assertEquals(1, uploads.size());
        // The stored id is today's date in yyyy-MM-dd, then the app's uuid, then a 36-character
        // hex-and-dash name ending in .jpg. The bucket file at that id must hold exactly the
        // picked bytes, and the item's URL is the bucket base plus the id.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String id = uploads.get(0).getId();
        assertTrue(id.matches(day + "/" + PreferenceHelper.getUuid(home) + "/[0-9a-f-]{36}\\.jpg"));
        assertArrayEquals(picked, Files.readAllBytes(bucket.file(id).toPath()));
        assertEquals("http://localhost:8321/motivation-bucket/" + id, uploads.get(0).getUrl());
        // A successful upload finishes the upload screen once the snackbar has gone.
        letSnackbarGo(upload);
        assertTrue(upload.isFinishing());

        // a second upload: the turn counter comes round, and the newest is listed first
        UploadImageActivity second = upload();
        assertEquals(0, PreferenceHelper.getUploadImageTempCount(second));
        uploadTab();
        assertNotNull(findText(home, "Your Uploads"));
        GridView grid = home.findViewById(R.id.upload_image_list_grid_view);
        // The grid shows both uploads. The first cell sends an ImageInfo whose id differs from the
        // first upload's, which places the newest upload first.
        assertEquals(2, grid.getChildCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ImageItem newest = (ImageItem) shadowOf(home).getNextStartedActivity().getSerializableExtra("ImageInfo");
        assertNotEquals(id, newest.getId());
    }

    @Test
    public void uploadWithServerDownSavesNothing() throws Exception {
        // bucket.after() is called before the upload here. The upload must report failure, add
        // nothing to the saved upload list, and leave the screen open after the snackbar's time
        // has passed.
        bucket.after();
        UploadImageActivity upload = upload();
        assertNotNull(findText(upload, "Failed to upload image"));
        assertTrue(PreferenceHelper.getUploadImageList(upload).isEmpty());
        letSnackbarGo(upload);
        assertFalse(upload.isFinishing());
    }

    /** Uploads, then opens the upload from the Upload tab's grid. */
    private UploadImageActivity uploaded() throws Exception {
        bucket.image("photo.jpg");
        // The picked bytes are read from the bucket's photo.jpg, so later checks can compare the
        // shared stream with them.
        picked = Files.readAllBytes(bucket.file("photo.jpg").toPath());
        uploadTab();
        pick(Activity.RESULT_OK, new Intent().setData(pickedFile("photo.jpg", picked)));
        UploadImageActivity upload = openNext();
        upload.findViewById(R.id.upload_image_fab).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the upload, the tab is shown again and its first cell opens the uploaded image's
        // screen.
        uploadTab();
        GridView grid = home.findViewById(R.id.upload_image_list_grid_view);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return openNext();
    }

    @Test
    public void uploadedImageSharesAndDeletes() throws Exception {
        UploadImageActivity uploaded = uploaded();
        // Opened from the list, the screen hides the upload button, and share streams the uploaded
        // bytes back through the app's provider.
        assertEquals(View.GONE, uploaded.findViewById(R.id.upload_image_fab).getVisibility());
        shadowOf(uploaded).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(uploaded).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lannodor.motivation", shared.getAuthority());
        assertArrayEquals(picked, readAll(uploaded.getContentResolver().openInputStream(shared)));

        String id = ((ImageItem) uploaded.getIntent().getSerializableExtra("ImageInfo")).getId();
        // offline, delete offers a retry that asks again once the network is back
        ConnectivityManager network = uploaded.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored. Deleting while offline shows
        // Retry, and Retry with the network back opens the confirm dialog, whose positive button
        // runs the delete.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(uploaded).clickMenuItem(R.id.action_delete);
        waitFor(() -> findText(uploaded, "Retry") != null);
        shadowOf(network).setActiveNetworkInfo(online);
        findText(uploaded, "Retry").performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A finished delete removes the file from the bucket and the id from the saved upload
        // list.
        assertFalse(bucket.file(id).exists());
        assertTrue(PreferenceHelper.getUploadImageList(uploaded).isEmpty());
        assertNotNull(findText(uploaded, "Image deleted successfully"));
    }

    @Test
    public void failedDeleteKeepsTheUpload() throws Exception {
        UploadImageActivity uploaded = uploaded();
        // bucket.after() runs only after the upload has succeeded, so only the delete meets it.
        // The failure message must show, and the saved list must keep its one entry.
        bucket.after();
        shadowOf(uploaded).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(findText(uploaded, "Failed to delete image"));
        assertEquals(1, PreferenceHelper.getUploadImageList(uploaded).size());
    }
}
