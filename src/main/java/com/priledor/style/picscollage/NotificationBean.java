package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One local notification as the remote config describes it: title, the messages to pick from,
 * icon, the action it opens and, for promotions, the target (type and id) it is about.
 */
public class NotificationBean {

    public String name;
    public String title;
    public List<String> messages = new ArrayList<>();
    public String iconUrl;
    public String actionType;
    public String buttonText;
    public int style;
    public String targetType;
    public String targetId;

    public NotificationBean(Map<String, Object> map) {
        name = stringOf(map.get("Name"));
        title = stringOf(map.get("Title"));
        iconUrl = stringOf(map.get("IconUrl"));
        actionType = stringOf(map.get("ActionType"));
        buttonText = stringOf(map.get("ButtonText"));
        style = AppStorage.toInt(map.get("Style"));
        targetType = stringOf(map.get("TargetType"));
        targetId = stringOf(map.get("TargetId"));
        Object message = map.get("Message");
        if (message instanceof List) {
            for (Object item : (List<?>) message) {
                if (item != null) {
                    messages.add(item.toString());
                }
            }
        } else if (message != null) {
            messages.add(message.toString());
        }
    }

    private static String stringOf(Object value) {
        return value == null ? null : value.toString();
    }
}
