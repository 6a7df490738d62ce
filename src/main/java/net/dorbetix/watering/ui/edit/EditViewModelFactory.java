/*
 * Creates EditViewModel instances with the DataRepository passed at construction, since the
 * ViewModel takes the repository in its constructor.
 */
package net.dorbetix.watering.ui.edit;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import net.dorbetix.watering.repository.DataRepository;

public class EditViewModelFactory implements ViewModelProvider.Factory {

    private final DataRepository mRepository;

    public EditViewModelFactory(DataRepository repo) {
        mRepository = repo;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Ignores modelClass and always returns an EditViewModel, cast to T.
        return (T) new EditViewModel(mRepository);
    }
}
