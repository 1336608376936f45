/*
 * Builds a fixed four-section tree of the items the user chose to ignore during junk cleaning,
 * read from JunkCleanPrefs. It shows that tree in a RecyclerView through an animated
 * CommonAdapter. dismissDialog builds the whole list once in onCreate; every child gets a
 * back-reference to its parent after it is added. The Up button closes the screen.
 */
package com.bridazo.test.module.junkclean.ignorelist;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.BaseItem;
import com.priledor.style.picscollage.CommonAdapter;
import com.priledor.style.picscollage.EaseInterpolator;
import com.priledor.style.picscollage.IgnoreRule;
import com.priledor.style.picscollage.JunkCleanPrefs;
import com.priledor.style.picscollage.JunkIgnoreHeadCategory;
import com.priledor.style.picscollage.JunkIgnoreItem;
import com.priledor.style.picscollage.JunkIgnoreSubCategory;
import android.support.v7.widget.DefaultItemAnimator;
import com.priledor.style.picscollage.StringPair;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JunkIgnoreListActivity extends BaseActivity2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources3.LayoutRes.junk_activity_ignore_list);

		final Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
		toolbar.setTitle(getString(AppResources3.StringRes.ignore_list));
		setSupportActionBar(toolbar);

		// Enable the Up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The adapter gets the complete tree up front, with entry animations of 375 ms using
		// EaseInterpolator.
		final CommonAdapter adapter = new CommonAdapter<>(dismissDialog());
		adapter.getAnimationConfig().setEnabled(true).setDuration(375L).setInterpolator(new EaseInterpolator());

		final SmoothScrollLinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(this);

		RecyclerView recyclerView = (RecyclerView) findViewById(AppResources3.ViewIds.recycler_view);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);

	}

	/**
	 * The four head sections are always added in the order system, residual, cache, ad, even when
	 * a preference list is empty. System junk has an extra level: one subcategory sits between the
	 * head and the path items. Residual entries are StringPairs whose first value is the path and
	 * second is the label. Ad entries carry only a label.
	 */
	private static List<BaseItem> dismissDialog() {
		final List<BaseItem> objects = new ArrayList<>();
		JunkIgnoreHeadCategory systemJunkDialog = new JunkIgnoreHeadCategory("CATEGORY_SYSTEM_JUNK");
		JunkIgnoreSubCategory systemJunk = new JunkIgnoreSubCategory("CATEGORY_SYSTEM_JUNK");
		JunkIgnoreHeadCategory cacheJunkDialog = new JunkIgnoreHeadCategory("CATEGORY_APP_JUNK");
		JunkIgnoreHeadCategory adJunkDialog = new JunkIgnoreHeadCategory("CATEGORY_AD_JUNK");
		JunkIgnoreHeadCategory restJunkDialog = new JunkIgnoreHeadCategory("CATEGORY_RESIDUAL_JUNK");

		List<String> systemJunkList = JunkCleanPrefs.getSystemJunkIgnoreList();
		for (String string : systemJunkList) {
			JunkIgnoreItem child = new JunkIgnoreItem("SYSTEM_JUNK");
			child.path = string;
			systemJunk.addChild(child);
			child.parentCategory = systemJunk;
		}

		Set<StringPair> residualJunkList = JunkCleanPrefs.getResidualJunkIgnoreApps();
		for (StringPair value : residualJunkList) {
			JunkIgnoreSubCategory item = new JunkIgnoreSubCategory("CATEGORY_RESIDUAL_JUNK");
			item.label = value.getSecond();
			item.path = value.getFirst();

			restJunkDialog.addChild(item);
			item.category = restJunkDialog;
		}

		List<IgnoreRule> cacheJunkList = JunkCleanPrefs.getCacheJunkIgnoreApps();
		// Each cache rule becomes one subcategory keyed by its package name, with one child per
		// listed item. For example, a rule with package P and items A and B gives a subcategory
		// with two children, both with path P, texted A and B.
		for (IgnoreRule value : cacheJunkList) {
			JunkIgnoreSubCategory item = new JunkIgnoreSubCategory("CATEGORY_CACHE_JUNK");
			item.label = value.getKeyName();
			item.path = value.getPackageName();

			cacheJunkDialog.addChild(item);
			item.category = cacheJunkDialog;

			List<String> itemList = value.getItems();
			for (String string : itemList) {
				JunkIgnoreItem child = new JunkIgnoreItem("APP_JUNK");
				child.path = value.getPackageName();
				child.text = string;
				item.addChild(child);
				child.parentCategory = item;
			}
		}

		List<String> adJunkList = JunkCleanPrefs.getAdJunkIgnoreList();
		for (String string : adJunkList) {
			JunkIgnoreSubCategory item = new JunkIgnoreSubCategory("CATEGORY_AD_JUNK");
			item.label = string;
			adJunkDialog.addChild(item);
			item.category = adJunkDialog;
		}

		// The system subcategory is attached to its head only after all its path items are added.
		// The head therefore always has exactly one child, even if that child is empty.
		systemJunkDialog.addChild(systemJunk);
		systemJunk.category = systemJunkDialog;
		int sdkInt = Build.VERSION.SDK_INT;

		objects.add(systemJunkDialog);
		objects.add(restJunkDialog);
		objects.add(cacheJunkDialog);
		objects.add(adJunkDialog);
		return objects;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the id the toolbar's Up arrow sends, enabled in onCreate. Finishing
		// here returns to the previous screen. Every other menu id falls through to the base
		// class.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
