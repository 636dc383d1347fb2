/*
 * Sets up a static about screen whose text sizes scale with the screen width, and links to another
 * app's store page. onCreate finds each text view, fills in the version and the quoted note, then
 * passes each view to setHeadingSize or setBodySize, which pick a size from the current width in
 * dp. Tapping the game image logs an Answers event and then opens the store page.
 */
package com.lannodor.motivation.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.lannodor.motivation.R;

public class AboutUsActivity extends AppCompatActivity {

    /**
     * Picks the heading size from the width bands: up to 360 dp gives 16, 361–480 gives 18,
     * 481–592 gives 20, 593–700 gives 22, 701–799 gives 24, and 800 or more gives 26. For example,
     * 411 dp falls in the second band and gets 18. The bands cover every int value, so each call
     * sets some size. setTextSize(float) takes scaled pixels (sp).
     */
    public void setHeadingSize(TextView textView) {
        int screenWidth = getResources().getConfiguration().screenWidthDp;
        if (screenWidth <= 360) {
            textView.setTextSize(16);
        } else if (screenWidth > 360 && screenWidth <= 480) {
            textView.setTextSize(18);
        } else if (screenWidth > 480 && screenWidth <= 592) {
            textView.setTextSize(20);
        } else if (screenWidth > 592 && screenWidth <= 700) {
            textView.setTextSize(22);
        } else if (screenWidth > 700 && screenWidth < 800) {
            textView.setTextSize(24);
        } else if (screenWidth >= 800) {
            textView.setTextSize(26);
        }
    }

    /**
     * Uses the same width bands as setHeadingSize but with the body sizes 14, 15, 16, 18, 20 and
     * 22 sp. A 411 dp screen gets 15.
     */
    public void setBodySize(TextView textView) {
        int screenWidth = getResources().getConfiguration().screenWidthDp;
        if (screenWidth <= 360) {
            textView.setTextSize(14);
        } else if (screenWidth > 360 && screenWidth <= 480) {
            textView.setTextSize(15);
        } else if (screenWidth > 480 && screenWidth <= 592) {
            textView.setTextSize(16);
        } else if (screenWidth > 592 && screenWidth <= 700) {
            textView.setTextSize(18);
        } else if (screenWidth > 700 && screenWidth < 800) {
            textView.setTextSize(20);
        } else if (screenWidth >= 800) {
            textView.setTextSize(22);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.about_us_image_toolbar);
        setSupportActionBar(toolbar);
        // Shows the toolbar's up arrow. Pressing it is handled by the platform's default up
        // navigation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textView = (TextView) findViewById(R.id.about_us_app_name);
        setHeadingSize(textView);

        textView = (TextView) findViewById(R.id.about_us_app_version);
        // The version number is appended to the localized "version" label as a fixed string.
        textView.setText(getText(R.string.version) + " 3.2");
        setBodySize(textView);

        textView = (TextView) findViewById(R.id.about_us_note);
        // Html.fromHtml turns each &#160; entity into a non-breaking space, so the five joined
        // together form an indent that the text view does not collapse.
        String htmlSpace = "" + Html.fromHtml("&#160;") + Html.fromHtml("&#160;")
                + Html.fromHtml("&#160;") + Html.fromHtml("&#160;") + Html.fromHtml("&#160;");
        // Wraps the note in typographic opening and closing double quotes after the indent.
        // Concatenating with a String turns the Spanned results into plain text.
        textView.setText(htmlSpace
                + Html.fromHtml("&#x0201C;")
                + getString(R.string.about_us_note)
                + Html.fromHtml("&#x0201D;"));
        setBodySize(textView);

        textView = (TextView) findViewById(R.id.feedback_note);
        setBodySize(textView);

        textView = (TextView) findViewById(R.id.more_apps_from_us);
        setHeadingSize(textView);

        textView = (TextView) findViewById(R.id.game_243);
        setHeadingSize(textView);

        ImageView open243game = (ImageView) findViewById(R.id.game_243_image);
        open243game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Track event
                    Answers.getInstance().logCustom(new CustomEvent(getString(R.string.user_clicked))
                            .putCustomAttribute(getString(R.string.activity),
                                    getString(R.string.game_243)));

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The target package name comes from a string resource, so the link can change
                    // without touching code.
                    intent.setData(Uri.parse("market://details?id="
                            + getString(R.string.game_243_package_name)));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("AboutUsActivity", "Failed to rate App.Reason ", e);
                }
            }
        });
    }
}
