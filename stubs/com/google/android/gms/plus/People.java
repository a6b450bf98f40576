/*
 * Stand-in for the Google+ client API, which is not served here: profile calls. No one is ever
 * signed in through this stand-in, so there is never a current person.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Reached through {@link Plus#PeopleApi}.
 */
public final class People {

    People() {
    }

    /**
     * The signed-in user's profile, or null when no one is signed in, which is always the case
     * here: the Plus client never completes a connection.
     */
    public Person getCurrentPerson(GoogleApiClient client) {
        return null;
    }
}
