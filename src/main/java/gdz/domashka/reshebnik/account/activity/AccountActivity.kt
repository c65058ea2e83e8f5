/*
 * Shows the account screen as a RecyclerView menu whose items depend on whether the user is
 * registered. Each menu action opens another screen or an external link, or starts a logout flow.
 * The activity acts as all three delegates for AccountMenuAdapter and as a SigningListener, added
 * to AccountManager in onResume and removed in onDestroy. The adapter is rebuilt in onResume and
 * after a successful logout, so the menu follows UserInfo.registered. Logout runs the server call
 * and local cleanup on the io scheduler, then resets stored user fields and social sessions on the
 * main thread.
 */
package gdz.domashka.reshebnik.account.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chibatching.kotpref.blockingBulk
import com.chibatching.kotpref.bulk
import com.facebook.login.LoginManager
import com.vk.api.sdk.VK
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.account.adapter.AccountMenuAdapter
import gdz.domashka.reshebnik.account.delegates.AuthenticatedDelegate
import gdz.domashka.reshebnik.account.delegates.CommonItemsDelegate
import gdz.domashka.reshebnik.account.delegates.UnauthenticatedDelegate
import gdz.domashka.reshebnik.common.AccountManager
import gdz.domashka.reshebnik.common.SigningListener
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.UserParamsUpdate
import gdz.domashka.reshebnik.common.checkScreenSize
import gdz.domashka.reshebnik.common.showUrlIntent
import gdz.domashka.reshebnik.data.db.DataBaseRoom
import gdz.domashka.reshebnik.dialogs.DialogPreloader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class AccountActivity : AppCompatActivity(), CommonItemsDelegate, AuthenticatedDelegate, UnauthenticatedDelegate,
    SigningListener {
    /**
     * Built from the registered flag at construction time; it is not attached to the RecyclerView
     * until onResume replaces it.
     */
    var adapter = AccountMenuAdapter(this, this, this, UserInfo.registered)

    override fun logout() {
        alert(R.string.logout_alert) {
            positiveButton(android.R.string.yes) {
                val preloader = DialogPreloader()
                // The preloader is dismissed in doFinally, so it closes on both success and error.
                preloader.show(supportFragmentManager, "")
                AccountManager.logout()
                        .map {
                            // A missing "result" key counts as failure; a present value is cast to
                            // Boolean, and a failed cast goes to the error handler below.
                            val result = if (it.containsKey("result")) it["result"] as Boolean else false
                            if(result){
                                // Because of subscribeOn, this favorites delete and
                                // UserParamsUpdate.update run off the main thread, and only when
                                // the server reported success.
                                DataBaseRoom.getInstance().favoritesUserDao().deleteFavUser()
                                UserParamsUpdate.update()
                            }
                            result
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally{ preloader.dismissAllowingStateLoss()}
                        .subscribe({
                            if(it){
                                // The three fields are written with blockingBulk, which waits for
                                // the write, before the adapter below is rebuilt from
                                // UserInfo.registered, now false.
                                UserInfo.blockingBulk {
                                    registered = false
                                    id = -1
                                    token = ""
                                }
                                // The adapter takes the registered flag at construction, so a new
                                // one is needed to switch the menu to the unauthenticated items.
                                adapter = AccountMenuAdapter(this@AccountActivity, this@AccountActivity,
                                    this@AccountActivity, UserInfo.registered)
                                findViewById<RecyclerView>(R.id.menu).adapter = adapter
                                // Facebook and VK sessions are closed too, so a later social login
                                // starts fresh.
                                LoginManager.getInstance().logOut()
                                VK.logout()
                                UserInfo.bulk {
                                    email = ""
                                    name = ""
                                }
                                // Result code 666 tells the activity that started this one that
                                // logout completed.
                                setResult(666)
                            }
                        }, {
                            // The error path leaves UserInfo and the menu unchanged.
                            toast(getString(R.string.something_wrong))
                            it.printStackTrace()
                        })


            }
            negativeButton(android.R.string.no) { }
        }.show() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        // Slides in from the bottom; the close button pairs this with a slide-out to the bottom.
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.stay)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
            overridePendingTransition(R.anim.stay, R.anim.abc_slide_out_bottom)
        }
        findViewById<RecyclerView>(R.id.menu).layoutManager =
            LinearLayoutManager(this)
        checkScreenSize(findViewById<RecyclerView>(R.id.menu))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onResume() {
        super.onResume()
        // Registers for AccountManager signing callbacks; they are removed in onDestroy.
        AccountManager.addSigningListener(this)
        // Rebuilding here lets the menu reflect a login finished in LoginEmailActivity once this
        // screen resumes.
        adapter = AccountMenuAdapter(this, this, this, UserInfo.registered)
        findViewById<RecyclerView>(R.id.menu).adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountManager.removeSigningListener(this)
    }

    override fun aboutUs() {
        // TextActivity picks its text by the "what" extra; the SendMessageActivity calls below
        // pass their message type in "TYPE".
        startActivity<TextActivity>("what" to "ABOUT_US")
    }

    override fun offerIco() {
        startActivity<SendMessageActivity>("TYPE" to "addIco")
    }

    override fun rateApp() {
        showUrlIntent("https://play.google.com/store/apps/details?id=gdz.domashka.reshebnik")
    }

    override fun feedback() {
        startActivity<SendMessageActivity>("TYPE" to "other")
    }

    override fun advertising() {
        startActivity<SendMessageActivity>("TYPE" to "adv")
    }

    override fun privacyPolicy() {
        startActivity<TextActivity>("what" to "PRIVACY_POLICY")
    }

    override fun disclaimer() {
        startActivity<TextActivity>("what" to "DISCLAIMER")
    }

    override fun login() {
        // Opens email login with request code 222; the menu refreshes from UserInfo.registered in
        // onResume.
        startActivityForResult<LoginEmailActivity>(222)
    }

    override fun proceed(registered: Boolean) {
    }
}
