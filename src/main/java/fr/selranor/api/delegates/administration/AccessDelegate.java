/*
 * Asks the server, through the generated API, whether the current user may run the function tied
 * to each panel and button, and enables or disables them from the answers. grantAccessForUser
 * walks the given panels in order and blocks its thread while doing so. Each request waits while
 * ApiManager reports a reconnection, and is repeated once a second until its status is valid.
 * grantRequesting holds the names of requests under way, added before sending and removed only
 * after success. panels keeps the last granted panels so managePanels can lock or unlock them, and
 * the observer is told when access is revoked or granted.
 */
package fr.selranor.api.delegates.administration;

import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.layouts.IconPanel;
import fr.renvovex.widgets.model.IconButton;
import fr.renvovex.widgets.shared.IconCm;
import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.generated.API;
import fr.selranor.generated.enumeration.ControlledFunctions;
import fr.selranor.generated.enumeration.key.CanUserExecuteFunction;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccessDelegate {

    @SuppressWarnings("FieldCanBeLocal")
    public final String PERMISSION_FUNC = ".canUserExecuteFunction_";
    /**
     * Names are compared ignoring case by isNotRequestingFor, so each name appears at most once.
     * An entry whose request ended in an exception stays in the list.
     */
    private final CopyOnWriteArrayList<String> grantRequesting = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<IconPanel> panels = new CopyOnWriteArrayList<>();
    private final PermissionDependencyHandler observer;

    public AccessDelegate(PermissionDependencyHandler observer) {
        this.observer = observer;
    }

    /**
     * Not synchronized, so it can run while grantAccessForUser is in progress. The copy-on-write
     * lists let such concurrent clears and iterations proceed without
     * ConcurrentModificationException.
     */
    public void revokeAccess() {
        grantRequesting.clear();
        panels.clear();
        observer.onPermissionRevoked();
    }

    /**
     * Replaces the kept panels with userPanels. Each panel is flagged as checking while its
     * requests run, but the flags are cleared only after every panel has been processed. The
     * observer hears of the grant after that.
     */
    public synchronized void grantAccessForUser(ArrayList<IconPanel> userPanels) {
        panels.clear();

        for (IconPanel panel : userPanels) {
            panels.add(panel);
            panel.setCheckingPermission(true);

            grantAdministrationPanel(panel);

            for (IconButton button : panel.getButtons()) {
                // Buttons without an associated function are left untouched.
                if (button.getAssociatedFunction() != null) {
                    Log.trace("REQUEST PERMISSION FOR BUTTON : " + button.getId());
                    // STOCKS needs two permissions, and REFILL_CASHBOX also needs hardware; every
                    // other id is a single request on the button's own function.
                    switch (button.getId()) {
                        case "STOCKS":
                            grantStocksButtons(button);
                            break;
                        case "REFILL_CASHBOX":
                            grantRefillCashBox(button);
                            break;
                        default:
                            grantBasicButtons(button);
                    }
                }
            }
        }

        for (IconPanel panel : userPanels) {
            Log.trace("GRANTING PANEL : " + panel.getId());
            panel.setCheckingPermission(false);
        }

        observer.onPermissionGranted();
    }

    private void grantAdministrationPanel(IconPanel panel) {
        // Only the administration panel, matched ignoring case, gets a request of its own; other
        // panels are controlled through their buttons.
        if (panel.getId().equalsIgnoreCase(IconCm.PANEL_ADMINISTRATION_ID)) {
            Log.trace("REQUEST PERMISSION FOR ADMINISTRATION PANEL");
            try {
                if (isNotRequestingFor("ADMINISTRATION")) {
                    grantRequesting.add("ADMINISTRATION");
                }
                // Blocks this thread, polling once a second, until reconnection ends; an interrupt
                // during the sleep ends the request.
                RequestStatus status;
                do {
                    while (ApiManager.getInstance().isReconnecting()) {
                        Thread.sleep(1000);
                    }
                    status = new API().canUserExecuteFunction(ControlledFunctions.SHOW_ADMINISTRATION);
                    if (!status.isValid()) {
                        // An invalid status repeats the same request, once a second, until a valid
                        // one arrives.
                        Thread.sleep(1000);
                    }
                } while (!status.isValid());
                // Boolean.parseBoolean returns true only for the text true, in any letter case, so
                // any other result string disables the panel.
                panel.setEnabled(Boolean.parseBoolean(status.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString()));

                grantRequesting.remove("ADMINISTRATION");
            } catch (ServerException e) {
                e.handle();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.warn(" REQUEST PERMISSION INTERRUPTED ");
            }
        }
    }

    private void grantBasicButtons(IconButton button) {
        try {
            RequestStatus status = grant(button);
            // An invalid status repeats the same request, once a second, until a valid one arrives.
            while (!status.isValid()) {
                Thread.sleep(1000);
                status = grant(button);
            }
            button.setEnabled(Boolean.parseBoolean(status.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString()));

            // Reached only after success. A ServerException skips this step, leaving the id in
            // grantRequesting and the button's enabled state unchanged.
            grantRequesting.remove(button.getId());
        } catch (ServerException e) {
            e.handle();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.warn(" REQUEST PERMISSION INTERRUPTED ");
        }
    }

    /**
     * Registers the id, waits out any reconnection by polling once a second, then sends one
     * request. The associated function must be a ControlledFunctions, or the cast throws
     * ClassCastException.
     */
    private RequestStatus grant(IconButton button) throws ServerException, InterruptedException {
        if (isNotRequestingFor(button.getId())) {
            grantRequesting.add(button.getId());
        }
        while (ApiManager.getInstance().isReconnecting()) {
            Thread.sleep(1000);
        }
        return new API().canUserExecuteFunction((ControlledFunctions) button.getAssociatedFunction());
    }

    private void grantRefillCashBox(IconButton button) {
        try {
            RequestStatus status = grant(button);
            while (!status.isValid()) {
                Thread.sleep(1000);
                status = grant(button);
            }
            boolean canRefill = Boolean.parseBoolean(status.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString());
            boolean hasRecycler = observer.hasHardwareRequirement(PermissionDependencyHandler.SupportedHardware.LOADER);
            // Both conditions are needed. For example, with the permission true but no LOADER
            // hardware reported by the observer, the button is disabled.
            button.setEnabled((canRefill && hasRecycler));

            grantRequesting.remove(button.getId());
        } catch (ServerException e) {
            e.handle();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.warn(" REQUEST PERMISSION INTERRUPTED " + e.getMessage());
        }
    }

    private void grantStocksButtons(IconButton button) {
        try {
            if (isNotRequestingFor(button.getId())) {
                grantRequesting.add(button.getId());
            }

            RequestStatus stockStatus;
            RequestStatus invStatus;
            // Both answers must be valid; if either is not, both requests are sent again a second
            // later.
            do {
                while (ApiManager.getInstance().isReconnecting()) {
                    Thread.sleep(1000);
                }
                stockStatus = new API().canUserExecuteFunction(ControlledFunctions.SHOW_STOCK);
                // Both requests are sent on every pass, even when one of them was already valid on
                // the previous pass.
                invStatus = new API().canUserExecuteFunction(ControlledFunctions.SHOW_INVENTORY);
                if (!stockStatus.isValid() || !invStatus.isValid()) {
                    Thread.sleep(1000);
                }
            } while (!stockStatus.isValid() || !invStatus.isValid());
            boolean canGetStocks = Boolean.parseBoolean(stockStatus.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString());
            boolean canRunInventory = Boolean.parseBoolean(invStatus.getResult().getFieldValues().get(CanUserExecuteFunction.RESULT.getId()).toString());

            // Inventory takes priority over stocks. With both permissions the mode is INVENTORY;
            // with stocks only it is STOCKS; with neither the button gets NO PERMISSIONS and is
            // disabled below.
            if (canRunInventory) {
                observer.defineStockMode(MessageApp.INVENTORY.toString());
                button.setOptionalParam("INVENTORY");
            } else if (canGetStocks) {
                observer.defineStockMode(MessageApp.STOCKS.toString());
                button.setOptionalParam("STOCKS");
            } else {
                observer.defineStockMode(MessageApp.MSG_NO_PERMISSIONS.toString());
                button.setOptionalParam("NO PERMISSIONS");
            }

            button.setEnabled((canGetStocks || canRunInventory));

            grantRequesting.remove(button.getId());
        } catch (ServerException e) {
            e.handle();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.warn(" REQUEST PERMISSION INTERRUPTED ");
        }
    }

    /**
     * Synchronized on this object, which grantAccessForUser also locks. The check here and the add
     * that callers perform afterwards are separate steps.
     */
    private synchronized boolean isNotRequestingFor(String requestName) {
        for (String r : grantRequesting) {
            if (requestName.equalsIgnoreCase(r)) {
                return false;
            }
        }

        return true;
    }

    public void managePanels(boolean isLoggedIn) {
        // Iterates a snapshot of the kept panels, so a concurrent revokeAccess does not disturb
        // the loop.
        for (IconPanel panel : panels) {
            panel.manageLocking(isLoggedIn);
        }
    }
}
