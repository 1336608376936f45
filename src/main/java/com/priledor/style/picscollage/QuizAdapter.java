/*
 * Binds each quiz to a row with a title, an image loaded from the URI in quiz.subtitle, a progress
 * bar and a button. While the image loads, the button is disabled and shows a loading text and
 * color. On success or failure it is re-enabled with its normal text and color, but only success
 * makes the image visible. A tap on either the button or the image calls the listener's
 * onQuizClick with that row's quiz.
 */
package com.priledor.style.picscollage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerio.feature.funnyquiz.Quiz;
import com.lantavel.colorcam.widget.ProgressButton;

import java.util.List;

public final class QuizAdapter extends RecyclerView.Adapter {
    private List<Quiz> quizzes;
    private QuizAdapter.QuizClickListener listener;
    /**
     * Caches in memory and on disk and scales with ImageScaleType.EXACTLY. It is built once in the
     * constructor and shared by all rows.
     */
    private ImageOptions2 imageOptions;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuizAdapter.QuizViewHolder viewHolder = (QuizAdapter.QuizViewHolder) holder;
        // With a null or empty list, the row is left unbound.
        if (quizzes != null && quizzes.size() != 0) {
            ImageView image = viewHolder.image;
            TextView title = viewHolder.title;
            Button button = viewHolder.button;
            ProgressBar progress = viewHolder.progress;
            Quiz quiz = quizzes.get(position);
            title.setText(quiz.title);
            // The image stays hidden until its load completes, so a reused row does not show the
            // previous quiz's image. A failed load keeps it hidden but clickable.
            image.setVisibility(View.INVISIBLE);
            String subtitle = quiz.subtitle;
            // Each bind starts a new load whose callbacks capture this holder's image, progress
            // bar and button.
            ImageLoader2.getInstance().displayImage(subtitle, new ImageViewAware(image), imageOptions, new ImageLoadListener2() {
                @Override
                public final void onLoadingStarted(View view) {
                    image.setClickable(false);
                    progress.setVisibility(View.VISIBLE);
                    button.setEnabled(false);
                    button.setText(R.string.amx);
                    QuizAdapter.setButtonColor(button, R.color.gr);
                }

                @Override
                public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    image.setClickable(true);
                    image.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    button.setEnabled(true);
                    button.setText(R.string.an1);
                    QuizAdapter.setButtonColor(button, R.color.fo);
                }

                @Override
                public final void onLoadingFailed(String imageUri, View view) {
                    image.setClickable(true);
                    progress.setVisibility(View.GONE);
                    button.setEnabled(true);
                    button.setText(R.string.an1);
                    QuizAdapter.setButtonColor(button, R.color.fo);
                }

                @Override
                public final void onLoadingCancelled(View view) {
                }
            });
            QuizAdapter adapter = this;
            // The click listeners are replaced on every bind, so a reused holder always reports
            // the quiz it now shows.
            button.setOnClickListener(view -> adapter.onButtonClicked(quiz, view));
            image.setOnClickListener(view -> adapter.onImageClicked(quiz, view));
        }
    }

    public QuizAdapter(List<Quiz> quizzes, QuizAdapter.QuizClickListener listener) {
        ImageOptions2.BitmapLoadOptionsBuilder builder = new ImageOptions2.BitmapLoadOptionsBuilder();
        builder.cacheInMemory = true;
        builder.cacheOnDisk = true;
        builder.scaleType = ImageScaleType.EXACTLY;
        imageOptions = builder.build();
        this.quizzes = quizzes;
        this.listener = listener;
    }

    private void onButtonClicked(Quiz quiz, View view) {
        listener.onQuizClick(quiz);
    }

    private void onImageClicked(Quiz quiz, View view) {
        listener.onQuizClick(quiz);
    }

    @Override
    public final int getItemCount() {
        return quizzes.size();
    }

    /**
     * Builds a new ripple background from the color and the R.dimen.ol corner radius on every
     * call.
     */
    static void setButtonColor(Button button, int colorId) {
        Resources resources = AppContext.getContext().getResources();
        float cornerRadius = resources.getDimension(R.dimen.ol);
        button.setBackground(ButtonDrawables.createColoredRippleDrawable(resources.getColor(colorId), cornerRadius));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuizAdapter.QuizViewHolder(View.inflate(AppContext.getContext(), R.layout.kn, null));
    }

    final class QuizViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        ProgressButton button;
        ProgressBar progress;

        QuizViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.acb);
            image = itemView.findViewById(R.id.ac_);
            button = itemView.findViewById(R.id.acl);
            progress = itemView.findViewById(R.id.aca);
            // Each holder starts with the normal button color before any load callback runs.
            setButtonColor(button, R.color.fo);
            double icon = DisplayUtils.getRealWidth();
            PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) title.getLayoutParams();
            // The title's start margin is 3% of DisplayUtils.getRealWidth(): for 1080 it is (int)
            // 32.4, which is 32.
            layoutParams.setMarginStart((int) (icon * 0.03));
        }
    }

    interface QuizClickListener {
        void onQuizClick(Quiz quiz);
    }
}
