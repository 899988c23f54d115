/*
 * Reads the language stored under "hmas_savedCurrentLanguage" as a suspend function that can run
 * in a coroutine.
 */
package app.common.util

import kotlinx.coroutines.CoroutineScope
import storage.SpHelper

/**
 * Reads the saved language, falling back to [defaultValue]
 */
class SavedLanguageCoroutine(private val defaultValue: String) : suspend (CoroutineScope) -> String {

    override suspend operator fun invoke(scope: CoroutineScope): String {
        // defaultValue is passed to SpHelper as the value to use when none is stored.
        return SpHelper.getValue(
            "hmas_savedCurrentLanguage",
            String::class.java,
            defaultValue
        )
    }
}
