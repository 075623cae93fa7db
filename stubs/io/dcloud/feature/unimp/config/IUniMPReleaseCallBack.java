// Stand-in for the mini-program SDK's IUniMPReleaseCallBack.
package io.dcloud.feature.unimp.config;

public interface IUniMPReleaseCallBack {
    void onCallBack(int code, Object data);
}
