/*
 * Loads images into an ImageView with Glide. One path shows an in-memory bitmap as is. The other
 * looks for a product image file on external storage and styles it as a circle, or as a centered
 * image with rounded corners, depending on brand settings. Both paths catch any exception and only
 * log it, so a failed load leaves the view unchanged.
 */
package com.evvador.datas

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.evvador.utility.CustomBrands
import com.evvador.utility.Debug
import java.io.File

class GlideImageOrderable {
    companion object {
        const val TAG = "GlideImageOrderable"
        /**
         * Shared across all calls. It is set from the first context passed to the product-id
         * execute, and later calls reuse that same directory whatever context they pass.
         */
        var mainDirectory: File? = null
        /**
         * A null ctx or imageView throws on !!; the exception is caught and logged at error level.
         */
        fun execute(ctx: Context?, imageView: ImageView?, image: Bitmap?) {
            try {
                val builder: RequestBuilder<Drawable> = Glide.with(ctx!!)
                    .load(image)
                    .apply(RequestOptions.fitCenterTransform())
                builder.into(imageView!!);
            } catch (e: Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
        }

        /**
         * Looks for product-<id>.png; for example, id 42 reads p_images/product-42.png. With
         * hideImageView the view is hidden first and made visible again only if that file exists,
         * so a missing file leaves it GONE. Exceptions here are logged at debug level.
         */
        fun execute(ctx: Context?, imageView: ImageView, id: Long, hideImageView: Boolean) {
            if (hideImageView) imageView.visibility = View.GONE
            try {
                if (mainDirectory == null) {
                    mainDirectory = File(ctx!!.getExternalFilesDir(null).toString() + "/p_images")
                }
                val nameFile: String = "product-" + id + ".png"
                val product_file = File(mainDirectory, nameFile)
                if (product_file.exists()) {
                    // The file name is added to the cache key as the signature, so each product
                    // file gets its own cache entries.
                    val requestOptions: RequestOptions =
                        (if (CustomBrands.isOrderableListImageCircle(ctx!!)) {
                            RequestOptions.circleCropTransform()
                        } else {
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterInside(),
                                    RoundedCorners(
                                        CustomBrands.getOrderableListImageRadius(
                                            ctx
                                        )
                                    )
                                )
                            )
                        })
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(ObjectKey(nameFile))
                        .format(DecodeFormat.PREFER_ARGB_8888)

                    Glide.with(ctx)
                        .load(Uri.fromFile(product_file))
                        .apply(requestOptions)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView)

                    // Runs right after the Glide request starts, before the image has finished
                    // loading.
                    if (hideImageView) imageView.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                Debug.d(TAG, "Exception " + e.message)
            }
        }
    }
}
