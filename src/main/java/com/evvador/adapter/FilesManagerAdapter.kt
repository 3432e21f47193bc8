package com.evvador.adapter

import android.content.Context
import android.text.format.Formatter
import com.evvador.tools.Tools
import java.io.File

/**
 * Entries of the folder shown by the files manager: name, then size and date of a file or "/" for
 * a folder. A click opens the entry, a long click offers its actions.
 */
class FilesManagerAdapter(private val ctx: Context, val list: ArrayList<File>, private val callback: CallbackClick) :
    TwoLinesAdapter<File>(list) {

    companion object {
        interface CallbackClick {
            fun onClickedFile(openFolder: File)
            fun onLongClickFile(file: File)
        }
    }

    override fun bind(holder: TwoLinesViewHolder, file: File) {
        holder.title.text = file.name
        holder.subtitle.text = if (file.isDirectory) "/" else
            Formatter.formatShortFileSize(ctx, file.length()) + " - " + Tools.secondsToString(file.lastModified(), "dd/MM/yyyy HH:mm")
        holder.itemView.setOnClickListener { callback.onClickedFile(file) }
        holder.itemView.setOnLongClickListener {
            callback.onLongClickFile(file)
            true
        }
    }
}
