/*
 * Holds the plant list screen's state. It turns the repository's plant stream and next-reminder
 * stream into LiveData when each is first asked for, keeps per-plant check flags for bulk actions,
 * and sends restore, purge and execute requests back to the repository. The plant LiveData is
 * created only by getPlants, so checkReadyReminders, hasReadyReminders and executeCheckedReminders
 * need it to have been called first. Every subscription goes into one CompositeDisposable that
 * onCleared empties, so no stream keeps writing after the model is gone.
 */
package net.dorbetix.watering.ui.list;

import android.app.AlarmManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import net.dorbetix.watering.Utils;
import net.dorbetix.watering.model.PlantWithReminders;
import net.dorbetix.watering.model.Reminder;
import net.dorbetix.watering.repository.DataRepository;
import net.dorbetix.watering.repository.FirstLaunchMarker;

public class ListViewModel extends ViewModel {

    private final DataRepository mRepository;
    private final FirstLaunchMarker mFirstLaunch;
    /**
     * Collects every repository subscription made here so they can all be cleared together in
     * onCleared.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private MutableLiveData<List<PlantWithReminders>> mPlants;
    private int mMode;
    private MutableLiveData<Reminder> mNextReminder;
    /**
     * Stays 0 until resetCreateTime runs, so needsRecreate reports true before the first reset.
     */
    private long mCreateTime;

    public ListViewModel(final DataRepository repository, final FirstLaunchMarker firstLaunch) {
        mRepository = repository;
        mFirstLaunch = firstLaunch;
    }

    public LiveData<List<PlantWithReminders>> getPlants() {
        // The first call subscribes once, and later calls return the same LiveData. setValue must
        // run on the main thread, so emissions are expected to arrive there.
        if (mPlants == null) {
            mPlants = new MutableLiveData<>();
            mDisposable.add(mRepository.getPlants().subscribe(items -> mPlants.setValue(items)));
        }
        return mPlants;
    }

    public void restorePlant(final String id) {
        mDisposable.add(mRepository.restorePlant(id).subscribe());
    }

    public void purgeDeletedPlants() {
        mDisposable.add(mRepository.purgeDeletedPlants().subscribe());
    }

    /**
     * Sets each plant's isChecked to its readiness and overwrites any manual choice.
     * getCheckedPlantsIds later reads these same flags.
     */
    public void checkReadyReminders(final int type) {
        List<PlantWithReminders> plants = mPlants.getValue();
        if (plants == null || plants.size() == 0)
            return;
        for (PlantWithReminders plant : plants) {
            // type 1 is fertilizer, anything else is water
            if (type == 1)
                plant.isChecked = isFertilizerReminderReady(plant);
            else
                plant.isChecked = isWaterReminderReady(plant);
        }
    }

    public boolean hasReadyReminders(final int type) {
        List<PlantWithReminders> plants = mPlants.getValue();
        if (plants == null || plants.size() == 0)
            return false;
        for (PlantWithReminders plant : plants) {
            if (type == 1) {
                if (isFertilizerReminderReady(plant))
                    return true;
            } else {
                if (isWaterReminderReady(plant))
                    return true;
            }
        }
        return false;
    }

    public void executeCheckedReminders(final int type) {
        // Sends the ids of the plants whose isChecked is set. With none checked, an empty list is
        // passed.
        mDisposable.add(mRepository.executeRemindersForPlants(getCheckedPlantsIds(), type).subscribe());
    }

    // ready when due within two hours
    private boolean isWaterReminderReady(final PlantWithReminders plant) {
        // A waterNext of zero or less means no schedule. Example: a plant due in one hour gives
        // 3,600,000 < 7,200,000, so it is ready; an overdue time gives a negative difference and
        // is also ready.
        return (plant.waterNext > 0) && ((plant.waterNext - Utils.now()) < 7200000L);
    }

    // ready when due within twelve hours
    private boolean isFertilizerReminderReady(final PlantWithReminders plant) {
        return (plant.fertilizerNext > 0) && ((plant.fertilizerNext - Utils.now()) < AlarmManager.INTERVAL_HALF_DAY);
    }

    private List<String> getCheckedPlantsIds() {
        List<String> out = new ArrayList<>();
        List<PlantWithReminders> plants = mPlants.getValue();
        if (plants == null || plants.size() == 0)
            return out;
        for (PlantWithReminders plant : plants) {
            if (plant.isChecked)
                out.add(plant.id);
        }
        return out;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(final int mode) {
        this.mMode = mode;
    }

    public LiveData<Reminder> getNextReminder() {
        if (mNextReminder == null) {
            mNextReminder = new MutableLiveData<>();
            mDisposable.add(mRepository.getNextReminder().subscribe(reminder -> mNextReminder.setValue(reminder)));
        }
        return mNextReminder;
    }

    public void resetCreateTime() {
        mCreateTime = Utils.now();
    }

    // recreate after fifteen minutes
    public boolean needsRecreate() {
        // Example: with mCreateTime ten minutes back, the gap is under the fifteen-minute
        // interval, so this returns false.
        return (Utils.now() - mCreateTime) > AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    }

    public long getFirstLaunch() {
        return mFirstLaunch.getFirstLaunch();
    }

    @Override
    protected void onCleared() {
        // clear disposes the subscriptions but leaves the container usable.
        mDisposable.clear();
        super.onCleared();
    }
}
