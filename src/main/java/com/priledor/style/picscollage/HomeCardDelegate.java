/*
 * Shows one material item (a filter, sticker or live sticker) as a two-column home card. The item
 * is fixed when the delegate is built, so every row this delegate binds shows that same item. A
 * full bind loads the image, sets click handlers by materialType, and chooses which of the cover,
 * lock, action button and aww views are visible. That choice comes from readiness, the unlock and
 * premium flags and the RewardVideoAlertDialog lock. Payload binds only switch visibility. Clicks
 * start an activity and log an event, hand the payload to the ParcelListener, start a download
 * that redraws the adapter, or open the reward dialog.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.colorcam.engine.filter.FilterGroup;
import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.List;

/**
 * Fields item and adapter are package-private while activity and listener are private; all four
 * come only from the constructor.
 */
final class HomeCardDelegate extends ItemDelegate {
	MaterialItem item;
	private Activity activity;
	private HomeAdapter.ParcelListener listener;
	DataSetChangeListener adapter;

	/**
	 * Casts without a check, so anything other than a HomeItem throws ClassCastException; only
	 * rows whose type is 5 are claimed.
	 */
	@Override public final boolean isForViewType(Object item) {
		HomeItem homeItem = (HomeItem) item;
		return homeItem.type == 5;
	}

	HomeCardDelegate(Activity activity, MaterialItem item, HomeAdapter.ParcelListener listener, DataSetChangeListener adapter) {
		this.item = item;
		this.activity = activity;
		this.listener = listener;
		this.adapter = adapter;
	}

	@Override
	public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		// No view fields are cached in the holder, so bindViewHolder looks each child up again by
		// id on every bind.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.je, parent, false);
		return new RecyclerView.ViewHolder(view) {};
	}

	// tab to sticker tab fragment
	private void openStickerTab(View v) {
		Intent intent = new Intent(activity, FilterActivity.class);
		intent.putExtra("intent_key_default_tab", "tab_sticker");
		intent.putExtra("entry_from", 2);
		intent.putExtra("extra_show_interstitial_entry_ad", true);
		activity.startActivity(intent);

		Analytics.logEvent("home_newnhot_more_clicked");
		SessionFlags.getInstance();
	}

	/**
	 * Both cover handlers start the same download for the item's task and pass the image currently
	 * shown; the View argument only fits the click-listener shape.
	 */
	private void onCoverClick2(ImageView img, View v) {
		showAdDialog(item.resolveDoc(), img.getDrawable());
	}

	private void onCoverClick(ImageView img, View v) {
		showAdDialog(item.resolveDoc(), img.getDrawable());
	}
	/**
	 * Filter maps to the category filter and LiveSticker to livesticker; Sticker or any other type
	 * passes null. The dialog gets refresh as its callback so the whole list redraws afterwards.
	 */
	private void onMoreClick(View v) {
		String category = null;
		if ("Filter".equals(item.materialType)) {
			category = "filter";
		} else if ("LiveSticker".equals(item.materialType)) {
			category = "livesticker";
		}
		RewardVideoAlertDialog.show(activity, this::refresh, item.getKey(), category, "home");
	}

	/**
	 * Uses adapter without a null check, so a non-null adapter is needed here; the download
	 * callback below checks for null instead.
	 */
	private void refresh() {
		adapter.notifyDataSetChangedNow();
	}

	private void openFilterGroup(FilterGroup group, View v) {
		Intent intent = new Intent(activity, FilterStoreActivity.class);
		intent.putExtra("from", "home");
		intent.putExtra("filter_info_bundle", group);
		intent.putExtra("entry_from", 2);
		intent.putExtra("extra_show_interstitial_entry_ad", true);
		activity.startActivity(intent);

		Analytics.logEvent("home_newnhot_card_clicked", item.name);
		SessionFlags.getInstance();
	}

	/**
	 * Selecting hands the FilterInfo to the ParcelListener when one was given; the sticker and
	 * live-sticker handlers below do the same with their payloads.
	 */
	private void onFilterSelected(FilterInfo info, View v) {
		if (listener != null) {
			listener.onParcel(info);
		}
	}

	private void openStickerGroup(StickerGroup group, View v) {
		Intent intent = new Intent(activity, StickerGroupDetailActivity.class);
		intent.putExtra("sticker_group_bundle", group);
		intent.putExtra("from", "home");
		intent.putExtra("entry_from", 2);
		intent.putExtra("extra_show_interstitial_entry_ad", true);
		activity.startActivity(intent);

		Analytics.logEvent("home_newnhot_card_clicked", item.name);
		SessionFlags.getInstance();
	}

	private void onStickerSelected(StickerGroup group, View v) {
		if (listener != null) {
			listener.onParcel(group);
		}
	}

	private void openLiveStickers(View v) {
		Intent intent = new Intent(activity, FilterActivity.class);
		intent.putExtra("intent_key_default_tab", "tab_live_sticker");
		intent.putExtra("entry_from", 2);
		intent.putExtra("extra_show_interstitial_entry_ad", true);
		activity.startActivity(intent);

		Analytics.logEvent("home_newhot_card_clicked", item.name);
		SessionFlags.getInstance();
	}

	private void onLiveStickerSelected(LiveSticker info, View v) {
		if (listener != null) {
			listener.onParcel(info);
		}
	}

	/**
	 * onProceed redraws the whole adapter so that bindViewHolder runs its visibility rules again;
	 * onFinish does nothing.
	 */
	private void showAdDialog(DownloadTask document, Drawable drawable) {
		DownloadHelper.DownloadCallback callback = new DownloadHelper.DownloadCallback() {
			@Override
			public void onProceed() {
				if (adapter != null) {
					adapter.notifyDataSetChangedNow();
				}
			}

			@Override
			public void onFinish() {

			}
		};

		DownloadHelper.startDownload(activity, document, drawable, callback, "home", true);
	}

	@Override
	public final void bindViewHolder(Object modelObj, RecyclerView.ViewHolder viewHolder, List payloads, boolean isFirst, boolean isLast) {
		// Binds from the item given at construction, not from modelObj; with no item the row keeps
		// whatever views and listeners it had before.
		MaterialItem i = item;
		if (i == null) {
			return;
		}

		ViewGroup container = (ViewGroup) viewHolder.itemView;
		// Set on every bind, full or partial, so the header link always opens the sticker tab.
		container.findViewById(R.id.a8c).setOnClickListener(this::openStickerTab);

		// An empty payload list means a full bind that sets image, listeners, title and every
		// visibility from scratch; non-empty payloads only switch visibility.
		if (payloads.isEmpty()) {
			ImageView image = (ImageView) container.findViewById(R.id.ad3);
			ImageLoader3.with(activity).load(i.subtitle).into(image);

			View cover = container.findViewById(R.id.adp);
			// The ripple radius is half of the na dimension; for example, a 40 px dimension gives
			// a 20 px radius.
			cover.setBackgroundDrawable(ButtonDrawables.createWhiteRippleDrawable(AppContext.getContext().getResources().getDimension(R.dimen.na) / 2));

			View button = container.findViewById(R.id.ba3);
			button.setBackgroundDrawable(ButtonDrawables.createOverlayDrawable(1000));
			container.findViewById(R.id.adp).setOnClickListener(v -> onCoverClick2(image, v));
			container.findViewById(R.id.adq).setOnClickListener(v -> onCoverClick(image, v));

			container.findViewById(R.id.aww).setOnClickListener(this::onMoreClick);

			TextView title = (TextView) container.findViewById(R.id.bat);
			title.setText(i.displayName);

			// A switch on a null String throws NullPointerException, so materialType must be set.
			// An unknown type leaves the aeq background and the nc and ba3 listeners from an
			// earlier bind.
			switch (i.materialType) {
			case "Filter":
				FilterInfo filterInfo = (FilterInfo) i.payload;
				if (filterInfo == null) {
					// With no payload, a FilterInfo is built from the item's name and display name
					// so the group lookup and the select listener still have a filter name.
					filterInfo = new FilterInfo(i.name, i.displayName, "", "lookup", "");
				}
				FilterGroup target = null;
				// Looks for the group that holds a filter of the same name. The break leaves only
				// the inner loop, so if several groups hold it, the last one wins.
				List<FilterGroup> groups = FilterRepository.getFilterGroups();
				for (FilterGroup g : groups) {
					for (FilterInfo f : g.filterInfos) {
						if (TextUtils.equals(f.filterName, filterInfo.filterName)) {
							target = g;
							break;
						}
					}
				}
				// With no match the first group is used; get(0) throws IndexOutOfBoundsException
				// if the repository returns an empty list.
				if (target == null) {
					target = FilterRepository.getFilterGroups().get(0);
				}
				container.findViewById(R.id.aeq).setBackgroundResource(R.drawable.a2x);
				// The lambdas need effectively final copies because target and filterInfo are
				// reassigned above.
				final FilterGroup target1 = target;
				container.findViewById(R.id.nc).setOnClickListener(v -> openFilterGroup(target1, v));
				final FilterInfo info = filterInfo;
				container.findViewById(R.id.ba3).setOnClickListener(v -> onFilterSelected(info, v));
				break;
			case "Sticker":
				StickerGroup stickerGroup = (StickerGroup) i.payload;
				container.findViewById(R.id.aeq).setBackgroundResource(R.drawable.a3c);
				container.findViewById(R.id.nc).setOnClickListener(v -> openStickerGroup(stickerGroup, v));
				container.findViewById(R.id.ba3).setOnClickListener(v -> onStickerSelected(stickerGroup, v));
				break;
			case "LiveSticker":
				LiveSticker ls = (LiveSticker) i.payload;
				container.findViewById(R.id.aeq).setBackgroundResource(R.drawable.a3_);
				container.findViewById(R.id.nc).setOnClickListener(this::openLiveStickers);
				container.findViewById(R.id.ba3).setOnClickListener(v -> onLiveStickerSelected(ls, v));
				break;
			}

			container.findViewById(R.id.a8s).setVisibility(View.GONE);
			// A ready item shows only the action button. Otherwise adq shows when unlocking is
			// required and enabled, or premium is required and the user is not premium (&& binds
			// before ||). For example, requiresPremium on a non-premium account shows adq. With
			// neither condition, adp shows.
			if (i.isReady()) {
				container.findViewById(R.id.adp).setVisibility(View.GONE);
				container.findViewById(R.id.adq).setVisibility(View.GONE);
				container.findViewById(R.id.ba3).setVisibility(View.VISIBLE);
			} else {
				if (i.requiresUnlock && ConfigFlags.isUnlockEnabled()
				    || i.requiresPremium && !AdManager.getInstance().isPremium()) {
					container.findViewById(R.id.adp).setVisibility(View.GONE);
					container.findViewById(R.id.adq).setVisibility(View.VISIBLE);
				} else {
					container.findViewById(R.id.adp).setVisibility(View.VISIBLE);
					container.findViewById(R.id.adq).setVisibility(View.GONE);
				}
				container.findViewById(R.id.ba3).setVisibility(View.GONE);
			}

			// A hidden item that RewardVideoAlertDialog still reports as locked overrides all of
			// the above, leaving only aww, which opens the dialog.
			if (i.hidden && RewardVideoAlertDialog.isLocked(i.getKey())) {
				container.findViewById(R.id.aww).setVisibility(View.VISIBLE);
				container.findViewById(R.id.adp).setVisibility(View.GONE);
				container.findViewById(R.id.adq).setVisibility(View.GONE);
				container.findViewById(R.id.ba3).setVisibility(View.GONE);
			} else {
				container.findViewById(R.id.aww).setVisibility(View.GONE);
			}

		} else if(payloads.contains(101)) {
			// Payload 101 leaves only the action button. It is checked before -1, so it wins when
			// both are present, and contains matches only boxed Integer payloads.
			container.findViewById(R.id.a8s).setVisibility(View.GONE);
			container.findViewById(R.id.adp).setVisibility(View.GONE);
			container.findViewById(R.id.adq).setVisibility(View.GONE);
			container.findViewById(R.id.ba3).setVisibility(View.VISIBLE);

		} else if(payloads.contains(-1)) {
			// Payload -1 goes back to showing the adp cover alone.
			container.findViewById(R.id.a8s).setVisibility(View.GONE);
			container.findViewById(R.id.adp).setVisibility(View.VISIBLE);
			container.findViewById(R.id.adq).setVisibility(View.GONE);
			container.findViewById(R.id.ba3).setVisibility(View.GONE);
		}
		else {
			// Any other payload shows a8s and hides the rest, unless the item is hidden and
			// locked, in which case only aww shows.
			container.findViewById(R.id.a8s).setVisibility(View.VISIBLE);
			container.findViewById(R.id.adp).setVisibility(View.GONE);
			container.findViewById(R.id.adq).setVisibility(View.GONE);
			container.findViewById(R.id.ba3).setVisibility(View.GONE);

			if (i.hidden && RewardVideoAlertDialog.isLocked(i.getKey())) {
				container.findViewById(R.id.aww).setVisibility(View.VISIBLE);
				container.findViewById(R.id.a8s).setVisibility(View.GONE);
				container.findViewById(R.id.adp).setVisibility(View.GONE);
				container.findViewById(R.id.adq).setVisibility(View.GONE);
				container.findViewById(R.id.ba3).setVisibility(View.GONE);
			} else {
				container.findViewById(R.id.aww).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final int getSpanCount() {
		// Reports two as this delegate's span count, while the hero card reports one.
		return 2;
	}

}
