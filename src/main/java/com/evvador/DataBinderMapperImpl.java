/*
 * Resolves Android data-binding lookups for this module's eighteen layouts. It turns a layout
 * resource id plus an inflated root view into the matching binding object, a root tag string back
 * into a layout id, and a numeric binding-variable id into its name. getDataBinder first
 * translates the resource id through INTERNAL_LAYOUT_ID_LOOKUP into a small local number from 1 to
 * 18, then checks that the view's tag names the same layout before it constructs the binding
 * class. getLayoutId goes the other way by reading InnerLayoutIdLookup, and convertBrIdToString
 * reads InnerBrLookup; both tables sit in nested holder classes, so each is filled only when its
 * class is first used. collectDependencies returns further mappers to be consulted alongside this
 * one.
 */
package com.evvador;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evvador.databinding.ActivityMyDatasInformationsBindingImpl;
import com.evvador.databinding.AdapterClientBindingImpl;
import com.evvador.databinding.CreateBarcodeFragmentBindingImpl;
import com.evvador.databinding.CreateBookingFragmentBindingImpl;
import com.evvador.databinding.DialogTransactionPaymentBindingImpl;
import com.evvador.databinding.EditGloryConfigurationFragmentBindingImpl;
import com.evvador.databinding.FragmentAdvancePaymentBindingImpl;
import com.evvador.databinding.FragmentEditClientGeneralBindingImpl;
import com.evvador.databinding.FragmentEditGloryBindingImpl;
import com.evvador.databinding.ItemHistoricAssetFragmentAdapterBindingImpl;
import com.evvador.databinding.ItemHistoricAssetFragmentBindingImpl;
import com.evvador.databinding.LayoutEditProductBindingImpl;
import com.evvador.databinding.OptionPrintBarcodeFragmentBindingImpl;
import com.evvador.databinding.PrinterAdapterBindingImpl;
import com.evvador.databinding.PromptDoubleDialogBindingImpl;
import com.evvador.databinding.SelectCustomerGehoDialogBindingImpl;
import com.evvador.databinding.SelectCustomerHotelloDialogBindingImpl;
import com.evvador.databinding.TransferHotelInvoiceDialogBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local layout numbers run from 1 to 18 without gaps; they must stay positive and distinct
   * because getDataBinder treats a 0 from INTERNAL_LAYOUT_ID_LOOKUP as meaning the layout is not
   * one of these.
   */
  private static final int LAYOUT_ACTIVITYMYDATASINFORMATIONS = 1;

  private static final int LAYOUT_ADAPTERCLIENT = 2;

  private static final int LAYOUT_CREATEBARCODEFRAGMENT = 3;

  private static final int LAYOUT_CREATEBOOKINGFRAGMENT = 4;

  private static final int LAYOUT_DIALOGTRANSACTIONPAYMENT = 5;

  private static final int LAYOUT_EDITGLORYCONFIGURATIONFRAGMENT = 6;

  private static final int LAYOUT_FRAGMENTADVANCEPAYMENT = 7;

  private static final int LAYOUT_FRAGMENTEDITCLIENTGENERAL = 8;

  private static final int LAYOUT_FRAGMENTEDITGLORY = 9;

  private static final int LAYOUT_ITEMHISTORICASSETFRAGMENT = 10;

  private static final int LAYOUT_ITEMHISTORICASSETFRAGMENTADAPTER = 11;

  private static final int LAYOUT_LAYOUTEDITPRODUCT = 12;

  private static final int LAYOUT_OPTIONPRINTBARCODEFRAGMENT = 13;

  private static final int LAYOUT_PRINTERADAPTER = 14;

  private static final int LAYOUT_PROMPTDOUBLEDIALOG = 15;

  private static final int LAYOUT_SELECTCUSTOMERGEHODIALOG = 16;

  private static final int LAYOUT_SELECTCUSTOMERHOTELLODIALOG = 17;

  /**
   * This number is keyed by the galvivan_invoice_dialog layout and tag (see the static block and
   * the matching case), while the binding it creates is TransferHotelInvoiceDialogBindingImpl;
   * renaming either side means keeping the static block, the case and InnerLayoutIdLookup in step.
   */
  private static final int LAYOUT_TRANSFERHOTELINVOICEDIALOG = 18;

  /**
   * Maps the large, scattered R.layout resource ids to the dense local numbers above so the switch
   * in getDataBinder can dispatch on small constants; the initial capacity 18 equals the number of
   * entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

  static {
    // Each layout added here also needs a case in getDataBinder and a tag entry in
    // InnerLayoutIdLookup; without the case the layout is recognised but getDataBinder returns
    // null, and without the tag entry getLayoutId returns 0 for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_datas_informations, LAYOUT_ACTIVITYMYDATASINFORMATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_client, LAYOUT_ADAPTERCLIENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_barcode_fragment, LAYOUT_CREATEBARCODEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_booking_fragment, LAYOUT_CREATEBOOKINGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_transaction_payment, LAYOUT_DIALOGTRANSACTIONPAYMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.edit_glory_configuration_fragment, LAYOUT_EDITGLORYCONFIGURATIONFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_advance_payment, LAYOUT_FRAGMENTADVANCEPAYMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_edit_client_general, LAYOUT_FRAGMENTEDITCLIENTGENERAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_edit_glory, LAYOUT_FRAGMENTEDITGLORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_historic_asset_fragment, LAYOUT_ITEMHISTORICASSETFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_historic_asset_fragment_adapter, LAYOUT_ITEMHISTORICASSETFRAGMENTADAPTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_edit_product, LAYOUT_LAYOUTEDITPRODUCT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.option_print_barcode_fragment, LAYOUT_OPTIONPRINTBARCODEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.printer_adapter, LAYOUT_PRINTERADAPTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prompt_double_dialog, LAYOUT_PROMPTDOUBLEDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_customer_geho_dialog, LAYOUT_SELECTCUSTOMERGEHODIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_customer_hotello_dialog, LAYOUT_SELECTCUSTOMERHOTELLODIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.galvivan_invoice_dialog, LAYOUT_TRANSFERHOTELINVOICEDIALOG);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a key that was never put, so any layout id not listed in
    // the static block yields 0 and drops straight to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout id is recognised, so unknown layouts never touch the
      // view; a recognised layout whose root view has no tag throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag, the layout name written as "layout/<name>_0". Example:
      // R.layout.printer_adapter looks up to 14, the tag "layout/printer_adapter_0" matches in
      // case LAYOUT_PRINTERADAPTER and a PrinterAdapterBindingImpl is returned; a tag such as
      // "layout/printer_adapter_1", or any non-String object, fails the equals test and throws
      // IllegalArgumentException quoting the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMYDATASINFORMATIONS: {
          // Calling equals on the literal lets a tag of any type be compared without a cast; only
          // a String with exactly this content matches.
          if ("layout/activity_my_datas_informations_0".equals(tag)) {
            return new ActivityMyDatasInformationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_datas_informations is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERCLIENT: {
          if ("layout/adapter_client_0".equals(tag)) {
            return new AdapterClientBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_client is invalid. Received: " + tag);
        }
        case  LAYOUT_CREATEBARCODEFRAGMENT: {
          if ("layout/create_barcode_fragment_0".equals(tag)) {
            return new CreateBarcodeFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for create_barcode_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CREATEBOOKINGFRAGMENT: {
          if ("layout/create_booking_fragment_0".equals(tag)) {
            return new CreateBookingFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for create_booking_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTRANSACTIONPAYMENT: {
          if ("layout/dialog_transaction_payment_0".equals(tag)) {
            return new DialogTransactionPaymentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_transaction_payment is invalid. Received: " + tag);
        }
        case  LAYOUT_EDITGLORYCONFIGURATIONFRAGMENT: {
          if ("layout/edit_glory_configuration_fragment_0".equals(tag)) {
            return new EditGloryConfigurationFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for edit_glory_configuration_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTADVANCEPAYMENT: {
          if ("layout/fragment_advance_payment_0".equals(tag)) {
            return new FragmentAdvancePaymentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_advance_payment is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITCLIENTGENERAL: {
          if ("layout/fragment_edit_client_general_0".equals(tag)) {
            return new FragmentEditClientGeneralBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_client_general is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITGLORY: {
          if ("layout/fragment_edit_glory_0".equals(tag)) {
            return new FragmentEditGloryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_glory is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHISTORICASSETFRAGMENT: {
          if ("layout/item_historic_asset_fragment_0".equals(tag)) {
            return new ItemHistoricAssetFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_historic_asset_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHISTORICASSETFRAGMENTADAPTER: {
          if ("layout/item_historic_asset_fragment_adapter_0".equals(tag)) {
            return new ItemHistoricAssetFragmentAdapterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_historic_asset_fragment_adapter is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTEDITPRODUCT: {
          if ("layout/layout_edit_product_0".equals(tag)) {
            return new LayoutEditProductBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_edit_product is invalid. Received: " + tag);
        }
        case  LAYOUT_OPTIONPRINTBARCODEFRAGMENT: {
          if ("layout/option_print_barcode_fragment_0".equals(tag)) {
            return new OptionPrintBarcodeFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for option_print_barcode_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_PRINTERADAPTER: {
          if ("layout/printer_adapter_0".equals(tag)) {
            return new PrinterAdapterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for printer_adapter is invalid. Received: " + tag);
        }
        case  LAYOUT_PROMPTDOUBLEDIALOG: {
          if ("layout/prompt_double_dialog_0".equals(tag)) {
            return new PromptDoubleDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for prompt_double_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_SELECTCUSTOMERGEHODIALOG: {
          if ("layout/select_customer_geho_dialog_0".equals(tag)) {
            return new SelectCustomerGehoDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for select_customer_geho_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_SELECTCUSTOMERHOTELLODIALOG: {
          if ("layout/select_customer_hotello_dialog_0".equals(tag)) {
            return new SelectCustomerHotelloDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for select_customer_hotello_dialog is invalid. Received: " + tag);
        }
        // The accepted tag is the galvivan_invoice_dialog one, matching the resource put under
        // this constant in the static block, so a view inflated from that layout yields a
        // TransferHotelInvoiceDialogBindingImpl.
        case  LAYOUT_TRANSFERHOTELINVOICEDIALOG: {
          if ("layout/galvivan_invoice_dialog_0".equals(tag)) {
            return new TransferHotelInvoiceDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for galvivan_invoice_dialog is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is absent from INTERNAL_LAYOUT_ID_LOOKUP; a recognised id is
    // one of 1 to 18, each has a case, and every case ends in either a return or a throw.
    return null;
  }

  /**
   * Variant taking several root views, where only views[0] supplies the tag that is checked.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is present whenever
    // it is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for a recognised layout with a tagged first view the method
      // still ends at return null; its only other outcome is the RuntimeException when that first
      // view has no tag.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root tag string to its R.layout id, for example
   * "layout/adapter_client_0" gives R.layout.adapter_client. A null tag and an unknown tag both
   * give 0, so a caller cannot tell those two cases apart.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning before the lookup also means a null tag never causes InnerLayoutIdLookup to be
    // loaded.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only after the null check; unboxing a missing entry directly would
    // throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding-variable id to its name through InnerBrLookup, for example 15 gives "client"
   * and 0 gives "_all"; SparseArray.get returns null for ids outside 0 to 67, and that null is
   * passed back unchanged.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new list and new mapper instances on every call, with the capacity 3 equal to the
   * number added; the androidx base adapters mapper comes first, followed by the mappers from two
   * other packages.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.lornerex.DataBinderMapperImpl());
    result.add(new com.solralio.payment_sdk.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder for the id-to-name table; as a nested static class it is initialised on first access to
   * sKeys, so the 68 strings are built only when convertBrIdToString first runs, and class
   * initialisation happens once even if several threads call at the same time.
   */
  private static class InnerBrLookup {
    /**
     * Keys are dense from 0 to 67, and the capacity 68 matches that count.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(68);

    static {
      // Id 0 is reserved for "_all"; property names start at 1, so a lookup for 0 never returns
      // one of them.
      sKeys.put(0, "_all");
      sKeys.put(1, "account");
      sKeys.put(2, "accountSupplier");
      sKeys.put(3, "action");
      sKeys.put(4, "activated");
      sKeys.put(5, "address");
      sKeys.put(6, "administration");
      sKeys.put(7, "advancePaymentRecyclerAdapter");
      sKeys.put(8, "amountCoinInserted");
      sKeys.put(9, "assetIsGiftCard");
      sKeys.put(10, "booking");
      sKeys.put(11, "cashlessClient");
      sKeys.put(12, "category");
      sKeys.put(13, "city");
      sKeys.put(14, "civility");
      sKeys.put(15, "client");
      sKeys.put(16, "connected");
      sKeys.put(17, "coordinates");
      sKeys.put(18, "createBarcode");
      sKeys.put(19, "creditAmount");
      sKeys.put(20, "creditFidelityAmount");
      sKeys.put(21, "description");
      sKeys.put(22, "deviceInfo");
      sKeys.put(23, "dialogTransaction");
      sKeys.put(24, "enableMarketing");
      sKeys.put(25, "enableOrder");
      sKeys.put(26, "errorData");
      sKeys.put(27, "errorMessage");
      sKeys.put(28, "fidelityPoints");
      sKeys.put(29, "firstName");
      sKeys.put(30, "fragmentBinding");
      sKeys.put(31, "hotelBooking");
      sKeys.put(32, "idClientAccount");
      sKeys.put(33, "ip");
      sKeys.put(34, "isModifyBooking");
      sKeys.put(35, "isSupplier");
      sKeys.put(36, "lastName");
      sKeys.put(37, "log");
      sKeys.put(38, "mail");
      sKeys.put(39, "mandatoryClient");
      sKeys.put(40, "merchantAccount");
      sKeys.put(41, "message");
      sKeys.put(42, "mobile");
      sKeys.put(43, "modelToSave");
      sKeys.put(44, "solvovex");
      sKeys.put(45, "name");
      sKeys.put(46, "nameProduct");
      sKeys.put(47, "noData");
      sKeys.put(48, "optionPrintBarcode");
      sKeys.put(49, "originId");
      sKeys.put(50, "phone");
      sKeys.put(51, "pointOfSale");
      sKeys.put(52, "postalCode");
      sKeys.put(53, "printName");
      sKeys.put(54, "printer");
      sKeys.put(55, "product");
      sKeys.put(56, "quantityAvailableBooking");
      sKeys.put(57, "quantityString");
      sKeys.put(58, "reference");
      sKeys.put(59, "request");
      sKeys.put(60, "secondaryMail");
      sKeys.put(61, "selectPrice");
      sKeys.put(62, "sendBy");
      sKeys.put(63, "shortName");
      sKeys.put(64, "society");
      sKeys.put(65, "timeout");
      sKeys.put(66, "types");
      sKeys.put(67, "website");
    }
  }

  /**
   * Holder for the tag-to-layout table used only by getLayoutId, loaded lazily in the same way as
   * InnerBrLookup; its 18 keys are exactly the tag strings tested in getDataBinder's cases.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

    static {
      // Each key must match the literal in the corresponding getDataBinder case character for
      // character, so that a tag read from a view resolves here to the same layout id whose
      // binding that case creates.
      sKeys.put("layout/activity_my_datas_informations_0", R.layout.activity_my_datas_informations);
      sKeys.put("layout/adapter_client_0", R.layout.adapter_client);
      sKeys.put("layout/create_barcode_fragment_0", R.layout.create_barcode_fragment);
      sKeys.put("layout/create_booking_fragment_0", R.layout.create_booking_fragment);
      sKeys.put("layout/dialog_transaction_payment_0", R.layout.dialog_transaction_payment);
      sKeys.put("layout/edit_glory_configuration_fragment_0", R.layout.edit_glory_configuration_fragment);
      sKeys.put("layout/fragment_advance_payment_0", R.layout.fragment_advance_payment);
      sKeys.put("layout/fragment_edit_client_general_0", R.layout.fragment_edit_client_general);
      sKeys.put("layout/fragment_edit_glory_0", R.layout.fragment_edit_glory);
      sKeys.put("layout/item_historic_asset_fragment_0", R.layout.item_historic_asset_fragment);
      sKeys.put("layout/item_historic_asset_fragment_adapter_0", R.layout.item_historic_asset_fragment_adapter);
      sKeys.put("layout/layout_edit_product_0", R.layout.layout_edit_product);
      sKeys.put("layout/option_print_barcode_fragment_0", R.layout.option_print_barcode_fragment);
      sKeys.put("layout/printer_adapter_0", R.layout.printer_adapter);
      sKeys.put("layout/prompt_double_dialog_0", R.layout.prompt_double_dialog);
      sKeys.put("layout/select_customer_geho_dialog_0", R.layout.select_customer_geho_dialog);
      sKeys.put("layout/select_customer_hotello_dialog_0", R.layout.select_customer_hotello_dialog);
      // The last tag again uses galvivan_invoice_dialog, mirroring the final entry of
      // INTERNAL_LAYOUT_ID_LOOKUP and the final case of getDataBinder.
      sKeys.put("layout/galvivan_invoice_dialog_0", R.layout.galvivan_invoice_dialog);
    }
  }
}
