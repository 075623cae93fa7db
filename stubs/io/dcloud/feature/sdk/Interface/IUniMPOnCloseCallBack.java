// Stand-in for the mini-program SDK's IUniMPOnCloseCallBack.
package io.dcloud.feature.sdk.Interface;

public interface IUniMPOnCloseCallBack {
    void onClose(String appid);
}
