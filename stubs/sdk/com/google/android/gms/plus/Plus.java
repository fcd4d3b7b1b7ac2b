// Stand-in for Google Play services' Plus: the account chosen by the stand-in's account chooser
// (ID:Full Name:e-mail, from the setting "google.account") is kept in the app's SharedPreferences
// until it is cleared or access is revoked; the signed-in person is that account, and the visible
// people are the friends of the setting "google.friends" (ID:Name,ID:Name). Results arrive on the
// Android main thread.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Plus {
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    /** The first count fields of a text separated by ':', "" for those missing. */
    private static String[] fields(String text, int count) {
        String[] fields = new String[count];
        Arrays.fill(fields, "");
        String[] given = text.split(":", count);
        System.arraycopy(given, 0, fields, 0, given.length);
        return fields;
    }

    public static class AccountApi {
        private static final String ACCOUNT = "account";

        public static void clearDefaultAccount(GoogleApiClient client) {
            chooseAccount(client.getContext(), null);
        }

        public static void revokeAccessAndDisconnect(GoogleApiClient client) {
            clearDefaultAccount(client);
            client.disconnect();
        }

        public static String getAccountName(GoogleApiClient client) {
            String[] account = getChosenAccount(client.getContext());
            return account == null ? null : account[2];
        }

        /** The chosen account as {ID, full name, e-mail}, or null. */
        public static String[] getChosenAccount(Context context) {
            String account = preferences(context).getString(ACCOUNT, null);
            return account == null ? null : fields(account, 3);
        }

        /** Remembers the account ("ID:Full Name:e-mail") chosen by the chooser; null forgets it. */
        public static void chooseAccount(Context context, String account) {
            preferences(context).edit().putString(ACCOUNT, account).apply();
        }

        private static SharedPreferences preferences(Context context) {
            return context.getSharedPreferences("com.google.android.gms.stand-in", Context.MODE_PRIVATE);
        }
    }

    public static class PeopleApi {

        public static Person getCurrentPerson(GoogleApiClient client) {
            String[] account = client.isConnected() ? AccountApi.getChosenAccount(client.getContext()) : null;
            return account == null ? null : new Person(account[0], account[1]);
        }

        public static PendingResult<People.LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
            return result(client, friends());
        }

        public static PendingResult<People.LoadPeopleResult> load(GoogleApiClient client, String... personIds) {
            List<Person> known = friends();
            known.add(getCurrentPerson(client));
            List<Person> found = new ArrayList<Person>();
            for (String id : personIds) {
                for (Person person : known) {
                    if (person != null && person.getId().equals(id))
                        found.add(person);
                }
            }
            return result(client, found);
        }

        private static List<Person> friends() {
            List<Person> friends = new ArrayList<Person>();
            for (String friend : System.getProperty("google.friends", "").split(",")) {
                String[] idAndName = fields(friend.trim(), 2);
                if (!idAndName[0].isEmpty())
                    friends.add(new Person(idAndName[0], idAndName[1]));
            }
            return friends;
        }

        private static PendingResult<People.LoadPeopleResult> result(GoogleApiClient client, List<Person> people) {
            Status status = client.isConnected()
                    ? new Status(CommonStatusCodes.SUCCESS, people.size() + " people")
                    : new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Not signed in");
            return new PendingResult<People.LoadPeopleResult>(new People.LoadPeopleResult(status,
                    new PersonBuffer(client.isConnected() ? people : new ArrayList<Person>())));
        }
    }
}
