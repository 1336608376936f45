/*
 * Builds the funny-quiz list from the Home config once and caches it in a static field, marking
 * each quiz from a stored set of strings in the default SharedPreferences. markQuizTested adds a
 * quiz's subtitle to that stored set and sets enabled on the matching cached quizzes.
 * getNextUntestedQuiz walks the cached list for the first quiz whose enabled field is false,
 * loading it first if needed.
 */
package com.priledor.style.picscollage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tormerio.feature.funnyquiz.Quiz;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FunnyQuizManager {

    public static String extraQuizKey = "extra_quiz";
    private static String testedQuizzesKey = "TESTED_FUNNY_QUIZS";
    /**
     * Null until the first getQuizzes call, then reused by every later call, so config changes
     * after that are not picked up.
     */
    private static List<Quiz> quizzes;

    public static List<Quiz> getQuizzes() {
        if (quizzes == null) {
            Set<String> tested = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext())
                    .getStringSet(testedQuizzesKey, new HashSet<>());
            List<Quiz> quizList = new ArrayList<>();
            // Each entry is a map with Name, TitleText, TitleUrl and ResultList; the casts below
            // assume those types.
            List<Map<String, ?>> list = ConfigManager.getList("Application", "Home", "FunnyQuiz");
            for (Map<String, ?> quiz : list) {
                String name = (String) quiz.get("Name");
                String titleText = (String) quiz.get("TitleText");
                String titleUrl = (String) quiz.get("TitleUrl");
                List<Map<String, String>> resultMaps = (List<Map<String, String>>) quiz.get("ResultList");
                // Each result entry holds the URL of one result image.
                List<String> resultList = new ArrayList<>();
                for (Map<String, String> result : resultMaps) {
                    // Every value of every result map is appended in the map's iteration order, so
                    // one map may add several URLs.
                    resultList.addAll(result.values());
                }
                // A quiz starts as tested when its title URL appears in the stored set.
                boolean isTested = tested.contains(titleUrl);
                Quiz quizObject = new Quiz(name, titleText, titleUrl, resultList, isTested);
                quizList.add(quizObject);
            }
            quizzes = quizList;
        }
        return quizzes;
    }

    public static void markQuizTested(Quiz quiz) {
        quiz.enabled = true;
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        // copy the stored set, the instance returned by SharedPreferences must not be modified
        Set<String> tested = new HashSet<>(preference.getStringSet(testedQuizzesKey, new HashSet<>()));
        SharedPreferences.Editor editor = preference.edit();
        // A duplicate subtitle leaves the set unchanged, since it is a HashSet.
        tested.add(quiz.subtitle);
        editor.putStringSet(testedQuizzesKey, tested);
        editor.apply();

        // Updating the cache lets getNextUntestedQuiz skip this quiz without a reload. When the
        // cache is not built yet, the stored set covers it on first load.
        if (quizzes != null) {
            for (Quiz q : quizzes) {
                if (q.subtitle.equals(quiz.subtitle)) {
                    q.enabled = true;
                }
            }
        }
    }

    /**
     * Returns null when every quiz is enabled, or when the config list is empty.
     */
    public static Quiz getNextUntestedQuiz() {
        List<Quiz> allQuizList = FunnyQuizManager.getQuizzes();
        for (Quiz quiz : allQuizList) {
            if (!quiz.enabled) {
                return quiz;
            }
        }
        return null;
    }
}
