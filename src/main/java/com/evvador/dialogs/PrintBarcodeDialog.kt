/*
 * A dialog fragment for printing barcodes that hosts one of three child pages in R.id.fragment. It
 * shows a chooser for several barcodes, an options page for exactly one, and a create page for
 * none. The valid button either moves from the chooser to the options page with the chosen
 * barcodes, or reads a PrintBarcode from the visible page. That job is handed to PrintService
 * through PrintServiceManager, and the dialog then dismisses. The barcodes travel in the
 * arguments, while the selection and quantity go through the saved state. On a rebuild, onCreate
 * restores them and maps restored child pages back onto this instance's own page objects.
 */
package com.evvador.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentFactory
import com.evvador.R
import com.evvador.datas.PrintBarcode
import com.evvador.datas.ProductBarcode
import com.evvador.fragments.printbarcodedialog.ChoiceBarcodeToPrintFragment
import com.evvador.fragments.printbarcodedialog.CreateBarcodeFragment
import com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment
import com.evvador.printing.manager.PrintServiceManager
import com.evvador.service.PrintService
import com.evvador.tools.Tools
import com.evvador.utility.Debug

class PrintBarcodeDialog(val listBarcode: ArrayList<ProductBarcode>): MyDialogFragment() {

    /**
     * The system rebuilds the dialog with this; onCreate then takes the barcodes back from the
     * arguments.
     */
    constructor() : this(ArrayList())

    private val TAG = "PrintBarcodeDialog"

    private var fragment: FragmentContainerView? = null

    private lateinit var choiceBarcodeToPrintFragment: ChoiceBarcodeToPrintFragment
    private lateinit var optionPrintBarcodeFragment: OptionPrintBarcodeFragment
    private lateinit var createBarcodeFragment: CreateBarcodeFragment

    /**
     * Starts as the full list; it is replaced by the chooser's pick when the valid button is
     * pressed, or by the saved selection on a rebuild.
     */
    private var listBarcodeSelected:List<ProductBarcode> = listBarcode

    /**
     * 0 means not set; onViewCreated only forwards positive values to the options page.
     */
    var quantityToPrint = 0

    init {
        // The three pages are created once per dialog instance, before onCreate, so the
        // FragmentFactory can return these same objects.
        choiceBarcodeToPrintFragment = ChoiceBarcodeToPrintFragment(listBarcode)

        optionPrintBarcodeFragment = OptionPrintBarcodeFragment(listBarcodeSelected)
        createBarcodeFragment = CreateBarcodeFragment()
    }

    companion object {
        @JvmOverloads
        fun newInstance(listBarcode: ArrayList<ProductBarcode> = ArrayList()): PrintBarcodeDialog {
            val newBarcodeDialog = PrintBarcodeDialog(listBarcode)
            val bundle = Bundle()
            bundle.putInt("layout", R.layout.print_barcode_dialog)
            bundle.putInt("gravity", Gravity.TOP)
            // The barcodes are stored in the arguments because a rebuild uses the no-arg
            // constructor and refills the empty list from here.
            bundle.putSerializable("listBarcode", listBarcode)
            newBarcodeDialog.arguments = bundle
            return newBarcodeDialog
        }
    }

    // -------
    // LIFE CYCLE
    // -------
    override fun onCreate(savedInstanceState: Bundle?) {
        // Rebuilt by the system: the barcodes, the choice and the quantity come back, and the page
        // that was showing is restored as this dialog's own.
        if (savedInstanceState != null) {
            listBarcode.addAll(requireArguments().getSerializable("listBarcode") as ArrayList<ProductBarcode>)
            listBarcodeSelected = savedInstanceState.getSerializable("listBarcodeSelected") as ArrayList<ProductBarcode>
            optionPrintBarcodeFragment.listPrintBarcode = listBarcodeSelected
            quantityToPrint = savedInstanceState.getInt("quantityToPrint")
            childFragmentManager.fragmentFactory = object : FragmentFactory() {
                // Returns this dialog's existing page whose class matches; any other class name
                // makes first throw NoSuchElementException.
                override fun instantiate(classLoader: ClassLoader, className: String) = listOf<Fragment>(
                    choiceBarcodeToPrintFragment, optionPrintBarcodeFragment, createBarcodeFragment).first { it.javaClass.name == className }
            }
        }
        // super.onCreate runs after the factory is set, because the child fragment manager
        // restores saved pages during it.
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The selection is copied into an ArrayList because it is typed as List, and
        // putSerializable needs a Serializable value.
        outState.putSerializable("listBarcodeSelected", ArrayList(listBarcodeSelected))
        outState.putInt("quantityToPrint", quantityToPrint)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This forwards a quantity from setOptions or from the saved state; zero or less leaves
        // the options page's own default.
        if(quantityToPrint > 0)
            optionPrintBarcodeFragment.quantityToPrint = quantityToPrint

        fragment = view.findViewById(R.id.fragment)

        // A rebuilt dialog already has its page back.
        if (savedInstanceState == null) childFragmentManager.beginTransaction().apply {
            // For example, one barcode opens the options page, none opens the create page, and
            // three open the chooser.
            if(listBarcode.size == 1)
                add(R.id.fragment, optionPrintBarcodeFragment)
            else if(listBarcode.isEmpty())
                add(R.id.fragment, createBarcodeFragment)
            else
                add(R.id.fragment, choiceBarcodeToPrintFragment)
        }.commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Debug.d(TAG, "onCreateView() is called")
        // The base class must return a view here; a null would throw at this point.
        val view = (super.onCreateView(inflater, container,savedInstanceState))!!

        setTitle(R.string.print_barcode)
        // The subtitle joins all given barcodes with ", ".
        setSubTitle(Tools.implode(", ", listBarcode))

        setNeutralVisibility(View.GONE)

        setNegativeVisibility(View.VISIBLE)
        setNegativeButton(R.string.back)
        setNegativeListener (this::onClickCancelButton)

        setPositiveVisibility(View.VISIBLE)
        setPositiveButton(R.string.valid)
        setPositiveListener(this::onClickValidButton)

        return view
    }

    // -------
    // public CALL METHOD
    // -------
    fun setOptions(quantity: Int){
        // Takes effect only if called before onViewCreated, which is the only place the quantity
        // is passed to the options page.
        this.quantityToPrint = quantity
    }

    // -------
    // LISTENER
    // -------
    private fun onClickCancelButton(v: View){
        dismiss()
    }

    private fun onClickValidButton(v: View){
        var option:PrintBarcode? = null

        // A non-empty choice swaps in the options page and returns without printing. An empty
        // choice falls through with option still null, so the error toast shows.
        if(choiceBarcodeToPrintFragment.isVisible){
            listBarcodeSelected = choiceBarcodeToPrintFragment.getLoadBarcodeChosen()

            if(listBarcodeSelected.isNotEmpty()) {
                optionPrintBarcodeFragment.listPrintBarcode = listBarcodeSelected

                childFragmentManager.beginTransaction().apply {
                    replace(R.id.fragment, optionPrintBarcodeFragment)
                }.commit()

                return
            }

        } else if(createBarcodeFragment.isVisible){
            option = createBarcodeFragment.getOptions()
        } else if(optionPrintBarcodeFragment.isVisible){
            option = optionPrintBarcodeFragment.getOptions()
        }

       option?.let {
           // Needs the dialog to be attached; the application context is handed on, and the print
           // runs in the callback, possibly after dismiss.
           PrintServiceManager.instance.startService(context!!.applicationContext, object : PrintServiceManager.MyServiceListener {
               override fun onServiceResult(printService: PrintService) {
                   printService.barcode(it)
               }
           })

           dismiss()
       } ?: run {
           // Reached when the visible page gives no options, the chooser selection is empty, or no
           // page is visible.
           Toast.makeText(
               requireContext(),
               requireContext().resources.getString(R.string.error_entry),
               Toast.LENGTH_LONG
           ).show()
       }

    }

}
