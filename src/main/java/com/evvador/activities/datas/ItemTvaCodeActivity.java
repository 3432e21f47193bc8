package com.evvador.activities.datas;

import com.evvador.R;
import com.evvador.http.Synchronization;

/**
 * The tax groupings (the VAT codes products and rubrics use), stored locally as they are listed.
 */
public class ItemTvaCodeActivity extends ItemDataActivity {

    @Override
    protected int getTitleRes() {
        return R.string.tva_codes;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_list_tva_code;
    }

    @Override
    protected String getPath() {
        return "/tax_groupings";
    }

    @Override
    protected String getSyncType() {
        return Synchronization.TVACODES;
    }
}
