package ca.galdanex.cs858noshamirhost

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MainActivity : AppCompatActivity() {
    private var queue: RequestQueue? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        queue = Volley.newRequestQueue(this)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setData()
            }
        })

        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPhoneStatePermission()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_PHONE_STATE) {
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setData()
            }
        }
    }

    private fun requestPhoneStatePermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
            findViewById<TextView>(R.id.shamirBefore).text = "The ID needs the phone-state permission."
        }
        requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE),
                PERMISSION_REQUEST_PHONE_STATE)
    }

    private fun setData() {
        try {
            val tm: TelephonyManager = applicationContext.getSystemService(TelephonyManager::class.java) as TelephonyManager
            val imei = tm.deviceId
            findViewById<TextView>(R.id.shamirBefore).text = imei
            findViewById<FloatingActionButton>(R.id.fab2).show()
            sendData(imei)

        } catch (e: SecurityException) { Log.w("IMEI", "Lacking Permission to get IMEI") }
    }

    private fun sendData(data: String) {
        findViewById<FloatingActionButton>(R.id.fab2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sendDataToServer(data)
                findViewById<FloatingActionButton>(R.id.fab2).hide()

                // Hand the data over to the client app's launcher activity, if installed
                val intent = Intent(Intent.ACTION_MAIN, null)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val pkgAppsList: MutableList<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
                val activity: ResolveInfo? = pkgAppsList.firstOrNull { it.activityInfo.packageName == "ca.galdanex.cs858noshamirclient"}
                if (activity != null) {
                    intent.putExtra("data", data)
                    intent.putExtra("transmit", true)
                    intent.component = ComponentName(
                            activity.activityInfo.packageName,
                            activity.activityInfo.name
                    )
                    startActivity(intent)
                }
            }
        })
    }

    private fun sendDataToServer(data: String) {
        val url = getString(R.string.server_url)
        val stringRequest =
                object : StringRequest(Request.Method.POST, url,
                        Response.Listener<String> {
                                response ->
                            findViewById<TextView>(R.id.networkResult).text = response.toString() + "\n" + data
                        },
                        Response.ErrorListener {
                            err ->
                            findViewById<TextView>(R.id.networkResult).text = err.toString() + "\n" + data
                        }
                ) {
                    override fun getParams(): MutableMap<String, String> {
                        val params = hashMapOf<String, String>()
                        params["userId"] = "host-" + data
                        return params
                    }
                }
        queue?.add(stringRequest)
    }
}
