/*
 * A plant copy plus the next due time and interval length for watering and fertilizing, filled in
 * by DataRepository.getPlants; zero means no reminder of that kind.
 */
package net.dorbetix.watering.model;

public class PlantWithReminders extends Plant {
    public long waterNext;
    public long waterTotal;
    public long fertilizerNext;
    public long fertilizerTotal;
    public boolean isChecked;

    public PlantWithReminders(Plant p) {
        super(p.id, p.icon, p.name, p.notes, p.created, p.deleted);
        this.waterNext = 0;
        this.waterTotal = 0;
        this.fertilizerNext = 0;
        this.fertilizerTotal = 0;
        this.isChecked = false;
    }
}
