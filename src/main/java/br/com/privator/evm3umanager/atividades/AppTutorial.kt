/*
 * Shows a five-page onboarding pager on first run and then routes to the TV or phone main screen.
 * onCreate checks PrefManager's first-run flag, builds the layout and wires TutorialPagerAdapter
 * and the page listener to the ViewPager. Each page view is tagged with its position, so the
 * listener can find the selected page, start its hand or image animations, redraw the dot
 * indicator and switch the button label to the finish text on the last page. The next button
 * advances one page; past the last page, openMainScreen clears the flag and launches the main
 * activity.
 */
package br.com.privator.evm3umanager.atividades

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.atividades.tv.TvMainActivity
import br.com.privator.evm3umanager.playlist.PrefManager
import br.com.privator.evm3umanager.interfaces.PlaylistSource
import kotlinx.android.synthetic.main.activity_app_intro.*

class AppTutorial : AppCompatActivity() {
    private lateinit var prefManager: PrefManager
    private lateinit var pagerAdapter: TutorialPagerAdapter

    // Order sets page order; dots and getCount both take their size from this array.
    private val layouts = intArrayOf(
        R.layout.fragment_tutorial1,
        R.layout.fragment_tutorial2,
        R.layout.fragment_tutorial3,
        R.layout.fragment_tutorial4,
        R.layout.fragment_tutorial5
    )

    // One slot per page, all null until the first rebuildDots call fills them.
    private val dots = arrayOfNulls<TextView>(layouts.size)

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            // Relies on instantiateItem having tagged each page view with its integer position.
            val rootView = view_pager.findViewWithTag<View>(position)

            rebuildDots(position)
            if (position == layouts.size - 1) {
                btn_next.text = getString(R.string.finalizar)
            } else {
                btn_next.text = getString(R.string.proximo)
            }

            // The hand moves from its current spot 230 px right and 230 px up over 2 s, restarting
            // from the start on every repeat.
            if (position == 1) {
                val hand = rootView.findViewById<ImageView>(R.id.ivTutorial2Touch)
                val translateAxisX = ObjectAnimator.ofFloat(hand, "translationX", 230f)
                translateAxisX.repeatCount = ObjectAnimator.INFINITE
                translateAxisX.duration = 2000L
                translateAxisX.start()

                val translateAxisY = ObjectAnimator.ofFloat(hand, "translationY", -230f)
                translateAxisY.repeatCount = ObjectAnimator.INFINITE
                translateAxisY.duration = 2000L
                translateAxisY.start()
            }

            // Image and hand share the same 430 px leftward move and duration, so they stay
            // aligned while looping.
            if (position == 2) {
                val gif = rootView.findViewById<ImageView>(R.id.ivTutorial301)
                val hand = rootView.findViewById<ImageView>(R.id.ivTutorialTouch)
                val translateAxisX = ObjectAnimator.ofFloat(gif, "translationX", -430f)
                translateAxisX.repeatCount = ObjectAnimator.INFINITE
                translateAxisX.duration = 2000L
                translateAxisX.start()

                val translateAxisX2 = ObjectAnimator.ofFloat(hand, "translationX", -430f)
                translateAxisX2.repeatCount = ObjectAnimator.INFINITE
                translateAxisX2.duration = 2000L
                translateAxisX2.start()
            }

            if (position == 3) {
                val hand = rootView.findViewById<ImageView>(R.id.ivTutorial4Touch)
                val translateAxisY = ObjectAnimator.ofFloat(hand, "translationY", -430f)
                translateAxisY.repeatCount = ObjectAnimator.INFINITE
                translateAxisY.duration = 2000L
                translateAxisY.start()
            }

            // REVERSE makes the hand bob 50 px up and back down, 800 ms each way, indefinitely.
            if (position == 4) {
                val hand = rootView.findViewById<ImageView>(R.id.ivTutorial501)
                val translateAxisY = ObjectAnimator.ofFloat(hand, "translationY", -50f)
                translateAxisY.repeatCount = ObjectAnimator.INFINITE
                translateAxisY.repeatMode = ObjectAnimator.REVERSE
                translateAxisY.duration = 800L
                translateAxisY.start()
            }

        }
    }

    // Removes and recreates every dot view on each call, then recolors the one at page; for
    // example, page 2 makes the third dot active.
    private fun rebuildDots(page: Int) {
        val activeColor = ContextCompat.getColor(this, R.color.dot_selecionado)
        val inactiveColor = ContextCompat.getColor(this, R.color.dot_nao_selecionao)
        layoutDots.removeAllViews()

        for (i in dots.indices) {
            dots[i] = TextView(this).apply {
                this.text = Html.fromHtml("&#8226;")
                textSize = 35f
                setTextColor(inactiveColor)
            }
            layoutDots.addView(dots[i])
        }

        // page must be below dots.size, or the array access throws.
        if (dots.isEmpty().not()) {
            dots[page]?.setTextColor(activeColor)
        }
    }

    // Adds the receiver to the current pager index; on page 3, 1.onPageOffset gives 4.
    private val Int.onPageOffset
        get() = view_pager.currentItem + this

    // Ends the whole process when the device model equals this exact string, before any layout is
    // set.
    private fun exitOnBlockedDevice() {
        if (Build.MODEL == "GI-I9500_TMMARS") {
            finish()
            System.exit(0)
        }
    }

    private fun setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT

        }
    }

    private fun openMainScreen() {
        // Cleared before leaving, so later launches skip the tutorial; devices listed in
        // PlaylistSource.tvModels get the TV screen.
        prefManager.isFirstRun = false

        if (PlaylistSource.tvModels.contains(Build.MODEL)) {
            startActivity(
                Intent(
                    this,
                    TvMainActivity::class.java
                )
            )
            finish()
        } else {
            startActivity(
                Intent(
                    this,
                    MainActivity::class.java
                )
            )
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        exitOnBlockedDevice()

        prefManager = PrefManager(this)

        if (!prefManager.isFirstRun) {
            openMainScreen()
            finish()
        }

        // Stable fullscreen layout lets content draw behind the status bar, which
        // setTransparentStatusBar then makes transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        setContentView(R.layout.activity_app_intro)
        // The listener fires only on page changes, so the dots for the initial page 0 are drawn
        // here.
        rebuildDots(0)
        setTransparentStatusBar()

        pagerAdapter = TutorialPagerAdapter()
        view_pager.adapter = pagerAdapter
        view_pager.addOnPageChangeListener(pageChangeListener)

        btn_next.setOnClickListener {
            // On the last page (index 4), nextPage is 5, which equals layouts.size, so the
            // tutorial ends instead of paging.
            val nextPage = 1.onPageOffset
            if (nextPage < layouts.size) {
                view_pager.currentItem = nextPage
            } else {
                openMainScreen()
            }
        }
    }

    // Inflates each page on demand and returns the view itself as the page key, which
    // isViewFromObject compares by identity.
    inner class TutorialPagerAdapter : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layoutInflater =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater.inflate(layouts[position], container, false)
            view.tag = position
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return layouts.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * Detaches the page view the pager no longer keeps, which is the same object
         * instantiateItem returned.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view = obj as View
            container.removeView(view)
        }
    }
}
