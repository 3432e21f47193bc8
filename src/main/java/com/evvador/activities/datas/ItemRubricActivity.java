package com.evvador.activities.datas;

import com.evvador.R;
import com.evvador.http.Synchronization;

/**
 * The rubrics of the catalogue, stored locally as they are listed.
 */
public class ItemRubricActivity extends ItemDataActivity {

    @Override
    protected int getTitleRes() {
        return R.string.rubrics;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_list_rubric;
    }

    @Override
    protected String getPath() {
        return "/rubrics";
    }

    @Override
    protected String getSyncType() {
        return Synchronization.RUBRICS;
    }
}
