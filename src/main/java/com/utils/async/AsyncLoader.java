package com.utils.async;

/**
 * Holds the loader callback under the name AsyncLoader.AsyncCallback.
 */
public class AsyncLoader {

    /**
     * The loaders' callback ({@link com.utils.extract.AsyncCallback}) with the hook names
     * onSuggestSuccess/onSuggestFailure.
     */
    public abstract static class AsyncCallback<T> extends com.utils.extract.AsyncCallback<T> {

        @Override
        public void onLoadSucceeded(T result) {
            // The full chain is onSuccess to onLoadSucceeded to onSuggestSuccess. Overriding
            // onLoadSucceeded in a subclass cuts off the suggest hooks.
            onSuggestSuccess(result);
        }

        @Override
        public void onLoadFailed(int errorCode) {
            onSuggestFailure(errorCode);
        }

        public void onSuggestSuccess(T result) {
        }

        public void onSuggestFailure(int errorCode) {
        }
    }
}
