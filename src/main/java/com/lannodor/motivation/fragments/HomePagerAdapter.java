/*
 * Creates a new page fragment for a position and returns the localized tab title for it, both from
 * the same position numbering.
 */
package com.lannodor.motivation.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lannodor.motivation.R;

/**
 * Two pages, quotes then videos. The count from getCount() must match the cases in both switch blocks.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * Used only to look up the tab title strings.
     */
    private Context context = null;

    public HomePagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // FragmentPagerAdapter calls getItem only when the page fragment is not already
                // held by the fragment manager, so this does not run on every swipe.
                return new DailyQuotesFragment();
            case 1:
                return new DailyVideosFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return this.context.getResources().getString(R.string.quotes);
            case 1:
                return this.context.getResources().getString(R.string.videos);
            default:
                return null;
        }
    }
}
