/*
 * Splits an M3U text on "#EXTINF" and turns each chunk into an ItemLista added to the given
 * PlaylistIptv, reading group, logo and title from the chunk's first line and the URL from its
 * second. The header chunk, the one containing "EXTM3U", supplies the playlist logo, and any chunk
 * can supply a name while the playlist still has none. Progress goes out over EventBus as the
 * running item count and the found name. parse resets the shared state, and setSkipping(true)
 * makes the remaining chunks be ignored and the playlist marked invalid.
 */
package br.com.privator.evm3umanager.playlist

import android.content.Context
import android.util.Patterns
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.holders.IntHolder
import br.com.privator.evm3umanager.holders.TextWrapper
import br.com.privator.evm3umanager.interfaces.PlaylistSource
import br.com.privator.evm3umanager.models.ItemLista
import br.com.privator.evm3umanager.models.PlaylistIptv
import com.crashlytics.android.Crashlytics
import org.greenrobot.eventbus.EventBus

/**
 * Classe responsável pela leitura da playlist.
 */
class M3uParser(private val mContext: Context) : PlaylistSource {

    /**
     * Set by parse; every helper reads it, so the helpers work only after parse has begun.
     */
    private lateinit var mPlaylist: PlaylistIptv
    private var itemCount = 0
    private var skipping: Boolean = false

    /**
     * Função usada para iniciar a leitura.
     *
     * Marca a playlist como carregada quando há itens lidos, ou como não carregada quando a leitura é cancelada.
     */
    override fun parse(playlist: PlaylistIptv, streamM3u: String) {

        this.mPlaylist = playlist
        this.itemCount = 0
        this.skipping = false

        val lines = streamM3u.split("#EXTINF")
        // Trailing empty chunks are dropped; if every chunk is empty, lastIndex is -1 and take(0)
        // leaves nothing to parse.
        val lastIndex = lines.indexOfLast { it.isNotEmpty() }

        val dirty = lines.take(lastIndex + 1)

        dirty.forEach {
            if (!skipping) {
                parsePlaylistName(it)

                if (it.contains("EXTM3U")) {
                    parsePlaylistLogo(it)
                } else {
                    parseEntry(it)
                }

                // Once any item exists, valid becomes true; only the skipping branch turns it
                // false again.
                if (playlist.itens.isNotEmpty()) {
                    playlist.valid = true
                }
            } else {
                playlist.valid = false
            }
        }
    }

    /**
     * Atualiza o nome da playlist caso ela ainda não tenha nome e haja o atributo **pltv-name** no arquivo.
     */
    private fun parsePlaylistName(entry: String) {
        try {
            if (mPlaylist.nome.isEmpty()) {
                if (entry.contains("pltv-name=\"")) {
                    // 11 is the length of pltv-name=" so start is the value's first character; end
                    // is one past the closing quote. Without a closing quote, end becomes 0,
                    // substring throws and the error is only logged.
                    val start = entry.indexOf("pltv-name=\"", 0) + 11
                    val end = entry.indexOf("\"", start) + 1
                    mPlaylist.nome = entry.substring(start, end - 1)
                    EventBus.getDefault().post(TextWrapper(mPlaylist.nome))
                }
            }
        } catch (ex: Exception) {
            Crashlytics.logException(ex)
        }

    }

    /**
     * Atualiza o logo da playlist caso haja o metadado **#PLAYLISTV** no arquivo.
     */
    private fun parsePlaylistLogo(entry: String) {
        if (entry.contains("#PLAYLISTV")) {
            try {
                if (entry.contains("pltv-logo=\"")) {
                    val start = entry.indexOf("pltv-logo=\"", 0) + 11
                    // A missing closing quote gives -1 here, so substring throws and the logo
                    // stays unchanged.
                    val end = entry.indexOf("\"", start)
                    mPlaylist.logo = entry.substring(start, end)
                }
            } catch (ex: Exception) {
                Crashlytics.logException(ex)
            }
        }
    }

    /**
     * Cria um item na lista de reprodução
     */
    private fun parseEntry(entry: String) {
        // Under low memory the chunk is dropped silently, adding no item and no count.
        if (!AppUtils.getMemoryInfo(mContext).lowMemory) {
            val lista = ItemLista()
            lista.categoria = mContext.getString(R.string.sem_categoria)
            val trimmed = entry.trim()
            // Only trailing empty lines are removed, so arr[1] is the URL only when it directly
            // follows the title line.
            val lines = trimmed.split("\n")
            val lastIndex = lines.indexOfLast { it.isNotEmpty() }
            val cleaned = lines.take(lastIndex + 1)
            val arr = cleaned.toTypedArray()
            try {
                // Strips a "\r" left by CRLF files before the attributes are searched.
                arr[0] = AppUtils.removeLineBreaks(arr[0])
                parseGroup(arr, lista)
                parseLogo(arr, lista)
                parseTitle(arr, lista)
                parseUrl(lista, arr)

                // Still reached when a helper fails, because each one catches its own exception; a
                // blank chunk yields an empty arr, so arr[0] throws above and no item is added.
                mPlaylist.itens.add(lista)
                itemCount++
                EventBus.getDefault().post(IntHolder(itemCount))

            } catch (e: Exception) {
                Crashlytics.logException(e)
            }
        }
    }

    /**
     * Le a categoria do arquivo
     */
    private fun parseGroup(
        arr: Array<String>,
        lista: ItemLista
    ) {
        if (arr[0].contains("group-title=\"")) {
            // 13 is the length of group-title=" so start points at the value.
            val start = arr[0].indexOf("group-title=\"", 0) + 13
            val end = arr[0].indexOf("\"", start)
            try {
                lista.categoria = arr[0].substring(start, end)
            } catch (ex: Exception) {
                Crashlytics.logException(ex)
            }
        }
    }

    /**
     * Le a url do arquivo.
     */
    private fun parseUrl(
        lista: ItemLista,
        arr: Array<String>
    ) {
        try {
            arr[1] = AppUtils.addHttpPrefix(arr[1])
            val pattern = Patterns.WEB_URL
            val matcher = pattern.matcher(arr[1])

            // The first web-URL-shaped match is taken, dropping any text around it; without a
            // match, everything from the first "http" is kept.
            if (matcher.find()) {
                lista.url = arr[1].substring(matcher.start(), matcher.end())
            } else {
                val index = arr[1].indexOf("http", 0)
                lista.url = arr[1].substring(index).replace("\n", "")
            }
        } catch (ex: Exception) {
            Crashlytics.logException(ex)
        }
    }

    /**
     * Le o nome do iptv do arquivo.
     */
    private fun parseTitle(
        arr: Array<String>,
        lista: ItemLista
    ) {
        // The title is everything after the first comma, e.g. ":-1 tvg-id=\"a\",Canal" gives
        // "Canal"; with no comma, indexOf is -1 and the whole line becomes the title.
        val startTitle = arr[0].indexOf(",", 0) + 1
        try {
            lista.nome = arr[0].substring(startTitle)
        } catch (ex: Exception) {
            Crashlytics.logException(ex)
        }
    }

    /**
     * Le a Logo/Ícone do arquivo
     */
    private fun parseLogo(
        arr: Array<String>,
        lista: ItemLista
    ) {
        if (arr[0].contains("tvg-logo=\"")) {
            try {
                val pattern = Patterns.WEB_URL
                // 10 is the length of tvg-logo=" so indexLogo is the value's first character.
                val indexLogo = arr[0].indexOf("tvg-logo=\"", 0) + 10
                val endLogo = arr[0].indexOf("\"", indexLogo)

                // This takes the first URL-like match inside the quoted tvg-logo value, and only
                // falls back to the whole value when nothing matches.
                val imgMatcher = pattern.matcher(arr[0]).region(indexLogo, endLogo)
                if (imgMatcher.find()) {
                    lista.logo = arr[0].substring(imgMatcher.start(), imgMatcher.end())
                } else {
                    lista.logo = arr[0].substring(indexLogo, endLogo)
                }
            } catch (ex: Exception) {
                Crashlytics.logException(ex)
            }
        }
    }

    /**
     * parse resets this to false on entry, so a stop request takes effect only when set after
     * parsing has started.
     */
    fun setSkipping(status: Boolean) {
        this.skipping = status
    }
}
