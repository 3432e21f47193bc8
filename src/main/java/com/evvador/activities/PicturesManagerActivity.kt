/*
 * Lets the user pick images from other apps, saves re-encoded JPEG copies into a
 * "presentation_images" folder under the app's external files directory, and shows them in a grid.
 * onCreate builds the views, creates the folder and loads whatever files are already in it into
 * listPicture, which the adapter displays. A picked result arrives in onActivityResult, which
 * copies each image on a worker thread through copyFileInInternalStorage and then, on the UI
 * thread, appends the new paths to listPicture and refreshes the adapter. The adapter reports
 * selection changes back through pictureSelected, which swaps the add and delete buttons.
 */
package com.evvador.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvador.R
import com.evvador.adapter.PicturesManagerAdapter
import com.evvador.dialogs.ProgressDialog
import com.evvador.manager.OrientationManager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Random

/**
 * Registers itself both as the callback for the image-picking launcher and as the adapter's
 * selection listener.
 */
class PicturesManagerActivity : MyAppCompatActivity(), ActivityResultCallback<ActivityResult>,
    PicturesManagerAdapter.PictureSelected {
    private val TAG = "PicturesManagerActivity"

    private lateinit var someActivityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var pathMainDirectoryPictures: String

    private val ctx: Activity = this
    lateinit var adapter: PicturesManagerAdapter
    private lateinit var buttonItemAdd: FloatingActionButton
    private lateinit var buttonItemDelete: FloatingActionButton
    /**
     * Backing list shared with the adapter; it is changed only on the UI thread, and each change
     * is followed by notifyDataSetChanged.
     */
    val listPicture = mutableListOf<PicturesManagerAdapter.Picture>()
    lateinit var noDataTextView: TextView
    lateinit var listPicturesRecyclerView: RecyclerView




    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pictures_manager_activity)
        setTitle(R.string.picture_manager)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        // The launcher has to be registered here, before the activity is started, because
        // registerForActivityResult is not allowed once the lifecycle has passed that point.
        someActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this)
        listPicturesRecyclerView = findViewById(R.id.list)
        adapter = PicturesManagerAdapter(this, listPicture, this)
        listPicturesRecyclerView.adapter = adapter


        // A layout that passes the landscape 720p check gets five columns, and every other layout
        // gets two.
        val numberOfColumns = if (OrientationManager.isLandscape720p(this)) 5 else 2
        listPicturesRecyclerView.layoutManager = GridLayoutManager(this, numberOfColumns)

        buttonItemAdd = findViewById(R.id.btnItemAdd)
        buttonItemAdd.setOnClickListener { openSelectPictureIntent() }

        buttonItemDelete = findViewById(R.id.button_item_delete)
        buttonItemDelete.setOnClickListener { onClickDeleteItem() }
        noDataTextView = findViewById(R.id.no_data)

        // The non-null assertion throws if external storage is unavailable; mkdir simply returns
        // false when the folder already exists.
        val file = File(getExternalFilesDir(null)!!.path + "/presentation_images")
        file.mkdir()
        pathMainDirectoryPictures = file.path

        getPicturesFromFolder()
    }

    private fun openSelectPictureIntent() {
        val getIntent = Intent(Intent.ACTION_GET_CONTENT)
        getIntent.setType("image/*")
        // Allowing multiple selection means the result can come back as ClipData (several items)
        // or as a single data Uri, and onActivityResult handles each case.
        getIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        val chooserIntent = Intent.createChooser(getIntent,"Select Picture")
        someActivityResultLauncher.launch(chooserIntent)
    }

    private fun onClickDeleteItem() {
        val title = resources.getString(R.string.picture_manager)
        val message = resources.getString(R.string.confirm_delete)
        val alert = DeleteItemConfirmDialog(this, title, message)
        alert.show()
    }

    /**
     * Multi-select results are checked before the single Uri. Each path does the blocking copy off
     * the UI thread and then posts the list update back, so the UI is never touched from the
     * worker.
     */
    override fun onActivityResult(result: ActivityResult) {
        val data: Intent? = result.data
        if (data == null) {
            Log.e(TAG, "Not Data")
        } else if (data.clipData != null) {
            Log.e(TAG, "ClipData : " + data.clipData)
            val mClipData = data.clipData
            val nombreImages = mClipData!!.itemCount
            val progressDialog = ProgressDialog(this, resources.getString(R.string.please_wait))
            progressDialog.show()
            Thread(Runnable {
                val addedPictures = mutableListOf<PicturesManagerAdapter.Picture>()
                for (i in 0 until nombreImages) {
                    val imageUri = data.clipData!!.getItemAt(i).uri
                    val path = copyFileInInternalStorage(imageUri)
                    // Failed, colliding or over-limit copies return an empty path, so they are
                    // left out of the list.
                    if (path.isNotEmpty()) addedPictures.add(PicturesManagerAdapter.Picture(path))
                }
                runOnUiThread {
                    listPicture.addAll(addedPictures)
                    noDataTextView.visibility = View.GONE
                    listPicturesRecyclerView.visibility = View.VISIBLE
                    progressDialog.dismiss()
                    adapter.notifyDataSetChanged()
                }
            }).start()


        } else if (data.data != null) {
            Log.e(TAG, data.data.toString())
            val progressDialog = ProgressDialog(this, resources.getString(R.string.please_wait))
            progressDialog.show()
            Thread(Runnable {
                val imageUri = data.data
                val path = copyFileInInternalStorage(imageUri!!)
                runOnUiThread {
                    if (path.isNotEmpty()) listPicture.add(PicturesManagerAdapter.Picture(path))
                    noDataTextView.visibility = View.GONE
                    listPicturesRecyclerView.visibility = View.VISIBLE
                    progressDialog.dismiss()
                    adapter.notifyDataSetChanged()
                }
            }).start()
        }
    }

    private fun getPicturesFromFolder(){
        // listFiles returns null when the path is not a readable directory, so in that case and
        // when the folder is empty the no-data view stays as it is.
        val listFile = File(pathMainDirectoryPictures).listFiles()
        if (listFile != null && listFile.isNotEmpty()) {
            for (file in listFile) {
                listPicture.add(PicturesManagerAdapter.Picture(file.absolutePath))
            }
            noDataTextView.visibility = View.GONE
            listPicturesRecyclerView.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Returns the absolute path of the saved JPEG, or an empty string when the copy does not
     * happen. Because it blocks on Glide's future, it is only called from worker threads.
     */
    private fun copyFileInInternalStorage(imageUri: Uri): String {
        try {
            // Glide scales the decoded bitmap down to fit 1920 by 1080 before it is written.
            val requestOptions = RequestOptions().override(1920, 1080)
            val futureTarget = Glide.with(this)
                .asBitmap()
                .apply(requestOptions)
                .load(imageUri)
                .submit()
            val theBitmap = futureTarget.get()
            val name = "Image_" + generator() + ".jpg"
            val file = File("$pathMainDirectoryPictures/$name")
            // A random name that is already taken skips the image rather than overwriting the
            // existing file.
            if (file.exists()) return ""
            // the folder keeps at most 20 pictures
            if (File(pathMainDirectoryPictures).listFiles()!!.size <20) {
                file.createNewFile()
                val bos = ByteArrayOutputStream()
                // Quality 100 keeps the JPEG at maximum quality. The whole image is buffered in
                // memory before being written.
                theBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                val bitmapData: ByteArray = bos.toByteArray()
                //write the bytes in file
                FileOutputStream(file).use { fos ->
                    fos.write(bitmapData)
                    fos.flush()
                }
                // Recycling frees the bitmap's pixel memory once the bytes have been written.
                theBitmap.recycle()
                return file.absolutePath
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // This runs on the worker thread, so the toast is posted to the UI thread.
            runOnUiThread{ Toast.makeText(ctx, "Un problème est survenu", Toast.LENGTH_LONG).show() }
        }
        return ""
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean{
        menuInflater.inflate(R.menu.menu_delete_all, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem):  Boolean{
        if (item.itemId == android.R.id.home){
            onBackPressed()
            return true
        }
        if (item.itemId == R.id.menu_delete_all){
            val title = resources.getString(R.string.picture_manager)
            val message = resources.getString(R.string.confirm_delete)
            val alert = DeleteAllConfirmDialog(this, title, message)
            alert.show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * The adapter calls this to show the delete button in place of the add button while any
     * picture is selected.
     */
    override fun pictureSelected(somePictureSelected:Boolean) {
        if (somePictureSelected){
            buttonItemDelete.visibility = View.VISIBLE
            buttonItemAdd.visibility = View.GONE
        }else{
            buttonItemDelete.visibility = View.GONE
            buttonItemAdd.visibility = View.VISIBLE
        }
    }



    /**
     * Builds a six-character token for file names, choosing a letter or a digit for each position
     * with a coin flip.
     */
    private fun generator(): String {
        val password = StringBuilder()
        val rand = Random()
        for (a in 0..5)
            if (rand.nextInt(2) == 1) {
                password.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ"[rand.nextInt(25)].toString())
            } else {
                password.append("0123456789"[rand.nextInt(10)].toString())
            }
        return password.toString()
    }
}
