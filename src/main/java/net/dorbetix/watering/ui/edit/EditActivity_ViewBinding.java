/*
 * Wires an EditActivity to the views of its layout. The constructor looks up each required view in
 * source and stores it on the activity's fields. It also attaches click listeners and text
 * watchers that forward events to the activity's handler methods. Every view that gets a listener
 * is also kept in a field of this class, so unbind can detach exactly what was attached. unbind
 * must run once after the constructor: it detaches the listeners, then nulls both its own
 * references and the activity's view fields.
 */
package net.dorbetix.watering.ui.edit;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dorbetix.watering.R;
import net.dorbetix.watering.ui.common.ArrowView;

public class EditActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; a null value marks the bindings as already cleared.
     */
    private EditActivity target;

    /**
     * Each View field keeps a view that received a listener. Each TextWatcher field keeps the
     * watcher added to the view field declared just before it, so unbind can remove those same
     * instances.
     */
    private View view2131230837;
    private View view2131230847;
    private View view2131230770;
    private View view2131230769;
    private View view2131230766;
    private View view2131230831;
    private View view2131230862;
    private TextWatcher view2131230862TextWatcher;
    private View view2131230868;
    private TextWatcher view2131230868TextWatcher;
    private View view2131230750;

    /**
     * Each lookup fails if source lacks the id or the view has another type, and the error carries
     * the quoted field or method description, so the activity's layout must contain every view
     * listed here.
     */
    public EditActivity_ViewBinding(final EditActivity target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mScroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'mScroll'", CustomScrollView.class);
        // The icon view is both stored as mIcon and made clickable, so tapping it runs
        // cameraClick, the same handler the camera view gets further down.
        view = Utils.findRequiredView(source, R.id.icon, "field 'mIcon' and method 'cameraClick'");
        target.mIcon = Utils.castView(view, R.id.icon, "field 'mIcon'", ImageView.class);
        view2131230837 = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession and calls
        // doClick only for the clicks it lets through, so a rapid double tap does not run the
        // handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cameraClick();
            }
        });
        target.mNameLayout = Utils.findRequiredViewAsType(source, R.id.name_layout, "field 'mNameLayout'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.name, "field 'mName' and method 'nameChange'");
        target.mName = Utils.castView(view, R.id.name, "field 'mName'", EditText.class);
        view2131230862 = view;
        // Only afterTextChanged forwards anything: nameChange receives the field's Editable after
        // every edit, including text set from code.
        view2131230862TextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void afterTextChanged(Editable p0) {
                target.nameChange(p0);
            }
        };
        ((TextView) view).addTextChangedListener(view2131230862TextWatcher);
        target.mNotesLayout = Utils.findRequiredViewAsType(source, R.id.notes_layout, "field 'mNotesLayout'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.notes, "field 'mNotes' and method 'notesChange'");
        target.mNotes = Utils.castView(view, R.id.notes, "field 'mNotes'", EditText.class);
        view2131230868 = view;
        // Same pattern as the name field: notesChange receives the notes Editable after each
        // change.
        view2131230868TextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void afterTextChanged(Editable p0) {
                target.notesChange(p0);
            }
        };
        ((TextView) view).addTextChangedListener(view2131230868TextWatcher);
        // mRemindersLayout is stored as a plain View, so no type check is made for it.
        target.mRemindersLayout = Utils.findRequiredView(source, R.id.reminders_layout, "field 'mRemindersLayout'");
        target.mReminders = Utils.findRequiredViewAsType(source, R.id.reminders, "field 'mReminders'", RecyclerView.class);
        // The add button's id comes from the design library's R class rather than the app's own R.
        view = Utils.findRequiredView(source, android.support.design.R.id.add, "field 'mAdd' and method 'addReminderClick'");
        target.mAdd = Utils.castView(view, android.support.design.R.id.add, "field 'mAdd'", Button.class);
        view2131230750 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addReminderClick();
            }
        });
        target.mArrowPhoto = Utils.findRequiredViewAsType(source, R.id.arrow_photo, "field 'mArrowPhoto'", ArrowView.class);
        target.mArrowReminders = Utils.findRequiredViewAsType(source, R.id.arrow_reminders, "field 'mArrowReminders'", ArrowView.class);
        target.mArrowSave = Utils.findRequiredViewAsType(source, R.id.arrow_save, "field 'mArrowSave'", ArrowView.class);
        target.mTutorial = Utils.findRequiredViewAsType(source, R.id.tutorial, "field 'mTutorial'", ImageView.class);
        // The remaining views are only made clickable: they get no activity field, so the View
        // fields here are their only stored references.
        view = Utils.findRequiredView(source, R.id.icon_leaf, "method 'iconLeafClick'");
        view2131230847 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.iconLeafClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.icon_cactus, "method 'iconCactusClick'");
        view2131230769 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.iconCactusClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.icon_bloom, "method 'iconBloomClick'");
        view2131230766 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.iconBloomClick();
            }
        });
        // Both this camera view and the icon view above call cameraClick.
        view = Utils.findRequiredView(source, R.id.camera, "method 'cameraClick'");
        view2131230770 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cameraClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery, "method 'galleryClick'");
        view2131230831 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.galleryClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is cleared first, so a second unbind call
        // hits the exception instead of clearing everything twice.
        EditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        ((TextView) view2131230862).removeTextChangedListener(view2131230862TextWatcher);
        view2131230862TextWatcher = null;
        ((TextView) view2131230868).removeTextChangedListener(view2131230868TextWatcher);
        view2131230868TextWatcher = null;

        // Clearing the click listeners drops the anonymous listeners, and each of those holds the
        // activity through target.
        view2131230837.setOnClickListener(null);
        view2131230837 = null;
        view2131230847.setOnClickListener(null);
        view2131230847 = null;
        view2131230769.setOnClickListener(null);
        view2131230769 = null;
        view2131230766.setOnClickListener(null);
        view2131230766 = null;
        view2131230770.setOnClickListener(null);
        view2131230770 = null;
        view2131230831.setOnClickListener(null);
        view2131230831 = null;
        view2131230750.setOnClickListener(null);
        view2131230750 = null;

        // Nulling the activity's fields releases its view references even while the activity
        // object itself stays alive.
        target.mToolbar = null;
        target.mScroll = null;
        target.mIcon = null;
        target.mNameLayout = null;
        target.mName = null;
        target.mNotesLayout = null;
        target.mNotes = null;
        target.mRemindersLayout = null;
        target.mReminders = null;
        target.mAdd = null;
        target.mArrowPhoto = null;
        target.mArrowReminders = null;
        target.mArrowSave = null;
        target.mTutorial = null;
    }
}
