package net.dorbetix.watering.db;

import io.reactivex.Flowable;

import java.util.List;

import net.dorbetix.watering.model.Plant;

@SuppressWarnings("unused")
public interface PlantDao {
    /**
     * Saving a plant with an existing id overwrites that row in place, so its reminders stay.
     */
    void savePlant(Plant plant);

    void savePlants(List<Plant> plants);

    /**
     * Soft delete: sets the deleted flag, which restorePlant clears; purgeDeletedPlants removes
     * flagged rows for good.
     */
    void deletePlant(String plantId);

    void restorePlant(String plantId);

    void purgeDeletedPlants();

    Flowable<List<Plant>> loadAllPlants();

    Flowable<Plant> loadPlantById(String plantId);
}
