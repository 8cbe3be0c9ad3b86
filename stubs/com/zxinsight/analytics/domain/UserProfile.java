// Stand-in for the MagicWindow user profile: the app's user id.
package com.zxinsight.analytics.domain;

public class UserProfile {
    public final String userId;

    public UserProfile(String userId) {
        this.userId = userId;
    }
}
