// Stand-in for the built-in printer SDK (com.sunmi.printerx), not served. The printer and its
// cash drawer are a device: getPrinter reports one ready printer at once, whose drawer opens on
// request.
package com.sunmi.printerx;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class PrinterSdk {
    private static PrinterSdk instance;

    private final Printer printer = new Printer();

    public interface PrinterListen {
        void onDefPrinter(Printer printer);

        void onPrinters(List<Printer> printers);
    }

    public static synchronized PrinterSdk getInstance() {
        if (instance == null) {
            instance = new PrinterSdk();
        }
        return instance;
    }

    public void getPrinter(Context context, PrinterListen listen) throws SdkException {
        listen.onDefPrinter(printer);
        listen.onPrinters(Collections.singletonList(printer));
    }

    public static class Printer {
        private final CashDrawerApi cashDrawer = new CashDrawerApi();

        public CashDrawerApi cashDrawerApi() {
            return cashDrawer;
        }
    }

    public static class CashDrawerApi {
        /** Opens the drawer; onOpened, when given, runs once it is open. */
        public void open(Runnable onOpened) throws SdkException {
            if (onOpened != null) {
                onOpened.run();
            }
        }
    }
}
