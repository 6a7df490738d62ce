/*
 * Keeps the edit screen's plant and its reminder list, loading each once from DataRepository and
 * writing them back on save. getPlant and getReminders must run first. Until they do, save,
 * delete, addReminder and deleteReminder throw IllegalStateException. Reminder removals are only
 * queued in mDeletedReminders; they reach the repository in save, after the plant itself has been
 * saved. All subscriptions share one CompositeDisposable, which is cleared together with the
 * model.
 */
package net.dorbetix.watering.ui.edit;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import net.dorbetix.watering.model.Plant;
import net.dorbetix.watering.model.Reminder;
import net.dorbetix.watering.repository.DataRepository;

public class EditViewModel extends ViewModel {

    private final DataRepository mRepository;
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private MutableLiveData<Plant> mPlant;
    private Uri mTempPhotoUri;
    private MutableLiveData<List<Reminder>> mReminders;
    /**
     * Holds the ids of reminders removed by deleteReminder until save sends them to the
     * repository.
     */
    private List<String> mDeletedReminders = new ArrayList<>();

    /**
     * Holds a reminder stored by the caller and returns it unchanged; because it is a ViewModel
     * field, it survives activity recreation.
     */
    private Reminder mSavedReminderForDialogs;

    public EditViewModel(DataRepository repo) {
        this.mRepository = repo;
    }

    public LiveData<Plant> getPlant(String id) {
        // Only the first call loads, and later calls return the same LiveData even if id differs.
        // A null id means a new plant, so an empty Plant is set at once.
        if (mPlant == null) {
            mPlant = new MutableLiveData<>();
            if (id != null) {
                mDisposable.add(mRepository.getPlant(id).subscribe(mPlant::setValue));
            } else {
                mPlant.setValue(new Plant());
            }
        }
        return mPlant;
    }

    public void save() {
        if (mPlant == null || mPlant.getValue() == null) {
            throw new IllegalStateException("Plant not loaded");
        }
        // Reminder writes sit inside the success callback, so they start only after savePlant
        // completes; an error skips them and is logged to Crashlytics instead.
        mDisposable.add(mRepository.savePlant(mPlant.getValue(), mTempPhotoUri)
                .subscribe(() -> {
                    if (mReminders != null && mReminders.getValue() != null) {
                        mDisposable.add(mRepository.saveReminders(mReminders.getValue()).subscribe());
                        // Queued deletions are sent only when a reminder list has been loaded.
                        if (mDeletedReminders.size() > 0) {
                            mDisposable.add(mRepository.deleteReminders(mDeletedReminders).subscribe());
                        }
                    }
                }, Crashlytics::logException));
    }

    public void delete() {
        if (mPlant == null || mPlant.getValue() == null) {
            throw new IllegalStateException("Plant not loaded");
        }
        mDisposable.add(mRepository.deletePlant(mPlant.getValue().id).subscribe());
    }

    public Uri getTempPhotoUri() {
        return mTempPhotoUri;
    }

    public void setTempPhotoUri(Uri temp) {
        mTempPhotoUri = temp;
    }

    public LiveData<List<Reminder>> getReminders(String plantId) {
        // Follows the same load-once rule as getPlant. A null plantId yields an empty ArrayList,
        // so addReminder can append to it right away.
        if (mReminders == null) {
            mReminders = new MutableLiveData<>();
            if (plantId != null) {
                mDisposable.add(mRepository.getPlantReminders(plantId)
                        .subscribe(mReminders::setValue));
            } else {
                mReminders.setValue(new ArrayList<>());
            }
        }
        return mReminders;
    }


    public void addReminder(int type) {
        if (mPlant == null || mPlant.getValue() == null) {
            throw new IllegalStateException("Plant not loaded");
        }
        if (mReminders == null || mReminders.getValue() == null) {
            throw new IllegalStateException("Reminders not loaded");
        }
        Reminder newReminder = new Reminder();
        newReminder.plantId = mPlant.getValue().id;
        newReminder.type = type;
        // Type 1 is fertilizing
        if (type == 1) {
            newReminder.days = 30;
            newReminder.hour = 11;
        } else {
            newReminder.days = 5;
            newReminder.hour = 11;
        }
        // The new reminder goes straight into the list the LiveData already holds; setValue is not
        // called.
        mReminders.getValue().add(newReminder);
    }

    public void deleteReminder(Reminder r) {
        if (mPlant == null || mPlant.getValue() == null) {
            throw new IllegalStateException("Plant not loaded");
        }
        if (mReminders == null || mReminders.getValue() == null) {
            throw new IllegalStateException("Reminders not loaded");
        }
        // The id is recorded before removal so that save can delete the reminder from storage;
        // List.remove finds the entry through Reminder's equals.
        mDeletedReminders.add(r.id);
        mReminders.getValue().remove(r);
    }

    public Reminder getSavedReminderForDialogs() {
        return mSavedReminderForDialogs;
    }

    public void setSavedReminderForDialogs(Reminder reminder) {
        mSavedReminderForDialogs = reminder;
    }

    @Override
    protected void onCleared() {
        // clear disposes every pending subscription, so a load or save still running when the
        // model is cleared is cut off.
        mDisposable.clear();
        super.onCleared();
    }
}
