/*
 * Hosts the app's screens: a bottom navigation bar swaps one fragment at a time into the container
 * view, starting with the dashboard. The network is checked on creation and on every resume. When
 * offline, it offers a jump to system settings; when online, it starts ads, billing and a
 * background version check. That check sets the shared forceVersion flag, which makes the
 * navigation listener refuse the test and past-test screens and brings up an update prompt that
 * leads to the store listing. The upgrade menu item opens the purchase screen only while
 * connected.
 */
package com.draleno.UPSCPRE

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    /**
     * Refreshed in onCreate and onResume, so it holds the network state as of the last check, not
     * a live value.
     */
    var connected: Boolean = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Returning true marks the tapped item as selected, so the bar highlights a refused item while
     * the old fragment stays shown.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {

        override fun onNavigationItemSelected(item: MenuItem): Boolean {

            when (item.getItemId()) {
                R.id.navigation_dashboard -> {
                    val fragment = DashboardFragment.newInstance()
                    addFragment(fragment)

                    return true
                }
                R.id.navigation_taketest -> {

                    // When an update is forced the tap is swallowed: no fragment is replaced, yet
                    // true is still returned below.
                    if (!forceVersion) {
                        val fragment = TakeTestFragment.newInstance()
                        addFragment(fragment)

                    }

                    return true
                }
                R.id.navigation_settings -> {
                    val fragment = InfoFragment.newInstance()
                    addFragment(fragment)
                    return true
                }

                R.id.navigation_pasttests -> {

                    if (!forceVersion) {
                        val fragment = PastTestsFragment.newInstance()
                        addFragment(fragment)
                    }

                    return true
                }


            }
            // Unmatched ids return false, so the bar keeps its previous selection.
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


            setPackageInfo(this)

            firebaseAnalytics = FirebaseAnalytics.getInstance(this)
         // Without a connection, ads, the version check and billing are all skipped for this
         // onCreate, although onResume will retry the version check.
         connected = isNetworkAvailable(this)

        if (!connected) {


            Snackbar.make(container, "Please connect to internet to for the APP to work", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Settings") {
                        proceedToSettings()

                    }.show()
        }
        else {
            MobileAds.initialize(this,MOBILE_APP_AD_ID)
            // onResume always follows onCreate, so a connected start runs the version check twice,
            // each time in its own coroutine.
            versionCheckerJob()
            connectBilling()


        }


        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)


        // Runs on every onCreate, including recreation, and like every addFragment call it pushes
        // a back stack entry.
        val fragment = DashboardFragment.newInstance()
        addFragment(fragment)

    }

    fun connectBilling() {

        // The created object is not kept in any field here.
        BillingManager(this)

    }


    override fun onResume() {
        super.onResume()


        connected = isNetworkAvailable(this)
        if (connected) {

            versionCheckerJob()
        }
    }

    override fun onBackPressed() {

        // Back closes the activity at once rather than popping the fragment transactions that
        // addFragment recorded.
        finish()

    }

     fun versionCheckerJob() {

        // Runs on the main thread without holding it: join suspends until the version check on a
        // background dispatcher has finished
        GlobalScope.launch(Dispatchers.Main) {

            val webService=WebService(this@MainActivity)
            // A fresh SupervisorJob makes this job no child of this coroutine, so the explicit join
            // is what waits for it.
            val job = launch(Dispatchers.Default + SupervisorJob()) {
                // This write happens on a background thread and is read on the main thread only
                // after join, which orders the two.
                forceVersion=webService.checkVersion(this@MainActivity)
            }

            job.join()

           if (forceVersion){
               // A dashboard built before the check had ended shows the notice now.
               findViewById<TextView>(R.id.tvMesg)?.apply { text = "Update Required...!"; visibility = View.VISIBLE }
               // Indefinite, so it stays until acted on or replaced; the action opens the store
               // listing.
               Snackbar.make(container, "Please update UPSC Prelims to new Version to continue", Snackbar.LENGTH_INDEFINITE)
                       .setAction("UPDATE") {
                           gotoUpgrade()

                       }.show()
           }

        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.upgrade_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when(item?.itemId){

            R.id.miUpgrade->{

                // Offline taps do nothing, but the item is still passed to super below.
                if (connected) {
                    // This overwrites the activity's own intent property, replacing the one that
                    // launched it, before starting it.
                    this.intent = Intent(this, PurchaseActivity::class.java)
                    startActivity(intent)
                }
            }


        }

        return super.onOptionsItemSelected(item)
    }

    private fun addFragment(fragment: Fragment) {
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // Replace removes whatever fragment is in the container, so only one screen is shown at a
        // time.
        fragmentTransaction.replace(R.id.container, fragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()

    }

    /**
     * Modal form of the update prompt, with a single Update button.
     */
    private fun displayVersionAlert(){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Update Required")
        builder.setMessage("Please update UPSC Prelims to new Version to continue")
        builder.setPositiveButton("Update") { dialog, which ->
            gotoUpgrade()
        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()

    }

     fun gotoUpgrade(){
        val appPackageName = packageName
        // The market scheme needs an installed store app; if none handles it, startActivity throws
        // and the web listing opens instead.
        try {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                    )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
            )

        }
    }
    private fun displayAlert(title: String, message: String) {

            // Uses the framework dialog builder rather than the support one used above; OK only
            // dismisses, while Settings leaves for system settings.
            val builder = android.app.AlertDialog.Builder(this)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setNeutralButton("OK", DialogInterface.OnClickListener { dialog, which ->
            })

            builder.setPositiveButton("Settings", DialogInterface.OnClickListener { dialog, which ->
                proceedToSettings()
            })




            val alertDialog = builder.create()
            alertDialog.show()


    }

    private fun proceedToSettings(){
        val intent = Intent(Settings.ACTION_SETTINGS)
        // Request code 0; the activity finishes right after, so no result is handled here.
        startActivityForResult(intent, 0)

        finish()

    }

    /**
     * Returns this activity itself, for code that needs it as a context.
     */
    val context: MainActivity
        get() = this



}
