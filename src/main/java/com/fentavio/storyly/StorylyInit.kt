/*
 * Holds the settings for one Storyly session: the id, segmentation, test flag, an optional custom
 * parameter and user data. It also converts them to and from JSON. Callbacks set internally are
 * forwarded, so changes to segmentation or user data reach the same listeners. toJson writes with
 * kotlinx.serialization and fromJson reads with org.json.
 */
package com.fentavio.storyly

import androidx.annotation.Keep
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONArray
import org.json.JSONObject
import kotlin.properties.Delegates

@Keep
data class StorylyInit @JvmOverloads constructor(
    val storylyId: String,
    val segmentation: StorylySegmentation = StorylySegmentation(null),
    val isTestMode: Boolean = false
) {

    /**
     * Every assignment, including null, copies the callback onto the current segmentation object
     * so its updates reach the same listener.
     */
    internal var onSegmentationUpdate: (() -> Unit)? by Delegates.observable(null) { _, _, _ ->
        segmentation.onSegmentationUpdate = onSegmentationUpdate
    }

    internal var onUserDataUpdate: (() -> Unit)? = null
    /**
     * Each assignment calls onUserDataUpdate, even if the map is unchanged. Nothing fires if the
     * callback has not been set yet.
     */
    internal var userData: Map<String, String> by Delegates.observable(emptyMap()) { _, _, _ ->
        onUserDataUpdate?.invoke()
    }

    internal var customParameter: String? = null

    /**
     * With the 200-character limit, a 200-character value is kept and a 201-character one becomes
     * null.
     */
    @JvmOverloads
    constructor(
        storylyId: String,
        segmentation: StorylySegmentation = StorylySegmentation(null),
        customParameter: String?,
        isTestMode: Boolean = false
    ) : this(storylyId, segmentation, isTestMode) {
        // Custom parameters longer than 200 characters are dropped
        this.customParameter =
            if (customParameter == null || customParameter.length > 200) null else customParameter
    }

    constructor(
        storylyId: String,
        isTestMode: Boolean
    ) : this(storylyId, StorylySegmentation(null), isTestMode)

    /**
     * Set specific user data to personalize the story for the current user.
     *
     * @param data Map<String, String> to identify the current user
     */
    fun setUserData(data: Map<String, String>) {
        userData = data
    }

    /**
     * userData is not written. Null segments become an empty array, and a null customParameter is
     * written as JSON null.
     */
    internal fun toJson(): JsonObject {
        return buildJsonObject {
            put("id", storylyId)
            put("segments", buildJsonArray {
                segmentation.segments?.forEach {
                    add(JsonPrimitive(it))
                }
            })
            put("custom_parameter", customParameter)
            put("is_test", isTestMode)
        }
    }

    companion object {
        fun fromJson(json: String?): StorylyInit? {
            // A null input returns null, while malformed JSON throws from the JSONObject
            // constructor.
            json ?: return null
            val jsonObject = JSONObject(json)
            // A missing id becomes an empty string.
            val storylyId = if (jsonObject.has("id")) jsonObject["id"] as String else ""
            val segments = (
                    if (jsonObject.has("segments")) {
                        val array = jsonObject["segments"] as JSONArray
                        (0 until array.length()).map { array.getString(it) }
                    } else {
                        null
                    }
                    )?.toSet()
            val customParameter =
                if (jsonObject.has("custom_parameter")) jsonObject["custom_parameter"] as? String else null
            val isTestMode = if (jsonObject.has("is_test"))
                jsonObject["is_test"] as Boolean else false

            // This goes through the secondary constructor, so the 200-character rule applies. An
            // empty segment set is turned back into null.
            return StorylyInit(
                storylyId,
                segmentation = StorylySegmentation(
                    segments = if (segments.isNullOrEmpty()) null else segments
                ),
                customParameter = customParameter,
                isTestMode = isTestMode
            )
        }
    }
}
