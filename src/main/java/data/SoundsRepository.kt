package data

import android.content.Context
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import model.SoundItem
import org.json.JSONArray
import org.json.JSONException
import reporting.ErrorReporter

/**
 * Reads the sounds from a raw JSON resource, in the form FragmentSoundsList parses. totalSounds is
 * the number read by the last load.
 */
class SoundsRepository(val context: Context) {
    var totalSounds = 0

    fun loadSounds(rawResId: Int): ArrayList<SoundItem> {
        val list = ArrayList<SoundItem>()
        var json: String? = null
        try {
            try {
                val stream: InputStream = context.resources.openRawResource(rawResId)
                val bytes = ByteArray(stream.available())
                stream.read(bytes)
                stream.close()
                json = String(bytes, StandardCharsets.UTF_8)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                val jsonObject = array.getJSONObject(i)
                list.add(
                    SoundItem(
                        jsonObject.getString("name"), jsonObject.getString("duration"),
                        jsonObject.getString("credit"), jsonObject.getInt("position"),
                        jsonObject.getString("type"), jsonObject.getBoolean("locked"),
                        jsonObject.getString("ressIdName")
                    )
                )
            }
        } catch (e: JSONException) {
            ErrorReporter.report()
        }
        totalSounds = list.size
        return list
    }
}
