/*
 * Base activity that ties several device inputs and helpers into the activity lifecycle:
 * keyboard-wedge barcode scanners, Pax and Star mPOP broadcast scanners, the Solralio camera
 * scanner, an inactivity auto-logout timer, customer-display presentations and a local messaging
 * receiver. onCreate builds the presentation managers and any scanner receivers, onStart arms the
 * logout timer and creates the key buffer, onResume registers the receivers, and onPause
 * unregisters them in the same order and cancels the timer. Subclasses opt into features by
 * implementing BarcodeHandlerInterface, AutomaticLogOutInterface or VolumeHandlerInterface; when
 * the cast fails, the ClassCastException is logged and the feature is skipped.
 */
package com.evvador.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.Menu
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.evvador.R
import com.evvador.asynctask.BroadcastBarCodeReaderMPOP
import com.evvador.broadcasts.MessagingBroadcastReceiver
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.ProgressDialog
import com.evvador.manager.LogManager
import com.evvador.manager.OrientationManager
import com.evvador.manager.RequestCodeManager
import com.evvador.manager.ResponsiveMenuManager
import com.evvador.manager.ScannerManager
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.presentations.HomeInstancePresentationManager
import com.evvador.presentations.PaymentInstancePresentationManager
import com.evvador.presentations.SplashInstancePresentationManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.branono.devicerecognizer.POSDevices
import com.solralio.scanner.SolralioBarcodeScanner

import java.util.HashMap
import java.util.Locale

/**
 * Every scanner path here ends in BarcodeHandlerInterface._handleBarCode on the current activity,
 * so a subclass only receives barcodes if it implements that interface.
 */
abstract class MyAppCompatActivity : AppCompatActivity() {

    companion object {
        var TAG: String = "MyAppCompatActivity"
    }

    protected lateinit var myContext: Activity
    private var progressDialog: ProgressDialog? = null
    var homeInstancePresentationManager: HomeInstancePresentationManager? = null
    var paymentInstancePresentationManager: PaymentInstancePresentationManager? = null
    private var splashPresentationManager: SplashInstancePresentationManager? = null

    var logManager: LogManager? = null
    private var scanner: ScannerManager? = null
    var ticketToEdit: NoteTicket? = null
    /**
     * Open so subclasses can supply the ticket from elsewhere; the default returns whatever was
     * stored in ticketToEdit.
     */
    open fun getTicket(): NoteTicket? {
        return ticketToEdit
    }

    /**
     * Handler and runnable are set together in onStart and cleared together by
     * cancelAutoLogOutHandler, so both are either null or non-null.
     */
    private var autoLogoutHandler: Handler? = null
    private var autoLogoutRunnable: Runnable? = null

    /**
     * Stays null unless the device is a Pax A920 Pro or A77 and the activity implements
     * BarcodeHandlerInterface; onResume and onPause use that null to skip registration.
     */
    private var paxScanReceiver: BroadcastReceiver? = null

    /**
     * Lazily rebuilds the dialog if it is null; onCreate already creates one, so this mostly
     * matters for calls made before onCreate.
     */
    open fun getProgressDialog(): ProgressDialog {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this, null)
        }
        return progressDialog!!
    }

    /**
     * The returned manager has already inflated the given menu resource into the supplied menu.
     */
    fun createResponsiveOptionsMenu(menu: Menu, layoutMenu: Int): ResponsiveMenuManager {
        val menuManager = ResponsiveMenuManager(this@MyAppCompatActivity)
        menuManager.inflate(layoutMenu, menu)
        return menuManager
    }

    private var receiverMpopSignal: BroadcastBarCodeReaderMPOP? = null

    fun setOrientation() {
        Debug.d(TAG, "setOrientation() is called")

        // Landscape with sensor rotation only on screens OrientationManager treats as landscape
        // 720p; all other devices are locked to portrait.
        if (OrientationManager.isLandscape720p(this)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    fun cancelAutoLogOutHandler() {
        Debug.d(TAG, "cancelAutoLogOutHandler() is called")
        // Safe to call repeatedly: after the first call both fields are null and later calls do
        // nothing, so a touch after a cancel costs only a log line.
        if (autoLogoutHandler != null && autoLogoutRunnable != null) {
            Debug.d(TAG, "autoLogoutHandler != null && autoLogoutRunnable != null")
            autoLogoutHandler!!.removeCallbacks(autoLogoutRunnable!!)
            autoLogoutHandler = null
            autoLogoutRunnable = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        myContext = this
        Debug.d(TAG, "onCreate() is called")

        progressDialog = ProgressDialog(this, null)

        splashPresentationManager = SplashInstancePresentationManager()
        homeInstancePresentationManager = HomeInstancePresentationManager()
        paymentInstancePresentationManager = PaymentInstancePresentationManager()

        // Keep the screen on and set the screen orientation
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Runs in onCreate, so the orientation request is applied before the first layout of every
        // subclass.
        setOrientation()

        //-- star scanner
        if (MyApplication.getInstance().getStarManager() != null) receiverMpopSignal = BroadcastBarCodeReaderMPOP(this)

        //-- messaging
        mMessageNewOrderReceiver = MessagingBroadcastReceiver(this)

        // The cast on the next line only acts as a check: if it throws, the catch below leaves
        // paxScanReceiver null and no Pax receiver is ever registered.
        if (POSDevices.isPaxA920Pro() || POSDevices.isPaxA77()) {
            try {
                // Only activities handling barcodes get a scan receiver
                @Suppress("UNUSED_VARIABLE") val barcodeHandler: BarcodeHandlerInterface = myContext as BarcodeHandlerInterface
                paxScanReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent) {
                        // The Pax broadcast carries the code in the BARCODE extra; CODE_FORMAT is
                        // only logged.
                        val barocde: String? = intent.getStringExtra("BARCODE")
                        val codeFormat: String? = intent.getStringExtra("CODE_FORMAT")
                        Debug.d(TAG, "barcode = $barocde")
                        Debug.d(TAG, "codeFormat = $codeFormat")
                        // Broadcasts arrive on the main thread by default, but posting to
                        // runOnUiThread makes the barcode handler's UI work explicitly UI-bound;
                        // null or empty codes are dropped.
                        runOnUiThread {
                            if (null != barocde && barocde.isNotEmpty()) {
                                try {
                                    val barcodeHandler: BarcodeHandlerInterface = myContext as BarcodeHandlerInterface
                                    barcodeHandler._handleBarCode(barocde)
                                } catch (e: ClassCastException) {
                                    Debug.e(TAG, "ClassCastException " + e.message)
                                }
                            }
                        }
                    }
                }
            } catch (e: ClassCastException) {
                Debug.e(TAG, "ClassCastException " + e.message)
            }
        }
    }

    /**
     * Any touch counts as activity and cancels the pending logout; the timer is not re-armed until
     * the next onStart, so after one touch it stays off while this activity stays in front.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        Debug.d(TAG, "dispatchTouchEvent() is called")
        cancelAutoLogOutHandler()
        return super.dispatchTouchEvent(event)
    }

    override fun onStart() {
        super.onStart()
        Debug.d(TAG, "onStart() is called")

        // -- AutomaticLogOut
        try {
            // Throws ClassCastException for activities that do not implement
            // AutomaticLogOutInterface, which skips the timer entirely.
            val logOutable = this as AutomaticLogOutInterface
            if (MyApplication.getInstance().getUserLogManager().getLoggedOperator() != null) {
                // The preference holds seconds as a string; the default "0" disables the timer and
                // a non-numeric value is caught below as NumberFormatException.
                val delayS = LocalPreferenceManager.getInstance(this)
                    .getString(LocalPreferenceConstant.AUTOMATIC_LOGOUT, "0").toInt()
                // For example "30" gives 30 * 1000 = 30000 ms before _logIn is run on the main
                // looper.
                if (delayS > 0) {
                    autoLogoutHandler = Handler(Looper.getMainLooper())
                    autoLogoutRunnable = Runnable { logOutable._logIn() }
                    autoLogoutHandler!!.postDelayed(autoLogoutRunnable!!, (delayS * 1000).toLong())
                }
            }
        } catch (e: NumberFormatException) {
            Debug.e(TAG, "NumberFormatException  " + e.message)
        } catch (e: ClassCastException) {
            Debug.e(TAG, "ClassCastException " + e.message)
        }

        // -- init coinAcceptor
        if (MyApplication.getInstance().isCoinAcceptorActivated(this)) {
            // Coin acceptor setup runs on every start, so it follows whichever activity is in the
            // foreground.
            MyApplication.getInstance().setInitHandlerCoinAcceptor(this)
        }

        // -- init scanner manager
        scanner = ScannerManager()
    }

    override fun onResume() {
        super.onResume()

        // Register or receiver
        if (paxScanReceiver != null) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app's own
            // package.
            val intentFilter = IntentFilter("com.barcode.sendBroadcast")
            ContextCompat.registerReceiver(
                this, paxScanReceiver!!, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }

        // -- CustomerDisplay
        try {
            // For these activities the splash presentation is updated only when the customer
            // display is disabled; when it is enabled, nothing is changed here and the activity
            // manages the display itself.
            if (this is HomeActivity || this is DragActivity || this is TakeNoteActivity || this is TakeOrderActivity || this is MovementActivity || this is TakeOrderPaymentActivity || this is AdvancePaymentActivity || this is GiftCheckCashActivity) {
                if (!LocalPreferenceManager.getInstance(this).isCustomerDisplayDisabled()) {
                    Debug.d(TAG, "instanceof")
                } else {
                    splashPresentationManager!!.updatePresentation(this, true)
                }
            } else if (this is OrdersActivity || this is BookingActivity) {
                // For orders and booking the test is the clone setting instead: in clone mode
                // nothing is changed, otherwise the splash presentation is updated.
                if (LocalPreferenceManager.getInstance(this).isCustomerDisplayClone()) {
                    Debug.d(TAG, "instanceof")
                } else {
                    splashPresentationManager!!.updatePresentation(this, true)
                }
            } else {
                // Every other activity always updates the splash presentation with true.
                splashPresentationManager!!.updatePresentation(this, true)
            }
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }

        // -- Messaging
        try {
            // Listens only on the in-process LocalBroadcastManager bus for the
            // IntentFirebaseMessagingService action; failures are logged, not rethrown.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageNewOrderReceiver!!,
                IntentFilter("IntentFirebaseMessagingService")
            )
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }

        // -- star scanner
        try {
            // Only present when a Star manager existed at onCreate; the MPOP receiver is expected
            // to pass codes back through sendBarCodeDataMPOP.
            if (receiverMpopSignal != null)
                ContextCompat.registerReceiver(
                    this,
                    receiverMpopSignal!!,
                    IntentFilter("com.service.BarCodeReaderMPOP"),
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }
    }

    /**
     * Unregisters exactly what onResume registered, before super.onPause, so no receiver stays
     * attached while the activity is in the background.
     */
    override fun onPause() {
        Debug.d(TAG, "onPause() is called")

        // -- Pax
        if (paxScanReceiver != null) {
            unregisterReceiver(paxScanReceiver!!)
        }

        // Leaving the screen also cancels the logout timer; onStart arms a fresh one.
        cancelAutoLogOutHandler()

        // -- messaging
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageNewOrderReceiver!!)
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }

        // -- star scanner
        try {
            if (receiverMpopSignal != null) unregisterReceiver(receiverMpopSignal!!)
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }

        super.onPause()
    }

    /**
     * Presentations are updated with false on both stop and destroy; the null-safe calls tolerate
     * managers that were never created.
     */
    override fun onStop() {
        Debug.d(TAG, "onStop() is called")

        // -- splatch customerdisplay
        homeInstancePresentationManager?.updatePresentation(this, false)
        splashPresentationManager?.updatePresentation(this, false)
        super.onStop()
    }


    override fun onDestroy() {
        Debug.d(TAG, "onDestroy() is called")

        // -- splatch customerdisplay
        homeInstancePresentationManager?.updatePresentation(this, false)
        splashPresentationManager?.updatePresentation(this, false)
        super.onDestroy()
    }

    /**
     * Runs for both key-down and key-up events, so an Enter or Tab press calls dispatchBarCode
     * twice; the buffer is reset on the first call.
     */
    override fun dispatchKeyEvent(e: KeyEvent): Boolean {

        Debug.d(TAG, "dispatchKeyEvent = " + e.keyCode)

        // Enter and Tab end a wedge-scanner sequence; returning false without calling super keeps
        // them from reaching onKeyDown or focused views.
        if (e.keyCode == KeyEvent.KEYCODE_ENTER) {
            Debug.d(TAG, "dispatchKeyEvent / KeyEvent = KEYCODE_ENTER")
            dispatchBarCode()
            return false
        } else if (e.keyCode == KeyEvent.KEYCODE_TAB) {
            Debug.d(TAG, "dispatchKeyEvent / KeyEvent = KEYCODE_TAB")
            dispatchBarCode()
            return false
        } else if (e.keyCode == KeyEvent.KEYCODE_SPACE) {
            return true
        } else if (POSDevices.isImin() || POSDevices.isSunmiT2SLite()) {
            if (e.keyCode == KeyEvent.KEYCODE_SPACE) {
                Debug.d(TAG, "dispatchKeyEvent / KeyEvent = KEYCODE_SPACE")
                return false
            }
        }
        return super.dispatchKeyEvent(e)
    }

    private var solralioBarcodeScanner: SolralioBarcodeScanner? = null

    fun promptSpeechInput() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt))
        try {
            startActivityForResult(intent, RequestCodeManager.REQ_CODE_SPEECH_INPUT)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                applicationContext,
                getString(R.string.speech_not_supported),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Reads then resets the buffer before handling, so the next scan starts empty even if the
     * handler throws a ClassCastException.
     */
    private fun dispatchBarCode() {
        Debug.d(TAG, "dispatchBarCode() is called")
        val sequenceStr: String = scanner!!.sequence.toString()
        scanner!!.reset()
        try {
            if (sequenceStr.isNotEmpty()) {
                Debug.d(TAG, "sequence = $sequenceStr")
                // The sequence "OUT", in any letter case, is treated as a logout command rather
                // than a barcode, for example a scanned badge reading "out".
                if (sequenceStr.uppercase(Locale.ROOT) == "OUT") {
                    logManager?.logIn(this is TakeNoteActivity)
                } else {
                    val barcodeHandler: BarcodeHandlerInterface = this as BarcodeHandlerInterface
                    barcodeHandler._handleBarCode(sequenceStr)
                }
            }
        } catch (e: ClassCastException) {
            Debug.e(TAG, "ClassCastException " + e.message)
        }
    }

    /**
     * Builds wedge-scanner input one key at a time: printable keys are appended to the buffer and
     * dispatchBarCode flushes it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Debug.d(TAG, "onKeyDown / keyCode = $keyCode")
        Debug.d(TAG, "event.unicodeChar : $event.unicodeChar")
        // On the Solralio T650 the camera key starts a single camera scan instead of taking a
        // photo; the event is always consumed.
        if (keyCode == KeyEvent.KEYCODE_CAMERA && POSDevices.isSolralioT650()) {
            Debug.d(TAG, "keyCode == KeyEvent.KEYCODE_CAMERA && POSDevices.INSTANCE.isSolralioT650()")
            try {
                // Only activities handling barcodes can start the Solralio scanner
                @Suppress("UNUSED_VARIABLE") val barcodeHandler: BarcodeHandlerInterface = myContext as BarcodeHandlerInterface
                // The scanner is created once per activity and reused for later camera presses.
                if (solralioBarcodeScanner == null) {
                    solralioBarcodeScanner = object : SolralioBarcodeScanner(myContext) {
                        override fun onScan(data: String) {
                            val barcodeHandler: BarcodeHandlerInterface = myContext as BarcodeHandlerInterface
                            barcodeHandler._handleBarCode(data)
                        }
                    }
                }
                scanSolralio(solralioBarcodeScanner!!, resources)
            } catch (e: ClassCastException) {
                Debug.e(TAG, "ClassCastException " + e.message)
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event)
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event)
        } else {
            try {
                // ScannerManager.H_TAB and ENTER are extra terminator codes checked alongside the
                // Android volume keys.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == ScannerManager.H_TAB || keyCode == ScannerManager.ENTER) {
                    if (keyCode == ScannerManager.H_TAB || keyCode == ScannerManager.ENTER) {
                        Debug.d(TAG, "keyCode == ScannerManager.H_TAB || keyCode == ScannerManager.ENTER")
                        dispatchBarCode()
                    } else {
                        try {
                            val volumeHandler: VolumeHandlerInterface =
                                this as VolumeHandlerInterface
                            // Volume keys go to the subclass only if it implements
                            // VolumeHandlerInterface; otherwise they are swallowed, since this
                            // branch returns true.
                            volumeHandler._handleVolume(keyCode)
                        } catch (e: ClassCastException) {
                            Debug.e(TAG, "ClassCastException " + e.message)
                        }
                    }
                } else {
                    // Keys with no character, such as Shift, give unicodeChar 0 and are skipped,
                    // so a scanned "A" sent as Shift plus A appends one character.
                    val c: Char = event.unicodeChar.toChar()
                    if (Debug.debug) {
                        Debug.d(TAG, "event.unicodeChar : $event.unicodeChar")
                        Debug.d(TAG, "append : $c")
                    }
                    if (c.code != 0) scanner!!.sequence.append(c)
                }
            } catch (e: Exception) {
                Debug.e(TAG, "Exception : " + e.message)
            }
            return true
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Empty data is ignored; non-empty data goes to the same barcode handler as the other scanner
     * paths.
     */
    fun sendBarCodeDataMPOP(data: String) {
        Debug.e(TAG, "sendBarCodeDataMPOP")
        try {
            if (data.isNotEmpty()) {
                val barcodeHandler: BarcodeHandlerInterface = myContext as BarcodeHandlerInterface
                barcodeHandler._handleBarCode(data)
            }
        } catch (e: ClassCastException) {
            Debug.e(TAG, "ClassCastException " + e.message)
        }
    }

    /**
     * The scan area is inset by 10 percent on each side; on a 1080 by 1920 screen it is Rect(108,
     * 192, 972, 1728).
     */
    fun scanSolralio(scanner: SolralioBarcodeScanner, resources: Resources) {
        val params: HashMap<String, Any> = HashMap()
        val metrics = resources.displayMetrics
        val scanAreaLimit = Rect(
            (metrics.widthPixels * 0.1f).toInt(),
            (metrics.heightPixels * 0.1f).toInt(),
            (metrics.widthPixels * 0.9f).toInt(),
            (metrics.heightPixels * 0.9f).toInt()
        )
        params["com.solralio.peripherals.ATTRIBUTE_SCAN_AREA_LIMIT"] = scanAreaLimit
        params["com.solralio.peripherals.ATTRIBUTE_SET_DIRECTION"] = 2
        params["com.solralio.peripherals.ATTRIBUTE_ACTIVATE_LIGHT"] = false
        params["com.solralio.peripherals.ATTRIBUTE_PLAY_SOUND"] = true
        // The activity itself is given as the parent for the camera feed, and continuous scan is
        // off, so each camera press yields at most one onScan callback.
        params["com.solralio.peripherals.ATTRIBUTE_DISPLAY_FEED_PARENT"] = this
        params["com.solralio.peripherals.ATTRIBUTE_CONTINUOUS_SCAN"] = false

        //start barcode scanner
        scanner.mPsdk?.startBarcodeScanner(params)
    }

    /**
     * Created in onCreate and used with the non-null assertion in onResume and onPause; any
     * exception there is caught and logged.
     */
    private var mMessageNewOrderReceiver: MessagingBroadcastReceiver? = null
}
