// Stand-in for the MagicWindow event tracker. There is no analytics service here: the location
// and user profile are accepted and record nothing.
package com.zxinsight;

import com.zxinsight.analytics.domain.UserProfile;

public class TrackAgent {
    private static final TrackAgent INSTANCE = new TrackAgent();

    public static TrackAgent currentEvent() {
        return INSTANCE;
    }

    public void setLocation(double latitude, double longitude) {
    }

    public void setUserProfile(UserProfile profile) {
    }

    public void cancelUserProfile() {
    }
}
