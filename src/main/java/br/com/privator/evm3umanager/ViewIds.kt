/*
 * Exposes layout view ids as properties of one object, each copied from the R class of the ads
 * package when the object is first used, so screens and fragments reach every id through a single
 * import. The property names are the resource names themselves, mixing snake and camel case just
 * as the layouts do.
 */
package br.com.privator.evm3umanager

import br.com.privator.evm3umanager.ads.R

/**
 * The view ids the screens look up, by the names of their layouts.
 */
object ViewIds {
    val btn_tv_historico_limpar = R.id.btn_tv_historico_limpar
    val btn_tv_playlists_add_url = R.id.btn_tv_playlists_add_url
    val btn_tv_playlists_add_file = R.id.btn_tv_playlists_add_file
    val drawerLayout = R.id.drawerLayout
    val etSuperPesquisa = R.id.etSuperPesquisa
    val ivDots = R.id.ivDots
    val ivFavorito = R.id.ivFavorito
    val ivIconeCategoria = R.id.ivIconeCategoria
    val ivIconePlaylist = R.id.ivIconePlaylist
    val ivTrackSelection = R.id.ivTrackSelection
    val llPlayerBrilho = R.id.llPlayerBrilho
    val llPlayerVolume = R.id.llPlayerVolume
    val my_toolbar = R.id.my_toolbar
    val navigationView = R.id.navigationView
    val pbCarregando = R.id.pbCarregando
    val pbPlayerBrilho = R.id.pbPlayerBrilho
    val pbPlayerVolume = R.id.pbPlayerVolume
    val progressBar = R.id.progressBar
    val pvExo = R.id.pvExo
    val rvCategoriaItens = R.id.rvCategoriaItens
    val rvFavoritosItens = R.id.rvFavoritosItens
    val rvHistoricoItens = R.id.rvHistoricoItens
    val rvSuperPesquisa = R.id.rvSuperPesquisa
    val rvTvPlaylists = R.id.rvTvPlaylists
    val swipeRefreshLayout = R.id.swipeRefreshLayout
    val toolbarSubTitulo = R.id.toolbarSubTitulo
    val toolbarTitulo = R.id.toolbarTitulo
    val tvCategoriaQtdCanais = R.id.tvCategoriaQtdCanais
    val tvNomeCategoria = R.id.tvNomeCategoria
    val tvNomePlaylist = R.id.tvNomePlaylist
    val tvQtdItensPlaylist = R.id.tvQtdItensPlaylist
    val tvUrlPlaylist = R.id.tvUrlPlaylist
    /**
     * The tv_menu entries are the ids TvMainActivity.onSelecionaMenu switches on.
     * tv_menu_playlists has no case there, so it reaches the else branch, which opens the
     * playlists just the same.
     */
    val tv_menu_config = R.id.tv_menu_config
    val tv_menu_favoritos = R.id.tv_menu_favoritos
    val tv_menu_historico = R.id.tv_menu_historico
    val tv_menu_playlists = R.id.tv_menu_playlists
    val tv_menu_sobre = R.id.tv_menu_sobre
    val tv_menu_super_pesquisa = R.id.tv_menu_super_pesquisa
    val tv_menu_versao_pro = R.id.tv_menu_versao_pro
}
