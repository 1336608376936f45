package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;

import com.tormerio.feature.funnyquiz.Quiz;

/**
 * Opens a quiz from outside an activity: MainActivity takes the quiz extra and passes it to
 * FunnyQuizActivity, which goes straight into that quiz's camera flow.
 */
final class QuizLauncher {
    private QuizLauncher() {
    }

    static void launch(Context context, Quiz quiz) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FunnyQuizManager.extraQuizKey, quiz);
        context.startActivity(intent);
    }
}
