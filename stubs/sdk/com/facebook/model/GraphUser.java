// Stand-in for the Facebook SDK 3.x GraphUser: a user read from the settings "facebook.account"
// (ID:Full Name) and "facebook.friends" (ID:Name,ID:Name); the first name is the first word.
package com.facebook.model;

import java.util.ArrayList;
import java.util.List;

public class GraphUser {
    private final String id;
    private final String name;

    private GraphUser(String idAndName) {
        String[] parts = idAndName.trim().split(":", 2);
        id = parts[0];
        name = parts.length > 1 ? parts[1] : "";
    }

    /** The users listed in a setting, none when it is not set. */
    public static List<GraphUser> fromSetting(String key) {
        List<GraphUser> users = new ArrayList<GraphUser>();
        for (String user : System.getProperty(key, "").split(",")) {
            if (!user.trim().isEmpty())
                users.add(new GraphUser(user));
        }
        return users;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return name.split(" ")[0];
    }
}
