package com.priledor.style.picscollage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.module.memoryboost.normalboost.NormalBoostProvider;

/**
 * A done-page card that offers another device-care tool (the config's CardStringList names them):
 * it shows while that tool has not yet run in this session, and its button opens the tool with
 * the origin "CardList". Each tool has its own view type, as the list makes a holder per type.
 */
public final class DoneToolCard implements DoneListItem<DoneItemViewHolder> {
    static final String[] NAMES = {"MemoryBoost", "JunkClean", "CpuCooler", "BatterySaver"};

    private final String name;
    private final Context context;

    DoneToolCard(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /** The provider the done list asks for a new card of the named tool. */
    static DoneItemProvider provider(final String name) {
        return () -> new DoneToolCard(AppContext.getContext(), name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isValid() {
        switch (name) {
            case "MemoryBoost":
                return !NormalBoostProvider.isCleanValidInCurrentSession();
            case "JunkClean":
                return !JunkCleanPrefs.isCleanValidInSession();
            case "CpuCooler":
                return CpuCoolerHelper.getInstance().isCoolerNotRunning();
            default:
                return !BatterySaverContentProvider.getCleanValidInCurrentSession();
        }
    }

    @Override
    public int getViewType() {
        return 1 + java.util.Arrays.asList(NAMES).indexOf(name);
    }

    @Override
    public DoneItemViewHolder createViewHolder() {
        View card = LayoutInflater.from(context).inflate(R.layout.item_done_tool_card, null);
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int icon;
        int title;
        int text;
        switch (name) {
            case "MemoryBoost":
                icon = R.drawable.ih;
                title = R.string.memory_boost;
                text = R.string.done_card_boost;
                break;
            case "JunkClean":
                icon = R.drawable.ic_list_fold_junk;
                title = R.string.clean;
                text = R.string.done_card_junk;
                break;
            case "CpuCooler":
                icon = R.drawable.ii;
                title = R.string.cpucooler_appbar_title;
                text = R.string.done_card_cpu;
                break;
            default:
                icon = R.drawable.ig;
                title = R.string.battery_title;
                text = R.string.done_card_battery;
                break;
        }
        ((ImageView) card.findViewById(R.id.done_card_icon)).setImageResource(icon);
        ((TextView) card.findViewById(R.id.done_card_title)).setText(title);
        ((TextView) card.findViewById(R.id.done_card_text)).setText(text);
        card.findViewById(R.id.done_card_button).setOnClickListener(v -> {
            switch (name) {
                case "MemoryBoost":
                    BoostLauncher.launchMemoryBoost(v.getContext(), "CardList");
                    break;
                case "JunkClean":
                    BoostLauncher.launchJunkClean(v.getContext(), "CardList");
                    break;
                case "CpuCooler":
                    BoostLauncher.launchCpuCooler(v.getContext(), "CardList");
                    break;
                default:
                    BoostLauncher.launchBatterySaver(v.getContext(), "CardList");
                    break;
            }
        });
        return new DoneItemViewHolder(card) {
        };
    }
}
