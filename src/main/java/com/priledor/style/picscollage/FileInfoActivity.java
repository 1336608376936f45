/*
 * Shows the details of one album media item passed in the launching intent as a vertical list of
 * label and value rows. onCreate reads the serialized item and builds a list of two-element string
 * arrays, each holding label text from a string resource and a formatted value. It hands that list
 * to InfoAdapter, which inflates one row per entry and fills its two text views through
 * InfoViewHolder. DividerItemDecoration draws the theme's list divider under each row and reserves
 * room for it. The toolbar's up button closes the screen.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileInfoActivity extends SessionTrackingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b9n);
        toolbar.setTitle(R.string.ar);
        setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Without this extra the RecyclerView never gets an adapter, so the list stays empty.
        if (getIntent().getSerializableExtra("intent_key_info")!=null){
            //get info
            AlbumManager.MediaItem albumItem = (AlbumManager.MediaItem) getIntent()
                    .getSerializableExtra("intent_key_info");
            // Twelve-hour clock with an AM/PM marker; month abbreviation and marker text follow
            // the device's default locale.
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
            // Each entry is {label, value}: InfoAdapter binds index 0 to the label view and index
            // 1 to the value view, so the order added here is the display order.
            List<String[]> infoList=new ArrayList<>();
            infoList.add(new String[]{getString(R.string.abg),albumItem.displayName});
            infoList.add(new String[]{getString(R.string.abh),albumItem.path});
            infoList.add(new String[]{getString(R.string.aba),albumItem.albumName});
            // The Date constructor reads dateTaken as milliseconds since the epoch.
            infoList.add(new String[]{getString(R.string.abb),
                    simpleDateFormat
                            .format(new Date(albumItem.dateTaken))});
            infoList.add(new String[]{getString(R.string.abd),albumItem.resolution});
            // human-readable size with binary units
            long size = albumItem.size;
            String sizeText;
            // Below 1024 the raw byte count is shown, e.g. 512 gives "512 B".
            if (size < 1024L) {
                sizeText = size + " B";
            } else {
                // exp is the floor of log base 1024 of size, the number of times 1024 fits: 1536
                // gives a ratio of about 1.06, so exp is 1 (K); 3,500,000 gives about 2.16, so exp
                // is 2 (M).
                int exp = (int) (Math.log(size) / Math.log(1024.0));
                // size is at least 1024 here, so exp is at least 1 and exp - 1 starts at K; a long
                // stays below 1024^7, which keeps exp at most 6 (E).
                String unit = "KMGTPE".charAt(exp - 1) + "";
                // Scales to the chosen unit with one decimal, e.g. 1536 / 1024 = 1.5 gives "1.5
                // KB"; String.format uses the default locale, so the decimal separator may be a
                // comma.
                sizeText = String.format("%.1f %sB", size / Math.pow(1024.0, exp), unit);
            }
            infoList.add(new String[]{getString(R.string.abe),
                    sizeText});
            infoList.add(new String[]{getString(R.string.abc),albumItem.mimeType});
            //init list
            RecyclerView recyclerView= (RecyclerView) findViewById(R.id.aw1);
            recyclerView.setLayoutManager(new LinearLayoutManager
                    (this,LinearLayoutManager.VERTICAL,false));
            recyclerView.addItemDecoration(new DividerItemDecoration(this));
            recyclerView.setAdapter(new InfoAdapter(infoList));

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate reports android.R.id.home; finishing and returning true
        // consumes the event.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the label and value text views of one inflated row so binding does not look them up
     * again.
     */
    public static final class InfoViewHolder extends RecyclerView.ViewHolder {
        TextView label,value;

        public InfoViewHolder(View itemView) {
            super(itemView);
            label= (TextView) itemView.findViewById(R.id.vg);
            value= (TextView) itemView.findViewById(R.id.vx);
        }
    }

    /**
     * Turns each {label, value} array into one row; the list is kept as given and read on every
     * bind.
     */
    public static final class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<String[]> items;

        public InfoAdapter(List<String[]> items) {
            this.items = items;
        }

        @Override
        public final int getItemCount() {
            // A null list is treated as empty.
            if (items==null)return 0;
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InfoViewHolder(LayoutInflater.from
                    (parent.getContext()).inflate
                    (R.layout.l3,parent,false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates InfoViewHolder and no view
            // types are used.
            InfoViewHolder infoHolder= (InfoViewHolder) holder;
            String[] strings=items.get(position);
            infoHolder.label.setText(strings[0]);
            infoHolder.value.setText(strings[1]);

        }
    }

    /**
     * Draws a divider below each row using the drawable from the theme's android:listDivider
     * attribute.
     */
    public static final class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private static final int[] dividerAttrs = {
                android.R.attr.listDivider
        };

        private Drawable divider;
        private int orientation;

        @SuppressWarnings("deprecation")
        public DividerItemDecoration(Context context) {
            // The TypedArray is recycled right after the drawable is read; only the drawable is
            // kept for drawing.
            TypedArray typedArray = context.obtainStyledAttributes(dividerAttrs);
            divider = typedArray.getDrawable(0);
            typedArray.recycle();
            orientation=LinearLayoutManager.VERTICAL;
        }

        @Override
        public final void onDraw(Canvas c, RecyclerView parent) {
            final int left;
            final int right;
            final int top;
            final int bottom;
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();

                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                            child.getLayoutParams();
                    final int childRight = child.getRight() + params.rightMargin;
                    final int childLeft = childRight + divider.getIntrinsicWidth();
                    divider.setBounds(childRight, top, childLeft, bottom);
                    divider.draw(c);
                }
            }else{
                // Dividers span the list's width inside its left and right padding.
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();

                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                            child.getLayoutParams();
                    // Each divider starts just below the child's bottom margin and is as tall as
                    // the drawable's intrinsic height, e.g. a child ending at 200 with a 4 px
                    // margin and a 2 px divider fills 204 to 206.
                    final int childBottom = child.getBottom() + params.bottomMargin;
                    final int childTop = childBottom + divider.getIntrinsicHeight();
                    divider.setBounds(left, childBottom, right, childTop);
                    divider.draw(c);
                }
            }

        }


        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
                .State state) {
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            } else {
                // Adds the divider height under every item so the band onDraw paints is not
                // covered by the next row.
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            }
        }
    }
}
