/*
 * Checks that the custom-tabs callback stub turns raw Binder transactions back into calls. Each
 * transaction is marshalled by hand, as another process would send it, and passed to transact; the
 * callback records what arrived. The expected list fixes which code reaches which method and how
 * each argument, an absent Bundle included, is read.
 */
package br.com.privator.evm3umanager

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.support.customtabs.ICustomTabsCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomTabsAndReportsTest {

    @After
    fun closeStore() = MainApplication.getBoxStore().close()

    /** Each callback writes down what it got. */
    private val got = mutableListOf<String>()
    private val callback = object : ICustomTabsCallback.Stub() {
        override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) { got += "navigation $navigationEvent ${extras?.getString("k")}" }
        override fun onPostMessage(message: String?, extras: Bundle?) { got += "message $message ${extras?.getString("k")}" }
        override fun onMessageChannelReady(extras: Bundle?) { got += "ready ${extras?.getString("k")}" }
        override fun onExtraCallback(callbackName: String?, args: Bundle?) { got += "extra $callbackName ${args?.getString("k")}" }
        override fun onRelationshipValidationResult(relation: Int, requestedOrigin: Uri?, result: Boolean, extras: Bundle?) {
            got += "relation $relation $requestedOrigin $result ${extras?.getString("k")}"
        }
    }

    /** Sends one transaction as a caller in another process would, a Bundle only when given. */
    private fun send(code: Int, bundle: Bundle?, write: Parcel.() -> Unit = {}): Parcel {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        // The token comes first because the stub checks it before reading any argument.
        data.writeInterfaceToken("android.support.customtabs.ICustomTabsCallback")
        data.write()
        // A Bundle is preceded by 1 when present and by 0 when absent, so send(3, null) reaches
        // the callback as "extra nome null".
        if (bundle == null) data.writeInt(0) else { data.writeInt(1); bundle.writeToParcel(data, 0) }
        // Rewinding lets the stub read from the start.
        data.setDataPosition(0)
        assertTrue(callback.transact(code, data, reply, 0))
        reply.setDataPosition(0)
        return reply
    }

    @Test
    fun eachTransactionReachesItsCallback() {
        val extras = Bundle().apply { putString("k", "v") }
        send(2, extras) { writeInt(5) }
        send(3, null) { writeString("nome") }
        send(4, extras)
        send(5, null) { writeString("olá") }
        // Relation 1, a 1 marking the Uri as present, the Uri itself, then 1 for result true, all
        // before the Bundle.
        send(6, extras) { writeInt(1); writeInt(1); Uri.writeToParcel(this, Uri.parse("https://origem.example")); writeInt(1) }
        assertEquals(
            listOf("navigation 5 v", "extra nome null", "ready v", "message olá null", "relation 1 https://origem.example true v"),
            got
        )
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        // This code is answered with the interface descriptor rather than passed to a callback, as
        // the next assertion checks.
        assertTrue(callback.transact(1598968902, data, reply, 0))
        reply.setDataPosition(0)
        assertEquals("android.support.customtabs.ICustomTabsCallback", reply.readString())
        // In the same process, queryLocalInterface returns the stub itself for its own descriptor.
        assertEquals(callback, callback.queryLocalInterface("android.support.customtabs.ICustomTabsCallback"))
    }
}
