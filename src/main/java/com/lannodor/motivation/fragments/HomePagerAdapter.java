package com.lannodor.motivation.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.o;

import com.lannodor.motivation.R;

/**
 * Two pages, quotes then videos. The count from b() must match the cases in both switch blocks.
 */
public class HomePagerAdapter extends o {
    private Context context = null;

    public HomePagerAdapter(Context context, l fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment a(int position) {
        switch (position) {
            case 0:
                return new DailyQuotesFragment();
            case 1:
                return new DailyVideosFragment();
            default:
                // Positions outside 0 to 1 yield null, and the count of 2 keeps them unused.
                return null;
        }
    }

    @Override
    public int b() {
        return 2;
    }

    @Override
    public CharSequence b(int position) {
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
