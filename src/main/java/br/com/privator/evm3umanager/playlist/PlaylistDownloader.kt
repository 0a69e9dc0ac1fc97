/*
 * Checks a playlist URL and fetches its text with blocking OkHttp calls. Callers set url first.
 * validate then runs a syntax check, a HEAD reachability check and a HEAD content-type check
 * against PlaylistSource.contentTypes, stopping at the first failure. download does a GET and
 * stores the body in content. statusCode keeps the last response code, and is set to 404 when a
 * request throws in download or in the content-type check.
 */
package br.com.privator.evm3umanager.playlist

import android.util.Patterns
import android.webkit.URLUtil
import br.com.privator.evm3umanager.interfaces.PlaylistSource
import com.crashlytics.android.Crashlytics
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class PlaylistDownloader : PlaylistSource {

    /**
     * Each phase waits at most two seconds before throwing.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .writeTimeout(2, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

    /**
     * This carries over between calls: once it is false, validate returns false without making any
     * new request.
     */
    private var valid: Boolean = true
    var statusCode = 0
        private set

    private var headOk = false
    var content: String = ""
        private set

    var url: String = ""

    private fun validateContentType(): Boolean {
        // Only a 200 answer with one of the listed content types keeps the URL valid.
        valid = false
        try {

            val requestHead = Request.Builder()
                    .url(url)
                    .head()
                    .build()

            val responseHead = client.newCall(requestHead).execute()

            statusCode = responseHead.code

            if (statusCode == 200) {
                val contentsOK = PlaylistSource.contentTypes
                for (contentTypeOK in contentsOK) {
                    // This is a substring test, so a header with extra parameters still matches; a
                    // missing header counts as no match.
                    if (responseHead.header("Content-Type")?.contains(contentTypeOK) == true) {
                        valid = true

                    }
                }
            }
            responseHead.close()

        } catch (t: Exception) {
            // A timeout or a bad host also ends up as 404 here.
            statusCode = 404
        }

        return valid
    }

    private fun hasValidUrl(): Boolean {
        return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()
    }

    fun download() {
        Crashlytics.setString("url_lista", this.url)
        var responseGET: Response? = null
        try {
            val requestGET = Request.Builder()
                    .url(url)
                    .build()

            responseGET = client.newCall(requestGET).execute()

            statusCode = responseGET.code
            // On any other code, content keeps the value from an earlier download.
            if (statusCode == 200)
                responseGET.body?.let { content = it.string() }

        } catch (t: Exception) {
            statusCode = 404
        } finally {
            // Runs on success and on failure, and also after string() has read the body.
            responseGET?.body?.close()
        }
    }

    fun validate(): Boolean {
        Crashlytics.setString("url_lista", this.url)

        //Se não houve nenhum erro durante o processo
        if (valid)
            // The order runs from cheapest to dearest, so a malformed URL never reaches the
            // network.
            valid = hasValidUrl()
        if (valid)
            valid = checkReachable()
        if (valid)
            valid = validateContentType()
        return this.valid
    }

    fun checkReachable(): Boolean {
        headOk = false
        try {

            val requestHEAD = Request.Builder()
                    .head()
                    .url(url)
                    .build()

            val responseHEAD = client.newCall(requestHEAD).execute()

            statusCode = responseHEAD.code

            responseHEAD.close()

            if (statusCode == 200) {
                headOk = true
            } else
                headOk = false

            //Nada deu errado.

        } catch (t: Exception) {
            // statusCode is left at whatever an earlier call set.
            headOk = false
        }

        return headOk
    }

}
