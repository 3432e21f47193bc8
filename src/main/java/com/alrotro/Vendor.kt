package com.alrotro

/** The app that asks: its name and version. */
data class Vendor(val name: String, val version: String?)
