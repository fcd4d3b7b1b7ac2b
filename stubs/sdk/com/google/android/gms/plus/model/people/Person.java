// Stand-in for Google Play services' Plus Person: a person of the settings "google.account" or
// "google.friends"; the given name is the first word of the display name, the image a URL made
// from the id.
package com.google.android.gms.plus.model.people;

public class Person {
    private final String id;
    private final String displayName;

    public Person(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return new Image("http://games.example/avatar/" + id + "?sz=50");
    }

    public Name getName() {
        return new Name(displayName.split(" ")[0]);
    }

    public static class Image {
        private final String url;

        private Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Name {
        private final String givenName;

        private Name(String givenName) {
            this.givenName = givenName;
        }

        public String getGivenName() {
            return givenName;
        }
    }
}
