/*
 * Lists stored archives in a grid after logging an audit fiscal control event with an empty
 * parameter map. The list is loaded in the background by GetArchivesTask and gets its adapter only
 * when the task reports success. The home button goes back like the back key.
 */
package com.evvador.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.ArchiveRecyclerAdapter;
import com.evvador.asynctask.GetArchivesTask;
import com.evvador.database.ArchiveHelper;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ArchivesActivity extends MyAppCompatActivity {
    public static final String TAG = "ArchivesActivity";
    private RecyclerView archiveListView;
    /**
     * Lets the anonymous task below reach the activity, since inside the task `this` refers to the
     * task.
     */
    private ArchivesActivity ctx;  // alias

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);

        ctx = this;


        setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.archives);
        getSupportActionBar().setSubtitle(R.string.history);

        archiveListView = findViewById(R.id.archiveListView);


        // The column count comes from GridSizeSettings.getTPEColumns, and rows scroll vertically.
        GridLayoutManager horizontalLayoutManager
                = new GridLayoutManager(ArchivesActivity.this, GridSizeSettings.getTPEColumns(ArchivesActivity.this));
        horizontalLayoutManager.setOrientation(RecyclerView.VERTICAL);


        archiveListView.setLayoutManager(horizontalLayoutManager);


        //-----------------tracing----------------
        MyApplication.getInstance().getTracing().addFiscalLawOperation(ctx,
                NF525_Events.AUDIT_FISCAL_CONTROL,
                TracingDatabaseManager.getJsonLine(
                        ctx,
                        NF525_Events.AUDIT_FISCAL_CONTROL,
                        new HashMap<String, String>()
                ).toString());


        // Until onSuccess runs, the RecyclerView has no adapter and shows nothing.
        GetArchivesTask task = new GetArchivesTask(ctx) {
            @Override
            public void onSuccess(ArrayList<ArchiveHelper.ArchiveCursor> archives) {
                archiveListView.setAdapter(new ArchiveRecyclerAdapter(ctx, archives));
            }
        };
        task.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
