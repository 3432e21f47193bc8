/*
 * Builds a home screen of panels (birthdays, low stock, last ticket, daily notes stats,
 * subscription and trial, app update, coin acceptor) and fills each one from the database, the
 * merchant account and the application. onCreateView binds every view into fields and wires the
 * click handlers, then calls initWidgets, which can run again later to refresh the panels. Stock
 * results arrive from GetStockTask callbacks and go through onPostExecuteStock. Birthdays are
 * loaded by BirthdayTask through Observable, and dateOfTheDay makes sure that query runs once per
 * day string. When the multipos client service is active, the ticket, notes and subscription
 * panels stay hidden.
 */
package com.evvador.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.WebViewActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.asynctask.multipos.GetStockTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.UpdateLink;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.CurrentEndOfDay;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.SnackBarWrapper;
import com.evvador.utility.StockUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmptyHomeFragment extends Fragment {

    public static final String TAG = "EmptyHomeFragment";
    /**
     * Set in onCreateView, so it is null until the views exist. The stock, subscription and dialog
     * paths read it later.
     */
    private Context context;
    private ViewGroup birthdayLayout, stockLayout, lastTicketLayout, notesStatsLayout;
    @SuppressWarnings("unused")
    public SaleMethod saleMethod;
    private ViewGroup subscriptionLayout, trialLayout, updateLayout;
    private TextView birthdaysTextView, expiredTextView, licenceName;
    private Button button_subscription;
    private LinearLayout widgetCoinAcceptor, listStockLayout;
    /**
     * Holds the Tools.today() value of the last birthday query, so initWidgets can skip the query
     * for the rest of that day.
     */
    private String dateOfTheDay = "";

    /**
     * Turns a null into an empty string so the equals call in initWidgets cannot throw.
     */
    private String getDateOfTheDay() {
        if( dateOfTheDay == null)
            dateOfTheDay = "";
        return dateOfTheDay;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.d(TAG, "onCreateView() is called");

        View view = inflater.inflate(R.layout.empty_home_view, container, false);

        context = getContext();

        this.birthdaysTextView = view.findViewById(R.id.birthdaysTextView);
        licenceName = view.findViewById(R.id.licenceName);
        this.button_subscription  = view.findViewById(R.id.button_subscription);
        expiredTextView = view.findViewById(R.id.expiredTextView);
        ((TextView)view.findViewById(R.id.birthdaysIcon)).setTypeface(FontManager.getFontAwesome(getContext()));

        birthdayLayout = view.findViewById(R.id.birthdayLayout);
        stockLayout = view.findViewById(R.id.stockLayout);
        lastTicketLayout = view.findViewById(R.id.lastTicketLayout);
        notesStatsLayout = view.findViewById(R.id.notesStatsLayout);
        subscriptionLayout = view.findViewById(R.id.subscriptionLayout);
        trialLayout = view.findViewById(R.id.trialLayout);
        listStockLayout = view.findViewById(R.id.listStockLayout);
        updateLayout = view.findViewById(R.id.updateLayout);
        ((TextView)view.findViewById(R.id.updateLogoTextView)).setTypeface(FontManager.getFontAwesome(getContext()));
        widgetCoinAcceptor = view.findViewById(R.id.widgetCoinAcceptor);
        // The coin acceptor widget is made visible only when the application returns an acceptor;
        // otherwise it keeps the visibility set by the layout.
        if(MyApplication.getInstance().getCoinAcceptor(getActivity()) != null)
            widgetCoinAcceptor.setVisibility(View.VISIBLE);

        // Hidden first, so the panel appears only when getUpdate returns a link.
        updateLayout.setVisibility(View.GONE);
        UpdateLink update = UpdateLink.Companion.getUpdate(requireContext());
        if(update != null){
            updateLayout.setVisibility(View.VISIBLE);
            updateLayout.setOnClickListener(clickedView -> {
                update.launch(requireContext());
            });
        }

        // The views are new, so the birthday query must run again for them.
        dateOfTheDay = "";
        // Must come after every findViewById above, because initWidgets reads and changes these
        // views.
        initWidgets();

        if(lastTicketLayout != null){
            // Hidden by default and shown only for a device that is not a multipos client.
            lastTicketLayout.setVisibility(View.GONE);

            if(!MultiPosClientService.isMultiposClientActive(context)){
                lastTicketLayout.setVisibility(View.VISIBLE);
                lastTicketLayout
                        .findViewById(R.id.lastTicketBtn)
                                .setOnClickListener(clickedView -> {
                            // The last ticket is looked up at click time, for the current service
                            // given by ServiceManager, so the result reflects tickets added since
                            // the screen opened.
                            NoteTicket lastTicket = MyApplication.getInstance()
                                    .getDatabase()
                                    .noteHelper
                                    .getLast(ServiceManager.getInstance().getCurrent());
                            if(lastTicket != null){

                                SnackBarWrapper.showSelection(requireActivity(), lastTicket);

                            }else{
                                // Shown when no ticket exists for the current service.
                                new MyAlertDialog(R.string.error, R.string.no_data, context, null).show();
                            }
                        });
            }
        }

        stockLayout.setOnClickListener(clickedView -> HomeActivity.launchStateStock(getActivity()));

        if(notesStatsLayout != null){
            if(MultiPosClientService.isMultiposClientActive(context))
                notesStatsLayout.setVisibility(View.GONE);
            else {
                notesStatsLayout.setVisibility(View.VISIBLE);
                notesStatsLayout.findViewById(R.id.notesStatsBtn).setOnClickListener(clickedView -> {
                    // The end-of-day dialog opens only through PermissionManager.execute, which
                    // gets identifier 2 and the callback to run.
                    PermissionManager.execute(getActivity(), 2, this::onCurrentEndOfDay);
                });
            }
        }

        return view;
    }

    /**
     * Picks one of two ways to load stock: locally enabled stock first, otherwise the account's
     * stock option. If neither applies, no task runs and the stock panel keeps its current state.
     * Both tasks are built with the same arguments and report to onPostExecuteStock.
     */
    public void initStockWidget() {
        if(StockUtility.isEnabledLocal(context)){
            new GetStockTask(true ,-99L, false) {
                @Override
                public void onTaskSuccess(JSONArray jsonStock) {
                    EmptyHomeFragment.this.onPostExecuteStock(jsonStock);
                }
                @Override
                public void onError() {

                }
            }.launch(getActivity());

        }else if(MerchantAccount.Companion.getInstance().hasStockOption()){

            new GetStockTask(true ,-99L, false) {
                @Override
                public void onTaskSuccess(JSONArray jsonStock) {
                    // A null result is dropped here, which leaves the stock panel unchanged.
                    if(jsonStock != null)
                        EmptyHomeFragment.this.onPostExecuteStock(jsonStock);
                }

                @Override
                public void onError() {

                }
            }.launch(getActivity());
        }
    }
    /**
     * Refreshes every panel in this order: birthdays, stock, subscription and trial, then the coin
     * acceptor panel. It relies on the fields bound in onCreateView.
     */
    public void initWidgets(){
        Debug.d(TAG, "initWidgets() is called");

        // Example: right after onCreateView, dateOfTheDay is "", so the comparison fails and the
        // query runs and stores today's value. A second call on the same day finds them equal and
        // skips the query.
        if(!this.getDateOfTheDay().equals(Tools.today())) {
            this.dateOfTheDay = Tools.today();

            new BirthdayTask(birthdayLayout, birthdaysTextView).execute();
        }

        initStockWidget();

        if(subscriptionLayout != null){
            if(MultiPosClientService.isMultiposClientActive(context))
                subscriptionLayout.setVisibility(View.GONE);
            else {
                subscriptionLayout.setVisibility(View.VISIBLE);
                // The licence name of the merchant account is shown whenever the subscription
                // panel is visible.
                licenceName.setText(MerchantAccount.Companion.getInstance().licence.getName());

                //Gestion Période d'essai
                if(trialLayout != null){
                    trialLayout.setVisibility(View.GONE);
                    if(MerchantAccount.Companion.getInstance().isTrial()) {
                        trialLayout.setVisibility(View.VISIBLE);

                        // Calcul des jours restants avant expiration
                        long e = Tools.getExpirationDays();
                        expiredTextView.setVisibility(View.GONE);
                        // The warning appears only when 1 to 7 days remain. With 3, the
                        // expiration_days text is formatted with 3. With 0, a negative value or 8
                        // or more, it stays hidden.
                        if (e > 0 && e < 8) {
                            expiredTextView.setVisibility(View.VISIBLE);
                            expiredTextView.setText(String.format(context.getString(R.string.expiration_days), e ));
                        }
                    }
                }

                if(button_subscription != null) {
                    // The button is offered only when the resaler check passes and the
                    // nf_certificate_number resource differs from 180. In every other case it is
                    // hidden.
                    if (MerchantAccount.Companion.getInstance().resaler.isResalerStripe()
                            && getResources().getInteger(R.integer.nf_certificate_number) != 180) {
                        button_subscription.setVisibility(View.VISIBLE);
                        button_subscription.setOnClickListener(view -> {
                            try {
                                // After PermissionManager.execute allows it with identifier 16,
                                // the subscription link from the account helper is opened in
                                // WebViewActivity under the "URL" extra, with request code 9869.
                                // Any exception thrown while starting this is logged instead of
                                // being raised.
                                PermissionManager.execute(requireActivity(), 16, () -> {
                                    Intent subscription = new Intent(context, WebViewActivity.class);
                                    subscription.putExtra("URL", MyApplication.getInstance().getDatabase().accountHelper.getSubscriptionLink());
                                    startActivityForResult(subscription, 9869);
                                });

                            } catch (Exception e) {
                                Debug.e(TAG, "Exception : " + e.getMessage());

                            }
                        });
                    } else {
                        button_subscription.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The panel is added only if a coin acceptor exists and the account has the
        // RENVOVEX_RECYCLER_GESTION option.
        if(MyApplication.getInstance().getCoinAcceptor(getActivity()) != null &&
                MerchantAccount.Companion.getInstance().hasOption("RENVOVEX_RECYCLER_GESTION")){
            // The acceptor gets the current activity before it is asked for its view. Each line
            // fetches the acceptor again from the application.
            MyApplication.getInstance().getCoinAcceptor(getActivity()).setAndroidActivity(getActivity());
            View controlPanel = MyApplication.getInstance().getCoinAcceptor(getActivity()).getViewForControlPanel();
            // Clearing first means a repeat call to initWidgets replaces the control panel instead
            // of adding a second one.
            widgetCoinAcceptor.removeAllViews();
            widgetCoinAcceptor.addView(controlPanel);
        }

    }

    /**
     * Does nothing once the fragment is detached, because getActivity() is then null. The dialog
     * receives the stored context cast to Activity.
     */
    private void onCurrentEndOfDay() {
        if(getActivity() != null){
            FragmentManager fm = getActivity().getSupportFragmentManager();
            CurrentEndOfDay dialog = new CurrentEndOfDay((Activity) context);
            dialog.show(fm, "CurrentEndOfDay");
        }
    }

    /**
     * An empty array hides the stock panel. Otherwise the list is rebuilt as bold lines "name
     * (stock)" from n_product and stock. At index 5 a "..." line is added and the loop stops, so 8
     * entries give 5 product lines plus "...". An entry that fails to parse is skipped with a
     * stack trace, but it still counts toward the index limit. A NullPointerException anywhere in
     * this method is caught and logged.
     */
    private void onPostExecuteStock(JSONArray jsonStock) {

        try {

            if(jsonStock.length() == 0) {
                stockLayout.setVisibility(View.GONE);
            } else {
                stockLayout.setVisibility(View.VISIBLE);
                this.listStockLayout.removeAllViews();
                for (int i = 0; i < jsonStock.length(); i++) {
                    JSONObject productStock = null;
                    try {
                        productStock = jsonStock.getJSONObject(i);


                        TextView p = new TextView(context);
                        p.setTypeface(null, Typeface.BOLD);

                        if(i >= 5) {
                            p.setText("...");
                            listStockLayout.addView(p);
                            break;
                        }

                        p.setText(String.format("%s (%s)", productStock.getString("n_product"), productStock.getString("stock")));

                        listStockLayout.addView(p);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (NullPointerException e){
            Debug.e(TAG, "NullPointerException : " + e.getMessage());
        }
    }

    /**
     * ***************************************************************************************************************************
     * ********************************** TASK *******************************************************************
     */
    public static class BirthdayTask {
        /**
         * Written by doInBackground and read by onPostExecute, so it is valid only after the
         * background step has run.
         */
        private ArrayList<Client> birthdays;
        /**
         * The views are held weakly so this task does not keep them alive. onPostExecute stops
         * early if either one has been cleared.
         */
        private final WeakReference<ViewGroup> birthdayLayout;
        private final WeakReference<TextView> birthdaysTextView;

        public BirthdayTask(ViewGroup birthdayLayout, TextView birthdaysTextView) {
            Debug.d(TAG, "BirthdayTask is called");
            this.birthdayLayout = new WeakReference<>(birthdayLayout);
            this.birthdaysTextView = new WeakReference<>(birthdaysTextView);
        }

        public void execute(){
            // Hides the panel before the query, so it shows only when results arrive. The layout
            // must still be reachable when this runs.
            birthdayLayout.get().setVisibility(View.GONE);
            // Observable runs doInBackground, passes its result to onPostExecute, and logs any
            // Throwable through the handler, which returns null.
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, exception -> {
                Debug.e(TAG, "Throwable " + exception.getMessage());
                return null;
            });
        }

        protected Integer doInBackground(Integer... integers) {
            // Asks the client helper for clients whose birthday matches the current Calendar.
            this.birthdays = MyApplication.getInstance().getDatabase().clientHelper.getBirthdays(Calendar.getInstance());
            // The returned value is not used by onPostExecute.
            return 0;
        }

        protected Unit onPostExecute(Integer messageRow) {
            ViewGroup layout = birthdayLayout.get();
            TextView textView = birthdaysTextView.get();
            if (layout == null || textView == null)
                return null;
            // With no birthdays the panel stays hidden. Otherwise each client's toString is joined
            // with ", " into the text view.
            if (!this.birthdays.isEmpty()) {
                layout.setVisibility(View.VISIBLE);
                ArrayList<String> birthdayNames = new ArrayList<>();
                for(Client birthdayClient : birthdays){
                    birthdayNames.add(birthdayClient.toString());
                }
                textView.setText(Tools.implode(", ", birthdayNames));
            }

            // In debug builds the panel is forced visible, even when the list is empty.
            if(Debug.debug)
                layout.setVisibility(View.VISIBLE);

            return null;
        }
    }

}
