// Stand-in for the mini-program SDK's AbsComponentData.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
