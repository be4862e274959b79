/*
 * Reads gospel text, harmony sections and parallel sections from JSON bundled in the app's assets,
 * doing the work on Dispatchers.IO. loadGospel parses one book into Verse objects. loadParallels
 * loads all four books through it and merges split verses by chapter:verse with mergeByRef. It
 * then resolves each parallel section's references against those maps. loadHarmony maps its file
 * straight to HarmonySection objects through Gson.
 */
package com.galtavan.theredlettersstudyapp.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStreamReader

class DataRepository(private val context: Context) {

    private val gson = Gson()

    /**
     * Keeps only elements whose type is "paragraph text" or "line text". A verse split across
     * several such elements yields several Verse entries with the same reference. Unlike the other
     * loaders, a missing file or malformed element throws to the caller.
     */
    suspend fun loadGospel(book: String): List<Verse> = withContext(Dispatchers.IO) {
        val inputStream = context.assets.open("data/${book.lowercase()}.json")
        val reader = InputStreamReader(inputStream)
        val rawArray = reader.use { gson.fromJson(it, JsonArray::class.java) }

        val verses = ArrayList<Verse>()

        rawArray.forEach { element ->
            val obj = element.asJsonObject
            val type = obj.get("type").asString
            if (type == "paragraph text" || type == "line text") {
                val chapter = obj.get("chapterNumber").asInt
                val verseNum = obj.get("verseNumber").asInt
                val value = obj.get("value").asString
                // isJesusSpeaking is optional in the data and defaults to false.
                val isJesus = if (obj.has("isJesusSpeaking")) obj.get("isJesusSpeaking").asBoolean else false

                verses.add(Verse(chapter, verseNum, value, isJesus))
            }
        }
        verses
    }

    suspend fun loadHarmony(): List<HarmonySection> = withContext(Dispatchers.IO) {
        try {
            val inputStream = context.assets.open("data/harmony.json")
            val reader = InputStreamReader(inputStream)
            // The anonymous TypeToken subclass keeps the generic List<HarmonySection> type so Gson
            // can build the elements.
            val type = object : TypeToken<List<HarmonySection>>() {}.type
            return@withContext reader.use { gson.fromJson(it, type) }
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext emptyList()
        }
    }

    suspend fun loadParallels(): List<ParallelSection> = withContext(Dispatchers.IO) {
        try {
            // All four books are reloaded on every call. An exception from any of them falls to
            // the catch below and empties the whole result.
            val matt = loadGospel("matthew")
            val mark = loadGospel("mark")
            val luke = loadGospel("luke")
            val john = loadGospel("john")

            val mattMap = mergeByRef(matt)
            val markMap = mergeByRef(mark)
            val lukeMap = mergeByRef(luke)
            val johnMap = mergeByRef(john)

            val inputStream = context.assets.open("data/parallel.json")
            val json = InputStreamReader(inputStream).use { gson.fromJson(it, JsonObject::class.java) }
            val sectionsArray = json.getAsJsonArray("sections")

            return@withContext sectionsArray.map { element ->
                val sectionObj = element.asJsonObject
                val sectionNum = sectionObj.get("section").asInt
                val versesArray = sectionObj.getAsJsonArray("verses")

                val mList = ArrayList<Verse>()
                val mkList = ArrayList<Verse>()
                val lList = ArrayList<Verse>()
                val jList = ArrayList<Verse>()

                versesArray.forEach { vEl ->
                    val vObj = vEl.asJsonObject
                    val book = vObj.get("book").asString.lowercase()
                    val chapter = vObj.get("chapter").asInt
                    val verse = vObj.get("verse").asInt
                    // The key format must match mergeByRef's "chapter:verse" keys. References
                    // absent from a book's map are skipped.
                    val key = "$chapter:$verse"

                    // Book names other than these four are ignored.
                    when (book) {
                        "matthew" -> mattMap[key]?.let { mList.add(it) }
                        "mark" -> markMap[key]?.let { mkList.add(it) }
                        "luke" -> lukeMap[key]?.let { lList.add(it) }
                        "john" -> johnMap[key]?.let { jList.add(it) }
                    }
                }

                // The title comes from the section number, e.g. 12 becomes "Section 12".
                ParallelSection("Section $sectionNum", mList, mkList, lList, jList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext emptyList()
        }
    }

    // Joins verses that share a chapter:verse reference into one verse
    private fun mergeByRef(raw: List<Verse>): Map<String, Verse> {
        // groupBy keeps source order, so split parts are concatenated in file order with no
        // separator. The merged verse is red-letter if any part was. E.g. parts "Blessed " and
        // "are" at 5:3 become one 5:3 verse "Blessed are".
        return raw.groupBy { "${it.chapter}:${it.verse}" }
            .mapValues { (_, items) ->
                if (items.size == 1) items.first()
                else Verse(
                    chapter = items.first().chapter,
                    verse = items.first().verse,
                    text = items.joinToString("") { it.text },
                    isJesusSpeaking = items.any { it.isJesusSpeaking }
                )
            }
    }
}
