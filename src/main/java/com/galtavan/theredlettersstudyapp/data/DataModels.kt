/*
 * Turns verse and harmony-quote text into styled AnnotatedStrings, colouring quoted speech red.
 * applyRedLetterLogic labels each quote mark as opening or closing, walks the text to flag which
 * characters are red, then emits runs of same-coloured text. The two extension functions prefix a
 * grey bold reference or speaker label, then append its result.
 */
package com.galtavan.theredlettersstudyapp.data

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.galtavan.theredlettersstudyapp.ui.theme.BloodRed

/**
 * Returns plain text when isJesusSpeaking is false. Otherwise only the quoted part is red, or the
 * whole text is red if it has no quote marks at all.
 */
fun applyRedLetterLogic(fullText: String, isJesusSpeaking: Boolean): AnnotatedString {
    return buildAnnotatedString {
        if (!isJesusSpeaking) {
            append(fullText)
        } else {
            val quoteChars = setOf('"', '\u201C', '\u201D')
            val quoteIndices = fullText.indices.filter { quoteChars.contains(fullText[it]) }

            val redIndices = BooleanArray(fullText.length) { false }

            if (quoteIndices.isNotEmpty()) {
                val processedQuotes = quoteIndices.map { index ->
                    // A straight quote after '(' or '[' counts as an opening quote
                    val type = when (fullText[index]) {
                        '\u201C' -> "OPEN"
                        '\u201D' -> "CLOSE"
                        else -> {
                            // A straight quote is read as closing when it follows a non-space
                            // character, unless that character is '(' or '['. At index 0 or after
                            // whitespace it opens. E.g. in say "go" the first quote follows a
                            // space (OPEN) and the second follows 'o' (CLOSE).
                            if (index > 0 && !fullText[index - 1].isWhitespace()) {
                                val prevChar = fullText[index - 1]
                                if (prevChar == '(' || prevChar == '[') {
                                    "OPEN" // Treat as opening quote
                                } else {
                                    "CLOSE" // Treat as closing quote
                                }
                            } else {
                                "OPEN"
                            }
                        }
                    }
                    index to type
                }

                val firstType = processedQuotes.first().second
                // If the first mark closes a quote, the text before it is treated as the tail of a
                // quotation, so red starts at index 0.
                var currentlyRed = (firstType == "CLOSE")

                // Walk every character, switching state at each quote mark
                var quotePointer = 0
                for (charIndex in fullText.indices) {
                    // processedQuotes is in ascending index order because it comes from filtering
                    // indices, so one forward pointer is enough. An OPEN mark turns red on before
                    // the check below colours it. A CLOSE mark is coloured here before red stops,
                    // so both marks end up red.
                    if (quotePointer < processedQuotes.size && charIndex == processedQuotes[quotePointer].first) {
                        if (processedQuotes[quotePointer].second == "OPEN") {
                            currentlyRed = true
                        } else {
                            redIndices[charIndex] = true
                            currentlyRed = false
                        }
                        quotePointer++
                    }

                    if (currentlyRed) redIndices[charIndex] = true
                }
            } else {
                for (i in redIndices.indices) redIndices[i] = true
            }

            // Groups consecutive characters of the same colour into one chunk so each run gets a
            // single span. E.g. flags FFTTTF over 6 characters give [0,2) plain, [2,5) red and
            // [5,6) plain.
            var i = 0
            while (i < fullText.length) {
                val currentIsRed = redIndices[i]
                var j = i
                while (j < fullText.length && redIndices[j] == currentIsRed) {
                    j++
                }

                val chunk = fullText.substring(i, j)

                if (currentIsRed) {
                    withStyle(SpanStyle(color = BloodRed, fontWeight = FontWeight.Medium)) {
                        append(chunk)
                    }
                } else {
                    append(chunk)
                }
                i = j
            }
        }
    }
}

/**
 * Prefixes "chapter:verse" and two spaces in bold grey before the red-letter body.
 */
fun Verse.toAnnotatedString(): AnnotatedString {
    return buildAnnotatedString {
        withStyle(SpanStyle(color = Color.Gray, fontWeight = FontWeight.Bold)) {
            append("$chapter:$verse  ")
        }
        append(applyRedLetterLogic(text, isJesusSpeaking))
    }
}

fun HarmonyQuote.toAnnotatedString(): AnnotatedString {
    return buildAnnotatedString {
        withStyle(SpanStyle(color = Color.Gray, fontWeight = FontWeight.Bold)) {
            append("$speaker: ")
        }
        append(applyRedLetterLogic(text, isJesusSpeaking))
    }
}
