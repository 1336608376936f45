package com.priledor.style.picscollage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The organizer's settings, opened from the blocked list's menu: every launchable app with a
 * check, checked while the organizer blocks its notifications. Unchecking an app puts it on the
 * organizer's unblocked list, checking it takes it off.
 */
public class NotificationSettingsActivity extends BaseActivity3 {
    private final List<String> packages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> labels = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!packages.contains(packageName) && !packageName.equals(getPackageName())) {
                packages.add(packageName);
                labels.add(String.valueOf(info.loadLabel(pm)));
            }
        }
        ListView list = (ListView) findViewById(R.id.notification_settings_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        Bundle bundle = Reply.call(OrganizerDataProvider.getBaseUri(this), "METHOD_GET_UNBLOCKED_APP_LIST", null);
        List<String> unblocked = bundle == null ? new ArrayList<String>() : bundle.getStringArrayList("EXTRA_APP_PACKAGE_NAME_LIST");
        for (int i = 0; i < packages.size(); i++) {
            list.setItemChecked(i, !unblocked.contains(packages.get(i)));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle extras = new Bundle();
                extras.putString("EXTRA_APP_PACKAGE_NAME", packages.get(position));
                Reply.call(OrganizerDataProvider.getBaseUri(NotificationSettingsActivity.this),
                        ((ListView) parent).isItemChecked(position) ? "METHOD_REMOVE_APP_FROM_UNBLOCK_LIST" : "METHOD_ADD_APP_TO_UNBLOCK_LIST",
                        extras);
            }
        });
    }
}
