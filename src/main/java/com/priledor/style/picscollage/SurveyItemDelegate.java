/*
 * Shows a home-screen survey card whose icon URL and survey link come from remote configuration.
 * Binding loads the icon with memory and disk caching and attaches the click handler only once
 * loading succeeds. A click logs an analytics event, records the survey URL in a shared-preference
 * set, and opens the URL in a browser if any app can handle it. isVisitedSurvey reads that same
 * set.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SurveyItemDelegate extends ItemDelegate {

    /**
     * Initialized once, when the class loads, from the application context, so it is shared by
     * every delegate instance and by isVisitedSurvey.
     */
    static SharedPreferences prefs = AppContext.getContext().getSharedPreferences("survey_preferences", Context.MODE_PRIVATE);

    private ImageOptions2 imageOptions;

    public SurveyItemDelegate() {
        ImageOptions2.BitmapLoadOptionsBuilder builder = new ImageOptions2.BitmapLoadOptionsBuilder();
        builder.cacheInMemory = true;
        builder.scaleType = ImageScaleType.EXACTLY;
        builder.cacheOnDisk = true;
        this.imageOptions = builder.build();
    }

    // Survey entries use item type 9.
    @Override
    public final boolean isForViewType(Object item) {
        // Every item passed in must be a HomeItem, or the cast fails.
        return ((HomeItem) item).type == 9;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.jl, parent, false);
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, List payloadList, boolean b, boolean c) {
        ImageView surveyIconView = (ImageView) holder.itemView.findViewById(R.id.a8n);
        ImageLoader2.getInstance().displayImage(ConfigManager.getString("", new String[]{"Application", "Home", "Surveys", "entryUrl"}), new ImageViewAware(surveyIconView), imageOptions, new ImageLoadListener2() {
            @Override
            public final void onLoadingStarted(View view) {
            }

            // The survey icon only becomes clickable once it has loaded.
            @Override
            public final void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Each successful load sets a new listener, replacing any left from an earlier
                // bind of this view.
                view.setOnClickListener((View v) -> openSurvey(v));
            }

            @Override
            public final void onLoadingFailed(String s, View view) {
            }

            @Override
            public final void onLoadingCancelled(View view) {
            }

            private void openSurvey(View v) {
                Context context = v.getContext();
                Analytics.logEvent("home_survey_clicked");
                String surveyUrl = ConfigManager.getString("", new String[]{"Application", "Home", "Surveys", "surveyUrl"});

                // Copied into a new set because the set returned by getStringSet must not be
                // modified; adding a URL that is already stored leaves the set unchanged.
                Set<String> surveyUrls = new HashSet<>(prefs.getStringSet("survey_url_list_key", new HashSet<String>()));
                surveyUrls.add(surveyUrl);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putStringSet("survey_url_list_key", surveyUrls);
                // apply commits to memory at once and writes to disk in the background, so
                // isVisitedSurvey sees the URL right away.
                editor.apply();

                Uri surveyUri = Uri.parse(surveyUrl);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, surveyUri);
                // If no app can handle the URL, a toast is shown instead, since startActivity
                // would otherwise throw ActivityNotFoundException.
                if (browserIntent.resolveActivity(v.getContext().getPackageManager()) != null) {
                    context.startActivity(browserIntent);
                } else {
                    Toast.makeText(context, context.getString(R.string.nv), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    @Override
    public final int getSpanCount() {
        return 2;
    }

    public static boolean isVisitedSurvey(String urlKey) {
        // Returns false when nothing has been stored yet, since the default is an empty set.
        Set<String> surveyUrls = new HashSet<>(prefs.getStringSet("survey_url_list_key", new HashSet<String>()));
        return surveyUrls.contains(urlKey);
    }
}
