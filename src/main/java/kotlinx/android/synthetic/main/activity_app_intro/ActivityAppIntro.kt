/*
 * Gives an Activity typed access to the intro layout's pager, next button and dot strip. Each
 * getter calls findViewById anew on every access; nothing is cached.
 */
package kotlinx.android.synthetic.main.activity_app_intro

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import br.com.privator.evm3umanager.ads.R

// The views of layout activity_app_intro, as the synthetic accessors that AppTutorial imports.

val Activity.view_pager: ViewPager
    get() = findViewById(R.id.view_pager)

val Activity.btn_next: Button
    get() = findViewById(R.id.btn_next)

val Activity.layoutDots: LinearLayout
    get() = findViewById(R.id.layoutDots)
