/*
 * Stand-in for the Google+ client API, which is not served here: the profile of a signed-in
 * person, as read by the sign-in screen.
 */
package com.google.android.gms.plus.model.people;

/**
 * A person's profile; each part may be null when the profile does not have it.
 */
public interface Person {

    String getId();

    Name getName();

    Image getImage();

    Cover getCover();

    interface Name {

        String getGivenName();

        String getFamilyName();
    }

    interface Image {

        boolean hasUrl();

        String getUrl();
    }

    interface Cover {

        CoverPhoto getCoverPhoto();

        interface CoverPhoto {

            boolean hasUrl();

            String getUrl();
        }
    }
}
