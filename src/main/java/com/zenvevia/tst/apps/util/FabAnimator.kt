package com.zenvevia.tst.apps.util

import com.github.clans.fab.FloatingActionMenu

object FabAnimator {
    /** The menu's icon turns as the menu opens and closes. */
    fun animateIconToggle(menu: FloatingActionMenu) {
        menu.setIconAnimated(true)
    }
}
