package com.evvador.activities.datas;

import com.evvador.R;
import com.evvador.http.Synchronization;

/**
 * The note informations (attributes asked on a note), stored locally as they are listed.
 */
public class ItemInfoNoteActivity extends ItemDataActivity {

    @Override
    protected int getTitleRes() {
        return R.string.informations_note;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_list_info_note;
    }

    @Override
    protected String getPath() {
        return "/attributes";
    }

    @Override
    protected String getSyncType() {
        return "attributes";
    }
}
