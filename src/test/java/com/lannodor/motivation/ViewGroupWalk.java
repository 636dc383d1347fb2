/*
 * A depth-first walk in child index order; a view that is not VISIBLE cuts off its whole subtree,
 * and a matching view that is not a TextView makes the cast throw.
 */
package com.lannodor.motivation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** Collects, in screen order, the texts of the visible views with one id. */
final class ViewGroupWalk {
    static void collect(View view, int id, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
