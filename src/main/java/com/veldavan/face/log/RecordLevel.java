/*
 * Picks the Android log priority that RecordService writes an event at.
 */
package com.veldavan.face.log;

public enum RecordLevel {
    LOG_DEBUG, LOG_INFO, LOG_ERROR
}
