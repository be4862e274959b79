/*
 * Checks applyRedLetterLogic and the verse and quote conversions built on it by joining the
 * BloodRed runs of the result.
 */
package com.galtavan.theredlettersstudyapp.data

import androidx.compose.ui.text.AnnotatedString
import com.galtavan.theredlettersstudyapp.ui.theme.BloodRed
import org.junit.Assert.assertEquals
import org.junit.Test

/** The red runs of a styled text, joined with "|". */
fun AnnotatedString.red(): String =
    spanStyles.filter { it.item.color == BloodRed }.joinToString("|") { text.substring(it.start, it.end) }

class RedLetterTest {
    @Test
    fun notSpeakingGivesNoRed() {
        // With the speaking flag off, quote marks colour nothing.
        assertEquals("", applyRedLetterLogic("He said \"Go\"", false).red())
    }

    @Test
    fun speakingWithoutQuoteMarksIsAllRed() {
        assertEquals("Blessed are the meek", applyRedLetterLogic("Blessed are the meek", true).red())
    }

    @Test
    fun quoteMarksSwitchRedOnAtOpeningAndOffAfterClosing() {
        // Each pair of quote marks, straight or curly, gives its own red run from the opening mark
        // through the closing one.
        assertEquals("\"Go\"", applyRedLetterLogic("He said \"Go\" and left", true).red())
        assertEquals("“Go”|“Stay”", applyRedLetterLogic("He said “Go” and “Stay” twice", true).red())
    }

    @Test
    fun firstMarkThatClosesMakesTheTextBeforeItRed() {
        // A closing mark with no opening before it reddens everything from the start up to and
        // including it.
        assertEquals("the end.\"", applyRedLetterLogic("the end.\" He left", true).red())
    }

    @Test
    fun verseHasPlainReferencePrefixThenRedLetters() {
        // The reference and two spaces stay uncoloured, and a quote's text is prefixed with its
        // speaker and a colon.
        val text = Verse(5, 3, "“Blessed”", true).toAnnotatedString()
        assertEquals("5:3  “Blessed”", text.text)
        assertEquals("“Blessed”", text.red())
        assertEquals("Jesus: “Go”", HarmonyQuote("Jesus", "“Go”", true).toAnnotatedString().text)
    }
}
