/*
 * Stores booleans as 1 or 0. Only positive stored values read back as true.
 */
package net.dorbetix.watering.db;

public class BooleanConverter {
    public static boolean toBoolean(int databaseValue) {
        // Example: 1 gives true, while 0 and any negative value give false.
        return databaseValue > 0;
    }

    public static int toInteger(boolean roomValue) {
        return roomValue ? 1 : 0;
    }
}
