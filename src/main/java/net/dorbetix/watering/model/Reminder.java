/*
 * A repeating reminder for one plant: how many days apart and at which hour it fires, when it was
 * last carried out, and the computed next trigger time in milliseconds. A new reminder counts as
 * executed at the moment it is created.
 */
package net.dorbetix.watering.model;

import android.support.v4.util.ObjectsCompat;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import net.dorbetix.watering.Utils;

public class Reminder {
    public String id;
    public String plantId;
    public int type;
    public int days;
    public int hour;
    public long created;
    public long executed;
    public long next;

    public Reminder() {
        id = UUID.randomUUID().toString();
        created = Utils.now();
        executed = Utils.now();
    }

    /**
     * Moves executed forward by days calendar days in the default time zone, then snaps to the
     * start of hour. Example: executed at 15:40 on the 10th with days 3 and hour 9 gives
     * 09:00:00.000 on the 13th. With days 0 and an hour earlier than the executed time, next lands
     * before executed.
     */
    public void updateNextTriggering() {
        Calendar nextDate = Calendar.getInstance();
        nextDate.setTimeInMillis(executed);
        nextDate.add(Calendar.DATE, days);
        nextDate.set(Calendar.HOUR_OF_DAY, hour);
        nextDate.set(Calendar.MINUTE, 0);
        nextDate.set(Calendar.SECOND, 0);
        nextDate.set(Calendar.MILLISECOND, 0);
        next = nextDate.getTimeInMillis();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Reminder(id=%s, plantId=%s, type=%d, days=%d, hour=%d, created=%d, executed=%d, next=%d)",
                id, plantId, type, days, hour, created, executed, next);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null
                && obj == this
                || (obj instanceof Reminder
                    && ObjectsCompat.equals(id, ((Reminder) obj).id)
                    && ObjectsCompat.equals(plantId, ((Reminder) obj).plantId)
                    && type == ((Reminder) obj).type
                    && days == ((Reminder) obj).days
                    && hour == ((Reminder) obj).hour
                    && created == ((Reminder) obj).created
                    && executed == ((Reminder) obj).executed
                    && next == ((Reminder) obj).next);
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + (plantId != null ? plantId.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + days;
        result = 31 * result + hour;
        // Each long field is cast to int, keeping only its low 32 bits.
        result = 31 * result + (int) created;
        result = 31 * result + (int) executed;
        result = 31 * result + (int) next;
        return result;
    }

}
