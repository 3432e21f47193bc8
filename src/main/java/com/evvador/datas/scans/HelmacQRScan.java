/*
 * Reads a scale QR payload of 24-character rows, one per weighed item, and adds every matched
 * product to the current order through the TakeOrderInterface. The whole scanned text is parsed,
 * with no leading character removed. analyze reports true whenever the length divides by 24, even
 * when no row matches a product, and logs a "helmac_barcode" analytic in that case.
 */
package com.evvador.datas.scans;

import com.evvador.activities.TakeOrderInterface;
import com.evvador.datas.Orderable;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

public class HelmacQRScan {

    public static int ROW_LENGTH = 24;

    private final TakeOrderInterface activity;

    private final String sequence;
    private final long saleMethod;

    public static String TAG = "HelmacQRScan";


    public HelmacQRScan(TakeOrderInterface activity, String sequence, long saleMethod) {
        this.sequence = sequence;
        this.activity = activity;
        this.saleMethod = saleMethod;
    }

    public boolean analyze() {
        Debug.d(TAG, "analyze is called");

        int lengthTotal = this.sequence.length();
        // A zero-length sequence counts as valid with no rows.
        if (lengthTotal % ROW_LENGTH == 0) {
            Debug.d(TAG, "lengthTotal % ROW_LENGTH == 0");
            int nbItems = lengthTotal / ROW_LENGTH;
            Debug.d(TAG, "nbItems = " + nbItems);

            for (int i = 0; i < nbItems; i++) {
                try {
                    // Fields per row: total price at 0–5, type at 6–7 (logged only), id at 8–11,
                    // quantity at 12–17, unit price at 18–23; prices are scaled down by
                    // 10^decimals, then divided by the franc rate when that preference is on.
                    float price = Float.parseFloat(this.sequence.substring(i * ROW_LENGTH, i * ROW_LENGTH + 6)) / (int) Math.pow(10, MyApplication.getDecimals());
                    String type = this.sequence.substring(i * ROW_LENGTH + 6, i * ROW_LENGTH + 8);
					long _id = Long.parseLong(this.sequence.substring(i * ROW_LENGTH + 8, i * ROW_LENGTH + 12));
                    float quantity = Float.parseFloat(this.sequence.substring(i * ROW_LENGTH + 12, i * ROW_LENGTH + 18));
                    float productPrice = Float.parseFloat(this.sequence.substring(i * ROW_LENGTH + 18, i * ROW_LENGTH + 24)) / (int) Math.pow(10, MyApplication.getDecimals());

                    if (LocalPreferenceManager.getInstance(activity.getContext()).getBoolean(LocalPreferenceConstant.SCALES_CONVERT_EUROS, false)) {
						productPrice /= BalanceScan.FRANC_EURO_CONVERT;
						price /= BalanceScan.FRANC_EURO_CONVERT;
                    }

                    Debug.d(TAG, price + " " + type + " " + _id + " " + quantity + " " + productPrice);

                    // Ids of 0 and products the database does not return are skipped without
                    // notice.
                    if (_id > 0) {
                        Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderableByAccountID(_id, saleMethod);
                        if (orderable != null) {
                            orderable.setBasePrice(productPrice);
                            // An exact float comparison decides between whole units and a single
                            // weighted unit. Example with 2 decimals: total "000900", quantity
                            // "000003" and unit "000300" give 9.00 = 3 × 3.00, so 3 units are
                            // added; a total of "000750" instead gives one unit with quantity 2.5.
                            if ((productPrice * quantity) == price) {
                                this.activity.addOrderable(orderable, false, (int) quantity, 1f);
                            } else {
                                float qtyDecimal = Tools.round(price / productPrice, 4);
                                Debug.d(TAG, "qtyDecimal = " + qtyDecimal);
                                this.activity.addOrderable(orderable, false, 1, qtyDecimal);
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    // A parse failure skips only the current row.
                    Debug.e(TAG, "NumberFormatException", e);
                }
            }

            AnalyticsManager.INSTANCE.addCustomAnalytic(this.activity.getContext(), "helmac_barcode", "scales");

            return true;
        }
        return false;
    }
}
