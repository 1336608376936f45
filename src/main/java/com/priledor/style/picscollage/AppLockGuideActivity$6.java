package com.priledor.style.picscollage;

import android.view.View;
import android.widget.AdapterView;

final class AppLockGuideActivity$6 implements AdapterView.OnItemClickListener {
    final AppLockGuideActivity guideActivity;
    final AppLockGuideActivity.ChoiceAdapter adapter;

    AppLockGuideActivity$6(AppLockGuideActivity guideActivity, AppLockGuideActivity.ChoiceAdapter adapter) {
        this.guideActivity = guideActivity;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        guideActivity.selectedValue = guideActivity.choices[position];
        adapter.notifyDataSetChanged();
    }
}
