// Stand-in for the mini-program SDK's DCSDKInitConfig: the stand-in runtime uses none of its options.
package io.dcloud.feature.sdk;

import java.util.List;

public class DCSDKInitConfig {

    /**
     * Each setter here ignores its argument and build returns an empty config, unlike the SDK's
     * builder, which keeps the options.
     */
    public static class Builder {
        public Builder setCapsule(boolean capsule) {
            return this;
        }

        public Builder setMenuDefFontSize(String size) {
            return this;
        }

        public Builder setMenuDefFontColor(String color) {
            return this;
        }

        public Builder setMenuDefFontWeight(String weight) {
            return this;
        }

        public Builder setMenuActionSheetItems(List<MenuActionSheetItem> items) {
            return this;
        }

        public Builder setEnableBackground(boolean enable) {
            return this;
        }

        public Builder setUniMPFromRecents(boolean fromRecents) {
            return this;
        }

        public DCSDKInitConfig build() {
            return new DCSDKInitConfig();
        }
    }
}
