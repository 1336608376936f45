/*
 * Shows a notice screen with an up arrow and a title, fills its text with the address passed in
 * the "email" extra when there is one, and closes when confirm is called.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.ActionBar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class EmailNoticeActivity extends SessionTrackingActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.by);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.zj));
		}
		String email = getIntent().getStringExtra("email");
		// With a missing or empty extra the text view keeps whatever the layout gives it.
		if(!TextUtils.isEmpty(email)){
			TextView text = (TextView) findViewById(R.id.a4o);
			// The address is passed as a format argument, so the string resource must hold a
			// matching placeholder.
			text.setText(getString(R.string.zi, email));
		}
		final View ok = findViewById(R.id.sn);
        // Gives the OK view a ripple background in an opaque ARGB colour, with a dimension
        // resource passed to the drawable factory.
        ok.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(0xFF157EFB,
                getResources().getDimension(R.dimen.i8)));
	}

	public void confirm(View v){
		finish();
	}
}
