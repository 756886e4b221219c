package com.zenvevia.tst.apps.extensions

import com.zenvevia.tst.apps.log.Logger

// Log helpers of the Tagged classes; they all write through log.Logger under the class's log tag.

fun log(tagged: Tagged, msg: String) = Logger.debug(tagged.logTag, msg)

fun verbose(tagged: Tagged, msg: String) = Logger.verbose(tagged.logTag, msg)

fun error(tagged: Tagged, e: Throwable, msg: String) = Logger.error(tagged.logTag, msg, e)

fun debug(tagged: Tagged, msg: String) = log(tagged, msg)

fun logDebug(tagged: Tagged, msg: String) = log(tagged, msg)

fun logVerbose(tagged: Tagged, msg: String) = verbose(tagged, msg)

fun logError(tagged: Tagged, e: Throwable, msg: String) = error(tagged, e, msg)

fun Tagged.logMessage(msg: String) = log(this, msg)

fun Tagged.debugLog(msg: String) = log(this, msg)

fun Tagged.verboseLog(msg: String) = verbose(this, msg)
