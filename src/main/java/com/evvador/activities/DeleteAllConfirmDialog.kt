package com.evvador.activities

import android.view.View
import com.evvador.R
import com.evvador.dialogs.ConfirmDialog
import java.io.File

/**
 * Asks before deleting every picture of the slideshow: on valid the files go and the list is
 * emptied.
 */
class DeleteAllConfirmDialog(private val activity: PicturesManagerActivity, title: String, message: String) :
    ConfirmDialog(R.string.ok, R.string.action_cancel, title, message, activity, true) {

    override fun onValid() {
        for (picture in activity.listPicture) {
            File(picture.data).delete()
        }
        activity.listPicture.clear()
        activity.adapter.clearListPictureSelected()
        activity.adapter.notifyDataSetChanged()
        activity.pictureSelected(false)
        activity.noDataTextView.visibility = View.VISIBLE
        activity.listPicturesRecyclerView.visibility = View.GONE
    }

    override fun onCancel() {}
}
