/*
 * Browses the app's external files directory as a stack of folders: historyPaths runs from the
 * root to the folder on screen, and its last entry is the one listed. Opening an entry pushes it
 * and calls openFolder, which lists that folder off the main thread through
 * Observable.fromCallable and fills the adapter in onPostExecute. Back, from the system or the
 * toolbar, pops the top entry and lists the new top, or closes the activity once the stack is
 * empty. A long press offers upload, for files only, and delete.
 */
package com.evvador.activities

import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.FilesManagerAdapter
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.list.ListDialogItem
import com.evvador.dialogs.MyListDialog
import com.evvador.http.MyHttpConnection
import com.evvador.utility.Debug
import com.evvador.utility.drawer_utility.MyIcons
import com.google.android.material.appbar.MaterialToolbar
import java.io.File
import org.json.JSONObject

class FilesManagerActivity : MyAppCompatActivity(), FilesManagerAdapter.Companion.CallbackClick {

    private val TAG = "FilesManagerActivity"

    private lateinit var recyclerView : RecyclerView

    /**
     * Stack of opened folders; it must hold at least one entry whenever openFolder runs, because
     * doInBackground and onPostExecute read its last element.
     */
    private val historyPaths = ArrayList<File>()
    private lateinit var adapter: FilesManagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.files_manager_activity)

        val toolbar: MaterialToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            subtitle = getString(R.string.files_manager)
            setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME
                        or ActionBar.DISPLAY_SHOW_TITLE
                        or ActionBar.DISPLAY_HOME_AS_UP
            )
        }

        recyclerView = findViewById(R.id.list_folder)
        recyclerView.setLayoutManager(LinearLayoutManager(this));

        // The root is the bottom of the stack, so backing out of it closes the screen.
        val rootPath = File(getExternalFilesDir(null).toString())
        Debug.d(TAG,"getExternalFilesDir = ${rootPath}.absolutePath")

        // The adapter starts empty; openFolder fills its list in place.
        adapter = FilesManagerAdapter(this, ArrayList<File>(), this)
        recyclerView.adapter = adapter

        // System back and the toolbar Up arrow both end in backPressed, so the folder stack is
        // popped whichever one is used.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Debug.d("ItemListActivity", "handleOnBackPressed() is called")
                backPressed()
            }
        })

        // The root must be pushed before the first openFolder call, since the listing reads the
        // top of the stack.
        historyPaths.add(rootPath)
        openFolder()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun backPressed() {
        // Pops the folder being left. For example, with root, A and B on the stack, back lists A,
        // then root, and the third back empties the stack and finishes.
        historyPaths.removeAt(historyPaths.size - 1)

        if(historyPaths.isEmpty())
            finish()
        else openFolder()
    }

    protected fun openFolder() {
        Debug.d(TAG, "openFolder() is called")

        // The progress dialog shown here is dismissed in onPostExecute once the list is on screen.
        getProgressDialog().setTitle(R.string.please_wait)
        getProgressDialog().show()

        Observable.fromCallable(
            { doInBackground() },
            { result ->
                onPostExecute(result)
            },
            {
                Toast.makeText(this, R.string.download_error, Toast.LENGTH_LONG).show()
            }
            )
    }

    protected fun doInBackground(): List<File> {
        // File.listFiles returns null when the path is not a readable directory; that case becomes
        // an empty list, so the folder is shown empty.
        val request = File(historyPaths.get(historyPaths.size - 1).absolutePath).listFiles()
        return request?.filterNotNull() ?: ArrayList()
    }

    protected fun onPostExecute(result : List<File>) {
        runOnUiThread {

            supportActionBar?.let {
                val currenPath = historyPaths.get(historyPaths.size-1).getAbsolutePath()
                // The title keeps only what follows the last "com.", e.g.
                // ".../Android/data/com.evvador/files/logs" shows "evvador/files/logs"; with no
                // "com." the whole path is shown.
                it.title = currenPath.substringAfterLast("com.")
            }

            // The list is replaced in place, and the whole content changes, so
            // notifyDataSetChanged is used.
            adapter.list.clear()
            adapter.list.addAll(result)
            adapter.notifyDataSetChanged()

            getProgressDialog().dismiss()
        }
    }

    override fun onClickedFile(openFolder: File) {
        Debug.d(TAG, "onClickedFile() is called / openFolder = ${openFolder.absolutePath}")

        // The clicked entry becomes the new top of the stack; a plain file pushed here lists as an
        // empty folder.
        historyPaths.add(openFolder)
        openFolder()
    }

    override fun onLongClickFile(file : File) {
        val listOptions: ArrayList<MyListDialog.MyListOption> = ArrayList()

        // SYNCHRONIZE
        val textSyncronise = resources.getString(R.string.synchronize)
        val iconSyncronise = MyIcons.upload
        // Option ids 0 and 1 are what onListItemClick compares against to pick the action.
        val optionSynchronise = 0
        // Only regular files get the upload option; folders are offered delete alone.
        if(file.isFile)
            listOptions.add(MyListDialog.MyListOption(optionSynchronise, textSyncronise,"", iconSyncronise))

        // DELETE
        val textDelete = resources.getString(R.string.delete)
        val iconDelete = MyIcons.trash
        val optionDelete = 1
        listOptions.add(MyListDialog.MyListOption(optionDelete, textDelete,"", iconDelete))

        object : MyListDialog(this@FilesManagerActivity, listOptions) {

            override fun onListItemClick(id: Int) {
                if (id == optionSynchronise ) {

                    getProgressDialog().setTitle(R.string.please_wait)
                    getProgressDialog().show()

                    // The upload runs in the background; a JSON "code" of 1 gives the success
                    // toast, any other code or a failure gives the error toast, and both paths
                    // close the progress dialog.
                    Observable.fromCallable(
                        { synchroniseFile(file) },
                        { result: JSONObject ->

                            getProgressDialog().dismiss()

                            val code = result.getInt("code")
                            if(code == 1)
                                Toast.makeText(this@FilesManagerActivity, R.string.download_success, Toast.LENGTH_LONG).show()
                            else Toast.makeText(this@FilesManagerActivity, R.string.download_error, Toast.LENGTH_LONG).show()
                        },
                        {
                            getProgressDialog().dismiss()
                            Toast.makeText(this@FilesManagerActivity, R.string.download_error, Toast.LENGTH_LONG).show()
                        }
                    )

                }
                else if(id == optionDelete) {
                    // The folder is listed again afterwards so the screen reflects the delete;
                    // File.delete does not remove a directory that still has entries.
                    file.delete()
                    openFolder()
                }
            }

            override fun onListItemClick(item: ListDialogItem) {

            }
        }.show()
    }

    /**
     * Blocking upload of the file as text/plain under its own name, returning the server's JSON;
     * it is called only from the background callable above.
     */
    protected fun synchroniseFile(file : File) : JSONObject {
        val newConnection = MyHttpConnection(this)

        val result = newConnection.apiFulleAppsUpload(this,
            "https://api.uploads.example/upload_file",
            "text/plain",
            file,
            file.name)

        return result
    }

}
