package com.evvador.activities.datas;

import com.evvador.R;
import com.evvador.http.Synchronization;

/**
 * The sale methods, stored locally as they are listed.
 */
public class ItemSaleMethodActivity extends ItemDataActivity {

    @Override
    protected int getTitleRes() {
        return R.string.sale_methods;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_list_sale_method;
    }

    @Override
    protected String getPath() {
        return "/sale_methods";
    }

    @Override
    protected String getSyncType() {
        return Synchronization.SALEMETHODS;
    }
}
