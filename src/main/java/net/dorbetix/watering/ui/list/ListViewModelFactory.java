/*
 * Passes the repository and first-launch marker to ListViewModel, which has no no-argument
 * constructor, when a ViewModelProvider asks for one.
 */
package net.dorbetix.watering.ui.list;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import net.dorbetix.watering.repository.DataRepository;
import net.dorbetix.watering.repository.FirstLaunchMarker;

public class ListViewModelFactory implements ViewModelProvider.Factory {
    private final DataRepository mRepository;
    private final FirstLaunchMarker mFirstLaunch;

    public ListViewModelFactory(final DataRepository repository, final FirstLaunchMarker firstLaunch) {
        mRepository = repository;
        mFirstLaunch = firstLaunch;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(final Class<T> modelClass) {
        // The requested class is not checked. A ListViewModel is built for any request, so the
        // cast holds only when ListViewModel is the class asked for.
        return (T) new ListViewModel(mRepository, mFirstLaunch);
    }
}
