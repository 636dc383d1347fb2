/*
 * Supplies ViewPager pages, one per ImageItem. instantiateItem inflates a page, loads the item's
 * URL into its image, adds the page to the container and returns the page view itself as the key.
 * isViewFromObject compares that key by identity, and destroyItem removes the page from the
 * container. Each time a page is built while the network is unavailable, an indefinite Snackbar is
 * shown on the anchor view.
 */
package com.lannodor.motivation.cards;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannodor.motivation.R;
import com.lannodor.motivation.utility.AppUtility;

import java.util.ArrayList;

/**
 * Adapter for displaying images in a view pager
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private ArrayList<ImageItem> images = null;
    /**
     * Refers only to the image of the most recently instantiated page.
     */
    private SimpleDraweeView imageView;
    private View anchorView;

    public ImagePagerAdapter(Context context, ArrayList<ImageItem> images, View anchorView){
        this.context = context;
        this.images = images;
        this.anchorView = anchorView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated against the container to get its layout params but not attached, since addView
        // attaches it below.
        View view = LayoutInflater.from(context).inflate(R.layout.view_pager_item_layout, container, false);
        imageView = (SimpleDraweeView) view.findViewById(R.id.common_image_view);
        imageView.setImageURI(images.get(position).getUrl());

        // Checked for each page, so paging while offline can show the Snackbar again.
        if (AppUtility.isNetworkAvailable(context) == false) {
            Snackbar snackBar = Snackbar
                    .make(anchorView, context.getString(R.string.no_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction(context.getString(R.string.retry), new View.OnClickListener() {
                        // Retry needs context to be an Activity: it finishes that activity and
                        // starts a new one from the same intent, which rebuilds every page.
                        @Override
                        public void onClick(View view) {
                            ((Activity) context).finish();
                            context.startActivity(((Activity) context).getIntent());
                        }
                    });
            snackBar.setActionTextColor(context.getResources().getColor(R.color.colorTemp1));
            snackBar.show();
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return this.images.size();
    }
}
