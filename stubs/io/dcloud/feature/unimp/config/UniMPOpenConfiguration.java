// Stand-in for the mini-program SDK's UniMPOpenConfiguration.
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    public Class splashClass;
    public JSONObject extraData = new JSONObject();
}
