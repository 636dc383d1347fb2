/*
 * Lists the user's uploaded images and lets them pick a new image to upload. onStart starts
 * ImageLoadTask, which clears the shared lists on the UI thread, loads the image infos on a worker
 * thread, then fills the grid and shows either the "your uploads" heading or the empty-state
 * notes. A tap on an existing image opens UploadImageActivity in share mode. A picked gallery
 * image returns through onActivityResult and opens the same activity in upload mode. onStop
 * cancels a load still in progress.
 */
package com.lannodor.motivation.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lannodor.motivation.R;
import com.lannodor.motivation.activities.UploadImageActivity;
import com.lannodor.motivation.cards.ImageCardAdapter;
import com.lannodor.motivation.cards.ImageItem;
import com.lannodor.motivation.utility.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class ShareYourMotivationFragment extends Fragment {

    /**
     * Kept so the running load can be cancelled in onStop().
     */
    private AsyncTask<Void, Void, Void> loadTask;

    /**
     * The adapter holds this exact list, so it is only changed in place (clear, addAll) and never
     * reassigned.
     */
    private List<ImageItem> images = new ArrayList<>();

    /**
     * Replaced on the worker thread by the loaded result, then copied into images on the UI
     * thread.
     */
    private List<ImageItem> loadedImages = new ArrayList<>();

    private ImageCardAdapter imageAdapter;

    private FloatingActionButton selectFileButton;

    private ProgressBar progressBar;

    private GridView imageGridView;

    /**
     * Points at the same view as selectFileButton. It is used as the anchor view for the
     * no-connection snackbar.
     */
    private View selectFileView;

    private TextView yourUploadText;

    private TextView noItemsText;

    private LinearLayout uploadTextLayout;

    private TextView uploadNoteText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_share_your_motivation, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.upload_motivational_quotes));

        selectFileView = view.findViewById(R.id.select_file_fab);
        progressBar = view.findViewById(R.id.upload_image_list_progress_bar);
        selectFileButton = view.findViewById(R.id.select_file_fab);

        selectFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        imageGridView = view.findViewById(R.id.upload_image_list_grid_view);

        int columnWidth = AppUtility.getColumnWidthPx(getActivity());
        int cardHeight = AppUtility.asInt(columnWidth);

        imageGridView.setColumnWidth(columnWidth);

        // Card height follows the column width through AppUtility.asInt, so the cards scale with
        // the screen.
        imageAdapter = new ImageCardAdapter(getActivity(), images, cardHeight);
        imageGridView.setAdapter(imageAdapter);

        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(), UploadImageActivity.class);
                intent.putExtra("ImageInfo", images.get(position));
                // Images that are already uploaded open in share mode.
                intent.putExtra("showUploadButton", false);
                intent.putExtra("showShareButton", true);
                startActivity(intent);
            }
        });

        TextView textView = view.findViewById(R.id.note_for_help_others);
        setTextSizeByScreen(textView);

        textView = view.findViewById(R.id.note_for_available);
        setTextSizeByScreen(textView);

        yourUploadText = view.findViewById(R.id.your_upload);
        setTextSizeByScreen(yourUploadText);

        noItemsText = view.findViewById(R.id.upload_image_no_items);
        setTextSizeByScreen(noItemsText);

        uploadNoteText = view.findViewById(R.id.note_for_upload);
        setTextSizeByScreen(uploadNoteText);

        textView = view.findViewById(R.id.note_for_size);
        setTextSizeByScreen(textView);

        textView = view.findViewById(R.id.note_for_delete);
        setTextSizeByScreen(textView);

        uploadTextLayout = view.findViewById(R.id.linear_text_view);

        return view;
    }

    /**
     * Uses one set of width bands for every text here: up to 360 dp gives 16 sp, then 18, 20, 22
     * and 24, and 800 dp or more gives 26. A 600 dp screen lands in the 593–700 band and gets 22.
     */
    private void setTextSizeByScreen(TextView textView) {
        int screenWidth = getResources().getConfiguration().screenWidthDp;
        if (screenWidth <= 360) {
            textView.setTextSize(16);
        } else if (screenWidth > 360 && screenWidth <= 480) {
            textView.setTextSize(18);
        } else if (screenWidth > 480 && screenWidth <= 592) {
            textView.setTextSize(20);
        } else if (screenWidth > 592 && screenWidth <= 700) {
            textView.setTextSize(22);
        } else if (screenWidth > 700 && screenWidth < 800) {
            textView.setTextSize(24);
        } else if (screenWidth >= 800) {
            textView.setTextSize(26);
        }
    }

    /**
     * Returns false and shows a retry snackbar when AppUtility reports no network, otherwise
     * returns true.
     */
    private boolean checkConnection() {
        // Check Connection availability
        if (!AppUtility.isNetworkAvailable(getContext())) {
            Snackbar snackbar = Snackbar
                    .make(selectFileView, getString(R.string.no_connection), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reload this fragment by running it through a new transaction
                            Fragment currentFragment = getFragmentManager().findFragmentByTag("ShareYourMotivation");
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.detach(currentFragment);
                            fragmentTransaction.attach(currentFragment);
                            fragmentTransaction.commit();
                        }
                    });
            snackbar.setActionTextColor(getResources().getColor(R.color.colorTemp1));
            snackbar.show();
            return false;
        } else {
            return true;
        }
    }

    private void selectImage() {
        try {
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            // Always show the chooser (if there are multiple options available)
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 1014);
        } catch (Exception e) {
            Log.e("ShareYourMotivation", "Failed to select image.Reason ", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick, missing data, a result with no URI or any other request code all end
        // in the toast.
        if (requestCode == 1014 && Activity.RESULT_OK == resultCode && null != data) {
            Uri mSelectedImageUri = null;
            if (data.getData() != null) {
                mSelectedImageUri = data.getData();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (data.getClipData() != null) {
                    // The loop keeps overwriting the variable, so with several items the last one
                    // wins. With three items, the item at index 2 is used.
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        mSelectedImageUri = data.getClipData().getItemAt(i).getUri();
                    }
                }
            }
            // A result that carries no URI counts as nothing picked.
            if (mSelectedImageUri == null) {
                Toast.makeText(getContext(), getString(R.string.you_have_not_picked_any_image), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(getActivity(), UploadImageActivity.class);
                ImageItem item = new ImageItem();
                item.setUrl(mSelectedImageUri.toString());
                intent.putExtra("ImageInfo", item);
                // A newly picked image opens in upload mode, the reverse of the existing-upload
                // case.
                intent.putExtra("showUploadButton", true);
                intent.putExtra("showShareButton", false);
                startActivity(intent);
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.you_have_not_picked_any_image), Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs its callbacks in a fixed order. onPreExecute and onPostExecute run on the UI thread and
     * touch views; doInBackground runs on a worker thread and only assigns loadedImages.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Both lists are cleared and the adapter notified before loading, so a reload never
            // shows stale or duplicated cards.
            images.clear();
            loadedImages.clear();
            imageAdapter.notifyDataSetChanged();
            uploadNoteText.setVisibility(View.GONE);
            yourUploadText.setVisibility(View.GONE);
            noItemsText.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadedImages = AppUtility.loadImageInfos(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);

            // An empty result shows the no-items text and the upload notes. A non-empty result
            // shows only the "your uploads" heading.
            if (loadedImages.isEmpty()) {
                yourUploadText.setVisibility(View.GONE);
                noItemsText.setVisibility(View.VISIBLE);
                uploadNoteText.setVisibility(View.VISIBLE);
                uploadTextLayout.setVisibility(View.VISIBLE);
            } else {
                yourUploadText.setVisibility(View.VISIBLE);
                noItemsText.setVisibility(View.GONE);
                uploadNoteText.setVisibility(View.GONE);
                uploadTextLayout.setVisibility(View.GONE);
            }

            images.addAll(loadedImages);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        // THREAD_POOL_EXECUTOR lets this load run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor. A new load starts every time the fragment
        // becomes visible.
        loadTask = new ImageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        checkConnection();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancel the loading task unless it is already cancelled
        if (loadTask != null && !loadTask.isCancelled()) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a stopped
            // fragment's views are not updated.
            loadTask.cancel(true);
        }
    }
}
