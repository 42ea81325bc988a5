/*
 * A Gson deserializer that turns a response object into TangramData: status, message, the cards as
 * raw JSON text and an optional template list. Only template parsing is guarded; the other reads
 * are not.
 */
package com.ixdalio.rx.tangrammodule.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Objects

class JsonFormatParser : JsonDeserializer<TangramData> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): TangramData {
        var statusCode = 0
        var cards = ""
        var message = ""
        var templates: ArrayList<Template>? = null
        // A null element skips all reads and returns status 0, empty strings and null templates.
        json?.let {
            it.asJsonObject.let { json ->
                statusCode = json["status"].asInt
                message = json["message"].asString
                // cards keeps the array as JSON text rather than as parsed objects.
                cards = json["cards"].toString()
                val gson = Gson()
                val type = object : TypeToken<ArrayList<Template>>() {
                }.type
                Objects.requireNonNull(type)
                try {
                    val templateJson = json["templates"]
                    // A missing "templates" key passes null to fromJson, which leaves templates
                    // null. A parse failure is printed and also leaves it null.
                    templates = gson.fromJson(templateJson?.toString(), type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return TangramData(status = statusCode, cards = cards, message = message, templates = templates)
    }
}
