package net.vallara.h5game;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The game list server's reply: the games, or the error that kept it from coming. */
public class AcbH5GameInfoResponse {
    private final AcbH5GameInfo[] items;
    private final String error;

    AcbH5GameInfoResponse(AcbH5GameInfo[] items, String error) {
        this.items = items;
        this.error = error;
    }

    /** Reads {"items": [game, ...]}; entries that are not objects are skipped. */
    static AcbH5GameInfoResponse parse(JSONObject body) {
        JSONArray array = body.optJSONArray("items");
        if (array == null) {
            return failure("no items in response");
        }
        List<AcbH5GameInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new AcbH5GameInfo(item));
            }
        }
        return new AcbH5GameInfoResponse(list.toArray(new AcbH5GameInfo[0]), null);
    }

    static AcbH5GameInfoResponse failure(String error) {
        return new AcbH5GameInfoResponse(new AcbH5GameInfo[0], error);
    }

    public AcbH5GameInfo[] getItems() {
        return items;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public String getError() {
        return error;
    }
}
