/*
 * MainActivity is the app's home screen. On a fresh start it launches a splash screen, then after
 * an 800 ms delay inflates its layout, binds every view into nullable fields and runs the login,
 * update and statistics steps in that order. Lifecycle hooks reach those fields, so onResume does
 * nothing until the delayed setup has filled userButton. The four statistics labels are fed by
 * reactive database queries held in one CompositeDisposable, which is cleared on pause and filled
 * again by loadHomeData on resume. Every clickable view shares a single onClick that branches on
 * view id, and KTAccountManager login state decides whether the login or the user button is shown.
 */
package com.w.schulte.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.ktplay.open.KTAccountManager
import com.ktplay.open.KTError
import com.ktplay.open.KTPlay
import com.ktplay.open.KTUser
import com.w.schulte.R
import com.w.schulte.base.BaseActivity
import com.w.schulte.base.GameConfig
import com.w.schulte.base.SApplication
import com.w.schulte.database.model.SchulteItem
import com.w.schulte.database.model.Statistics
import com.w.schulte.ui.common.WebActivity
import com.w.schulte.ui.memory.MemoryMainActivity
import com.w.schulte.ui.player.MusicsActivity
import com.w.schulte.ui.read.ReadActivity
import com.w.schulte.ui.schulte.SchulteMainActivity
import com.w.schulte.ui.splash.SplashActivity2
import com.w.schulte.ui.todo.ToDoNewActivity
import com.w.schulte.ui.todo.TodoList
import com.w.schulte.ui.user.AliPayActivity
import com.w.schulte.ui.user.SettingActivity
import com.w.schulte.ui.user.ThemeActivity
import com.w.schulte.util.CircularReveal
import com.w.schulte.util.ImageLoader
import com.w.schulte.util.NetworkClient
import com.w.schulte.util.ToastUtil
import com.w.schulte.widgets.launcher.MarkProvider
import com.app.utils.AppUtils
import com.app.utils.DimenUtils
import com.app.utils.IntentUtil
import com.app.utils.Preferences
import com.app.utils.ThemeHelper
import com.app.utils.UpdateChecker
import com.w.utils.bean.DataResponse
import com.w.utils.bean.VersionBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Date

class MainActivity : BaseActivity(), View.OnClickListener {
    private var modelText: TextView? = null

    private var logoImage: ImageView? = null

    private var contentScroll: ScrollView? = null
    /**
     * True while contentLayout is revealed. onClick flips it on each logo tap and onBackPressed
     * reads it.
     */
    private var contentExpanded: Boolean = false

    private var contentLayout: LinearLayout? = null
    private var titleLayout: LinearLayout? = null

    private var recordButton: TextView? = null
    private var loginButton: TextView? = null
    private var userButton: TextView? = null
    private var shareButton: ImageView? = null
    private var readButton: TextView? = null
    private var musicButton: TextView? = null
    private var todoButton: TextView? = null
    private var schulteButton: TextView? = null
    private var memoryButton: TextView? = null
    private var socialButton: TextView? = null
    private var moreButton: TextView? = null
    private var helpButton: TextView? = null
    private var socialMessage: TextView? = null
    private var styleButton: TextView? = null
    private var marketButton: TextView? = null
    private var redPackageButton: ImageView? = null

    private var bingImage: ImageView? = null

    private var todoText: TextView? = null
    private var trainText: TextView? = null
    private var articleText: TextView? = null
    private var pictureText: TextView? = null
    private var dayText: TextView? = null

    private var database: com.squareup.sqlbrite2.BriteDatabase? = null
    /**
     * Holds the four home-count subscriptions. Each loadHomeData call adds four more, and onPause
     * clears them all.
     */
    private val subscription = CompositeDisposable()

    /**
     * Scroll offset in pixels at which the title bar becomes fully opaque. It stays 0 until the
     * first global layout pass sets it.
     */
    private var scrollThreshold: Int = 0

    /**
     * When true, the dialog in checkUpdates is skipped and a red package tap only shows a toast.
     * It starts false.
     */
    private var redPackageDisabled = false

    /**
     * Runs once, from the delayed setup in onCreate, after bindViews. It handles the rating
     * prompt, a remote version check and the KTPlay activity badge, and it depends on
     * socialMessage already being bound.
     */
    private fun checkUpdates() {
        if (!redPackageDisabled) {
            IntentUtil.showOnceDialog(this, "alipay_activity", R.string.alipay_activity)
        }
        // Current time in whole seconds since the epoch, narrowed to Int so it matches the stored
        // install timestamp.
        val installDate = (Date().time / 1000).toInt()
        val version = "2.5.0214"
        // A new version string restarts the install clock and skips the prompt on that run.
        // Nothing here resets current_version_comment, so after one prompt a later version does
        // not prompt again. Example: stored 1,000,000 and now 1,259,200 gives 259,200 / 86400 = 3
        // days, so the prompt shows.
        if (version != Preferences.getInstance().getString("current_version")) {
            Preferences.getInstance().putString("current_version", version)
            Preferences.getInstance().putInt("current_version_install_date", installDate)
        } else if (Preferences.getInstance().getInt("current_version_comment") != 1 &&
                (installDate - Preferences.getInstance().getInt("current_version_install_date")) / 86400 >= 3) {
            // Ask once for a market rating, three days after this version was installed
            Preferences.getInstance().putInt("current_version_comment", 1)
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.app_name))
            builder.setMessage(R.string.give_me_comment)
            builder.setPositiveButton(getString(R.string.go_comment)) { _, _ -> AppUtils.openMarket(this@MainActivity, "com.w.schulte") }
            // AlertDialog buttons dismiss the dialog on their own, so this no-op listener just
            // closes it.
            builder.setNegativeButton(getString(R.string.try_again), DismissListener)
            builder.show()
        }
        // The result arrives through the callback. A failed response is ignored and the update
        // dialog is skipped.
        NetworkClient.getInstance().requestData(GameConfig.VERSIONINFO_URL, VersionBean::class.java,
                object : NetworkClient.ResponseCallback {
                    override fun onResponse(response: DataResponse<Any>) {
                        if (!response.isSuccess) {
                            return
                        }
                        val bean = response.data as VersionBean
                        // Kotlin's == is null-safe here, so only the exact string "1" makes the
                        // update forced. Null or any other value gives an optional update.
                        UpdateChecker.showUpdate(this@MainActivity, "1" == bean.forced,
                                bean.version, bean.info, bean.downloadurl)
                    }
                }, this)
        // Shows the social badge only while KTPlay reports new activity, and hides it with GONE
        // otherwise.
        KTPlay.setOnActivityStatusChangedListener(object : KTPlay.OnActivityStatusChangedListener {
            override fun onActivityChanged(hasNewActivity: Boolean) {
                socialMessage!!.visibility = if (hasNewActivity) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * Called from the delayed setup and from every resume after the views are bound. The header
     * image URL is keyed by today's date, so the picture can change from day to day.
     */
    private fun loadHomeData() {
        // SimpleDateFormat uses the default time zone, so the date in the URL follows the device
        // clock's local day.
        val url = String.format("https://img.hacpai.com/bing/%s.jpg?imageView2/2/h/400", SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()))
        ImageLoader.loadImageWithFade(this, url, bingImage)
        // Shared database from the application. createQuery re-emits whenever the named table
        // changes, so the labels update live while subscribed.
        database = SApplication.getInstance().database
        // Each count query maps its cursor to a Statistics row and writes count into its label
        // under a fixed caption. All four are held until the next pause.
        subscription.add(database!!.createQuery(TodoList.TABLES, "SELECT COUNT(*) as count FROM todo_item WHERE complete = 0")
                .mapToOne(Statistics.cursorMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Statistics> {
                    override fun accept(n: Statistics) {
                        todoText!!.text = getString(R.string.todo) + "\n" + n.count
                    }
                }))
        subscription.add(database!!.createQuery("schulte_item", SchulteItem.countQuery)
                .mapToOne(Statistics.cursorMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Statistics> {
                    override fun accept(n: Statistics) {
                        trainText!!.text = getString(R.string.train_times) + "\n" + n.count
                    }
                }))
        subscription.add(database!!.createQuery("statistics", Statistics.sumQuery, "meiri")
                .mapToOne(Statistics.cursorMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Statistics> {
                    override fun accept(n: Statistics) {
                        articleText!!.text = getString(R.string.read_number) + "\n" + n.count
                    }
                }))
        subscription.add(database!!.createQuery("statistics", Statistics.sumQuery, "one")
                .mapToOne(Statistics.cursorMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Statistics> {
                    override fun accept(n: Statistics) {
                        pictureText!!.text = getString(R.string.look_pic) + "\n" + n.count
                    }
                }))
    }

    /**
     * Shows either the login button or the user button, never both. Called at setup, on resume,
     * after a successful login and from the login status listener.
     */
    private fun refreshLoginState() {
        if (KTAccountManager.isLoggedIn()) {
            val user = KTAccountManager.currentAccount()
            loginButton!!.visibility = View.GONE
            userButton!!.visibility = View.VISIBLE
            if (user != null) {
                // Appends a size suffix to the avatar URL. The default head drawable serves as
                // both the placeholder and the error image.
                ImageLoader.loadRoundedImage(this, user.headerUrl + "_50x50", R.drawable.kryptanium_default_icon_head,
                        R.drawable.kryptanium_default_icon_head, logoImage, 1)
                userButton!!.text = getString(R.string.user) + user.nickname
            }
        } else {
            // Passes an empty URL so the generic account icon is shown as the fallback image when
            // logged out.
            ImageLoader.loadRoundedImage(this, "", R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_circle_black_24dp, logoImage, 1)
            loginButton!!.visibility = View.VISIBLE
            userButton!!.visibility = View.GONE
        }
    }

    /**
     * Runs only after setContentView in the delayed setup. Every listener goes to onClick, and the
     * title fade is wired at the end.
     */
    private fun bindViews() {
        contentScroll = findViewById(R.id.sv_content)
        toolbar = findViewById(R.id.toolbar)
        schulteButton = findViewById<TextView>(R.id.btn_schulte).apply {
            setOnClickListener(this@MainActivity)
        }
        memoryButton = findViewById<TextView>(R.id.btn_memory).apply {
            setOnClickListener(this@MainActivity)
        }
        loginButton = findViewById<TextView>(R.id.btn_login).apply {
            setOnClickListener(this@MainActivity)
        }
        socialButton = findViewById<TextView>(R.id.btn_social).apply {
            setOnClickListener(this@MainActivity)
        }
        modelText = findViewById(R.id.tv_model)
        recordButton = findViewById<TextView>(R.id.btn_record).apply {
            setOnClickListener(this@MainActivity)
        }
        moreButton = findViewById<TextView>(R.id.btn_more).apply {
            setOnClickListener(this@MainActivity)
        }
        readButton = findViewById<TextView>(R.id.btn_read).apply {
            setOnClickListener(this@MainActivity)
        }
        musicButton = findViewById<TextView>(R.id.btn_music).apply {
            setOnClickListener(this@MainActivity)
        }
        contentLayout = findViewById(R.id.content_layout)
        titleLayout = findViewById(R.id.ll_title)
        // The title starts fully transparent, and only the scroll listener below raises its alpha.
        titleLayout!!.alpha = 0F
        logoImage = findViewById(R.id.logoBtn_iv)
        shareButton = findViewById(R.id.btn_share)
        redPackageButton = findViewById(R.id.btn_red_package)
        toolbar!!.setOnClickListener(this@MainActivity)
        todoButton = findViewById<TextView>(R.id.btn_todo).apply {
            setOnClickListener(this@MainActivity)
        }
        contentLayout!!.setOnClickListener(this@MainActivity)
        logoImage!!.setOnClickListener(this@MainActivity)
        shareButton!!.setOnClickListener(this@MainActivity)
        redPackageButton!!.setOnClickListener(this@MainActivity)

        // Any exception from refreshLoginState in this callback is printed and swallowed instead
        // of crashing the screen.
        KTAccountManager.setLoginStatusChangedListener { loginState, ktUser ->
            try {
                refreshLoginState()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        userButton = findViewById<TextView>(R.id.btn_user).apply {
            setOnClickListener(this@MainActivity)
        }
        helpButton = findViewById<TextView>(R.id.btn_help).apply {
            setOnClickListener(this@MainActivity)
        }
        styleButton = findViewById<TextView>(R.id.btn_style).apply {
            setOnClickListener(this@MainActivity)
        }
        marketButton = findViewById<TextView>(R.id.btn_market).apply {
            setOnClickListener(this@MainActivity)
        }
        socialMessage = findViewById(R.id.tv_social_msg)
        bingImage = findViewById(R.id.img_bing)
        dayText = findViewById(R.id.tv_day)
        trainText = findViewById(R.id.tv_train)
        articleText = findViewById(R.id.tv_article)
        pictureText = findViewById(R.id.tv_picture)
        todoText = findViewById<TextView>(R.id.tv_todo).apply {
            setOnClickListener(this@MainActivity)
        }
        // View.setOnScrollChangeListener needs API 23. Below that neither listener is installed,
        // so the title keeps alpha 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleLayout!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Recomputed on every layout pass. Example: at density 3, dp(200) is 600 px,
                    // and a 168 px title gives a threshold of 432.
                    scrollThreshold = DimenUtils.dp(200) - titleLayout!!.height
                }
            })

            // Fade the title bar in while scrolling up to the threshold
            contentScroll!!.setOnScrollChangeListener { _, scrollX, scrollY, oldScrollX, oldScrollY ->
                if (scrollY < 0 || scrollY > scrollThreshold) {
                    // Negative offsets leave alpha as it was, while anything past the threshold
                    // pins it at 1.
                    if (scrollY > scrollThreshold) {
                        titleLayout!!.alpha = 1f
                    }
                    return@setOnScrollChangeListener
                }
                // Linear fade. With a threshold of 432, scrollY 216 gives alpha 0.5.
                val percent = scrollY.toFloat() / scrollThreshold
                titleLayout!!.alpha = percent
            }
        }
    }

    private fun showNoActivityToast() {
        ToastUtil.show(R.string.no_activity)
    }

    /**
     * Looks the toolbar up again before setting the title, so this works even if toolbar was not
     * yet assigned.
     */
    override fun setToolbarTitle(titleResId: Int) {
        toolbar = findViewById(R.id.toolbar)
        toolbar!!.setTitle(titleResId)
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    /**
     * Stores the raw coordinates of every touch in the inherited touchX and touchY before normal
     * dispatch, so child views still get the event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        touchX = ev.x
        touchY = ev.y
        return super.dispatchTouchEvent(ev)
    }

    /**
     * While the content is revealed, back acts like a logo tap to conceal it. A second back press
     * then leaves normally.
     */
    override fun onBackPressed() {
        if (contentExpanded) {
            logoImage!!.performClick()
            return
        }
        super.onBackPressed()
    }

    /**
     * Single dispatcher for all bound views. Unknown ids fall through and do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_share -> AppUtils.shareApp(this)
            R.id.btn_schulte -> SchulteMainActivity.start(this)
            R.id.btn_memory -> MemoryMainActivity.start(this)
            R.id.btn_help -> WebActivity.start(this, "https://help.example/info.html")
            R.id.btn_login -> KTAccountManager.showLoginView(true,
                    object : KTAccountManager.KTLoginListener {
                        override fun onLoginResult(success: Boolean, ktUser: KTUser?, error: KTError?) {
                            if (success) {
                                refreshLoginState()
                            }
                        }
                    })
            // KTPlay calls here are wrapped so any exception is only printed.
            R.id.btn_record -> try {
                KTPlay.openDeepLink("ktplay://leaderboards")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.btn_market -> AppUtils.openMarket(this, "com.w.schulte")
            R.id.btn_user -> try {
                KTPlay.openDeepLink("KTRL.1498095943")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            R.id.btn_style -> ThemeActivity.start(this)
            R.id.btn_more -> SettingActivity.start(this)
            R.id.btn_music -> MusicsActivity.start(this)
            R.id.tv_todo, R.id.btn_todo -> ToDoNewActivity.start(this)
            R.id.logoBtn_iv -> {
                // Each tap turns the logo a further 90 degrees, so four taps bring it back to its
                // starting angle.
                logoImage!!.animate().rotationBy(90f)
                // Picks conceal or reveal from the state before the flip below, then anchors the
                // animation on the logo.
                val animator = if (contentExpanded) CircularReveal.conceal(contentLayout) else CircularReveal.reveal(contentLayout)
                animator.setAnchor(logoImage).start()
                contentExpanded = !contentExpanded
            }
            R.id.btn_social -> try {
                KTPlay.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.btn_read -> ReadActivity.start(this, 0)
            // Three outcomes are checked in order: disabled shows a toast; if
            // IntentUtil.isAlipayInstalled is false, a promo page opens; otherwise AliPayActivity
            // starts and a toast is shown.
            R.id.btn_red_package -> {
                if (redPackageDisabled) {
                    showNoActivityToast()
                    return
                }
                if (!IntentUtil.isAlipayInstalled(this)) {
                    AppUtils.openUrl(this, "http://promo.example/")
                    return
                }
                AliPayActivity.start(this)
                ToastUtil.show(R.string.alipay_activity)
            }
        }
    }

    /**
     * On LOLLIPOP and later, the status bar is drawn by the app and colored from the current theme
     * attribute.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val theme = ThemeHelper.getInstance(this)
            val window = this.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = theme.getColor(R.attr.custom_attr_app_bg)
        }
        // A null bundle means a fresh start, so recreation from saved state skips the splash but
        // still waits the same delay.
        if (savedInstanceState == null) {
            SplashActivity2.startSplash(this)
        }
        // Build the main layout after the splash screen has been shown
        window.decorView.postDelayed(object : Runnable {
            override fun run() {
                setContentView(R.layout.activity_mind_main)
                bindViews()
                toolbar = findViewById(R.id.toolbar)
                setToolbarTitle(R.string.app_name)
                refreshLoginState()
                checkUpdates()
                loadHomeData()
            }
        }, 800)
    }

    override fun onPause() {
        super.onPause()
        // Cleared, not disposed: the next resume adds the home queries again.
        subscription.clear()
    }

    /**
     * Until the delayed setup has bound userButton, this returns at once. That happens on the
     * first resume after onCreate.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (null == userButton)
                return
            loadHomeData()
            refreshLoginState()
            // A nonzero reverse preference switches both the mode label and the level keys used by
            // SApplication.
            val enabled = Preferences.getInstance().getInt("reverse") != 0
            modelText!!.text = if (enabled) getString(R.string.model_reverse) else getString(R.string.model)
            if (enabled) {
                SApplication.getInstance().useReverseLevelKeys()
            } else {
                SApplication.getInstance().useLevelKeys()
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Each time the screen stops, sends an explicit broadcast with action "refresh" to
     * MarkProvider.
     */
    override fun onStop() {
        super.onStop()
        sendBroadcast(Intent(this, MarkProvider::class.java).apply {
            action = "refresh"
        })
    }

    /**
     * Negative-button listener for the rating dialog. It does nothing beyond the default dismiss.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {

        }
    }
}
