package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage editor's bottom panels. The primary panel offers Template and Ratio; each opens a
 * secondary panel with its list. Selecting a piece swaps either panel for the piece actions
 * (replace, rotate, flip, mirror). panelState: 1 primary, 2 secondary, 3 and 4 the piece panel
 * opened over the primary or the secondary one. The hosting activity listens to the lists and
 * implements EditPanelListener.
 */
public class EditFragment extends Fragment {

    public interface EditPanelListener {
        void clearPieceSelection();
    }

    public int panelState = 1;
    public View primaryPanel;
    public View secondaryPanel;
    public View pieceEditPanel;
    public FrameLayout panelContainer;
    public AnimatorSet panelAnimator;
    public Animator reverseAnimator;

    TemplateAdapter templateAdapter;
    RatioAdapter ratioAdapter;
    EditActionAdapter actionAdapter;
    private RecyclerView secondaryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int photoCount = getArguments() != null ? getArguments().getInt("photo_count", 1) : 1;

        templateAdapter = new TemplateAdapter();
        TemplateLoader loader = new TemplateLoader();
        loader.loadTemplates(photoCount, templates -> {
            // The activity starts with the first template, so it is marked selected here too.
            if (!templates.isEmpty()) {
                templates.get(0).selected = true;
                templateAdapter.selectedPosition = 0;
            }
            templateAdapter.templates = templates;
        });
        ratioAdapter = new RatioAdapter();
        ratioAdapter.ratios = RatioProvider.getRatios();
        ratioAdapter.ratios.get(0).selected = true;
        ratioAdapter.selectedPosition = 0;
        actionAdapter = new EditActionAdapter();
        actionAdapter.actions = new ArrayList<>();
        actionAdapter.actions.add(new EditAction(1, R.drawable.ic_collage_replace, R.string.collage_action_replace));
        actionAdapter.actions.add(new EditAction(2, R.drawable.ic_rotate_right, R.string.collage_action_rotate));
        actionAdapter.actions.add(new EditAction(3, R.drawable.ic_rotate_vertical, R.string.collage_action_flip));
        actionAdapter.actions.add(new EditAction(4, R.drawable.ic_rotate_horizontal, R.string.collage_action_mirror));
        if (getActivity() instanceof TemplateAdapter.OnTemplateSelectedListener) {
            templateAdapter.listener = (TemplateAdapter.OnTemplateSelectedListener) getActivity();
        }
        if (getActivity() instanceof RatioAdapter.OnRatioSelectedListener) {
            ratioAdapter.listener = (RatioAdapter.OnRatioSelectedListener) getActivity();
        }
        if (getActivity() instanceof EditActionAdapter.OnActionClickListener) {
            actionAdapter.listener = (EditActionAdapter.OnActionClickListener) getActivity();
        }

        panelContainer = new FrameLayout(context);
        int panelHeight = (int) (96 * context.getResources().getDisplayMetrics().density);

        LinearLayout primary = new LinearLayout(context);
        primary.setOrientation(LinearLayout.HORIZONTAL);
        primary.addView(createTab(context, R.string.collage_tab_template, v -> openSecondaryPanel(templateAdapter)),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        primary.addView(createTab(context, R.string.collage_tab_ratio, v -> openSecondaryPanel(ratioAdapter)),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        primaryPanel = primary;

        secondaryList = createList(context);
        secondaryPanel = secondaryList;
        secondaryPanel.setVisibility(View.GONE);

        RecyclerView actions = createList(context);
        actions.setAdapter(actionAdapter);
        pieceEditPanel = actions;
        pieceEditPanel.setVisibility(View.GONE);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);
        panelContainer.addView(primaryPanel, lp);
        panelContainer.addView(secondaryPanel, new FrameLayout.LayoutParams(lp));
        panelContainer.addView(pieceEditPanel, new FrameLayout.LayoutParams(lp));
        return panelContainer;
    }

    private static TextView createTab(Context context, int textRes, View.OnClickListener listener) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setText(textRes);
        tab.setOnClickListener(listener);
        return tab;
    }

    private static RecyclerView createList(Context context) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        return list;
    }

    final void openSecondaryPanel(RecyclerView.Adapter adapter) {
        if (panelState != 1) {
            return;
        }
        secondaryList.setAdapter(adapter);
        showOnly(secondaryPanel);
        panelState = 2;
    }

    /** Back from a list to the primary panel. */
    public final void closeSecondaryPanel() {
        if (panelState != 2) {
            return;
        }
        showOnly(primaryPanel);
        panelState = 1;
    }

    /** Drops the piece selection and closes the piece panel. */
    public final void closePieceEditPanel() {
        if (getActivity() instanceof EditPanelListener) {
            ((EditPanelListener) getActivity()).clearPieceSelection();
        }
        onPieceUnselected();
    }

    /** The piece panel gives way to the panel it was opened over. */
    public final void onPieceUnselected() {
        View panel;
        if (panelState == 3) {
            panelState = 1;
            panel = primaryPanel;
        } else if (panelState == 4) {
            panelState = 2;
            panel = secondaryPanel;
        } else {
            return;
        }
        if (panelAnimator != null && panelAnimator.isRunning()) {
            panelAnimator.cancel();
        }
        panelContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        panelContainer.requestLayout();
        showOnly(panel);
        panel.setScaleX(0.7f);
        panel.setScaleY(0.7f);
        panel.setAlpha(0f);
        AnimatorSet showSet = new AnimatorSet();
        showSet.playTogether(ObjectAnimator.ofFloat(panel, "scaleX", 0.7f, 1.0f),
                ObjectAnimator.ofFloat(panel, "scaleY", 0.7f, 1.0f),
                ObjectAnimator.ofFloat(panel, "alpha", 0.0f, 1.0f));
        showSet.setDuration(200L);
        reverseAnimator = showSet;
        showSet.start();
    }

    private void showOnly(View panel) {
        primaryPanel.setVisibility(panel == primaryPanel ? View.VISIBLE : View.GONE);
        secondaryPanel.setVisibility(panel == secondaryPanel ? View.VISIBLE : View.GONE);
        pieceEditPanel.setVisibility(panel == pieceEditPanel ? View.VISIBLE : View.GONE);
    }

    /** Hides a panel once it has shrunk and faded out, ready to be shown again at full size. */
    static final class PanelHideListener extends AnimatorListenerAdapter {
        private final EditFragment fragment;
        private final View panel;

        PanelHideListener(EditFragment fragment, View panel) {
            this.fragment = fragment;
            this.panel = panel;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            panel.setVisibility(View.GONE);
            panel.setScaleX(1.0f);
            panel.setScaleY(1.0f);
            panel.setAlpha(1.0f);
        }
    }

    /** Follows the collapsing height of the panel container. */
    static final class ContainerHeightListener implements ValueAnimator.AnimatorUpdateListener {
        private final EditFragment fragment;

        ContainerHeightListener(EditFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            fragment.panelContainer.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            fragment.panelContainer.requestLayout();
        }
    }

    /** Once the container has collapsed, it opens again with the piece actions. */
    static final class PiecePanelShowListener extends AnimatorListenerAdapter {
        private final EditFragment fragment;
        private boolean cancelled;

        PiecePanelShowListener(EditFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (cancelled) {
                return;
            }
            fragment.panelContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            fragment.panelContainer.requestLayout();
            fragment.showOnly(fragment.pieceEditPanel);
        }
    }
}
