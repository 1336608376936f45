/*
 * Shows a plain list of three activity classes and starts whichever row the user taps.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormerio.feature.boost.plus.BoostPlusActivity;
import com.bridazo.test.module.cpucooler.CpuScanActivity;

public class ToolsListActivity extends SessionTrackingActivity {

    private Class[] activityClasses = new Class[] {
            FeatureEntryActivity.class,
            BoostPlusActivity.class,
            CpuScanActivity.class,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bo);
        ListView listView = (ListView) findViewById(R.id.agm);
        // ArrayAdapter renders each Class through toString, so rows read "class" followed by the
        // full class name.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, activityClasses));
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position indexes the same array the adapter displays, so the order of
            // activityClasses sets both the row order and the launch target.
            Class activity = activityClasses[position];
            Intent intent = new Intent(ToolsListActivity.this, activity);
            startActivity(intent);
        }
    };
}
