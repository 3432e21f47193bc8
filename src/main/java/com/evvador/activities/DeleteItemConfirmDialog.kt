package com.evvador.activities

import android.view.View
import com.evvador.R
import com.evvador.dialogs.ConfirmDialog
import java.io.File

/**
 * Asks before deleting the selected pictures of the slideshow: on valid their files go and they
 * leave the list.
 */
class DeleteItemConfirmDialog(private val activity: PicturesManagerActivity, title: String, message: String) :
    ConfirmDialog(R.string.ok, R.string.action_cancel, title, message, activity) {

    override fun onValid() {
        for (picture in activity.adapter.getListPictureSelected()) {
            File(picture.data).delete()
            activity.listPicture.remove(picture)
        }
        activity.adapter.clearListPictureSelected()
        activity.adapter.notifyDataSetChanged()
        activity.pictureSelected(false)
        if (activity.listPicture.isEmpty()) {
            activity.noDataTextView.visibility = View.VISIBLE
            activity.listPicturesRecyclerView.visibility = View.GONE
        }
    }

    override fun onCancel() {}
}
