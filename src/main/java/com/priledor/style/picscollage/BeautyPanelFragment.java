/*
 * Builds a panel of three sliders for the whiten, eye-enlarge and face-lift levels, each starting
 * from a value in the fragment arguments. Each slider passes its progress to the matching
 * inherited setter and shows the number in one shared value label. When the finger lifts, the
 * label fades out over 200 ms and LabelFadeListener hides it once the fade ends. All three sliders
 * share the label, so moving any slider cancels a pending fade and shows that slider's current
 * value instead.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.lantavel.colorcam.widget.CustomSeekBar;

public final class BeautyPanelFragment extends BeautyLevelFragment2 {

    /**
     * Package-visible so LabelFadeListener can change its visibility; all three slider listeners
     * write to this one label.
     */
    TextView valueLabel;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                        ViewGroup container,
                        Bundle savedInstanceState) {
        // The root view is inflated without attaching it to the container, because the fragment
        // framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.ti, container, false);

        valueLabel = (TextView) rootView.findViewById(R.id.b5d);
        final CustomSeekBar whitenSeekBar = (CustomSeekBar) rootView.findViewById(R.id.b5f);
        // getArguments() must not be null here; a missing key reads as 0 through Bundle.getInt.
        whitenSeekBar.setProgress(getArguments().getInt("whiten_initial_level"));
        whitenSeekBar.setOnProgressChangedListener(new CustomSeekBar.OnProgressChangedListener() {
            @Override
            public final void onProgressChanged(int progress, float relativeProgress) {
                setWhiten(progress);
                // Stops any running fade so the label stays fully opaque while the value changes.
                valueLabel.clearAnimation();
                // A fade that already finished left the label INVISIBLE through LabelFadeListener,
                // so it is made visible again before the new number is shown.
                valueLabel.setVisibility(View.VISIBLE);
                valueLabel.setText(String.valueOf(progress));
            }

            @Override
            public final void onStopTrackingTouch(int progress, float relativeProgress) {
                // A new fade starts only when no animation is attached or the attached one has
                // ended, so releasing again during a running fade does not restart it.
                boolean start = false;
                if (valueLabel.getAnimation() == null) {
                    start = true;
                } else if (valueLabel.getAnimation().hasEnded()) {
                    start = true;
                }
                if (start) {
                    // Alpha goes from 1 to 0 over 200 ms; an AlphaAnimation without fill-after
                    // restores full opacity when it ends, which is why the listener then sets the
                    // label INVISIBLE.
                    Animation labelDismissAnimation = new AlphaAnimation(1, 0);
                    labelDismissAnimation.setDuration(200);
                    labelDismissAnimation.setAnimationListener(new LabelFadeListener(BeautyPanelFragment.this));
                    valueLabel.startAnimation(labelDismissAnimation);
                }
            }

            // Nothing happens on touch start; the label first appears on the first progress
            // change.
            @Override
            public final void onStartTrackingTouch(int progress, float relativeProgress) {

            }
        });
        // Same label handling as the whiten slider, but the progress drives setEyeEnlarge.
        final CustomSeekBar eyeEnlargeSeekBar = (CustomSeekBar) rootView
                .findViewById(R.id.b5a);
        eyeEnlargeSeekBar.setProgress(getArguments().getInt("eye_enlarge_initial_level"));
        eyeEnlargeSeekBar.setOnProgressChangedListener(new CustomSeekBar.OnProgressChangedListener() {
            @Override
            public final void onProgressChanged(int progress, float relativeProgress) {
                setEyeEnlarge(progress);
                valueLabel.clearAnimation();
                valueLabel.setVisibility(View.VISIBLE);
                valueLabel.setText(String.valueOf(progress));
            }

            @Override
            public final void onStopTrackingTouch(int progress, float relativeProgress) {
                boolean start = false;
                if (valueLabel.getAnimation() == null) {
                    start = true;
                } else if (valueLabel.getAnimation().hasEnded()) {
                    start = true;
                }
                if (start) {
                    Animation labelDismissAnimation = new AlphaAnimation(1, 0);
                    labelDismissAnimation.setDuration(200);
                    labelDismissAnimation.setAnimationListener(new LabelFadeListener(BeautyPanelFragment.this));
                    valueLabel.startAnimation(labelDismissAnimation);
                }
            }

            @Override
            public final void onStartTrackingTouch(int progress, float relativeProgress) {

            }
        });
        // Same pattern again, driving setFaceLift from the face-lift slider.
        final CustomSeekBar faceLiftSeekBar = (CustomSeekBar) rootView.findViewById(R.id.b5c);
        faceLiftSeekBar.setProgress(getArguments().getInt("face_lift_initial_level"));
        faceLiftSeekBar.setOnProgressChangedListener(new CustomSeekBar.OnProgressChangedListener() {
            @Override
            public final void onProgressChanged(int progress, float relativeProgress) {
                setFaceLift(progress);
                valueLabel.clearAnimation();
                valueLabel.setVisibility(View.VISIBLE);
                valueLabel.setText(String.valueOf(progress));
            }

            @Override
            public final void onStopTrackingTouch(int progress, float relativeProgress) {
                boolean start = false;
                if (valueLabel.getAnimation() == null) {
                    start = true;
                } else if (valueLabel.getAnimation().hasEnded()) {
                    start = true;
                }
                if (start) {
                    Animation labelDismissAnimation = new AlphaAnimation(1, 0);
                    labelDismissAnimation.setDuration(200);
                    labelDismissAnimation.setAnimationListener(new LabelFadeListener(BeautyPanelFragment.this));
                    valueLabel.startAnimation(labelDismissAnimation);
                }
            }

            @Override
            public final void onStartTrackingTouch(int progress, float relativeProgress) {

            }
        });
        return rootView;
    }
}
