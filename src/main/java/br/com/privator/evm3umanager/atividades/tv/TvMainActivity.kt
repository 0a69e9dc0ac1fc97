/*
 * Holds the TV menu and a content area, and swaps the content fragment for each menu entry chosen.
 * The menu reports each selection through its callback, which onAttachFragment sets on every
 * attach, including after recreation.
 */
package br.com.privator.evm3umanager.atividades.tv

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import br.com.privator.evm3umanager.ViewIds
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.fragments.AboutFragment
import br.com.privator.evm3umanager.fragments.ConfigFragment
import br.com.privator.evm3umanager.fragments.FavoritosFragment
import br.com.privator.evm3umanager.fragments.HistoricoFragment
import br.com.privator.evm3umanager.fragments.ProFragment
import br.com.privator.evm3umanager.fragments.tv.TvMenuFragment
import br.com.privator.evm3umanager.fragments.tv.TvPlaylistsFragment
import br.com.privator.evm3umanager.fragments.tv.TvSuperPesquisaFragment

/**
 * The TV main screen: the menu on the side, and the screen of the chosen entry beside it. It
 * opens on the playlists.
 */
class TvMainActivity : AppCompatActivity(), TvMenuFragment.OnMenuSelectListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_main)
        // Runs only on first creation. After recreation, the fragment manager restores both
        // fragments itself, and adding them again would replace the restored ones.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.flMenu, TvMenuFragment())
                .replace(R.id.flContent, TvPlaylistsFragment())
                .commit()
        }
    }

    /**
     * Also runs for a menu restored after recreation, so it always has its callback.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is TvMenuFragment) {
            fragment.callback = this
        }
    }

    override fun onSelecionaMenu(view: View?) {
        // A null view, or an id with no case here such as tv_menu_playlists, opens the playlists.
        val fragment = when (view?.id) {
            ViewIds.tv_menu_super_pesquisa -> TvSuperPesquisaFragment()
            ViewIds.tv_menu_favoritos -> FavoritosFragment()
            ViewIds.tv_menu_historico -> HistoricoFragment()
            ViewIds.tv_menu_config -> ConfigFragment()
            ViewIds.tv_menu_versao_pro -> ProFragment()
            ViewIds.tv_menu_sobre -> AboutFragment()
            else -> TvPlaylistsFragment()
        }
        // A fresh fragment replaces the content each time. Nothing is added to the back stack, so
        // Back leaves the activity rather than stepping through earlier menu choices.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.flContent, fragment)
            .commit()
    }
}
