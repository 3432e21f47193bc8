/*
 * Holds an HTML template with its Context, id and name, and toString shows only the name.
 * getDefault reads the bundled asset barcode_template_1.html into one string and returns it with
 * id -1 and an empty name, or null if reading fails.
 */
package com.evvador.printing.model

import android.content.Context
import com.evvador.utility.Debug
import java.io.ByteArrayOutputStream

/**
 * Template du HTML
 */
class BarcodeTemplate {
	val name: String
	val html: String
	val id: Int
	val ctx: Context
	
	constructor(ctx: Context, id: Int, name: String, html: String) {
		this.ctx = ctx
		this.id = id
		this.name = name
		this.html = html
	}
	
	override fun toString() = name
	
	companion object {
		
		val TAG = "BarcodeTemplate"
		
		fun getDefault(
			ctx: Context,
			templateID: Int
		): BarcodeTemplate? {
			try {
				ctx.assets.open("barcode_template_1.html").use { inputStream ->
				var size: Int
				val bufferedIS = ByteArray(8*1024)
				
				val baos = ByteArrayOutputStream()
				// read returns -1 at end of stream, and each pass copies only the size bytes
				// actually read.
				while (inputStream.read(bufferedIS).also { size = it } != -1) {
					baos.write(bufferedIS, 0, size)
				}
				val file = baos.toString()
				Debug.d(TAG, "file = $file")
				return BarcodeTemplate(ctx, -1, "", file)
				}
			} catch (e: Exception) {
				Debug.e(TAG, "Exception " + e.message)
			}
			return null
		}
	}
}
