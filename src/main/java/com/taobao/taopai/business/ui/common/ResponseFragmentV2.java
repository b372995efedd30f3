package com.taobao.taopai.business.ui.common;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.concurrent.Callable;

/**
 * A fragment that answers its requester (see {@link FragmentBuilder}) with a result code and data.
 */
public class ResponseFragmentV2 extends Fragment {

    protected void sendResult(int resultCode, Intent data) {
        FragmentBuilder.deliverResult(this, resultCode, data);
    }

    public static class Builder<T extends ResponseFragmentV2> extends FragmentBuilder<T> {

        private final Callable<T> factory;

        public Builder(Callable<T> factory) {
            this.factory = factory;
        }

        @Override
        protected T newFragment() {
            try {
                return factory.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
