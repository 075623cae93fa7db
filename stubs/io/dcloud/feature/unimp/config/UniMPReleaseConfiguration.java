// Stand-in for the mini-program SDK's UniMPReleaseConfiguration.
package io.dcloud.feature.unimp.config;

public class UniMPReleaseConfiguration {
    public String wgtPath;
}
