package com.zalratec;

import com.zalratec.modal.UserInfo;

/**
 * The reading session as an object. The session's state is process-wide (see
 * com.zalratec.session.ReaderSession), so both names reach the same book.
 */
public class ReaderSession {
    public static UserInfo currentUser = new UserInfo();
    /**
     * Starts as the same object as currentUser; reassigning one field does not move the other.
     */
    public static UserInfo current = currentUser;
}
