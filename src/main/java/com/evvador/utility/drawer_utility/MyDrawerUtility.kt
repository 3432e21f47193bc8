/*
 * Assembles a two-pane navigation drawer: a full slider with a profile header, an icon-only mini
 * slider, and a Crossfader that switches between them inside the activity's coordinator view. The
 * pieces are built in order: header first, then the full slider holding it, then the mini slider
 * pointing at the full one, and finally the Crossfader, which is handed back to the mini slider.
 * Drawer items come from getPrimaryDrawerItem with the app font.
 */
package com.evvador.utility.drawer_utility

import android.app.Activity
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.mikepenz.crossfader.Crossfader
import com.mikepenz.crossfader.util.UIUtils
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.holder.StringHolder
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.widget.AccountHeaderView
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.mikepenz.materialdrawer.widget.MiniDrawerSliderView
import android.content.Context

/**
 * Contains useful action for the drawer
 */

object MyDrawerUtility {
    const val TAG = "MyDrawerUtility"

    fun getPrimaryDrawerItem(
        ctx: Context,
        text: Int,
        iicon: ImageHolder,
        identifier: Long
    ): MyPrimaryDrawerItem {
        return getPrimaryDrawerItem(ctx, text, iicon, identifier, false)
    }

    /**
     * The label resource is resolved once here into a fixed string, and the identifier is what
     * tells the items apart in the drawer.
     */
    fun getPrimaryDrawerItem(
        ctx: Context,
        text: Int,
        iicon: ImageHolder,
        identifier: Long,
        isSelectable: Boolean
    ): MyPrimaryDrawerItem {
        val item = MyPrimaryDrawerItem()
        item.apply {
            this.identifier = identifier
            this.name = StringHolder(ctx.getString(text))
            this.isSelectable = isSelectable
            this.icon = iicon
            typeface = ResourcesCompat.getFont(ctx, R.font.distributor_font)
        }
        return item
    }

    fun getMaterialDrawerSliderView(
        ctx: Activity,
        headerResult: AccountHeaderView
    ): MaterialDrawerSliderView {
        return MaterialDrawerSliderView(ctx).apply {
            accountHeader = headerResult
        }
    }

    /**
     * The activity's layout, including a view R.id.coordinator, must be set before this call,
     * since the Crossfader wraps that view. Before returning, it stores a CrossfadeWrapper in the
     * mini slider so the mini can toggle the crossfader, and savedInstanceState lets the pane
     * state survive recreation.
     */
    fun getCrossFader(
        ctx: Activity,
        savedInstanceState: Bundle?,
        sliderView: MaterialDrawerSliderView,
        miniResult: MiniDrawerSliderView
    ): Crossfader<*> {
        // The boolean resource left_drawer picks the mini pane width: true gives 72dp, false gives
        // 0 so the mini pane takes no width. Widths are in pixels, e.g. at density 2.0 the full
        // pane is 300 × 2 = 600 px and the mini pane 144 px.
        val additionalCrossFadeWidth = ctx.resources.getBoolean(R.bool.left_drawer)
        val firstWidth = UIUtils.convertDpToPixel(300f, ctx).toInt()
        val secondWidth =
            UIUtils.convertDpToPixel(if (additionalCrossFadeWidth) 72f else 0f, ctx).toInt()
        // create the Crossfader
        val crossFader = Crossfader<Any>()
            .withContent(ctx.findViewById(R.id.coordinator))
            .withFirst(sliderView, firstWidth)
            .withSecond(miniResult, secondWidth)
            .withSavedInstance(savedInstanceState)
            .build()

        // get the CrossFadeSlidingPaneLayout and set it to the MiniDrawer
        miniResult.crossFader = CrossfadeWrapper(crossFader)

        return crossFader
    }

    fun getMiniDrawerSliderView(
        ctx: Activity,
        sliderView: MaterialDrawerSliderView
    ): MiniDrawerSliderView {
        val miniResult = MiniDrawerSliderView(ctx)
        miniResult.drawer = sliderView
        miniResult.setBackgroundColor(
            ContextCompat.getColor(
                ctx,
                R.color.custom_mini_drawer_background
            )
        )
        miniResult.enableProfileClick = false
        return miniResult
    }

    /**
     * Builds a one-profile header from the merchant mail and the point of sale logo and name. A
     * null logo or a NullPointerException while reading the point of sale infos falls back to the
     * launcher icon, and a failed name read leaves the name unset rather than failing.
     */
    fun getHeader(ctx: Activity, savedInstanceState: Bundle?): AccountHeaderView {

        val item = ProfileDrawerItem()
        item.description = StringHolder(MerchantAccount.getInstance().mail)

        try {
            if (MyApplication.getPointOfSaleInfos().getBitmapLogo() != null) {
                item.icon = ImageHolder(MyApplication.getPointOfSaleInfos().getBitmapLogo())
            } else {
                item.icon = ImageHolder(R.mipmap.ic_launcher)
            }
        } catch (e: NullPointerException) {
            item.icon = ImageHolder(R.mipmap.ic_launcher)
        }

        try {
            item.name = StringHolder(MyApplication.getPointOfSaleInfos().getName())
        } catch (e: NullPointerException) {
        }

        item.typeface = ResourcesCompat.getFont(ctx, R.font.distributor_font)

        return AccountHeaderView(ctx)
            .apply {
                addProfiles(item)
                // Only logs, and returning true reports the header click as handled.
                onAccountHeaderListener = { _, _, _ ->
                    Debug.d(
                        TAG,
                        "onAccountHeaderListener"
                    )
                    true
                }
                withSavedInstance(savedInstanceState)
            }.apply {
                setOnClickListener {
                    Debug.d(
                        TAG,
                        "setOnClickListener"
                    )
                }
            }

    }
}
