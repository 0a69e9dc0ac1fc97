/*
 * Shows the TV main menu and hands each entry's click to the host through callback. Every menu row
 * is a LinearLayout whose listener passes the clicked view to onSelecionaMenu, so the receiver
 * tells the entries apart only by that view. callback has to be assigned before the user can click
 * any entry.
 */
package br.com.privator.evm3umanager.fragments.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import br.com.privator.evm3umanager.ViewIds
import br.com.privator.evm3umanager.ads.BuildConfig
import br.com.privator.evm3umanager.ads.R

class TvMenuFragment : Fragment() {

    /**
     * Implemented by the host; from this fragment's listeners the view argument is always the
     * clicked row, never null.
     */
    interface OnMenuSelectListener {
        fun onSelecionaMenu(view: View?)
    }

    /**
     * Must be set before the first click, because reading an unset lateinit throws
     * UninitializedPropertyAccessException inside the listener.
     */
    lateinit var callback: OnMenuSelectListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false)
        return inflater.inflate(R.layout.fragment_tv_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(ViewIds.tv_menu_playlists).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                callback.onSelecionaMenu(view)
            }
        })

        requireView().findViewById<LinearLayout>(ViewIds.tv_menu_super_pesquisa).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                callback.onSelecionaMenu(view)
            }
        })

        requireView().findViewById<LinearLayout>(ViewIds.tv_menu_favoritos).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                callback.onSelecionaMenu(view)
            }
        })

        requireView().findViewById<LinearLayout>(ViewIds.tv_menu_historico).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                callback.onSelecionaMenu(view)
            }
        })

        requireView().findViewById<LinearLayout>(ViewIds.tv_menu_config).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                callback.onSelecionaMenu(view)
            }
        })

        // In the pro flavor the versao_pro row is hidden with GONE, which also frees its space,
        // and it gets no listener; in other flavors it is wired like the other rows.
        if (BuildConfig.FLAVOR == "pro") {
            requireView().findViewById<LinearLayout>(ViewIds.tv_menu_versao_pro).visibility = View.GONE

        } else {
            requireView().findViewById<LinearLayout>(ViewIds.tv_menu_versao_pro).setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    callback.onSelecionaMenu(view)
                }
            })
        }

        requireView().findViewById<LinearLayout>(ViewIds.tv_menu_sobre).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                callback.onSelecionaMenu(view)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
