/*
 * Shows zodiac signs in a three-column grid and opens the fortune screen for the chosen one. A
 * selection from ZodiacAdapter is saved through ZodiacResources and kept in zodiacNumber. The
 * fortune button passes that index as the zodiac_number extra and logs its sign name.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Zodiac sign selection screen.
 */
public class ZodiacSelectActivity extends BaseActivity implements View.OnClickListener, ZodiacAdapter.OnZodiacSelectedListener {

    /**
     * Loaded from the saved choice at construction, so the button works with the last saved sign
     * before any new selection.
     */
    private int zodiacNumber;

    public ZodiacSelectActivity() {
        zodiacNumber = ZodiacResources.loadSelectedZodiac();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.di);

        RecyclerView zodiacRecycler = (RecyclerView) findViewById(R.id.bfl);
        zodiacRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        ZodiacAdapter adapter = new ZodiacAdapter(this);
        zodiacRecycler.setAdapter(adapter);

        TextView fortuneButton = (TextView) findViewById(R.id.a5u);
        fortuneButton.setBackground(ButtonDrawables.createStrokedRippleDrawable(
                getResources().getColor(R.color.sf),
                getResources().getColor(R.color.ij),
                getResources().getColor(R.color.sk),
                getResources().getColor(R.color.sk),
                ScreenUtils4.dpToPx(1.0f),
                ScreenUtils4.dpToPx(20.0f)));
        fortuneButton.setOnClickListener(this);

        Analytics.logEvent("zodiac_select_show");
    }

    @Override
    public final void onSelected(int zodiacIndex) {
        // The choice is persisted as a sign, while the raw index is kept for the intent extra.
        Zodiac.ZodiacSign sign = Zodiac.ZodiacSign.fromIndex(zodiacIndex);
        ZodiacResources.saveSelectedZodiac(sign);
        zodiacNumber = zodiacIndex;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.a5u) {
            Intent intent = new Intent(this, ZodiacFortuneActivity.class);
            intent.putExtra("zodiac_number", zodiacNumber);
            Analytics.logEvent("zodiac_fortune_button_clicked", "zodiac", Zodiac.ZodiacSign.fromIndex(zodiacNumber).name());
            startActivity(intent);
            return;
        }
        // This id closes the screen; any other id is ignored.
        if (id == R.id.b0x) {
            finish();
        }
    }
}
