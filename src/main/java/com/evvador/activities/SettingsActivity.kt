/*
 * Hosts the settings screen by adding a SettingsFragment into its content area and wiring a
 * toolbar with an up button. The options menu opens a ping-test dialog and starts the
 * picture-manager and file-manager activities. The picture-manager entry appears only while the
 * selected live-video media route has a presentation display. Going back always finishes with
 * RESULT_OK.
 */
package com.evvador.activities

import android.content.Intent
import android.media.MediaRouter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.evvador.R
import com.evvador.dialogs.DialogTestPing
import com.evvador.fragments.SettingsFragment
import com.google.android.material.appbar.MaterialToolbar

class SettingsActivity : MyAppCompatActivity() {


    companion object {
        protected var TAG = "SettingsActivity"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val fragmentManager = getSupportFragmentManager()
        val fragment = SettingsFragment()
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.preferences_content, fragment)
        transaction.commit()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is built by createResponsiveOptionsMenu from the base class, not by inflating
        // it directly.
        createResponsiveOptionsMenu(menu, R.menu.menu_settings)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        if (item.itemId == R.id.testPing){
            val dialogTestPing = DialogTestPing(this)
            dialogTestPing.show(supportFragmentManager, "DIALOGTESTPING")
            return true
        }

        // These two items start their activity and then still fall through to the superclass,
        // which returns the result.
        if (item.itemId == R.id.picture_manager){
            startActivity(Intent(this, PicturesManagerActivity::class.java))
        } else if (item.itemId == R.id.files_manager){
            startActivity(Intent(this, FilesManagerActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Hides the picture-manager item by default and shows it only when the selected live-video
     * route reports a presentation display, that is, a connected secondary screen. It does nothing
     * if the menu lacks the item.
     */
    private fun prepareOptionsMenu(menu :Menu){
        val deletePicture = menu.findItem(R.id.picture_manager)
        if (deletePicture != null){
            deletePicture.isVisible = false
            val mMediaRouter = (getSystemService(MEDIA_ROUTER_SERVICE) as MediaRouter).getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
            if (mMediaRouter?.presentationDisplay != null) {
                deletePicture.isVisible = true
            }
        }

    }

    /**
     * Runs each time the menu is about to be shown, so the item's visibility follows the current
     * route.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        prepareOptionsMenu(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Sets an OK result with an empty Intent before finishing, so the caller that started this
     * screen always gets RESULT_OK, whether back or the toolbar up button was used.
     */
    public override fun onBackPressed() {
        setResult(RESULT_OK, Intent())
        finish()

    }
}
