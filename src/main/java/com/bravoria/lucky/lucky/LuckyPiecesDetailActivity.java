/*
 * Shows how many pieces of one prize the user has collected, choosing the prize from the
 * "key_type" intent extra and logging the opening source from the detailPageFrom extra. onCreate
 * closes the screen when the type is empty or has no matching prize. Otherwise it sets a title
 * from the prize type and renders piece.pieces three times: a weighted grid of all pieces, a row
 * of the first five with their counts, and a GridView filled through PiecesAdapter for the pieces
 * from index 5 on. Pieces with a count of zero or less are shown dimmed or in grayscale, and each
 * image listener places its own drawable.
 */
package com.bravoria.lucky.lucky;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoria.lucky.lucky.view.TextViewOutline;
import com.priledor.style.picscollage.Analytics;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.BaseActivity;
import com.priledor.style.picscollage.ImageLoadException;
import com.priledor.style.picscollage.ImageLoader3;
import com.priledor.style.picscollage.ImageRequest;
import com.priledor.style.picscollage.ImageRequestListener;
import com.priledor.style.picscollage.LuckyManager;
import com.priledor.style.picscollage.LuckyR;
import com.priledor.style.picscollage.UiUtils;
import com.priledor.style.picscollage.Prize;

import java.util.HashMap;
import java.util.List;

public class LuckyPiecesDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An absent or empty source is logged as "none".
		String from = getIntent().getStringExtra(detailPageFrom);
		from = TextUtils.isEmpty(from)?"none":from;
		Analytics.logEvent("details_page_show","from",from);
		setContentView(LuckyR.layout.lucky_collected_piece_page);

		String giftType = getIntent().getStringExtra("key_type");
		// Each finish() is followed by return, so the rest of onCreate does not run against a
		// missing type or prize.
		if (TextUtils.isEmpty(giftType)) {
			finish();
			return;
		}
		findViewById(LuckyR.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextViewOutline title = (TextViewOutline) findViewById(LuckyR.id.tv_detail_title);
		TextView collectCount = (TextView) findViewById(LuckyR.id.tv_collect_text);
		HashMap<String, Prize> pieces = LuckyManager.getPrizes();
		final Prize piece = pieces.get(giftType);
		if (piece == null) {
			finish();
			return;
		}
		collectCount.setText(getString(LuckyR.string.lucky_piece_detail_collect_Text, piece.progress));
		// Stays "Gift" when the prize type is null or matches none of the five cases.
		String titleText = "Gift";
		if (piece.type != null) {
			switch (piece.type) {
				case "lipstick":
					titleText = AppContext.getContext().getString(LuckyR.string.redeem_lips_set);
					break;
				case "skincare":
					titleText = AppContext.getContext().getString(LuckyR.string.redeem_makeup_set);
					break;
				case "100egift":
					titleText = AppContext.getContext().getString(LuckyR.string.redeem_gf_100);
					break;
				case "50egift":
					titleText = AppContext.getContext().getString(LuckyR.string.redeem_gf_50);
					break;
				case "25egift":
					titleText = AppContext.getContext().getString(LuckyR.string.redeem_gf_25);
					break;
			}
		}
		title.setText(titleText);
		GridLayout layout = (GridLayout) findViewById(LuckyR.id.grid_layout);
		final List<Prize.Piece> pieceList = piece.pieces;
		for (final Prize.Piece item : pieceList) {
			// Zero width and height with weight 1f in both specs split the grid's space evenly
			// among the cells.
			GridLayout.LayoutParams gp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
					GridLayout.spec(GridLayout.UNDEFINED, 1f));

			gp.height = 0;
			gp.width = 0;
			View view = View.inflate(this, LuckyR.layout.lucky_collect_item_view, null);
			final TextView tvNumber = (TextView) view.findViewById(LuckyR.id.tv_number);
			final ImageView pieceBg = (ImageView) view.findViewById(LuckyR.id.iv_piece);

			final ImageRequest with = ImageLoader3.with(AppContext.getContext()).load(item.imageUrl);
			with.listener(new ImageRequestListener() {
				@Override
				public boolean onResourceReady(Object drawable) {
					Drawable dr = (Drawable)drawable;
					// An uncollected piece gets the image as background and a number at 30% alpha;
					// a collected piece gets it as the image at full alpha.
					if (item.count <= 0) {
						pieceBg.setBackground(dr);
						tvNumber.setAlpha(0.3f);
					} else {
						pieceBg.setImageDrawable(dr);
						tvNumber.setAlpha(1.0f);
					}
					return true;
				}

				@Override
				public boolean onLoadFailed(ImageLoadException glideException) {
					return false;
				}
			});
			with.preload();
			// The shown label is index + 1, so index 0 is labelled "1".
			tvNumber.setText(String.valueOf(item.index + 1));
			view.setLayoutParams(gp);
			layout.addView(view, gp);
		}

		GridLayout pieceLayout = (GridLayout) findViewById(LuckyR.id.gl_piece_row1);
		// Reads exactly the first five pieces; with fewer than five entries, pieceList.get throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < 5; i++) {
			final Prize.Piece pieceItem = pieceList.get(i);
			GridLayout.LayoutParams gp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
					GridLayout.spec(GridLayout.UNDEFINED, 1f));
            gp.height = 0;
            gp.width = 0;

			View view = View.inflate(this, LuckyR.layout.lucky_collect_pieces_item_view, null);
			TextView tvNumber = (TextView) view.findViewById(LuckyR.id.tv_number);
			TextView tvCollectNumber = (TextView) view.findViewById(LuckyR.id.tv_collect_number);
			final ImageView pieceImage = (ImageView) view.findViewById(LuckyR.id.iv_piece_image);
			TextView tvNoCollect = (TextView) view.findViewById(LuckyR.id.tv_no_collect);
            if (pieceItem.count <= 0) {
                tvNoCollect.setVisibility(View.VISIBLE);
                tvCollectNumber.setVisibility(View.INVISIBLE);
            } else {
                // A count of 2 is shown as "×2".
                tvCollectNumber.setText("×" + pieceItem.count);
                tvNoCollect.setVisibility(View.INVISIBLE);
                tvCollectNumber.setVisibility(View.VISIBLE);
            }
			// Labels come from the loop counter, so the row reads "1." through "5." whatever each
			// piece's index is.
			tvNumber.setText(String.format("%s.", String.valueOf( i + 1)));

			final ImageRequest with = ImageLoader3.with(AppContext.getContext()).load(pieceItem.imageUrl);
			with.listener(new ImageRequestListener() {
				@Override
				public boolean onResourceReady(Object drawable) {
                    Drawable dr = (Drawable)drawable;
					if (pieceItem.count <= 0) {
						pieceImage.setImageDrawable(toGrayscale(dr));
					} else {
						pieceImage.setImageDrawable(dr);
					}
					return true;
				}

				@Override
				public boolean onLoadFailed(ImageLoadException glideException) {
					return false;
				}
			});
			with.preload();

			view.setLayoutParams(gp);
            pieceLayout.addView(view);
		}

		GridView pieceLayout2 = (GridView) findViewById(LuckyR.id.gl_piece_row2);
		// The GridView continues after the five pieces shown in the row above.
		pieceLayout2.setAdapter(new PiecesAdapter(pieceList));

		View actionView = findViewById(LuckyR.id.iv_action);
		actionView.setBackground(UiUtils.createSelector(LuckyR.drawable.lucky_action_button_normal, LuckyR.drawable.lucky_action_button_select));
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Setting the saturation to 0 removes all colour. The filter is applied to the given drawable
	 * itself, which is then returned.
	 */
	protected static Drawable toGrayscale(Drawable dr) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		dr.setColorFilter(filter);
		return dr;
	}

	/**
	 * Intent extra key that onCreate reads for the "from" value of the analytics event.
	 */
	public static String detailPageFrom = "detail_page_from";

	/**
	 * Presents the piece list starting at index skipCount. For example, with 12 pieces getCount
	 * returns 7, and GridView position 0 maps to pieces[5], labelled "6.".
	 */
	final class PiecesAdapter extends BaseAdapter {
		private List<Prize.Piece> pieces;
		private int skipCount;

		public PiecesAdapter(List<Prize.Piece> pieces) {
			this.pieces = pieces;
			skipCount = 5;
		}

		@Override
		public int getCount() {
			return pieces.size() - skipCount;
		}

		@Override
		public Object getItem(int position) {
			return pieces.get(position + skipCount);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Shifts the GridView position into the full list, so both the lookup and the label
			// use the real list index.
			position += skipCount;
			final Prize.Piece item = pieces.get(position);
			// A new view is inflated on every call and convertView is ignored, so each listener
			// writes only to a view of its own.
			View view = View.inflate(AppContext.getContext(), LuckyR.layout.lucky_collect_pieces_item_view, null);
			TextView tvNumber = (TextView) view.findViewById(LuckyR.id.tv_number);
			TextView tvCollectNumber = (TextView) view.findViewById(LuckyR.id.tv_collect_number);
			TextView tvNoCollect = (TextView) view.findViewById(LuckyR.id.tv_no_collect);
            if (item.count <= 0) {
                tvNoCollect.setVisibility(View.VISIBLE);
                tvCollectNumber.setVisibility(View.INVISIBLE);
            } else {
                tvNoCollect.setVisibility(View.INVISIBLE);
                tvCollectNumber.setText("×" + item.count);
                tvCollectNumber.setVisibility(View.VISIBLE);
            }

			final ImageView pieceImage = (ImageView) view.findViewById(LuckyR.id.iv_piece_image);
			tvNumber.setText(String.format("%s.", String.valueOf(position + 1)));
			final ImageRequest with = ImageLoader3.with(AppContext.getContext()).load(item.imageUrl);
			with.listener(new ImageRequestListener() {
				@Override
				public boolean onResourceReady(Object drawable) {
					Drawable dr = (Drawable)drawable;
					if (item.count <= 0) {
						pieceImage.setImageDrawable(toGrayscale(dr));
					} else {
						pieceImage.setImageDrawable(dr);
					}
					return true;
				}

				@Override
				public boolean onLoadFailed(ImageLoadException glideException) {
					return false;
				}
			});
			with.preload();
			return view;
		}
	}
}
