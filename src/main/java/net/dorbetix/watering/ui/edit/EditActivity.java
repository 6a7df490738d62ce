/*
 * Edits one plant that EditViewModel holds, keyed by the plant id. The plant and its reminder list
 * are observed as LiveData. The text fields and the icon choices write straight into the Plant
 * object that the model holds. Reminder changes either go through the model or change Reminder
 * objects in place, and the adapter is refreshed after each. The three dialog fragments answer
 * through the listener methods, and the model keeps the reminder that a dialog is for. Save and
 * delete are left to the model, and the activity only finishes and, on delete, sets its result.
 */
package net.dorbetix.watering.ui.edit;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.dorbetix.watering.R;
import net.dorbetix.watering.di.Injection;
import net.dorbetix.watering.model.Plant;
import net.dorbetix.watering.model.Reminder;
import net.dorbetix.watering.ui.common.ArrowView;
import net.dorbetix.watering.ui.common.BaseActivity;

/**
 * Adds a plant (extra plant_id null) or edits one: name, notes, icon or photo, and reminders.
 * Deleting returns result 2 with the plant's id as deleted_id, for the list's undo.
 */
public class EditActivity extends BaseActivity implements ReminderAdapter.Listener,
    ReminderDialogFragment.Listener, HourDialogFragment.Listener, DaysDialogFragment.Listener {
  /**
   * Request codes that onActivityResult uses to tell a camera result from a gallery result.
   */
  private static final int REQUEST_CAMERA = 1;
  private static final int REQUEST_GALLERY = 2;

  @BindView(R.id.toolbar) Toolbar mToolbar;
  @BindView(R.id.scroll) CustomScrollView mScroll;
  @BindView(R.id.icon) ImageView mIcon;
  @BindView(R.id.name_layout) TextInputLayout mNameLayout;
  @BindView(R.id.name) EditText mName;
  @BindView(R.id.notes_layout) TextInputLayout mNotesLayout;
  @BindView(R.id.notes) EditText mNotes;
  @BindView(R.id.reminders_layout) View mRemindersLayout;
  @BindView(R.id.reminders) RecyclerView mReminders;
  @BindView(R.id.add) Button mAdd;
  @BindView(R.id.arrow_photo) ArrowView mArrowPhoto;
  @BindView(R.id.arrow_reminders) ArrowView mArrowReminders;
  @BindView(R.id.arrow_save) ArrowView mArrowSave;
  @BindView(R.id.tutorial) ImageView mTutorial;

  private EditViewModel mModel;
  private ReminderAdapter mAdapter;
  /**
   * Null for a new plant; both model lookups use it as their key.
   */
  private String mPlantId;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.edit_activity);
    ButterKnife.bind(this);

    setSupportActionBar(mToolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

    mPlantId = getIntent().getStringExtra("plant_id");
    // Without the is_tutorial extra, the arrows and the tutorial image start hidden.
    showTutorial(getIntent().getBooleanExtra("is_tutorial", false));

    mAdapter = new ReminderAdapter(this);
    mReminders.setLayoutManager(new LinearLayoutManager(this));
    mReminders.setAdapter(mAdapter);

    // ViewModelProviders returns the same model after the activity is recreated, so unsaved edits,
    // the temporary photo uri and the dialog's reminder all survive a rotation.
    mModel = ViewModelProviders.of(this, Injection.provideEditViewModelFactory())
        .get(EditViewModel.class);
    // The reminders observer ignores the list it receives; showReminders rereads the list and
    // copies it for the adapter.
    mModel.getPlant(mPlantId).observe(this, this::showPlant);
    mModel.getReminders(mPlantId).observe(this, reminders -> showReminders());
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_edit, menu);
    // A new plant has nothing to delete.
    menu.findItem(R.id.delete).setVisible(mPlantId != null);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      case R.id.save:
        // No result is set on save; the activity just closes after the model's save call.
        mModel.save();
        finish();
        return true;
      case R.id.delete:
        mModel.delete();
        // 2 is a custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
        setResult(2, new Intent().putExtra("deleted_id", mPlantId));
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled or failed picker goes to the base class and leaves the icon as it was.
    if (resultCode != Activity.RESULT_OK) {
      super.onActivityResult(requestCode, resultCode, data);
    } else if (requestCode == REQUEST_CAMERA) {
      // The camera wrote to the uri that cameraClick already stored in the model, so only the icon
      // needs switching to the photo.
      setIcon(1);
    } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
      mModel.setTempPhotoUri(data.getData());
      setIcon(1);
    }
  }

  /**
   * Until the plant has loaded, getPlant is null and the typed text is not stored anywhere.
   */
  public void nameChange(Editable text) {
    Plant plant = getPlant();
    if (plant != null) plant.name = text.toString();
  }

  public void notesChange(Editable text) {
    Plant plant = getPlant();
    if (plant != null) plant.notes = text.toString();
  }

  /**
   * Icons 2 to 4 are built-in drawables; 1 means a photo, which showIcon resolves.
   */
  public void iconLeafClick() {
    setIcon(2);
  }

  public void iconCactusClick() {
    setIcon(3);
  }

  public void iconBloomClick() {
    setIcon(4);
  }

  /**
   * The camera writes to a cache file given through the FileProvider; the uri is kept in the
   * model so it survives the activity being recreated meanwhile.
   */
  public void cameraClick() {
    // getUriForFile needs a provider registered under this authority. Each shot reuses the same
    // camera.jpg in the cache directory.
    Uri photo = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
        new File(getCacheDir(), "camera.jpg"));
    mModel.setTempPhotoUri(photo);
    // The write grant lets the camera app write its image through the content uri.
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        .putExtra(MediaStore.EXTRA_OUTPUT, photo)
        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    startForResult(intent, REQUEST_CAMERA);
  }

  public void galleryClick() {
    // Any installed app that offers images for ACTION_GET_CONTENT can answer this request.
    startForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
  }

  public void addReminderClick() {
    ReminderDialogFragment.newInstance().show(getSupportFragmentManager(), "reminder_type");
  }

  @Override public void onReminderTypeSet(int type) {
    mModel.addReminder(type);
    // Pushes the model's updated list to the adapter straight away rather than waiting for the
    // observer.
    showReminders();
  }

  @Override public void onDaysSelect(Reminder r) {
    // The reminder goes into the model rather than a field, so after recreation the answer from
    // the open dialog still finds it.
    mModel.setSavedReminderForDialogs(r);
    DaysDialogFragment.newInstance().show(getSupportFragmentManager(), "days");
  }

  @Override public void onDaysSet(int days) {
    Reminder reminder = mModel.getSavedReminderForDialogs();
    // The change is made on the same object the adapter shows, so notifying the adapter is enough
    // to redraw it.
    if (reminder != null) reminder.days = days;
    mAdapter.notifyDataSetChanged();
  }

  @Override public void onHourSelect(Reminder r) {
    mModel.setSavedReminderForDialogs(r);
    HourDialogFragment.newInstance().show(getSupportFragmentManager(), "hour");
  }

  @Override public void onHourSet(int hour) {
    Reminder reminder = mModel.getSavedReminderForDialogs();
    if (reminder != null) reminder.hour = hour;
    mAdapter.notifyDataSetChanged();
  }

  @Override public void onReminderDelete(Reminder r) {
    mModel.deleteReminder(r);
    showReminders();
  }

  private Plant getPlant() {
    // Null while the model isn't built yet or the plant hasn't loaded; every caller skips its
    // change in that case.
    return mModel == null ? null : mModel.getPlant(mPlantId).getValue();
  }

  private void showPlant(Plant plant) {
    // A plant removed for good loads as null.
    if (plant == null) return;
    // Text is set only when it differs, because setText fires the text watchers and would move the
    // cursor on each observer update.
    if (!TextUtils.equals(mName.getText(), plant.name)) mName.setText(plant.name);
    if (!TextUtils.equals(mNotes.getText(), plant.notes)) mNotes.setText(plant.notes);
    showIcon(plant);
  }

  /**
   * The model edits its list in place, so the adapter gets a copy to tell the change apart.
   */
  private void showReminders() {
    List<Reminder> reminders = mModel.getReminders(mPlantId).getValue();
    if (reminders != null) mAdapter.setReminderList(new ArrayList<>(reminders));
  }

  private void setIcon(int icon) {
    Plant plant = getPlant();
    if (plant == null) return;
    plant.icon = icon;
    showIcon(plant);
  }

  private void showIcon(Plant plant) {
    switch (plant.icon) {
      case 1:
        // A photo picked now shows from its uri, a saved one from the plant's file.
        Uri photo = mModel.getTempPhotoUri();
        if (photo == null) {
          try {
            // A photo file that is missing falls back to the default drawable.
            mIcon.setImageBitmap(plant.getPhotoBitmap(getFilesDir()));
          } catch (FileNotFoundException e) {
            mIcon.setImageResource(R.drawable.plant_default);
          }
        } else {
          // try-with-resources closes the picked stream; an unreadable uri also shows the default
          // drawable.
          try (InputStream in = getContentResolver().openInputStream(photo)) {
            mIcon.setImageBitmap(BitmapFactory.decodeStream(in));
          } catch (IOException e) {
            mIcon.setImageResource(R.drawable.plant_default);
          }
        }
        break;
      case 2:
        mIcon.setImageResource(R.drawable.plant_leaf);
        break;
      case 3:
        mIcon.setImageResource(R.drawable.plant_cactus);
        break;
      case 4:
        mIcon.setImageResource(R.drawable.plant_bloom);
        break;
      // Any other value, for example 0, shows the default plant drawable.
      default:
        mIcon.setImageResource(R.drawable.plant_default);
    }
  }

  private void showTutorial(boolean show) {
    if (show) {
      mArrowPhoto.show();
      mArrowReminders.show();
      mArrowSave.show();
    } else {
      mArrowPhoto.hide();
      mArrowReminders.hide();
      mArrowSave.hide();
    }
    // The tutorial image follows the same flag as the three arrows.
    mTutorial.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  private void startForResult(Intent intent, int requestCode) {
    try {
      startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      // No app on the device handles it; the icon stays as it is.
    }
  }
}
