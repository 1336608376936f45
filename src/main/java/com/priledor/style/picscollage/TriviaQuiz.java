package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One trivia question of the desktop tips content, with its localized text.
 */
public final class TriviaQuiz {
    public String question;

    /**
     * Reads the "TriviaQuiz" list the way WouldYouRatherItem reads its own: a missing list yields
     * an empty one, and an entry that throws is logged and skipped.
     */
    static List<TriviaQuiz> parseTriviaQuizzes(Map<String, ?> dataSection) {
        List<?> triviaList = MapReader.getList(dataSection, "TriviaQuiz");
        List<TriviaQuiz> list = new ArrayList<>();
        if (triviaList == null) {
            return list;
        }
        for (Object itemObject : triviaList) {
            try {
                TriviaQuiz quiz = new TriviaQuiz();
                quiz.question = LocaleMapUtils.getLocalizedValue((Map<String, ?>) itemObject, "Question");
                list.add(quiz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "Trivia: " + question;
    }
}
