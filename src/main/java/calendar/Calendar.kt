/*
 * Models calendar entries and writes them through a CalendarService that sits in a global slot.
 * The provider implementation first parses the start time, then finds or creates a calendar, then
 * inserts the event row; a reminder adds a row tied to the new event's id. Any step that fails
 * returns false, and rows written before that step stay written.
 */
package calendar

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Times are milliseconds, or text as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm". */
class CalendarEvent(
    val title: String,
    val desc: String,
    val userName: String = "",
    val startTime: String,
    val endTime: String = ""
)

/**
 * Each method returns whether the entry was written.
 */
interface CalendarService {
    fun addReminder(context: Context, event: CalendarEvent): Boolean

    fun addEvent(context: Context, event: CalendarEvent): Boolean

    fun addSimpleEvent(context: Context, title: String, desc: String, startTime: String): Boolean
}

/** The calendar service that the app sets at start. */
object CalendarManager {
    /**
     * Null until setService is called; AppBootstrap sets the provider service.
     */
    private var service: CalendarService? = null

    fun getService(): CalendarService? = service

    fun setService(service: CalendarService?) {
        this.service = service
    }
}

/**
 * Writes events to the calendar provider, into the first calendar there (a local one is made when
 * there is none). An event without an end lasts an hour; a reminder also alerts at its start.
 */
class ProviderCalendarService : CalendarService {
    override fun addReminder(context: Context, event: CalendarEvent): Boolean {
        val eventId = insertEvent(context, event) ?: return false
        val values = ContentValues().apply {
            put(CalendarContract.Reminders.EVENT_ID, eventId)
            put(CalendarContract.Reminders.MINUTES, 0)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }
        // When this insert fails, the event row already inserted stays and the method returns
        // false.
        return context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values) != null
    }

    override fun addEvent(context: Context, event: CalendarEvent): Boolean = insertEvent(context, event) != null

    /**
     * With no user name or end, the organizer is empty and the end falls to one hour after the
     * start.
     */
    override fun addSimpleEvent(context: Context, title: String, desc: String, startTime: String): Boolean =
        addEvent(context, CalendarEvent(title = title, desc = desc, startTime = startTime))

    private fun insertEvent(context: Context, event: CalendarEvent): Long? {
        // An unparsable start returns null before any provider access, so nothing is written.
        val start = parseTime(event.startTime) ?: return null
        val calendarId = calendarId(context) ?: return null
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, event.title)
            put(CalendarContract.Events.DESCRIPTION, event.desc)
            put(CalendarContract.Events.ORGANIZER, event.userName)
            put(CalendarContract.Events.DTSTART, start)
            // Example: start t with an empty end makes parseTime return null, because "" is
            // neither a number nor a match for either pattern, so the end becomes t + 3,600,000
            // ms.
            put(CalendarContract.Events.DTEND, parseTime(event.endTime) ?: (start + 3_600_000L))
            // Text times were parsed in the default time zone, which matches the zone stored here.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            // Set to 1 even for addEvent, which adds no reminder row.
            put(CalendarContract.Events.HAS_ALARM, 1)
        }
        // The new row's id is the last segment of the returned URI; a failed insert gives null.
        return context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)?.let { ContentUris.parseId(it) }
    }

    private fun calendarId(context: Context): Long? {
        // Takes whichever calendar the provider returns first, whatever its account or access
        // level.
        context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null)
            ?.use { if (it.moveToFirst()) return it.getLong(0) }
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, "hmas")
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "hmas")
            put(CalendarContract.Calendars.ACCOUNT_NAME, "hmas")
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, "hmas")
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        }
        // The provider accepts new calendars only from a sync adapter, so the URI carries that
        // flag along with the same account name and type as the values.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "hmas")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build()
        // Null when the insert fails, and that makes insertEvent fail too.
        return context.contentResolver.insert(uri, values)?.let { ContentUris.parseId(it) }
    }

    /**
     * Plain digits are first read as epoch milliseconds; otherwise the pattern with seconds is
     * tried before the one without.
     */
    private fun parseTime(text: String): Long? = text.toLongOrNull()
        ?: listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm").firstNotNullOfOrNull {
            // parse ignores trailing text, so text with seconds matches the first pattern; text
            // without seconds fails the first pattern and matches the second. Parse errors become
            // null.
            runCatching { SimpleDateFormat(it, Locale.US).parse(text)?.time }.getOrNull()
        }
}
