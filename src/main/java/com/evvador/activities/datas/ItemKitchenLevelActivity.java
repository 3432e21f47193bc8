package com.evvador.activities.datas;

import com.evvador.R;
import com.evvador.http.Synchronization;

/**
 * The kitchen levels (the order in which dishes are sent), stored locally as they are listed.
 */
public class ItemKitchenLevelActivity extends ItemDataActivity {

    @Override
    protected int getTitleRes() {
        return R.string.handle_kitchen_levels;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_list_printer;
    }

    @Override
    protected String getPath() {
        return "/kitchen_levels";
    }

    @Override
    protected String getSyncType() {
        return Synchronization.KITCHENLEVELS;
    }

    @Override
    protected boolean isColored() {
        return true;
    }
}
