/*
 * Shows a two-card grid for favourite quotes and favourite videos, opens the matching list
 * activity when a card is tapped, and shows a banner ad. The card titles are built in initTabs
 * before the adapter is created, and each click is routed by comparing the tapped title with the
 * string resources. The banner is loaded in onCreateView and destroyed in onDestroy.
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

import com.mopub.mobileads.MoPubView;
import com.lannodor.motivation.R;
import com.lannodor.motivation.activities.CommonImageListActivity;
import com.lannodor.motivation.activities.CommonVideoActivity;
import com.lannodor.motivation.cards.HomeCardAdapter;
import com.lannodor.motivation.utility.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends Fragment {
    private MoPubView adView;
    private List<String> tabTitles;

    private void initTabs() {
        this.tabTitles = new ArrayList();
        this.tabTitles.add(getString(R.string.quotes));
        this.tabTitles.add(getString(R.string.videos));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.my_favourite));
        initTabs();

        // calcualte correct grid size
        int columnWidth = AppUtility.getColumnWidthPx(getActivity());
        // The same width sets the grid columns and, through cardHeight, the card size in the
        // adapter.
        int cardHeight = AppUtility.asInt(columnWidth);

        GridView gridView = (GridView) rootView.findViewById(R.id.favourite_image_grid_view);
        gridView.setColumnWidth(columnWidth);
        // The adapter receives the fragment itself along with the titles; the list order sets the
        // card order.
        gridView.setAdapter(new HomeCardAdapter(this, this.tabTitles, cardHeight));
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Matching by title rather than position keeps clicks right if initTabs changes
                // order; a title matching neither string does nothing.
                if (FavouriteFragment.this.getString(R.string.quotes).equals(FavouriteFragment.this.tabTitles.get(position))) {
                    intent = new Intent(FavouriteFragment.this.getActivity(), CommonImageListActivity.class);
                    // The extra holds the favourite-quotes title, which is distinct from the
                    // card's own title.
                    intent.putExtra("source", FavouriteFragment.this.getString(R.string.my_favourite_quotes));
                    FavouriteFragment.this.startActivity(intent);
                } else if (FavouriteFragment.this.getString(R.string.videos).equals(FavouriteFragment.this.tabTitles.get(position))) {
                    intent = new Intent(FavouriteFragment.this.getActivity(), CommonVideoActivity.class);
                    intent.putExtra("source", FavouriteFragment.this.getString(R.string.my_favourite_videos));
                    FavouriteFragment.this.startActivity(intent);
                }
            }
        });
        this.adView = (MoPubView) rootView.findViewById(R.id.favourite_image_adView);
        this.adView.setAdUnitId(getString(R.string.mopub_ad_unit_banner));
        // Loads the banner for the ad unit from the string resources once the view is inflated.
        this.adView.loadAd();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        adView.destroy();
    }
}
