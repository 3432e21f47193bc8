package com.evvador.manager;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Service;
import com.evvador.utility.MyApplication;

/**
 * The sales service (the shift) under way on this till: the last service opened, while it is not
 * closed. The counts of lines, notes and orders deleted during it are kept on it.
 */
public class ServiceManager {

    private static ServiceManager instance;

    public static synchronized ServiceManager getInstance() {
        if (instance == null)
            instance = new ServiceManager();
        return instance;
    }

    /**
     * Null when no service is open, or no account is logged in on this till.
     */
    public Service getCurrent() {
        _MainDatabaseHelper database = MyApplication.getInstance().getDatabase();
        return database == null ? null : database.serviceHelper.getLastOpenedService(true);
    }

    public boolean hasServiceOpened() {
        return getCurrent() != null;
    }

    public void updateDeletedLines(Service service) {
        if (service != null)
            MyApplication.getInstance().getDatabase().serviceHelper.deletedLines(service);
    }

    public void updateDeletedNotes(Service service) {
        if (service != null)
            MyApplication.getInstance().getDatabase().serviceHelper.deletedNotes(service);
    }

    /**
     * Counts a cancelled order on the current service.
     */
    public void updateDeletedOrders() {
        MyApplication.getInstance().getDatabase().serviceHelper.deletedOrders();
    }
}
