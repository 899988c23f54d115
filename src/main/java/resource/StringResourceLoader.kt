/*
 * Reads one asset strings.xml into a JSONObject of name to text, with the "values" folder as the
 * default.
 */
package resource

import android.content.Context
import android.util.Xml
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * The app's strings per language, shipped as assets strings/<values folder>/strings.xml.
 */
object StringResourceLoader {
    /** The folder's strings by name; a missing folder throws FileNotFoundException. */
    fun loadStrings(context: Context, valuesDirName: String): JSONObject {
        val result = JSONObject()
        // use closes the asset even when parsing throws.
        context.assets.open("strings/$valuesDirName/strings.xml").use { input ->
            val parser = Xml.newPullParser()
            parser.setInput(input, "UTF-8")
            // Only string start tags are read; nextText takes the text and moves to the end tag,
            // and a repeated name keeps the later text.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "string") {
                    result.put(parser.getAttributeValue(null, "name"), parser.nextText())
                }
            }
        }
        return result
    }

    fun loadDefaultStrings(context: Context): JSONObject = loadStrings(context, "values")
}
