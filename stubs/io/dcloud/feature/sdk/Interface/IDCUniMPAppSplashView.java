// Stand-in for the mini-program SDK's IDCUniMPAppSplashView.
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPAppSplashView {
}
