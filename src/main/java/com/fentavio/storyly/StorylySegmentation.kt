/*
 * Holds a nullable set of segment names and compares and hashes by that set alone.
 */
package com.fentavio.storyly

import androidx.annotation.Keep
import kotlin.properties.Delegates

/**
 * The segments that a stories config targets; two segmentations with the same segments are
 * equal. A change of the segments fires onSegmentationUpdate.
 */
@Keep
class StorylySegmentation(segments: Set<String>?) {

    internal var onSegmentationUpdate: (() -> Unit)? = null

    /**
     * Sets compare without order: replacing {a, b} with {b, a} fires nothing, while changing null
     * to an empty set fires once.
     */
    var segments: Set<String>? by Delegates.observable(segments) { _, old, new ->
        if (old != new) onSegmentationUpdate?.invoke()
    }

    override fun equals(other: Any?) = other is StorylySegmentation && other.segments == segments

    override fun hashCode() = segments.hashCode()
}
