package com.evvador.utility.drawer_utility

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem

/**
 * The items of the app's drawers (built by MyDrawerUtility).
 */
open class MyPrimaryDrawerItem : PrimaryDrawerItem()
