/*
 * Sets the action bar title and shows a two-page pager of quotes and videos, opening on the videos
 * page when the launching intent asks for it.
 */
package com.lannodor.motivation.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannodor.motivation.R;

public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.recent));
        ViewPager vpPager = (ViewPager) rootView.findViewById(R.id.home_pager_adapter);

        // The pages are nested fragments, so they use the child fragment manager.
        vpPager.setAdapter(new HomePagerAdapter(getActivity(), getChildFragmentManager()));

        // select the videos tab when it was requested
        if (getString(R.string.videos).equals(getActivity().getIntent().getStringExtra("tabSelected"))) {
            // Page 1 is the videos page in HomePagerAdapter; a missing extra gives null and leaves
            // page 0.
            vpPager.setCurrentItem(1);
        }

        return rootView;
    }
}
