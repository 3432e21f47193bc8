package com.alrotro

/** A document to print on the terminal: its format and its data as hexadecimal. */
data class PrintRequest(val format: String, val data: String)
