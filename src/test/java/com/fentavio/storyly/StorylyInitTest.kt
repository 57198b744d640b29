/*
 * Checks StorylyInit's equality, custom-parameter limit, update callbacks and JSON round trip.
 * JUnit makes a new instance for each test, so segmented, changed in one test, is fresh in the
 * next.
 */
package com.fentavio.storyly

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class StorylyInitTest {

    private val segmented = StorylyInit("id", StorylySegmentation(setOf("a", "b")), "custom", true)

    @Test
    fun configsAreMadeEqualByValueAndDropLongCustomParameters() {
        // Omitted segmentation and test mode are expected to equal null segments and false.
        assertEquals(StorylyInit("id", StorylySegmentation(null), false), StorylyInit("id"))
        assertEquals(true, StorylyInit("id", true).isTestMode)
        assertEquals(StorylyInit("id", StorylySegmentation(setOf("b", "a")), true), segmented)
        assertNotEquals(StorylyInit("id", StorylySegmentation(setOf("a")), true), segmented)
        assertEquals("x".repeat(200), StorylyInit("id", customParameter = "x".repeat(200)).customParameter)
        // 200 characters is the longest kept; 201 gives null.
        assertNull(StorylyInit("id", customParameter = "x".repeat(201)).customParameter)
    }

    @Test
    fun everyUserDataAssignmentFires() {
        var updates = 0
        val init = StorylyInit("id").apply { onUserDataUpdate = { updates++ } }
        init.setUserData(mapOf("k" to "v"))
        init.setUserData(mapOf("k" to "v"))
        // The same map twice counts 2, unlike StorylySegmentation, which fires only on a changed
        // set.
        assertEquals(2, updates)
    }

    @Test
    fun segmentationChangeFiresTheAssignedCallback() {
        var updates = 0
        segmented.onSegmentationUpdate = { updates++ }
        // The callback sits on the StorylyInit, yet a change to its segmentation's segments is
        // expected to reach it.
        segmented.segmentation.segments = setOf("c")
        assertEquals(1, updates)
    }

    @Test
    fun toJsonWritesNullsAsEmptySegmentsAndJsonNull() {
        // Null segments are written as [] and a null custom parameter as JSON null.
        assertEquals("""{"id":"id","segments":[],"custom_parameter":null,"is_test":false}""", StorylyInit("id").toJson().toString())
        assertEquals("""{"id":"id","segments":["a","b"],"custom_parameter":"custom","is_test":true}""", segmented.toJson().toString())
    }

    @Test
    fun fromJsonReadsWhatToJsonWrites() {
        assertNull(StorylyInit.fromJson(null))
        assertEquals(StorylyInit(""), StorylyInit.fromJson("{}"))
        val read = StorylyInit.fromJson(segmented.toJson().toString())!!
        assertEquals(segmented, read)
        assertEquals("custom", read.customParameter)
        // The reverse mapping: an empty array reads back as null segments, so null survives the
        // round trip.
        assertNull(StorylyInit.fromJson("""{"segments":[]}""")!!.segmentation.segments)
    }

    /**
     * A wrong JSON type surfaces as a ClassCastException, not a JSONException.
     */
    @Test(expected = ClassCastException::class)
    fun fromJsonRefusesNonStringId() {
        StorylyInit.fromJson("""{"id":1}""")
    }

    @Test(expected = ClassCastException::class)
    fun fromJsonRefusesNonBooleanIsTest() {
        StorylyInit.fromJson("""{"is_test":"yes"}""")
    }
}
