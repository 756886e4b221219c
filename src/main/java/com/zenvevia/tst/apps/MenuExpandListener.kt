/*
 * Accepts every expand and collapse of a menu action view by returning true, so neither is ever
 * blocked.
 */
package com.zenvevia.tst.apps

import android.view.MenuItem

class MenuExpandListener internal constructor() : MenuItem.OnActionExpandListener {

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        return true
    }

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        return true
    }
}
