package com.zenvevia.tst.apps

/** Posted on the EventBus when the installed apps change (an uninstall was started). */
class ApksChangedEvent

/** Posted on the EventBus when the archived apks change (a backup was made). */
class AppsChangedEvent
