// Stand-in for the MagicWindow SDK set-up: init succeeds and gives the deep-link router its
// context.
package com.zxinsight;

public class MagicWindowSDK {
    private static MWConfiguration configuration;

    public static void initSDK(MWConfiguration config) {
        configuration = config;
    }

    public static MLink getMLink() {
        return MLink.getInstance(configuration.context);
    }
}
