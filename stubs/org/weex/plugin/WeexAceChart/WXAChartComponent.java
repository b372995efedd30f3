// Stand-in for the WeexAceChart plugin, which can't be had: the class registered as a chart
// component.
package org.weex.plugin.WeexAceChart;

public class WXAChartComponent {
}
