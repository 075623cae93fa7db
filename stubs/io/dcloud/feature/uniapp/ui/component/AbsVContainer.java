// Stand-in for the mini-program SDK's AbsVContainer.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
