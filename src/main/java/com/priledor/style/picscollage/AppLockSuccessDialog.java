/*
 * Shows a confirmation dialog after apps are locked. It keeps the package names of the first
 * lockedAppsNum apps from the given list, picks a singular or plural unit word for the message
 * from that count, and lists the apps as a horizontal row of icons. Pressing confirm dismisses the
 * dialog and then runs the optional callback, and each start of the dialog logs a view event
 * tagged with the entrance value passed in.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * App lock success dialog
 */
public final class AppLockSuccessDialog extends AlertDialog {

    private Runnable dismissListener;
    private String entrance;
    private List<String> appPackages = new ArrayList<>();

    public AppLockSuccessDialog(Context context, List<ApplicationInfo> applicationInfoList, int lockedAppsNum, String entrance, Runnable dismissListener) {
        super(context);
        this.dismissListener = dismissListener;
        this.entrance = entrance;

        // Copies at most lockedAppsNum names and stops at the end of the list. For example, 10
        // infos with lockedAppsNum 3 keeps the first three, while a count of zero or less leaves
        // the list empty.
        for (int i = 0; i < applicationInfoList.size(); i++) {
            if (i >= lockedAppsNum) {
                break;
            }
            appPackages.add(applicationInfoList.get(i).packageName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lock_app_successfully);

        TextView contentText = (TextView) findViewById(R.id.dialog_lock_successful_app_text);
        // The unit word is singular only when exactly one package was kept; zero or several
        // packages use the plural string.
        contentText.setText(getContext().getString(R.string.dialog_lock_app_successfully_content
                , appPackages.size() == 1 ? getContext().getString(R.string.dialog_app_unit) : getContext().getString(R.string.dialog_apps_unit)));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.dialog_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        AppIconAdapter mAdapter = new AppIconAdapter();
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();


        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closed.
                dismiss();
                if (dismissListener != null) {
                    dismissListener.run();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.logEvent("AppLock_AlertLockSuccess_Viewed", "Entrance", entrance);
    }

    final class AppIconAdapter extends RecyclerView.Adapter {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppIconHolder(View.inflate(getContext(), R.layout.item_dialog_lock_successfully_icon, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AppIconHolder) {
                AppIconHolder appIconHolder = (AppIconHolder) holder;
                // Only the first five positions get real app icons; position 5 shows a "more"
                // glyph and any later position is cleared. With 8 packages, rows 0–4 show icons,
                // row 5 shows the glyph and rows 6–7 stay blank. Clearing matters because a
                // recycled holder may still hold an earlier icon.
                if (position < 5) {
                    IconLoader.getIconRequest(getContext()).load(appPackages.get(position)).into(appIconHolder.icon);
                } else if (position == 5) {
                    appIconHolder.icon.setImageDrawable(VectorDrawableCompat.create(getContext().getResources(), R.drawable.svg_more_horiz, null));
                } else {
                    appIconHolder.icon.setImageDrawable(null);
                }
            }
        }

        @Override
        public int getItemCount() {
            // There is one row per kept package, including those past the fifth that show no icon.
            return appPackages.size();
        }

        final class AppIconHolder extends RecyclerView.ViewHolder {
            ImageView icon;

            public AppIconHolder(View itemView) {
                super(itemView);
                icon = (AppCompatImageView) itemView.findViewById(R.id.item_dialog_lock_app_icon);
            }
        }
    }
}
