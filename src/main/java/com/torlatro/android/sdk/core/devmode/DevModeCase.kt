package com.torlatro.android.sdk.core.devmode

import androidx.annotation.StringRes

/** A payment scenario offered for simulation, shown under its name. */
class DevModeCase(@StringRes val nameResId: Int)
