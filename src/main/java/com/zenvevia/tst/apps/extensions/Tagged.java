/*
 * Lets a class supply the tag that the logging helpers prefix to messages.
 */
package com.zenvevia.tst.apps.extensions;

public interface Tagged {
    String getLogTag();
}
