/*
 * Shows a grid with one card per image category and opens the image list for the tapped category.
 * The category titles are built once per onCreateView, passed to the card adapter, and looked up
 * again by position when a card is tapped.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.lannodor.motivation.R;
import com.lannodor.motivation.activities.CommonImageListActivity;
import com.lannodor.motivation.cards.HomeCardAdapter;
import com.lannodor.motivation.utility.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class MotivationalImagesFragment extends Fragment {
    /**
     * The same list backs the adapter and the click handler, so a tapped position indexes the card
     * that was shown.
     */
    private List<String> categories;

    private void initCategories() {
        // Rebuilt on every onCreateView from the string resources; the order here is the card
        // order.
        this.categories = new ArrayList();

        this.categories.add(getString(R.string.life));
        this.categories.add(getString(R.string.business));
        this.categories.add(getString(R.string.health_and_fitness));
        this.categories.add(getString(R.string.study));
        this.categories.add(getString(R.string.sport));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_motivational_image, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.motivational_images));
        initCategories();

        // calculate correct grid size
        int columnWidth = AppUtility.getColumnWidthPx(getActivity());
        // cardHeight is passed to HomeCardAdapter together with the column width, so the grid and
        // the cards use the same sizing.
        int cardHeight = AppUtility.asInt(columnWidth);

        GridView gridView = (GridView) rootView.findViewById(R.id.motivational_image_grid_view);
        gridView.setColumnWidth(columnWidth);
        // The fragment itself is passed to the adapter together with the titles and the card
        // height.
        gridView.setAdapter(new HomeCardAdapter(this, this.categories, cardHeight));
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MotivationalImagesFragment.this.getContext(), CommonImageListActivity.class);
                // The category title itself is the source extra, so the list activity receives the
                // same text the card showed.
                intent.putExtra("source", MotivationalImagesFragment.this.categories.get(position));
                MotivationalImagesFragment.this.startActivity(intent);
            }
        });
        return rootView;
    }
}
