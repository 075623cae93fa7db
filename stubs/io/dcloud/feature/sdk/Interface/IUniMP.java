// Stand-in for the mini-program SDK's IUniMP.
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    String getAppid();

    void closeUniMP();
}
