package com.taobao.taopai.business.bizrouter.interceptor;

import android.app.Activity;
import android.os.Bundle;

/**
 * A step between two pages that may be taken over; the pages are named by its {@link PathCondition}.
 */
public interface IRouterInterceptor {
    InterceptorResult execute(Activity activity, Bundle queryParams);
}
