/*
 * Fills a WebView with a slideshow or a home page. execute passes doInBackground to
 * Observable.fromCallable to collect file URLs for the files in presentation_images, under the
 * app's external files directory. onPostExecute then loads one of two pages: a gallery built from
 * an asset template with those URLs, or a home page taken from the screens_html JSON. The URL list
 * lives in the companion object, so every instance shares it and the folder is scanned only while
 * paths is null.
 */
package com.evvador.presentations.internals

import android.content.Context
import android.webkit.WebView

import com.evvador.asynctask.coroutines.Observable
import com.evvador.tools.Tools
import com.evvador.utility.Debug

import java.io.File

class GetSlideShowTask {
    private var mainDirectoryPath: String? = null
    private var galleryScreenHtml = ""
    private var homeScreenHtml = ""

    fun execute(context: Context, webView: WebView) {
        Debug.d("HomePresentation", "execute() is called")
        // onPostExecute does not receive the list returned by doInBackground. It reads the shared
        // paths field instead.
        Observable.fromCallable({
            doInBackground(context)
        }, {
            onPostExecute(context, webView)
        }, {
        })
    }

    protected fun doInBackground(context: Context): ArrayList<String>? {
        return if (paths != null) {
            Debug.d("HomePresentation", "urls != null")
            Debug.d("HomePresentation", "urls size = " + paths!!.size)
            paths
        } else {
            // The list is assigned before the scan. If the scan throws, paths keeps an empty or
            // partial list, and later calls return that list without scanning again.
            paths = ArrayList()
            try {
                val externalStorageDirectory: File? = context.getExternalFilesDir(null)
                val mainDirectory = File(
                        externalStorageDirectory!!.path + "/presentation_images"
                )
                // Creates the folder on first use. An empty folder produces an empty list.
                mainDirectory.mkdirs()
                mainDirectoryPath = mainDirectory.path
                val directory = File(mainDirectoryPath!!)
                val fList = directory.listFiles()
                if (fList != null) {
                    for (file in fList) {
                        if (!file.isDirectory) {
                            paths!!.add("file:///" + file.absolutePath)
                        }
                    }
                }
            } catch (e: Exception) {
                Debug.e("HomePresentation", "Exception:" + e.message)
            }
            Debug.d("HomePresentation", "urls size = " + paths!!.size)
            paths
        }
    }

    protected fun onPostExecute(activity: Context, webView: WebView) {
        // Each instance builds both pages once and caches them in its fields. The gallery page
        // keeps the paths as they were when it was first built.
        if (galleryScreenHtml.isNullOrEmpty()) {
            galleryScreenHtml = initHomeWithGallery(activity)
            Debug.text(TAG, galleryScreenHtml)
        }

        if (homeScreenHtml.isNullOrEmpty()) {
            homeScreenHtml = initHomeWithoutGallery(activity)
            Debug.text(TAG, homeScreenHtml)
        }
        try {
            // An empty or null list, for example when the folder has no files, loads the home
            // page. One or more files load the gallery.
            if (paths == null || paths!!.size == 0) {
                webView.loadDataWithBaseURL("", homeScreenHtml, "text/html", "UTF-8", "")
            } else {
                webView.loadDataWithBaseURL("", galleryScreenHtml, "text/html", "UTF-8", "")
            }

        } catch (e: NullPointerException) {
            Debug.e("HomePresentation", "NullPointerException:" + e.message)
        }
    }

    companion object {
        var TAG = "GetSlideShowTask"
        var paths: ArrayList<String>? = null
        var mInstance: GetSlideShowTask? = null

        /**
         * Returns the home_screen_html string from screens_html. It returns "" when the JSON, the
         * key or the value is missing, or when reading throws.
         */
        private fun initHomeWithoutGallery(activity: Context): String {
            Debug.d("HomePresentation", "initHomeWithoutGallery() is called")
            try {
                val screensObject = Tools.readJSONFile(activity, "screens_html")
                if (screensObject != null && screensObject.has("home_screen_html")) {
                    val homeScreenHtml = screensObject.get("home_screen_html").asString
                    if (homeScreenHtml.isNotEmpty()) {
                        return homeScreenHtml
                    }
                }
            } catch (e: Exception) {
                Debug.e("HomePresentation", "Exception:" + e.message)
            }
            return ""
        }

        /**
         * Replaces every %IMAGE_LINKS% in the asset template with the string Tools.implode builds
         * from paths using ",". If the asset cannot be opened, the exception is thrown to the
         * caller, unlike in initHomeWithoutGallery.
         */
        fun initHomeWithGallery(activity: Context): String {
            val inputStream = activity.assets.open("presentations/gallery_screen_html.html")
            var homeScreenHtml = inputStream.bufferedReader().use { it.readText() }
            val pathsUrl = Tools.implode(",", paths)
            homeScreenHtml = homeScreenHtml.replace("%IMAGE_LINKS%", pathsUrl)
            return homeScreenHtml
        }
    }
}
