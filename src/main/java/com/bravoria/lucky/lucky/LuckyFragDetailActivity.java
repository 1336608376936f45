/*
 * Shows the collection progress for one prize type, named by the "key_type" extra that start()
 * puts into the intent. onCreate picks the title and subtitle for that type, then looks up the
 * prize in LuckyManager and adds one grid cell per piece. Each cell shows a position label and the
 * owned count, and its image is delivered asynchronously to a listener. Pieces with a count of
 * zero or less are drawn faded. The redeem button only shows a toast message.
 */
package com.bravoria.lucky.lucky;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.BaseActivity;
import com.priledor.style.picscollage.LuckyManager;
import com.priledor.style.picscollage.ImageLoadException;
import com.priledor.style.picscollage.ImageLoader3;
import com.priledor.style.picscollage.ImageRequest;
import com.priledor.style.picscollage.ImageRequestListener;
import com.priledor.style.picscollage.UiUtils;
import com.priledor.style.picscollage.Prize;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.ToastUtil;

import java.util.List;

public class LuckyFragDetailActivity extends BaseActivity {
    private String couponType;

    /**
     * The extra key here must match the one onCreate reads back.
     */
    public static void start(final Activity activity, final String couponType) {
        final Intent intent = new Intent(activity, LuckyFragDetailActivity.class);
        intent.putExtra("key_type", couponType);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frag_detail);
        couponType = getIntent().getStringExtra("key_type");

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this::onBackClick);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvSubtitle = (TextView) findViewById(R.id.tv_subtitle);

        // Types outside these five cases leave the title and subtitle as the layout defines them.
        switch (couponType) {
            case "lipstick":
                tvTitle.setText(getString(R.string.cosmetics));
                tvSubtitle.setText(getString(R.string.tf_title));
                break;

            case "skincare":
                tvTitle.setText(getString(R.string.cosmetics));
                tvSubtitle.setText(getString(R.string.lancome_title));
                break;

            case "25egift":
                tvTitle.setText(getString(R.string.gift_cards));
                tvSubtitle.setText(getString(R.string.redeem_gf_25));
                break;

            case "50egift":
                tvTitle.setText(getString(R.string.gift_cards));
                tvSubtitle.setText(getString(R.string.redeem_gf_50));
                break;

            case "100egift":
                tvTitle.setText(getString(R.string.gift_cards));
                tvSubtitle.setText(getString(R.string.redeem_gf_100));
                break;
        }

        ((ImageView) findViewById(R.id.iv_action)).setOnClickListener(this::onRedeemClick);

        // When the map has no entry for this type, the grid gets no cells and the screen shows
        // only the titles.
        Prize couponGroup = LuckyManager.getPrizes().get(couponType);
        if (couponGroup != null) {
            // Labels cells by position, so the first piece is "I" and the ninth is "IX".
            String[] numbers = {"I",
                    "II",
                    "III",
                    "IV",
                    "V",
                    "VI",
                    "VII",
                    "VIII",
                    "IX"};

            GridLayout grid = (GridLayout) findViewById(R.id.grid_layout);
            List<Prize.Piece> items = couponGroup.pieces;
            for (int i = 0; i < items.size(); i++) {
                final Prize.Piece item = items.get(i);
                // Both specs have weight 1, and width and height are 0, so all cells share the
                // grid's rows and columns evenly instead of sizing to their content.
                GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                param.height = 0;
                param.width = 0;
                View itemView = View.inflate(this, R.layout.lucky_collect_item_view, null);
                final TextView numberView = (TextView) itemView.findViewById(R.id.tv_number);
                final TextView pieceNumberView = (TextView) itemView.findViewById(R.id.tv_piece_number);
                final ImageView pieceImage = (ImageView) itemView.findViewById(R.id.iv_piece);
                // Uses the application context rather than the activity for the image request.
                ImageRequest request = ImageLoader3.with(AppContext.getContext()).load(item.imageUrl);
                request.listener(new ImageRequestListener() {
                    @Override
                    public boolean onResourceReady(final Object resource) {
                        final Drawable drawable = (Drawable) resource;
                        // Pieces not collected yet are shown faded.
                        if (item.count <= 0) {
                            // Faded pieces also drop the view's background, so only the dimmed
                            // image shows.
                            pieceImage.setBackground(null);
                            pieceImage.setImageDrawable(drawable);
                            // Saturation 0.3 keeps 30% of the color, and alpha 127 out of 255
                            // draws the image at about half opacity.
                            float saturation = 0.3f;
                            ColorMatrix cm = new ColorMatrix();
                            cm.setSaturation(saturation);
                            pieceImage.setColorFilter(new ColorMatrixColorFilter(cm));
                            pieceImage.setImageAlpha(127);
                        } else {
                            // Collected pieces show the image unchanged with no filter.
                            pieceImage.setImageDrawable(drawable);
                        }
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(final ImageLoadException loadException) {
                        return false;
                    }
                });
                // Preload fetches the image without a target view; it reaches pieceImage only
                // through the listener above.
                request.preload();
                numberView.setText(numbers[i]);
                pieceNumberView.setVisibility(View.VISIBLE);
                // The count is formatted with the lucky_pieces_num string, so the cell shows how
                // many copies of this piece are owned, including zero.
                pieceNumberView.setText(String.format(getString(R.string.lucky_pieces_num), item.count));
                itemView.setLayoutParams(param);
                grid.addView(itemView, param);
                // The rectangle background is set only when a ninth piece is added, that is at
                // index 8, so prizes with fewer pieces keep the grid's default background.
                if (i == 8) {
                    grid.setBackgroundResource(R.drawable.rectangle);
                }
            }
        }
    }

    private void onBackClick(final View view) {
        finish();
    }

    /**
     * Redeeming does not change any prize data here; it only shows a message.
     */
    private void onRedeemClick(final View view) {
        ToastUtil.showToast(getString(R.string.redeem_msg));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        UiUtils.setupWindow(this);
        // Fullscreen is added after the shared window setup, as on the coupon screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
