/*
 * Builds a game record from a config map, taking display text and URLs from the map itself for the
 * three built-in ids "lucky", "slot-casino" and "dice", and from the cached server entry that
 * GameCenterManager returns for any other package id. After either path, title and the icon,
 * picture and game URLs are forced to non-null strings. The object moves between Android
 * components as a Parcelable, whose write and read methods must keep the same field order, and
 * games compare and hash by packageId alone.
 */
package com.game;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.priledor.style.picscollage.GameCenterManager;

import java.util.Map;

import net.vallara.h5game.AcbH5GameInfo;

public class Game implements Parcelable {

    @Override
    public String toString() {
        return title
                + ", " + packageId
                + ", " + iconUrl
                + ", " + picUrl
                + ", " + newPlayerTitle
                + ", " + oldPlayerTitle
                + ", " + gameUrl;
    }

    public String categories;
    public String title;
    public String packageId;
    public String picUrl;
    public String newPlayerTitle;
    public String oldPlayerTitle;
    private String largeIconUrl;
    public String iconUrl;
    public String newPlayerMessage;
    public String oldPlayerMessage;
    public String newPlayerButton;
    public String oldPlayerButton;
    private String gameUrl;
    public boolean isFarmobi;
    /**
     * Stored as 1 or 0 so it can travel through Parcel.writeInt.
     */
    private int islandscape;
    public int defaultCoins;

	/**
	 * Expects package_id as a String, default_coins as an Integer and islandscape as a Boolean; a
	 * missing numeric or boolean key fails on unboxing, and a value of another type fails on the
	 * cast.
	 */
	public Game(Map<String, Object> m) {
        packageId = (String) m.get("package_id");
        defaultCoins = (int) m.get("default_coins");
        islandscape = (boolean) m.get("islandscape") ? 1 : 0;

        if (!packageId.equals("lucky")
				&& !packageId.equals("slot-casino")
				&& !packageId.equals("dice"))
        {
            // When nothing is cached for this id, every text field stays null here and only the
            // normalisation below fills title and the URLs.
            AcbH5GameInfo gameInfo = GameCenterManager.findCachedInfo(packageId);

            // Check if this game is found in the server's game list.
            if(gameInfo != null) {
                // Get tags from server game list
                for (String tag : gameInfo.getCategories()) {
                    // Appends each tag followed by a comma, e.g. tags puzzle and arcade give
                    // "puzzle,arcade,"; with no tags categories stays null.
                    categories = (categories == null ? "" : categories) + tag + ",";
                }

                title = gameInfo.getTitle();
                iconUrl = gameInfo.getSmallIconURL();
                largeIconUrl = gameInfo.getLargeIconURL();
                picUrl = gameInfo.getLargePictureURL();
                gameUrl = gameInfo.getURL();
				// getRecallText(false) supplies the returning-player texts and getRecallText(true)
				// the new-player texts.
				oldPlayerMessage = gameInfo.getRecallText(false).getMessage();

				oldPlayerTitle = gameInfo.getRecallText(false).getTitle();
				oldPlayerButton = gameInfo.getRecallText(false).getPlayButton();
                newPlayerMessage = gameInfo.getRecallText(true).getMessage();
                newPlayerTitle = gameInfo.getRecallText(true).getTitle();
                newPlayerButton = gameInfo.getRecallText(true).getPlayButton();

                // isFarmobi is true only when the server reports the channel "Farmobi"; built-in
                // games always get false.
                if (gameInfo.getChannel().equals("Farmobi"))
                    isFarmobi = true;
            }
        } else {
            title = (String) m.get("title");
            iconUrl = (String) m.get("icon_url");
            largeIconUrl = iconUrl;
            picUrl = (String) m.get("pic_url");
            gameUrl = (String) m.get("game_url");
            oldPlayerMessage = (String) m.get("old_player_message");
            newPlayerMessage = (String) m.get("new_player_message");
            oldPlayerTitle = (String) m.get("old_player_title");
            newPlayerTitle = (String) m.get("new_player_title");
            oldPlayerButton = (String) m.get("old_player_button");
            newPlayerButton = (String) m.get("new_player_button");

            isFarmobi = false;

            categories = (String) m.get("categories");
        }

		// Null or empty values become "" so later string use never sees null; a missing icon URL
		// also clears the large icon.
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		if (TextUtils.isEmpty(iconUrl)) {
			iconUrl = "";
			largeIconUrl = "";
		}
		if (TextUtils.isEmpty(picUrl)) {
			picUrl = "";
		}

		if (TextUtils.isEmpty(gameUrl)) {
			gameUrl = "";
		}
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; largeIconUrl and isFarmobi are
     * not in the parcel, so a recreated game has null and false there.
     */
    private Game(Parcel in) {
        packageId = in.readString();
        title = in.readString();
        oldPlayerMessage = in.readString();
        newPlayerMessage = in.readString();
        oldPlayerTitle = in.readString();
        newPlayerTitle = in.readString();
        oldPlayerButton = in.readString();
        newPlayerButton = in.readString();
        iconUrl = in.readString();
        picUrl = in.readString();
        gameUrl = in.readString();
        islandscape = in.readInt();
        defaultCoins = in.readInt();
        categories = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageId);
        dest.writeString(title);
        dest.writeString(oldPlayerMessage);
        dest.writeString(newPlayerMessage);
        dest.writeString(oldPlayerTitle);
        dest.writeString(newPlayerTitle);
        dest.writeString(oldPlayerButton);
        dest.writeString(newPlayerButton);
        dest.writeString(iconUrl);
        dest.writeString(picUrl);
        dest.writeString(gameUrl);
        dest.writeInt(islandscape);
        dest.writeInt(defaultCoins);
        dest.writeString(categories);
    }

    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    /**
     * Keyed on packageId to match equals, so games with the same id collapse into one entry in
     * hash sets and maps.
     */
    @Override
    public int hashCode() {
        return packageId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        Game other = (Game) obj;
        return other.packageId.equals(packageId);
    }
}
