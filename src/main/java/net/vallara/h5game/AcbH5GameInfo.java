package net.vallara.h5game;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One H5 game from the game list server: its id, texts, pictures, categories and the page to
 * play it at. Missing fields read as empty.
 */
public class AcbH5GameInfo {
    private final JSONObject json;
    private final List<String> categories = new ArrayList<>();
    private final RecallText newPlayerText;
    private final RecallText oldPlayerText;

    public AcbH5GameInfo(JSONObject json) {
        this.json = json;
        JSONArray tags = json.optJSONArray("categories");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                String tag = tags.optString(i);
                if (!tag.isEmpty()) {
                    categories.add(tag);
                }
            }
        }
        JSONObject recall = json.optJSONObject("recall_text");
        newPlayerText = new RecallText(recall == null ? null : recall.optJSONObject("new_player"));
        oldPlayerText = new RecallText(recall == null ? null : recall.optJSONObject("old_player"));
    }

    public String getGameID() {
        return json.optString("id");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public List<String> getCategories() {
        return Collections.unmodifiableList(categories);
    }

    public String getSmallIconURL() {
        return json.optString("small_icon_url");
    }

    public String getLargeIconURL() {
        return json.optString("large_icon_url");
    }

    public String getLargePictureURL() {
        return json.optString("large_picture_url");
    }

    /** The page the game is played at. */
    public String getURL() {
        return json.optString("url");
    }

    public String getChannel() {
        return json.optString("channel");
    }

    public String getShortDescription() {
        return json.optString("short_description");
    }

    public String getLongDescription() {
        return json.optString("long_description");
    }

    public boolean isLandscape() {
        return json.optBoolean("landscape", false);
    }

    /** The texts that invite a player back: newPlayer for one who never played the game. */
    public RecallText getRecallText(boolean newPlayer) {
        return newPlayer ? newPlayerText : oldPlayerText;
    }

    public JSONObject toJson() {
        return json;
    }

    public static final class RecallText {
        private final String title;
        private final String message;
        private final String playButton;

        RecallText(JSONObject json) {
            title = json == null ? "" : json.optString("title");
            message = json == null ? "" : json.optString("message");
            playButton = json == null ? "" : json.optString("play_button");
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getPlayButton() {
            return playButton;
        }
    }
}
