/*
 * Shows a list of ImageItem cards. On first use getView inflates a card, caches its image view in
 * a holder and stores that holder as the view's tag. On every call it loads the item's URL into
 * the image and sets the card height. A view passed back in must be one this adapter inflated,
 * because its tag is read and cast without a check.
 */
package com.lannodor.motivation.cards;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannodor.motivation.R;

import java.util.List;

public class ImageCardAdapter extends BaseAdapter {
    private final Context context;
    private List<ImageItem> items = null;
    /**
     * Card height in pixels, applied to the card's relative layout on every getView call.
     */
    private int cardHeight;

    public ImageCardAdapter(Context context, List<ImageItem> items, int cardHeight) {
        this.context = context;
        this.items = items;
        this.cardHeight = cardHeight;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.image_list_card_view_layout, null);
            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_image_view);
            view.setTag(new ImageViewHolder(imageView));
        }
        ImageViewHolder holder = (ImageViewHolder) view.getTag();
        // The item's URL string is parsed as it is. getItem returns null, so the item is taken
        // straight from the list by index.
        Uri imageUri = Uri.parse(items.get(i).getUrl());

        holder.image.setImageURI(imageUri);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.card_view_rel_layout);
        relativeLayout.getLayoutParams().height = cardHeight;
        return view;
    }

    private class ImageViewHolder {
        private final SimpleDraweeView image;

        public ImageViewHolder(SimpleDraweeView image) {
            this.image = image;
        }
    }
}
