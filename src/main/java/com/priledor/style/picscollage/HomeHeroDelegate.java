/*
 * Binds the single-column hero card for home items of type 11, reading the MaterialItem from each
 * HomeItem's content. CardViewHolder looks up the child views once, and every bind reuses them. A
 * full bind loads the image, sets click handlers by materialType, and picks the cover, lock,
 * action button and tag visibility. Payloads 101 and -1 only switch visibility. After any bind, a
 * hidden item still locked in RewardVideoAlertDialog shows only its tag. Clicks open store or
 * detail screens, pass the payload to the ParcelListener, start a download that redraws the
 * adapter, or open the reward dialog.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantavel.colorcam.engine.filter.FilterGroup;
import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.List;

public final class HomeHeroDelegate extends ItemDelegate {
	DataSetChangeListener adapter;
	private HomeAdapter.ParcelListener listener;
	private Activity activity;

	/**
	 * Casts without a check, so a non-HomeItem throws ClassCastException; only type 11 is claimed.
	 */
	@Override public final boolean isForViewType(Object item) {
		HomeItem homeItem = (HomeItem) item;
		return homeItem.type == 11;
	}

	public HomeHeroDelegate(Activity activity, DataSetChangeListener adapter, HomeAdapter.ParcelListener listener) {
		this.adapter = adapter;
		this.listener = listener;
		this.activity = activity;
	}

	@Override
	public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		// The holder resolves every child view once, so bindViewHolder only reads its fields.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jj, parent, false);
		return new CardViewHolder(view);
	}

	/**
	 * Both cover handlers start the same download with the image now in this holder; the activity
	 * is passed in and shadows the field of the same name inside showAdDialog.
	 */
	private void onCoverClick2(MaterialItem item, CardViewHolder viewHolder, View v) {
		showAdDialog(item.resolveDoc(), viewHolder.image.getDrawable(), activity);
	}

	private void onCoverClick(MaterialItem item, CardViewHolder viewHolder, View v) {
		showAdDialog(item.resolveDoc(), viewHolder.image.getDrawable(), activity);
	}

	/**
	 * Only Filter and LiveSticker get a category, and Sticker passes null; refresh redraws the
	 * whole adapter when the dialog calls back.
	 */
	private void onMoreClick(MaterialItem item, View v) {
		String category = null;
		if ("Filter".equals(item.materialType)) {
			category = "filter";
		} else if ("LiveSticker".equals(item.materialType)) {
			category = "livesticker";
		}
		RewardVideoAlertDialog.show(activity, this::refresh, item.getKey(), category,
		                            "home");
	}

	private void refresh() {
		adapter.notifyDataSetChangedNow();
	}

	/**
	 * Static because it needs only the clicked view's context; unlike openLiveStickers, it adds no
	 * interstitial extra and logs no event.
	 */
	private static void openFilterGroup(FilterGroup group, View v) {
		Context context = v.getContext();
		Intent intent = new Intent(context, FilterStoreActivity.class);
		intent.putExtra("from", "home");
		intent.putExtra("filter_info_bundle", group);
		intent.putExtra("entry_from", 2);
		context.startActivity(intent);
	}

	private void onFilterSelected(FilterInfo info, View v) {
		if (listener != null) {
			listener.onParcel(info);
		}
	}

	/**
	 * The item is passed in because the method is static; the event carries an explicit name key
	 * before the item name.
	 */
	private static void openStickerGroup(StickerGroup group, MaterialItem item, View v) {
		Context context = v.getContext();
		Intent intent = new Intent(context, StickerGroupDetailActivity.class);
		intent.putExtra("sticker_group_bundle", group);
		intent.putExtra("from", "home");
		intent.putExtra("entry_from", 2);
		context.startActivity(intent);

		Analytics.logEvent("home_newnhot_card_clicked", "name", item.name);
	}

	private void onStickerSelected(StickerGroup group, View v) {
		if (listener != null) {
			listener.onParcel(group);
		}
	}

	/**
	 * Opens the live sticker tab rather than a screen for this item, so the item is used only for
	 * the analytics name.
	 */
	private static void openLiveStickers(MaterialItem item, View v) {
		Context context = v.getContext();
		Intent intent = new Intent(context, FilterActivity.class);
		intent.putExtra("intent_key_default_tab", "tab_live_sticker");
		intent.putExtra("entry_from", 2);
		intent.putExtra("extra_show_interstitial_entry_ad", true);
		context.startActivity(intent);

		Analytics.logEvent("home_newhot_card_clicked", item.name);
		SessionFlags.getInstance();
	}

	private void onLiveStickerSelected(LiveSticker info, View v) {
		if (listener != null) {
			listener.onParcel(info);
		}
	}

	/**
	 * onProceed redraws all rows so that bindViewHolder re-runs its visibility rules; onFinish is
	 * empty.
	 */
	private void showAdDialog(DownloadTask document, Drawable drawable, Activity activity) {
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
		HomeItem model = (HomeItem) modelObj;
		CardViewHolder h = (CardViewHolder) viewHolder;
		// content is dereferenced on every bind, full or partial, so it must be non-null.
		MaterialItem i = model.content;

		// On a full bind the listeners capture this bind's item and holder, so a recycled holder
		// drops the handlers of the item it showed before.
		if (payloads.isEmpty()) {
			ImageLoader3.with(AppContext.getContext()).load(i.subtitle).into(h.image);

			h.cover.setBackground(ButtonDrawables.createWhiteRippleDrawable(AppContext.getContext().getResources().getDimension(R.dimen.na) / 2));
			h.actionButton.setBackground(ButtonDrawables.createOverlayDrawable(100));
			h.cover.setOnClickListener(v -> onCoverClick2(i, h, v));
			h.lockIcon.setOnClickListener(v -> onCoverClick(i, h, v));

			h.tag.setOnClickListener(v -> onMoreClick(i, v));

			h.title.setText(i.displayName);

			// A null materialType throws here; an unknown type keeps the background and the card
			// and action listeners from the holder's previous item.
			switch (i.materialType) {
			case "Filter":
				FilterInfo filterInfo = (FilterInfo) i.payload;
				if (filterInfo == null) {
					filterInfo = new FilterInfo(i.name, i.displayName, "", "lookup", "");
				}
				FilterGroup target = null;
				List<FilterGroup> groups = FilterRepository.getFilterGroups();
				// Because break exits only the inner loop, the last group holding a filter of this
				// name wins. With none, the first group is used, which needs a non-empty list.
				for (FilterGroup g : groups) {
					for (FilterInfo f : g.filterInfos) {
						if (TextUtils.equals(f.filterName, filterInfo.filterName)) {
							target = g;
							break;
						}
					}
				}
				if (target == null) {
					target = FilterRepository.getFilterGroups().get(0);
				}
				h.background.setBackgroundResource(R.drawable.a2x);
				// The lambdas need effectively final copies because target and filterInfo are
				// reassigned above.
				final FilterGroup target1 = target;
				h.card.setOnClickListener(v -> openFilterGroup(target1, v));
				final FilterInfo info = filterInfo;
				h.actionButton.setOnClickListener(v -> onFilterSelected(info, v));
				break;
			case "Sticker":
				StickerGroup stickerGroup = (StickerGroup) i.payload;
				h.background.setBackgroundResource(R.drawable.a3c);
				h.card.setOnClickListener(v -> openStickerGroup(stickerGroup, i, v));
				h.actionButton.setOnClickListener(v -> onStickerSelected(stickerGroup, v));
				break;
			case "LiveSticker":
				LiveSticker ls = (LiveSticker) i.payload;
				h.background.setBackgroundResource(R.drawable.a3_);
				h.card.setOnClickListener(v -> openLiveStickers(i, v));
				h.actionButton.setOnClickListener(v -> onLiveStickerSelected(ls, v));
				break;
			}

			h.progress.setVisibility(View.GONE);
			// Ready items show the action button. Otherwise lockIcon shows when unlocking is
			// required and enabled or premium is required and missing, and the cover shows in
			// every other case.
			if (i.isReady()) {
				h.cover.setVisibility(View.GONE);
				h.lockIcon.setVisibility(View.GONE);
				h.actionButton.setVisibility(View.VISIBLE);
			} else {
				if (i.requiresUnlock && ConfigFlags.isUnlockEnabled()
				    || i.requiresPremium && !AdManager.getInstance().isPremium()) {
					h.cover.setVisibility(View.GONE);
					h.lockIcon.setVisibility(View.VISIBLE);
				} else {
					h.cover.setVisibility(View.VISIBLE);
					h.lockIcon.setVisibility(View.GONE);
				}
				h.actionButton.setVisibility(View.GONE);
			}

			if (i.hidden && RewardVideoAlertDialog.isLocked(i.getKey())) {
				h.tag.setVisibility(View.VISIBLE);
				h.cover.setVisibility(View.GONE);
				h.lockIcon.setVisibility(View.GONE);
				h.actionButton.setVisibility(View.GONE);
			} else {
				h.tag.setVisibility(View.GONE);
			}
		} else if (payloads.contains(101)) {
			// 101 is checked before -1, so it wins when both are present; any other payload leaves
			// these four views as they were.
			h.progress.setVisibility(View.GONE);
			h.cover.setVisibility(View.GONE);
			h.lockIcon.setVisibility(View.GONE);
			h.actionButton.setVisibility(View.VISIBLE);
		} else if (payloads.contains(-1)) {
			h.progress.setVisibility(View.GONE);
			h.cover.setVisibility(View.VISIBLE);
			h.lockIcon.setVisibility(View.GONE);
			h.actionButton.setVisibility(View.GONE);
		}
		// Runs after every bind, full or partial, so a hidden, locked item always ends with only
		// the tag visible; on a full bind it repeats the check above.
		if (i.hidden && RewardVideoAlertDialog.isLocked(i.getKey())) {
			h.tag.setVisibility(View.VISIBLE);
			h.progress.setVisibility(View.GONE);
			h.cover.setVisibility(View.GONE);
			h.lockIcon.setVisibility(View.GONE);
			h.actionButton.setVisibility(View.GONE);
		} else {
			h.tag.setVisibility(View.GONE);
		}
	}

	@Override
	public final int getSpanCount() {
		return 1;
	}

	/**
	 * Finds each child view once when the holder is created, so bindViewHolder avoids
	 * findViewById.
	 */
	public final class CardViewHolder extends RecyclerView.ViewHolder {
		ViewGroup container;
		ImageView image;
		CardView card;

		ImageView background;
		ImageView cover;
		ImageView lockIcon;

		TextView title;
		TextView actionButton;
		ImageView tag;

		ProgressBar progress;

		CardViewHolder(View itemView) {
			super(itemView);

			// The cover and lock views here are adr and ads, not the adp and adq ids the
			// two-column card toggles.
			cover = (ImageView) itemView.findViewById(R.id.adr);
			background = (ImageView) itemView.findViewById(R.id.aeq);
			title = (TextView) itemView.findViewById(R.id.bat);
			container = (ViewGroup) itemView.findViewById(R.id.axs);
			image = (ImageView) itemView.findViewById(R.id.ad3);
			card = (CardView) itemView.findViewById(R.id.nc);
			actionButton = (TextView) itemView.findViewById(R.id.ba3);
			progress = (ProgressBar) itemView.findViewById(R.id.a8t);
			lockIcon = (ImageView) itemView.findViewById(R.id.ads);
			tag = (ImageView) itemView.findViewById(R.id.aww);
		}
	}
}
