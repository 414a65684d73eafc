package com.zalratec.modal;

import com.zalratec.session.ReaderSession;

/**
 * The reading session as an object, for the screens that keep it in a field. Every instance reads
 * and writes the one process-wide session.
 */
public class UserInfo extends ReaderSession {
}
