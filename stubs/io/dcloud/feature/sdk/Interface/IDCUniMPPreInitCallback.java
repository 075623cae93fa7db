// Stand-in for the mini-program SDK's IDCUniMPPreInitCallback.
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean isSuccess);
}
