/*
 * Shows a secondary-display screen that either cycles through images from an app folder or, when
 * that folder has no files, shows the point of sale's name, a stored message and its logo.
 * onCreate binds the views and calls execute, which lists the folder through
 * Observable.fromCallable and then lets onPostExecute pick the mode. The file list lives in the
 * companion object, so it is built once and reused by later instances. The gallery runnable is
 * posted on a main-looper handler, removed on dismiss and posted again in onStart.
 */
package com.evvador.presentations.internals

import android.app.Presentation
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.branono.devicerecognizer.POSDevices

import java.io.File

class HomePresentation(context: Context?, display: Display): Presentation(context, display) {

    /**
     * Set only when doInBackground builds the list; stays null when the cached list is reused.
     */
    private var mainDirectoryPath: String? = null

    private var textViewVFDHomeMessage: TextView? = null
    private var textViewPOSName: TextView? = null
    private var imageViewPOSLogo: ImageView? = null

    private var linearLayoutMain: LinearLayout? = null
    private var imageViewMain: ImageView? = null

    /**
     * Bound to the main looper, so the gallery runnable and its image updates run on the UI
     * thread.
     */
    private var handler: Handler? = null

    /**
     * Position in paths of the next image to show; reset to 0 once it reaches the list size.
     */
    private var currentIndex = 0

    companion object{
        const val TAG = "HomePresentation"
        const val FOLDER_NAME = "presentation_images"
        /**
         * Shared by all instances: once doInBackground sets it, even to an empty list, the folder
         * is not listed again.
         */
        var paths: ArrayList<File>? = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Debug.d(TAG, "onCreate() is called")
        setContentView(R.layout.presentation_home)
        // On Solralio devices the root layout is sized explicitly to the display's pixel
        // dimensions.
        if (POSDevices.isSolralio()) {
            val display: Display = display
            val size = Point()
            // Fills size with the display's width and height in pixels, which become the root
            // layout's exact size.
            display.getSize(size)
            val width = size.x
            val height = size.y
            findViewById<View>(R.id.layout).layoutParams = FrameLayout.LayoutParams(width, height)
        }
        handler = Handler(Looper.getMainLooper())
        textViewVFDHomeMessage = findViewById(R.id.textViewVFDHomeMessage)
        textViewPOSName = findViewById(R.id.textViewPOSName)
        imageViewPOSLogo = findViewById(R.id.imageViewPOSLogo)
        linearLayoutMain = findViewById(R.id.linearLayoutMain)
        imageViewMain = findViewById(R.id.imageViewMain)
        execute()
    }

    /**
     * Text-only mode: hides the gallery image, shows the POS name and the message saved under
     * VFDMessage (empty when unset), and shows the logo only when a bitmap exists.
     */
    fun initView(){
        imageViewMain!!.visibility = View.GONE
        linearLayoutMain!!.visibility = View.VISIBLE
        textViewPOSName!!.text = MyApplication.getPointOfSaleInfos().name
        textViewVFDHomeMessage!!.text = LocalPreferenceManager.getInstance(context).getString(
            LocalPreferenceConstant.VFDMessage, "")
        if (MyApplication.getPointOfSaleInfos().bitmapLogo != null) {
            imageViewPOSLogo!!.visibility = View.VISIBLE
            imageViewPOSLogo!!.setImageBitmap(MyApplication.getPointOfSaleInfos().bitmapLogo)
        }else{
            imageViewPOSLogo!!.visibility = View.GONE
        }
    }

    fun initGallery(){
        linearLayoutMain!!.visibility = View.GONE
        imageViewMain!!.visibility = View.VISIBLE
        // Cycles through the gallery images, one every 5 seconds
        runnable = object : Runnable {
            override fun run() {
                // With 3 files, ticks show indexes 0, 1 and 2, and the fourth tick only resets the
                // index to 0, so the first image returns two intervals after the last one appears.
                if(currentIndex < paths!!.size) {
                    val file = paths!![currentIndex]
                    // A file removed since listing is skipped but still advances the index; a null
                    // result from decodeFile is set as it is.
                    if(file.exists()){
                        val bitmap: Bitmap? = BitmapFactory.decodeFile(file.absolutePath)
                        imageViewMain!!.setImageBitmap(bitmap)
                    }
                    currentIndex++
                }else{
                    currentIndex = 0
                }
                // Reposts itself on every run, so the cycle continues until dismiss removes it.
                handler?.postDelayed(this, 5000)
            }
        }
        // While not showing, the runnable is only stored, and onStart posts it later.
        if (isShowing) handler?.post(runnable!!)
    }

    private var runnable:Runnable? = null

    fun execute() {
        // Passes three lambdas: the folder listing, a step that calls onPostExecute, and one that
        // logs a throwable's message.
        Observable.fromCallable(
            {
                doInBackground(context)
            },
            {
                onPostExecute()
            },
            {
                Debug.e(TAG, "Throwable "+it.message)
            }
        )
    }

    /**
     * Returns the cached list when present; otherwise lists the regular files directly inside
     * presentation_images under the app's external files directory, creating the folder if needed
     * and skipping subfolders.
     */
    protected fun doInBackground(context: Context): ArrayList<File>? {
        if(paths != null) {
            Debug.d(TAG, "urls != null")
            Debug.d(TAG, "urls size = " + paths?.size)
            return paths
        }else{
            // Set before the try, so a failure leaves an empty cached list that later calls return
            // without listing again.
            paths = ArrayList()
            try {
                val folder = File("${context.getExternalFilesDir(null)!!.path}/$FOLDER_NAME")
                folder.mkdirs()
                mainDirectoryPath = folder.path
                val names: Array<File>? = File(mainDirectoryPath!!).listFiles()
                if (names != null) {
                    for (path in names) {
                        if (!path.isDirectory)
                            paths?.add(path)
                    }
                }
            }catch (e: Exception){
                Debug.e(TAG, "Exception:" + e.message)
            }
            Debug.d(TAG, "urls size = " + paths?.size)
            return paths
        }
    }

    protected fun onPostExecute() {
        try {
            // A null or empty list selects the text view; any file selects the gallery, even one
            // that cannot be decoded.
            if(paths == null || paths?.size == 0)
                initView()
            else{
                initGallery()
            }
        }catch (e: NullPointerException) {
            Debug.e(TAG, "NullPointerException:" + e.message)
        }
    }

    /**
     * The gallery stopped by dismiss, or not started while dismissed, starts again when shown.
     */
    override fun onStart() {
        super.onStart()
        runnable?.let { handler?.post(it) }
    }

    /**
     * Removes the pending gallery callback so cycling stops while dismissed; the runnable itself
     * is kept for onStart.
     */
    override fun dismiss() {
        super.dismiss()
        handler?.let { h ->
            runnable?.let { r ->
                h.removeCallbacks(r)
            }
        }
    }


}
