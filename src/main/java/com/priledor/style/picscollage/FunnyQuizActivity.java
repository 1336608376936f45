/*
 * Lists quizzes. When one is picked, it asks for camera permission if needed, then starts the
 * app's MainActivity with an image capture intent that writes to funny_quiz_photo.png in the cache
 * directory. On a successful result with request code 1, the selected quiz and the same photo URI
 * go to QuizResultActivity. A quiz passed in the launch intent is started straight away on first
 * creation.
 */
package com.priledor.style.picscollage;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.tormerio.feature.funnyquiz.Quiz;

import java.io.File;
import java.util.List;

public class FunnyQuizActivity extends SessionTrackingActivity implements QuizAdapter.QuizClickListener {
    /**
     * Set when the camera is launched and read when its result comes back.
     */
    private Quiz selectedQuiz;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so recreating the activity does not launch the camera
        // again.
        if (savedInstanceState == null && getIntent().hasExtra(FunnyQuizManager.extraQuizKey)) {
            Quiz quiz = (Quiz)getIntent().getExtras().getParcelable(FunnyQuizManager.extraQuizKey);
            if (quiz != null) {
                onQuizClick(quiz);
            }
        }
        setContentView(R.layout.d_);
        Toolbar toolbar = findViewById(R.id.b9n);
        RecyclerView recyclerView = findViewById(R.id.auq);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        List<Quiz> quizzes = FunnyQuizManager.getQuizzes();
        recyclerView.setAdapter(new QuizAdapter(quizzes, this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onQuizClick(Quiz quiz) {
        if (!PermissionHelper.hasPermission(Manifest.permission.CAMERA)) {
            PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
                @Override
                public final void onGranted() {
                    launchCamera(quiz);
                }

                @Override
                public final void onDenied() {

                }
            }, 1, "quiz");
            return;
        }
        launchCamera(quiz);
    }

    private void launchCamera(Quiz quiz) {
        Analytics.logEvent("fq_question_clicked", "type", quiz.code);
        // This path must match the one rebuilt in onActivityResult, which hands the photo to
        // QuizResultActivity.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "funny_quiz_photo.png"));
        Intent intent = new Intent();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The class is set explicitly, so the capture request goes to this app's MainActivity
        // rather than to any other camera app.
        intent.setClass(this, MainActivity.class);
        startActivityForResult(intent, 1);
        selectedQuiz = quiz;
        FunnyQuizManager.markQuizTested(quiz);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches launchCamera, and a cancelled capture starts nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri outputUri = Uri.fromFile(new File(getCacheDir(), "funny_quiz_photo.png"));
            Intent intent = new Intent();
            intent.putExtra(QuizResultActivity.quizExtraKey, this.selectedQuiz);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.setClass(this, QuizResultActivity.class);
            startActivity(intent);
        }
    }
}
