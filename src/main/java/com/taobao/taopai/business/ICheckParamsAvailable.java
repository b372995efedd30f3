package com.taobao.taopai.business;

import android.content.Intent;

/**
 * A page that checks its launch intent before it builds anything.
 */
public interface ICheckParamsAvailable {
    boolean isParamsAvailable(Intent intent);
}
