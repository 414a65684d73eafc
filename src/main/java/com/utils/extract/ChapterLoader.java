package com.utils.extract;

/**
 * Loading of one chapter's text; a running load is stopped through its task.
 */
public class ChapterLoader {

    /**
     * State of one chapter text load. Setting cancelled makes the page fetching stop at its next
     * check and return null.
     */
    public static class Task {
        /**
         * Volatile, so a flag set on one thread is seen by the thread doing the fetching.
         */
        public volatile boolean cancelled = false;
    }
}
