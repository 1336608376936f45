/*
 * Holds one question's two choice texts and vote counts. parseList builds these from the
 * "WouldYouRather" list of a config section: ChoiceA and ChoiceB each give a localized Description
 * and an int Number that defaults to 0. An entry that throws while being read, such as a non-map
 * entry failing its cast, is printed and skipped, so the result can be shorter than the source. A
 * missing list gives an empty list, so callers never receive null.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class WouldYouRatherItem {
    public String choice1Text;
    public String choice2Text;
    public int choice1Count;
    public int choice2Count;

    static List<WouldYouRatherItem> parseList(Map<String, ?> dataSection) {
        List<?> wouldYouRatherList = Notice.getList(dataSection, "WouldYouRather");
        if (wouldYouRatherList != null) {
            // Sized for the source list; skipped entries leave it smaller.
            List<WouldYouRatherItem> list = new ArrayList<>(wouldYouRatherList.size());
            for (Object itemObject : wouldYouRatherList) {
                try {
                    Map<String, ?> itemSection = (Map<String, ?>) itemObject;
                    WouldYouRatherItem item = new WouldYouRatherItem();

                    Map<String, ?> choiceA = Notice.getMap(itemSection, "ChoiceA");
                    item.choice1Text = LocaleMapUtils.getLocalizedValue(choiceA, "Description");
                    // A missing Number counts as 0 votes.
                    item.choice1Count = Notice.getInt(choiceA, 0, "Number");

                    Map<String, ?> choiceB = Notice.getMap(itemSection, "ChoiceB");
                    item.choice2Text = LocaleMapUtils.getLocalizedValue(choiceB, "Description");
                    item.choice2Count = Notice.getInt(choiceB, 0, "Number");

                    list.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public String toString() {
        return "Would-you-rather: " + this.choice1Text + " | " + this.choice2Text;
    }
}
