// Stand-in for UT's IUTApplication: what the app hands UTAnalytics.setAppApplicationInstance about itself.
package com.ut.mini;

public interface IUTApplication {
}
