/*
 * Abstract base for mini-program splash views that adds nothing to the IDCUniMPAppSplashView
 * contract.
 */
package app.ads;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

public abstract class BaseSplashView implements IDCUniMPAppSplashView
{

}
