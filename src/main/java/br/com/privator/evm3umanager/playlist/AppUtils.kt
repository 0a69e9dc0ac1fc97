package br.com.privator.evm3umanager.playlist

import android.app.ActivityManager
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.util.Patterns
import android.webkit.URLUtil
import br.com.privator.evm3umanager.MainApplication
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.models.Historico
import br.com.privator.evm3umanager.models.ItemLista
import java.text.DateFormat
import java.util.Date

class AppUtils {
    companion object Utils {
        /**
         * Verifica se o Wifi está conectado
         *
         * @param context
         * [Context]
         */
        fun isWifiConnected(context: Context): Boolean {
            return try {
                val types = intArrayOf(ConnectivityManager.TYPE_WIFI)
                val connMgr =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                types.any {
                    val activeNetworkInfo = connMgr.activeNetworkInfo
                    activeNetworkInfo != null && activeNetworkInfo.type == it
                }
            } catch (ignored: Exception) {
                // Any failure, such as a missing service, is reported as not connected.
                false
            }
        }

        /**
         * Verifica se o aparelho é uma TV ou não
         *
         * @param context
         * [Context]
         */
        fun isTelevision(context: Context): Boolean {
            val uiModeManager =
                context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }

        /**
         * Verifica se o aparelho não é uma TV
         *
         * @param context
         * [Context]
         */
        fun isNotTelevision(context: Context) = isTelevision(context).not()

        /**
         * Se a url não possuir um prefixo, adiciona o prefixo **http** na string
         *
         * @return
         * **String**
         */
        fun addHttpPrefix(url: String): String {
            return if (!(url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp"))) {
                val sb = StringBuilder(url)
                sb.insert(0, "http://")
                sb.toString()
            } else {
                url
            }
        }

        /**
         * Verifica se uma string é uma Url válida
         *
         * @return
         * Retorna **true** caso seja válida
         */
        fun isValidUrl(urlString: String) =
            URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches()


        /**
         * Remove os caracteres não alfanuméricos da String
         *
         * @return
         * **String**
         */
        fun removeNonAlphanumeric(texto: String): String {
            val pattern = "[^a-zA-Z0-9\\s]"
            return texto.replace(pattern.toRegex(), "")
        }

        /**
         * Formata a data da última atualização
         *
         * @param dataAtualizacao
         * Data da última atualização
         *
         * @param context
         * [Context]
         *
         * @return
         * **String** da data formatada
         * */
        fun formatUpdateTime(dataAtualizacao: Date, context: Context): String {

            val curDate = Date()

            // Milliseconds become seconds, then minutes. Integer division truncates, so 119
            // seconds counts as 1 minute.
            var diff = (curDate.time - dataAtualizacao.time) / 1000

            diff /= 60

            val minutos = diff
            val horas = minutos / 60

            // A date in the future gives negative minutes and takes this branch.
            return if (minutos < 60) {
                context.getString(R.string.data_atualizacao_minutos, minutos.toString())
            } else {
                // Hours are truncated: 419 minutes is 6 hours and shows as hours, while 420 or
                // more shows the formatted date.
                if (horas < 7)
                    context.getString(R.string.data_atualizacao_horas, horas.toString())
                else
                    context.getString(
                        R.string.data_atualizacao, DateFormat.getDateInstance(DateFormat.MEDIUM)
                            .format(dataAtualizacao)
                    )
            }
        }

        /**
         * Retorna as informações de memória do aparelho
         * */
        fun getMemoryInfo(context: Context): ActivityManager.MemoryInfo {
            val activityManager: ActivityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // getMemoryInfo fills the object passed to it, so apply returns that filled instance.
            return ActivityManager.MemoryInfo().apply { activityManager.getMemoryInfo(this) }
        }

        /**
         * Remove quebra de linhas da String
         *
         * @return
         * **String**
         */
        fun removeLineBreaks(texto: String) = texto.replace("\n", "").replace("\r", "")

        /**
         * Adiciona o item ao histórico salvo com id 1
         */
        fun saveToHistory(item: ItemLista) {
            val boxHistory = MainApplication.getBoxStore().boxFor(Historico::class.java)
            // A Historico with id 1 must already exist. A null here fails the non-null declaration
            // and throws.
            val historico: Historico = boxHistory.get(1L)
            historico.itens.add(item)
            boxHistory.put(historico)
        }
    }
}
