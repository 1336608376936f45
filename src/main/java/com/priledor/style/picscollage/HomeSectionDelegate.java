/*
 * Builds the home section of type 4: a header and a nested grid of MaterialItems shown by a
 * MaterialListAdapter. The nested adapter is created in createViewHolder, so the attach and detach
 * callbacks need that call to have run; refreshItems checks for null instead. On attach, each item
 * gets a DownloadManager listener chosen by its material type, so the nested list can follow
 * downloads. Binding the outer row only logs its type, because the nested adapter draws the
 * content.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.List;

final class HomeSectionDelegate extends ItemDelegate {
	private Activity activity;
	private HomeAdapter.ParcelListener listener;
	private HomeAdapter.RefreshListener sectionListener;

	private DataSetChangeListener refresher;

	List<MaterialItem> items;
	MaterialListAdapter adapter;

	@Override
	public final boolean isForViewType(Object item) {
		HomeItem homeItem = (HomeItem) item;
		return homeItem.type == 4;
	}

	HomeSectionDelegate(Activity activity, List<MaterialItem> list, HomeAdapter.ParcelListener listener,
	                    HomeAdapter.RefreshListener sectionListener, DataSetChangeListener refresher) {
		this.items = list;
		this.activity = activity;
		this.listener = listener;
		this.refresher = refresher;
		this.sectionListener = sectionListener;
	}

	@Override
	public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jf, parent, false);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.a8d);
		View section = view.findViewById(R.id.a8e);

		TextView sectionTitle = (TextView) section.findViewById(R.id.a8u);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) sectionTitle.getLayoutParams();
		// The title's start margin is 0.037499994 of the screen width, truncated by the int cast:
		// 1080 px gives 40.49…, so 40 px. Setting both left and start keeps them equal in either
		// layout direction.
		int k = (int) (AppContext.getContext().getResources().getDisplayMetrics().widthPixels * 0.037499994F);
		param.setMargins(k, 0, 0, 0);
		param.setMarginStart(k);
		sectionTitle.setLayoutParams(param);
		section.setOnClickListener(HomeSectionDelegate::openStickerTab);

		// When the h boolean resource is true, the grid scrolls horizontally in two rows and snaps
		// through SnapBehavior; otherwise it is a vertical two-column grid.
		if (AppContext.getContext().getResources().getBoolean(R.bool.h)) {
			recyclerView.setLayoutManager(new GridLayoutManager(AppContext.getContext(), 2, LinearLayoutManager.HORIZONTAL, false));
			SnapBehavior snapBehavior = new SnapBehavior(recyclerView.getContext());
			snapBehavior.attachToRecyclerView(recyclerView);
		} else {
			recyclerView.setLayoutManager(new GridLayoutManager(AppContext.getContext(), 2));
		}

		// parent.getWidth() is read when the holder is created and is 0 if the parent has not been
		// laid out yet.
		adapter = new MaterialListAdapter(activity, items, listener, sectionListener, refresher, parent.getWidth());
		recyclerView.setAdapter(adapter);
		// Each item gets 2 dp on every side, so neighbouring items end up 4 dp apart.
		recyclerView.addItemDecoration(new ItemSpaceDecoration(DisplayUtils.dpToPx(2)));

		return new RecyclerView.ViewHolder(view) {};
	}

	// where to next click => sticker tab click
	private static void openStickerTab(View v) {
		Intent intent = new Intent(v.getContext(), FilterActivity.class);
		intent.putExtra("intent_key_default_tab", "tab_sticker");
		intent.putExtra("entry_from", 2);
		v.getContext().startActivity(intent);

		Analytics.logEvent("home_newnhot_more_clicked");
	}

	@Override
	public final void bindViewHolder(Object modelObj, RecyclerView.ViewHolder viewHolder, List payloads, boolean isFirst, boolean isLast) {
		// The nested adapter set up in createViewHolder draws all content, so binding only logs
		// the row type.
		Logger.debug("onBindViewHolder HomePageBean type: " + ((HomeItem) modelObj).type);
	}

	@Override
	public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
		// Registers the nested adapter's downloadListener for each of its items. Stickers use a
		// StickerGroup built from the name, filters use a filter info made from the FilterInfo
		// payload, and live stickers use an info made from the name; other types are skipped.
		MaterialListAdapter listAdapter = adapter;
		for (MaterialItem item : listAdapter.items) {
			if (TextUtils.equals(item.materialType, "Sticker")) {
				DownloadManager.getInstance().addListener(new StickerGroup(item.name), listAdapter.downloadListener);
			} else if (TextUtils.equals(item.materialType, "Filter")) {
				DownloadManager.getInstance().addListener(DownloadHelper.createFilterInfo((FilterInfo) item.payload), listAdapter.downloadListener);
			} else if (TextUtils.equals(item.materialType, "LiveSticker")) {
				DownloadManager.getInstance().addListener(DownloadHelper.createLiveStickerInfo(item.name), listAdapter.downloadListener);
			}
		}
	}

	@Override
	public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
		// Assumes createViewHolder has already built the adapter, like the attach callback above.
		adapter.registerDownloadListener();
	}

	@Override
	public final int getSpanCount() {
		return 2;
	}

	/**
	 * Redraws only the nested list and does nothing until createViewHolder has made the adapter.
	 */
	public final void refreshItems() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Applies one inset to all four edges of every item, with no special case for the grid's outer
	 * edges.
	 */
	static final class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
		private int space;

		ItemSpaceDecoration(int space) {
			this.space = space;
		}

		@Override
		public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.left = space;
			outRect.right = space;
			outRect.bottom = space;
			outRect.top = space;
		}
	}
}
