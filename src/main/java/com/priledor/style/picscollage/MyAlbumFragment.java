/*
 * Album grid page for the newest album id in the AlbumManager cache, titled with R.string.bz,
 * which becomeHidden returns. When marked visible with non-empty urls, it shows a one-time guide
 * tip below the second list item. The tip sits over a full-screen tinted bitmap with a transparent
 * hole over that item. onAlbumsChanged redraws the adapter when the newest album id is among the
 * changed ids, and skips the redraw when it is not.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public final class MyAlbumFragment extends AlbumGridFragment2 {
	String title;
	private View contentView;

	@Override
	public final String becomeHidden() {
		return this.title;
	}

	@Override
	public final void markVisible() {
		super.markVisible();
		if (this.urls != null && !this.urls.isEmpty()) {
			//延迟显示引导，等待列表布局完成
			MyAlbumFragment self = this;
			// The 300 ms delay lets the RecyclerView lay out its rows so findViewByPosition(1) can
			// return a view.
			new Handler().postDelayed(() -> self.showCheckboxes(), 300L);
		}

		//记录访问
		AlbumSettings.isAlbumPinningDisabled();
		Analytics.logEvent("album_tab_myAlbum_viewed");
	}

	//在第二个item下方显示一次性的引导提示
	private void showCheckboxes() {
		// The shown flag is set before the view lookup, so if the second item is not laid out the
		// guide is not tried again later.
		if (isAdded() && !CameraPreferences.isBigCameraGuideShown()) {
			CameraPreferences.setBigCameraGuideShown();
			RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();

			final Context context = getContext();

			// Position 1 is the second item. It returns early when that row has no view yet.
			View guideView = layoutManager.findViewByPosition(1);
			if (!isAdded() || guideView == null) {
				return;
			}

			int anchorWidth = guideView.getWidth();
			int anchorHeight = guideView.getHeight();
			int[] location = new int[2];
			guideView.getLocationOnScreen(location);
			// Holds the item's screen bounds, which become the transparent hole in the overlay.
			final RectF rect = new RectF((float) location[0], (float) location[1], (float) (location[0] +
							anchorWidth),
					(float) (location[1] + anchorHeight));
			// The arrow points three quarters across the item and 8 dp below its bottom. For
			// example, an item at x=100 with width 400 gives an anchor x of 100+300=400.
			location[0] += anchorWidth * 3 / 4;
			location[1] += anchorHeight + DisplayUtils2.dpToPx(8.0F);

			guideView = LayoutInflater.from(context).inflate(R.layout.ol, null);
			TextView textView = (TextView) guideView.findViewById(R.id.b8n);
			textView.setText(R.string.t4);
			Button button = (Button) guideView.findViewById(R.id.ls);
			button.setBackground(ButtonDrawables.createColoredRippleDrawable(context.getResources().getColor
							(R.color.fu),
					context.getResources().getDimension(R.dimen.mq)));

			final int realWidth = DisplayUtils.getRealWidth();

			Point point = new Point();
			getActivity().getWindowManager().getDefaultDisplay().getSize(point);
			final TipBuilder overlay = new TipBuilder(context)
					.setContentView(guideView)
					.setArrowSize((int) (((double) realWidth * 0.114D)), (int) ((double) realWidth * 0.058D))
					.setBackgroundColor(context.getResources().getColor(R.color.rt));
			overlay.anchorLocation = location;
			final TipBuilder tipOverlay = overlay
					.setArrowDirection(1).setOutsideTouchable(false)
					.setFocusable(true)
					.setAnimationAlpha(0.0F, 1.0F);

			int color = context.getResources().getColor(R.color.mp);

			//全屏遮罩，在anchor处挖空
			Bitmap newBmp = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBmp);
			canvas.drawColor(color);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawRect(rect, paint); //画出anchor
			canvas.save();

			BitmapDrawable drawable = new BitmapDrawable(newBmp);
			tipOverlay.rootView.setBackground(drawable);

			final TipBuilder tip = tipOverlay.show();
			// The tip's only button closes it. The tip is built with outside touches disabled.
			button.setOnClickListener(v -> dismissOverlay(tip, v));
		}
	}

	private static void dismissOverlay(TipBuilder tip, View v) {
		tip.dismiss();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlbumSettings.isAlbumPinningDisabled();
		// becomeHidden returns this title, which stays null until onCreate runs.
		this.title = this.getString(R.string.bz);
	}

	@Override
	protected final void initViews(View contentView) {
		// Stored before super.initViews runs. onAlbumsChanged checks it for null before acting on
		// the view.
		this.contentView = contentView;
		super.initViews(contentView);
		AlbumSettings.isAlbumPinningDisabled();
	}

	@Override
	public final void onAlbumsChanged(List<String> albumIds) {
		Logger.debug("MyAlbumFragment onMediaChanged " + Arrays.toString(albumIds.toArray()));
		String priorityAlbumId;
		if ((priorityAlbumId = AlbumManager.getInstance().mCache.getNewestAlbumId()) == null && AlbumManager
				.getInstance().mCache.getNewestAlbumId() ==
				null) {
			if (this.contentView != null) {
				AlbumSettings.isAlbumPinningDisabled();
			}
		} else if (priorityAlbumId != null && priorityAlbumId.equals(AlbumManager.getInstance().mCache.getNewestAlbumId()) && !albumIds
				.contains
						(priorityAlbumId)) {
			//当前相册不在变化之列，无需刷新
		} else {
			if (this.adapter != null) {
				// Points the adapter at the newest album with the host activity's selectedPhotos,
				// then resets the layout and redraws every item.
				adapter.setFolder(AlbumManager.getInstance().mCache.getNewestAlbumId(), ((PhotoAlbumActivity) getActivity()).selectedPhotos);
				this.adapter.resetLayout();
				adapter.notifyDataSetChanged();

				if (this.contentView != null) {
					AlbumSettings.isAlbumPinningDisabled();
				}
			}
		}
	}

	@Override
	protected final String getAlbumId() {
		// Always reads the newest album id from the cache, so this grid follows whichever album is
		// newest.
		return AlbumManager.getInstance().mCache.getNewestAlbumId();
	}
}
