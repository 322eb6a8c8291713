package ca.galdanex.cs858noshamirhost

import android.Manifest.permission.READ_PHONE_STATE
import android.content.*
import android.content.pm.PackageManager.*
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val id = "4242"
    private val app = RuntimeEnvironment.getApplication()
    private val phone = shadowOf(app.getSystemService(TelephonyManager::class.java)).apply { setDeviceId(id) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun start(grant: Boolean = true): MainActivity {
        if (grant) shadowOf(app).grantPermissions(READ_PHONE_STATE)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }
    private fun MainActivity.tap(view: Int) = apply { findViewById<View>(view).performClick(); idle() }
    private fun MainActivity.text(view: Int) = findViewById<TextView>(view).text.toString()
    private fun MainActivity.sendShown() = findViewById<View>(R.id.fab2).visibility == View.VISIBLE

    @Test fun startScreen() {
        val activity = start()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Shamir Host", toolbar.title)
        assertNotNull(toolbar.menu.findItem(R.id.action_settings))
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings))
    }

    @Test fun permission() {
        val activity = start(false)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(PERMISSION_REQUEST_PHONE_STATE, request.requestCode)
        assertArrayEquals(arrayOf(READ_PHONE_STATE), request.requestedPermissions)
        for ((result, shown) in listOf(PERMISSION_DENIED to "", PERMISSION_GRANTED to id)) {
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
            assertEquals(shown, activity.text(R.id.shamirBefore))
        }
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true)
        assertNotNull(shadowOf(start(false)).lastRequestedPermission)
    }

    @Test fun readId() {
        assertTrue(start().tap(R.id.fab).run { text(R.id.shamirBefore) == id && sendShown() })
        phone.setReadPhoneStatePermission(false)
        assertTrue(start().tap(R.id.fab).run { text(R.id.shamirBefore) == "" && !sendShown() })
    }

    @Test fun sendId() {
        val activity = start().tap(R.id.fab).tap(R.id.fab2)
        repeat(100) { if (activity.text(R.id.networkResult) == "") Thread.sleep(50).also { idle() } }
        val answer = activity.text(R.id.networkResult)
        assertTrue(answer, answer.endsWith("host-$id\n$id") && !activity.sendShown())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test fun handIdToClient() {
        val client = ComponentName("ca.galdanex.cs858noshamirclient", "Main")
        shadowOf(app.packageManager).run { addActivityIfNotPresent(client)
            addIntentFilterForActivity(client, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }) }
        val started = shadowOf(start().tap(R.id.fab).tap(R.id.fab2)).nextStartedActivity
        assertEquals(client, started.component)
        assertTrue(started.getStringExtra("data") == id && started.getBooleanExtra("transmit", false))
    }
}
