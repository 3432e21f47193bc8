/*
 * Loads the orderable items for an order-taking screen, either by text search or by rubric
 * selection, and puts them into the product list adapter. execute clears the adapter and shows the
 * progress bar. It then passes doInBackground and onPostExecute to Observable.fromCallable as the
 * work and completion callbacks. doInBackground fills the shared loaded field through getSearch or
 * getArray, and onPostExecute copies that list into the adapter. The activity is held weakly:
 * onPostExecute returns quietly if it has been cleared, while every other step requires it to
 * still exist.
 */
package com.evvador.asynctask

import android.view.View
import com.evvador.activities.TakeOrderInterface
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.Orderable
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import java.lang.ref.WeakReference
import java.util.Locale

class LoadOrderableTask {

    /**
     * Rubric ids used when there is no search. -4 selects favourites, and -1 selects every
     * orderable with a positive rubric.
     */
    private var selectedRubrics: List<Long> = ArrayList()
    private val activity: WeakReference<TakeOrderInterface?>
    private val search: String?


    constructor(activity: TakeOrderInterface, idRubric : Long) {
        this.activity = WeakReference(activity)
        this.search = null
        this.selectedRubrics = ArrayList()
        (selectedRubrics as ArrayList<Long>).add(idRubric)
    }
    constructor(activity: TakeOrderInterface, search: String) {
        this.activity = WeakReference(activity)
        // Trims every character up to and including a space, then upper-cases in the default
        // locale, so getSearch can compare it against upper-cased names. This constructor leaves
        // selectedRubrics empty.
        this.search = search.trim{ it <= ' ' }.uppercase(Locale.getDefault())
    }
    constructor(activity: TakeOrderInterface, rubrics: List<Long>) {
        this.activity = WeakReference(activity)
        this.selectedRubrics = rubrics
        this.search = null
    }

    fun execute() {
        activity.get()!!.progressBar.visibility = View.VISIBLE
        this.activity.get()!!.recyclerViewAdapterForProducts.arrayList.clear()
        this.activity.get()!!.recyclerViewAdapterForProducts.updateData()
        // Reset here because getFavorites turns favoriteMode on again when the favourite rubric is
        // chosen.
        this.activity.get()!!.recyclerViewAdapterForProducts.favoriteMode = false

        Observable.fromCallable({ doInBackground() },
            { onPostExecute() }
        )
    }

    companion object {
        const val TAG = "LoadOrderableTask"
    }

    protected fun doInBackground(): Int {
        // A non-null search takes precedence over rubrics. The returned 1 is constant.
        if(search !== null)
            loaded = getSearch()
        else {
            loaded = getArray(selectedRubrics)
        }
        return 1
    }

    protected fun onPostExecute() {
        val act = activity.get() ?: return
        act.recyclerViewAdapterForProducts.arrayList.addAll(loaded)
        act.recyclerViewAdapterForProducts.updateData()
        act.progressBar.visibility = View.GONE
    }

    private var orderables = ArrayList<Orderable>()
    private var smOrderables: ArrayList<Orderable>? = ArrayList()
    /**
     * Hands the result from doInBackground to onPostExecute.
     */
    private var loaded: ArrayList<Orderable> = ArrayList()

    fun getSearch() : ArrayList<Orderable>
    {
        orderables = ArrayList()
        smOrderables = ArrayList()
        // A sale method id above zero loads that method's orderables, and any other id loads the
        // stocks. If getOrderables throws, the error is logged and smOrderables stays the empty
        // list, so the result is empty.
        if(activity.get()!!.context.ticketToEdit!!.saleMethod.id > 0) {
            try {
                smOrderables = MyApplication.getInstance().getOrderables(activity.get()!!.context.ticketToEdit!!.saleMethod.id)
            } catch (ex: Exception) {
                Debug.e(TAG, "Exception ${ex.message}")
            }
        }else
            smOrderables = MyApplication.getInstance().database.productHelper.getStocks()

        if(smOrderables != null) {
            for(orderable : Orderable in smOrderables!!)
            {
                // Example: search "COF" matches shortName "Coffee", because "COFFEE" contains
                // "COF".
                if((orderable.shortName.uppercase(Locale.getDefault()).contains(this.search!!))
                    ||(orderable.name.uppercase(Locale.getDefault()).contains(this.search))){
                    orderables.add(orderable)
                }
            }
        }
        return orderables
    }

    private fun getFavorites(): ArrayList<Orderable> {
        activity.get()!!.recyclerViewAdapterForProducts.favoriteMode = true

        orderables = ArrayList()
        smOrderables = ArrayList()

        try {
            smOrderables = MyApplication.getInstance().getOrderables(activity.get()!!.context.ticketToEdit!!.saleMethod.id)
        } catch (ex: Exception) {
            Debug.e(TAG, "Exception ${ex.message}")
        }

        for(orderable : Orderable in smOrderables!!)
        {
            if(orderable.isFavorite) {
                orderables.add(orderable)
            }
        }
        // Only favourites are sorted, by orderName ignoring case. The other paths keep the source
        // order.
        orderables.sortWith { s1, s2 -> s1.orderName.compareTo(s2.orderName, ignoreCase = true) }

        return orderables
    }

    private fun getArray(currentsSelected: List<Long>?) : ArrayList<Orderable> {
        // favorite
        if(currentsSelected!!.contains(-4L)){
            return getFavorites()
        }

        orderables = ArrayList()
        smOrderables = ArrayList()
        // sans plan de vente d'id positif, on prend les stocks
        if(activity.get()!!.context.ticketToEdit!!.saleMethod.id > 0) {
            try {
                smOrderables = MyApplication.getInstance().getOrderables(activity.get()!!.context.ticketToEdit!!.saleMethod.id)
            } catch (ex: Exception) {
                Debug.e(TAG, "Exception ${ex.message}")
            }
        }else
            smOrderables = MyApplication.getInstance().database.productHelper.getStocks()

        if(smOrderables != null) {
            // tous les produits
            for(orderable : Orderable in smOrderables!!)
            {
                // Example: selection [-1] keeps an item of rubric 3 but drops one of rubric 0.
                // Selection [3, 5] keeps items whose rubric is 3 or 5.
                if(currentsSelected.contains(-1L) && orderable.rubric > 0L) {
                    orderables.add(orderable)
                }else if(currentsSelected.contains(orderable.rubric)) {
                    orderables.add(orderable)
                }
            }
        }
        return orderables
    }
}
