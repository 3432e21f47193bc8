package com.evvador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database.ArchiveHelper.ArchiveCursor;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.tools.FontManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;

public class ArchiveRecyclerAdapter extends RecyclerView.Adapter<ArchiveRecyclerAdapter.ViewHolder> {

    public static String TAG = "ArchiveRecyclerAdapter";
    private ArrayList<ArchiveCursor> archives;
    private Context ctx;

    public ArchiveRecyclerAdapter(Context ctx, ArrayList<ArchiveCursor> a) {
        archives = a;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ArchiveRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_archive, parent, false);
        return new ArchiveRecyclerAdapter.ViewHolder(ctx, view);
    }

    @Override
    public int getItemCount() {
        return archives.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ArchiveRecyclerAdapter.ViewHolder holder, int position) {

        final ArchiveCursor item = this.archives.get(position);

        holder.bindItem(item);

        holder.itemView.setTag(item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView copyBtn, archiveID, archivePeriod, archiveDate, archiveFile, syncIcon;
        FrameLayout archiveCheck;

        ViewHolder(Context ctx, @NonNull final View itemView) {

            super(itemView);

            copyBtn = itemView.findViewById(R.id.CopyFile);
            copyBtn.setTypeface(FontManager.getFontAwesome(ctx));

            archiveID = itemView.findViewById(R.id.ArchiveId);
            archivePeriod = itemView.findViewById(R.id.ArchivePeriod);
            archiveDate = itemView.findViewById(R.id.ArchiveDate);
            archiveFile = itemView.findViewById(R.id.ArchiveFile);

            syncIcon = itemView.findViewById(R.id.SyncIcon);
            syncIcon.setTypeface(FontManager.getFontAwesome(ctx));
        }

        void bindItem(final ArchiveCursor item) {

            // The id is left-padded with zeros to eight digits, so 42 becomes "#00000042". Longer
            // ids are shown in full.
            archiveID.setText("#"+StringUtils.leftPad(String.valueOf(item.idLine), 8, '0'));
            archivePeriod.setText(item.period);
            archiveDate.setText(item.date);
            archiveFile.setText(item.file);

            // The icon is shown only when isSynchronized equals 1, and any other value hides it.
            syncIcon.setVisibility(item.isSynchronized == 1 ? View.VISIBLE : View.GONE);

            // The listener is set again on every bind, so a recycled row copies the item it
            // currently shows.
            copyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CopyArchiveTask(item).execute();
                }
            });
        }
    }

    /**
     * The fields `file` and `toFile` are filled in by the copy step and read by the result step,
     * which puts the destination path in the success toast.
     */
    private class CopyArchiveTask {

        private ProgressDialog progress;

        private ArchiveCursor item;

        private File file, toFile;

        public CopyArchiveTask (ArchiveCursor item) {
            this.item = item;

            // The dialog is shown in the constructor, before execute runs. It stays up until
            // onPostExecute dismisses it.
            this.progress = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
            this.progress.show();
        }

        public void execute() {
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        protected Boolean doInBackground() {
            // The destination is an "archives" folder under the app's external files directory.
            // The return value of mkdirs is ignored, so if the folder cannot be made, the output
            // fails to open and the copy returns false.
            File exportDir = new File(ctx.getExternalFilesDir(null) + "/archives");
            exportDir.mkdirs();
            // The source is the file of the same name in internal storage, and the copy keeps that
            // name.
            file = new File(ctx.getFilesDir(), item.file);
            toFile = new File(exportDir, item.file);
            try {
                FileChannel src = new FileInputStream(file).getChannel();
                FileChannel dst;
                // If the output cannot be opened, the already open input channel is closed before
                // the exception is rethrown to the outer catch.
                try {
                    dst = new FileOutputStream(toFile).getChannel();
                } catch (IOException e) {
                    src.close();
                    throw e;
                }
                try {
                    // The whole source is transferred from offset 0 in one call, and the finally
                    // block closes both channels whether or not it throws.
                    src.transferTo(0, src.size(), dst);
                }
                finally {
                    if (src != null) {
                        src.close();
                    }
                    if (dst != null) {
                        dst.close();
                    }
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        protected Unit onPostExecute(Boolean result) {
            progress.dismiss();
            if (result) {
                Toast.makeText(ctx, ctx.getString(R.string.copy_ok)+" "+ toFile.getPath(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, ctx.getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
            }
            // The method returns null to satisfy the Kotlin Unit return type of the callback.
            return null;
        }
    }
}
