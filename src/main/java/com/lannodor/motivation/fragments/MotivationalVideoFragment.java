/*
 * Shows the video categories as a grid of cards and opens the video screen for the tapped
 * category. onCreateView builds the title list, sizes the grid columns and cards through
 * AppUtility, and gives the list to HomeCardAdapter. The same list is used to turn a tapped grid
 * position back into a title.
 */
package com.lannodor.motivation.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lannodor.motivation.R;
import com.lannodor.motivation.activities.CommonVideoActivity;
import com.lannodor.motivation.cards.HomeCardAdapter;
import com.lannodor.motivation.utility.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class MotivationalVideoFragment extends Fragment {

    /**
     * Order defines grid positions. The click handler indexes this list by position.
     */
    private List<String> videoTitles;

    /**
     * Seven localized titles in display order. A new list is built on each view creation, so
     * rotating the screen or returning to the fragment refreshes the strings.
     */
    private void loadVideoTitles() {
        videoTitles = new ArrayList<>();
        videoTitles.add(getResources().getString(R.string.success_stories));
        videoTitles.add(getResources().getString(R.string.life));
        videoTitles.add(getResources().getString(R.string.business));
        videoTitles.add(getResources().getString(R.string.health_and_fitness));
        videoTitles.add(getResources().getString(R.string.study));
        videoTitles.add(getString(R.string.sport));
        videoTitles.add(getResources().getString(R.string.songs));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_motivational_video, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.motivational_videos));

        loadVideoTitles();

        // Card height is derived from the same column width through AppUtility.asInt, so the cards
        // scale with the columns.
        int columnWidth = AppUtility.getColumnWidthPx(getActivity());
        int cardHeight = AppUtility.asInt(columnWidth);

        GridView videoGrid = view.findViewById(R.id.motivational_video_grid_view);
        videoGrid.setColumnWidth(columnWidth);
        videoGrid.setAdapter(new HomeCardAdapter(this, videoTitles, cardHeight));

        // Setting click listener for the video categories
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CommonVideoActivity.class);
                // The category title itself is what CommonVideoActivity receives, under the
                // "source" key.
                intent.putExtra("source", videoTitles.get(position));
                startActivity(intent);
            }

        });

        return view;
    }
}
