/*
 * Runs a full-screen focus timer over a background picture of the day that is fetched as a bitmap.
 * onCreate sets the layout. loadBackground then starts the image fetch and routes every control to
 * onClick, and setupViews builds the countdown from the stored duration. The duration index, the
 * keep-screen-on switch and the background-slide switch persist in Preferences under
 * "tomato_time", "keep_screen" and "tomato_bg_repeat". onClick flips the running flag between
 * start and pause. The countdown's finish handler clicks pause to return to the idle state.
 */
package com.w.schulte.ui.player

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.w.schulte.R
import com.w.schulte.base.BaseActivity
import com.schulte.widgets.ButtonCountdownTimer
import com.schulte.widgets.RingPulseIndicator
import com.app.utils.AppUtils
import com.app.utils.DimenUtils
import com.app.utils.Preferences
import com.wang.avi.AVLoadingIndicatorView

import java.text.SimpleDateFormat

class FullScreenTodoActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned in setupViews during onCreate; onClick and onDestroy use it later, so it must be
     * set before any click or teardown.
     */
    private lateinit var countTimer: ButtonCountdownTimer
    /**
     * True while the countdown runs; both the start and pause buttons toggle it, and each shows
     * the other button.
     */
    private var running = false
    /**
     * Durations in minutes; the stored "tomato_time" value is an index into this array, not a
     * minute count.
     */
    val timeOptions = arrayOf<CharSequence>("10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60", "90", "120")

    /**
     * Applies the window flag, stores 1 or 0 so that setupViews restores it next time, and dims
     * the brightness button to half alpha when off.
     */
    private fun setKeepScreenOn(on: Boolean) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            Preferences.getInstance().putInt("keep_screen", 1)
            findViewById<TextView>(R.id.tvBrightness).alpha = 1.0f
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            Preferences.getInstance().putInt("keep_screen", 0)
            findViewById<TextView>(R.id.tvBrightness).alpha = 0.5f
        }
    }

    /**
     * Horizontal distance the background slides; it stays 0 until the bitmap arrives, so a repeat
     * toggle before then builds a slide of zero length.
     */
    private var imageOffset = 0
    private var animation: TranslateAnimation? = null

    /**
     * Slides the background image back and forth by [imageOffset], or stops it,
     * and dims the repeat button when stopped.
     */
    private fun applyRepeatAnimation(repeat: Boolean) {
        // Each call builds a new animation from the current imageOffset, so the slide uses the
        // latest offset; one pass lasts 150000 ms and reverses forever.
        val animation = TranslateAnimation(0f, imageOffset.toFloat(), 0f, 0f)
        animation.duration = 150000L
        findViewById<ImageView>(R.id.imgTodo).animation = animation
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        animation.setAnimationListener(NoOpAnimationListener)
        if (repeat) {
            findViewById<ImageView>(R.id.imgTodo)?.startAnimation(animation)
            findViewById<TextView>(R.id.tvRepeat)?.alpha = 1.0f
        } else {
            findViewById<ImageView>(R.id.imgTodo)?.clearAnimation()
            findViewById<TextView>(R.id.tvRepeat)?.alpha = 0.5f
        }
        this.animation = animation
    }

    private fun setupViews() {
        val sloganTV = findViewById<AppCompatTextView>(R.id.sloganTV)
        sloganTV.text = this.intent.getStringExtra("score")
        setKeepScreenOn(Preferences.getInstance().getInt("keep_screen") == 1)

        val tvTime = findViewById<TextView>(R.id.tvCountDown)
        val countTimer = ButtonCountdownTimer(tvTime, R.string.complete)
        // The default index 3 gives "25", so 25 * 1000 * 60 = 1,500,000 ms.
        val inFuture = (timeOptions[Preferences.getInstance().getInt("tomato_time", 3)].toString().toInt()) * 1000 * 60
        countTimer.setMillisInFuture(inFuture.toLong())
        // When the countdown ends, clicking pause flips running back to false, cancels the timer
        // and brings back the start button and options row.
        countTimer.setOnFinished {
            findViewById<TextView>(R.id.tvPause).performClick()
        }
        this.countTimer = countTimer
        with(findViewById<TextView>(R.id.ignoreBatteryTv)) {
            // Shown only while the app is still under battery optimization, and hidden after 3 s
            // either way.
            visibility = if (AppUtils.isBatteryOptimizationIgnored(this@FullScreenTodoActivity)) View.GONE else View.VISIBLE
            postDelayed(Runnable { visibility = View.GONE }, 3000)
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
        }
    }

    private fun loadBackground() {
        // The template is cut before its "?", so the query part is dropped, and the remaining %s
        // is filled with today's date as yyyyMMdd.
        Glide.with(this).load(
            "https://img.hacpai.com/bing/%s.jpg?imageView2/2/h/400".substring(0, "https://img.hacpai.com/bing/%s.jpg?imageView2/2/h/400".indexOf("?"))
                .format(
                    SimpleDateFormat("yyyyMMdd").format(
                        System.currentTimeMillis()
                    )
                )
        ).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                bitmap: Bitmap,
                glideAnimation: GlideAnimation<in Bitmap>
            ) {
                val bitmapWidth = bitmap.width
                val bitmapHeight = bitmap.height
                DimenUtils.initScreen(this@FullScreenTodoActivity)
                val screenWidth = DimenUtils.screenWidth.toFloat()
                val screenHeight = DimenUtils.screenHeight.toFloat()
                val imgParam = findViewById<ImageView>(R.id.imgTodo).layoutParams as FrameLayout.LayoutParams
                // Width by which the image, scaled to screen height, overflows the screen
                imageOffset = (screenWidth - bitmapWidth / (bitmapHeight / screenHeight)).toInt()
                // Example: a 1920x1080 bitmap on a 1080x1920 screen scales by 1080/1920 = 0.5625,
                // giving 1080 - 1920/0.5625 ≈ -2333. That negative right margin lets the view
                // reach past the right edge, and the slide moves it left by the same amount.
                imgParam.setMargins(0, 0, imageOffset, 0)
                // Made transparent first so that the fade below starts from nothing.
                findViewById<ImageView>(R.id.imgTodo).alpha = 0.0f
                // Posted to run 100 ms later on the main thread, where the bitmap is set and the
                // fade begins.
                findViewById<ImageView>(R.id.imgTodo).postDelayed(
                    {
                        findViewById<ImageView>(R.id.imgTodo).setImageBitmap(bitmap)
                        // Fade the image in
                        Thread {
                            // Ten steps 50 ms apart raise alpha from 0.1 to 1.0 over about half a
                            // second; each step is applied on the main thread.
                            var i = 1
                            while (i <= 10) {
                                try {
                                    val alpha = i / 10f
                                    runOnUiThread { findViewById<ImageView>(R.id.imgTodo).alpha = alpha }
                                    Thread.sleep(50L)
                                } catch (e: Exception) {
                                    // A failed step is only logged; the loop goes on with the next
                                    // alpha value.
                                    e.printStackTrace()
                                }

                                i++
                            }
                        }.start()
                        // Started here, once imageOffset is known, so the stored repeat setting
                        // slides by the real distance.
                        applyRepeatAnimation(Preferences.getInstance().getInt("tomato_bg_repeat") == 1)
                    },
                    100
                )
            }
        })
        val avLoading = findViewById<AVLoadingIndicatorView>(R.id.avLoading)
        avLoading.setIndicator(RingPulseIndicator())
        avLoading.alpha = 0.9f
        avLoading.show()
        // All eight controls share onClick, which dispatches on the view id.
        findViewById<TextView>(R.id.tvRepeat).setOnClickListener(this)
        findViewById<TextView>(R.id.tvNoise).setOnClickListener(this)
        findViewById<TextView>(R.id.tvStart).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBrightness).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPause).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCountDown).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExit).setOnClickListener(this)
        findViewById<TextView>(R.id.ignoreBatteryTv).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ignoreBatteryTv -> AppUtils.requestIgnoreBattery(this)
            R.id.tvRepeat -> {
                // The stored value, not the current animation state, decides which way the toggle
                // goes.
                if (Preferences.getInstance().getInt("tomato_bg_repeat") == 1) {
                    applyRepeatAnimation(false)
                    Preferences.getInstance().putInt("tomato_bg_repeat", 0)
                } else {
                    applyRepeatAnimation(true)
                    Preferences.getInstance().putInt("tomato_bg_repeat", 1)
                }
            }
            R.id.tvNoise -> MusicsActivity.startWithData(this, true)
            R.id.tvStart, R.id.tvPause -> {
                running = !running
                if (running) {
                    countTimer.start()
                    findViewById<TextView>(R.id.tvStart).visibility = View.GONE
                    findViewById<TextView>(R.id.tvPause).visibility = View.VISIBLE
                    // The options row is hidden while running and shown again on pause.
                    findViewById<LinearLayout>(R.id.llOption).visibility = View.GONE
                } else {
                    countTimer.cancel()
                    findViewById<TextView>(R.id.tvPause).visibility = View.GONE
                    findViewById<TextView>(R.id.tvStart).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCountDown).isEnabled = true
                    findViewById<LinearLayout>(R.id.llOption).visibility = View.VISIBLE
                }
            }
            // Inverts the stored value; anything other than 1 counts as off, so the click turns it
            // on.
            R.id.tvBrightness -> setKeepScreenOn(Preferences.getInstance().getInt("keep_screen") != 1)
            R.id.tvCountDown -> {
                // Picking an item stops the current countdown, sets the new duration and stores
                // the index; for example, index 11 gives 90 * 60000 = 5,400,000 ms.
                AlertDialog.Builder(this).setTitle(R.string.choise_work_time).setIcon(R.drawable.ic_launcher)
                    .setItems(timeOptions) { _, i ->
                        countTimer.cancel()
                        val inFuture = timeOptions[i].toString().toInt() * 1000 * 60
                        countTimer.setMillisInFuture(inFuture.toLong())
                        Preferences.getInstance().putInt("tomato_time", i)
                    }.show()
            }
            R.id.tvExit -> onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countTimer.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_full)
        // loadBackground runs before setupViews, so listeners are attached before countTimer
        // exists; both finish inside onCreate, before any click can be delivered.
        loadBackground()
        setupViews()
    }

    companion object {
        /**
         * Opens the screen with an empty slogan.
         */
        fun start(activity: Activity) {
            startWithScore(activity, "")
        }

        /**
         * The message travels as the "score" extra, which setupViews shows as the slogan text.
         */
        fun startWithScore(activity: Activity, msg: String) {
            val intent = Intent(activity, FullScreenTodoActivity::class.java)
            intent.putExtra("score", msg)
            activity.startActivity(intent)
        }
    }
}
