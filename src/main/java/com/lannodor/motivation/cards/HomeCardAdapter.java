/*
 * Fills a list of title cards for a Fragment. getView inflates or reuses a card layout, puts the
 * title text in it, then calls bindCard to choose a feature image and applyTextSize to scale the
 * text by screen width, and finally sets the card's height. bindCard picks a drawable by comparing
 * each title with string resources, so a card shows an image only when its title equals one of
 * those localized strings exactly. When the fragment is a FavouriteFragment, only the quotes and
 * videos titles get images, and the title text is turned white and placed over the image's bottom
 * edge.
 */
package com.lannodor.motivation.cards;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannodor.motivation.R;

import java.util.List;

/**
 * Adapter for displaying cards on Home Page
 */
public class HomeCardAdapter extends BaseAdapter {
    /**
     * Height in pixels, given to each card's relative layout on every getView call.
     */
    private int cardHeight;
    private List<String> titles = null;
    private Fragment fragment;

    public HomeCardAdapter(Fragment fragment, List<String> titles, int cardHeight) {
        this.titles = titles;
        this.cardHeight = cardHeight;
        this.fragment = fragment;
    }

    /**
     * Builds a "res:/" URI from the drawable id that matches the title at this position and shows
     * it in the feature image. Titles with no match leave the image view's URI and visibility as
     * they were.
     */
    public void bindCard(View view, TextView textView, int position) {
        CardView cardView = (CardView) view.findViewById(R.id.home_card_view);
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.home_card_feature_image);

        // Starts as the bare 5-character prefix; the later length checks use this to tell whether
        // a drawable id was appended.
        String imageUrl = "res:/";
        if (fragment instanceof com.lannodor.motivation.fragments.FavouriteFragment) {
            if (titles.get(position).equals(fragment.getContext().getResources().getString(R.string.quotes))) {
                imageUrl = "res:/" + R.drawable.image_favorite;
            } else if (titles.get(position).equals(fragment.getContext().getResources().getString(R.string.videos))) {
                imageUrl = "res:/" + R.drawable.video_favourite;
            }
            // Longer than 5 characters only when the quotes or videos title matched, because
            // appending an id adds at least one character.
            if (imageUrl.length() > 5) {
                imageView.setImageURI(Uri.parse(imageUrl));
                imageView.setVisibility(View.VISIBLE);
            }
            textView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorWhite));
            // Bottom margin in dp, raised to 10 on screens wider than 650dp. The next steps turn
            // it into pixels with the display density, e.g. 10dp at density 2.0 gives 20px.
            int x = 5;
            if (fragment.getContext().getResources().getConfiguration().screenWidthDp > 650) {
                x = 10;
            }
            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textLayoutParams.setMargins(0, 0, 0, (int) (x * fragment.getContext().getResources().getDisplayMetrics().density));
            // These two rules pin the text to the image's bottom edge, lifted by the margin set
            // above, and centre it across the card.
            textLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.home_card_feature_image);
            textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textView.setLayoutParams(textLayoutParams);

            // Returns early so the category matching below is skipped for favourite cards.
            return;
        }

        if (titles.get(position).equals(fragment.getContext().getResources().getString(R.string.success_stories))) {
            imageUrl = "res:/" + R.drawable.success_stories;
        } else if (titles.get(position).equals(fragment.getContext().getResources().getString(R.string.life))) {
            imageUrl = "res:/" + R.drawable.life;
        } else if (titles.get(position).equals(fragment.getContext().getResources().getString(R.string.business))) {
            imageUrl = "res:/" + R.drawable.business;
        } else if (titles.get(position).equals(fragment.getContext().getResources().getString(R.string.health_and_fitness))) {
            imageUrl = "res:/" + R.drawable.health_and_fitness;
        } else if (titles.get(position).equals(fragment.getContext().getResources().getString(R.string.study))) {
            imageUrl = "res:/" + R.drawable.study;
        } else if (titles.get(position).equals(fragment.getContext().getResources().getString(R.string.sport))) {
            imageUrl = "res:/" + R.drawable.sport;
        } else if (titles.get(position).equals(fragment.getContext().getResources().getString(R.string.songs))) {
            imageUrl = "res:/" + R.drawable.song;
        }
        if (imageUrl.length() > 5) {
            imageView.setImageURI(Uri.parse(imageUrl));
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the text size in sp from the screen width in dp, with higher bands getting larger text;
     * e.g. a 600dp screen falls in the 592 to 700 band and gets 20sp.
     */
    public void applyTextSize(TextView textView){
        int width= fragment.getContext().getResources().getConfiguration().screenWidthDp;
        float textSize;
        if(width <= 360) {
            textSize = 16.0f;
        } else if(width > 360 && width <= 480){
            textSize = 17.0f;
        } else if(width > 480 && width <= 592){
            textSize = 18.0f;
        } else if(width > 592 && width <= 700){
            textSize = 20.0f;
        } else if(width > 700 && width < 800){
            textSize = 22.0f;
        } else if(width >= 800){
            textSize = 24.0f;
        } else {
            return;
        }
        textView.setTextSize(textSize);
    }

    @Override
    public int getCount() {
        // One card per title. getItem returns null and getItemId returns 0 for every position, so
        // the title is read straight from the list.
        return titles.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // With a null parent, the root view's layout_ attributes from the XML are not applied.
            view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.home_card_view_layout, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.home_card_view_name);
        textView.setText(titles.get(position));
        bindCard(view, textView, position);
        applyTextSize(textView);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.home_card_rel_layout);
        // Set on every call, so a reused view also ends up with this adapter's cardHeight.
        relativeLayout.getLayoutParams().height = cardHeight;

        return view;
    }
}
