/*
 * Drives the plant list screen. A view model supplies the plants and the next reminder; each list
 * update refills the adapter and shows either the list with the water and fertilizer buttons or
 * the empty illustration, and each reminder reschedules the alarm. The view model also holds one
 * of three modes: 0 browses, 1 picks plants to water and 2 picks plants to fertilize. setMode
 * enlarges the chosen button, hides the others and swaps the logo and settings item for an up
 * arrow, and a second press applies the checked reminders.
 */
package net.dorbetix.watering.ui.list;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import net.dorbetix.utils.rate.RatePrompt;
import net.dorbetix.watering.R;
import net.dorbetix.watering.di.Injection;
import net.dorbetix.watering.model.Plant;
import net.dorbetix.watering.model.PlantWithReminders;
import net.dorbetix.watering.ui.common.ArrowView;
import net.dorbetix.watering.ui.common.BaseActivity;
import net.dorbetix.watering.ui.edit.EditActivity;
import net.dorbetix.watering.ui.reminders.PostNotification;
import net.dorbetix.watering.ui.reminders.SetAlarm;
import net.dorbetix.watering.ui.settings.SettingsActivity;

/**
 * Serves as the rating prompt's context and listener and the adapter's selection listener; the
 * rating callbacks near the end only log analytics events.
 */
public class ListActivity extends BaseActivity implements RatePrompt.ContextProvider,
    RatePrompt.Listener, PlantAdapter.Listener {
  @BindView(R.id.toolbar) Toolbar mToolbar;
  @BindView(R.id.logo) ImageView mLogo;
  @BindView(R.id.plants) RecyclerView mPlants;
  @BindView(R.id.empty) EmptyView mEmpty;
  @BindView(R.id.arrow) ArrowView mArrow;
  @BindView(R.id.add) FloatingActionButton mFabAdd;
  @BindView(R.id.water) FloatingActionButton mFabWater;
  @BindView(R.id.fertilizer) FloatingActionButton mFabFertilizer;

  /**
   * Passed to ViewModelProviders so the same ListViewModel instance survives configuration changes
   * of this activity.
   */
  private final ViewModelProvider.Factory mModelFactory = Injection.provideListViewModelFactory();
  private RatePrompt mRatePrompt;
  private ListViewModel mModel;
  private PlantAdapter mAdapter;
  private ScrollListener mScrollListener;
  /**
   * Stays null until onCreateOptionsMenu runs, which can come after setMode in onCreate;
   * toggleOverlay checks for null and onCreateOptionsMenu reapplies the mode's visibility itself.
   */
  private MenuItem mSettingsButton;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With readAgain false, defaults from pref_main are written only for keys that have no value
    // yet, so values the user changed are kept.
    PreferenceManager.setDefaultValues(this, R.xml.pref_main, false);
    setContentView(R.layout.list_activity);
    // Binding must come before initToolbar and initView, which both use bound views.
    ButterKnife.bind(this);

    initToolbar();
    initView();

    mModel = ViewModelProviders.of(this, mModelFactory).get(ListViewModel.class);
    mModel.resetCreateTime();
    mModel.getPlants().observe(this, this::updateView);
    // Passes 0 when there is no next reminder, otherwise that reminder's next time.
    mModel.getNextReminder().observe(this, reminder -> SetAlarm.scheduleAlarm(this,
        reminder != null ? reminder.next : 0L));

    // Reapplies the mode held in the view model, e.g. after a rotation while picking plants; since
    // the mode is unchanged, setMode skips checkReadyReminders and the return animation but still
    // enlarges the active FAB and hides the others.
    setMode(mModel.getMode());

    PostNotification.clearNotifications(this);

    initRatePrompt();
  }

  @Override protected void onResume() {
    super.onResume();

    if (mModel.needsRecreate()) recreate();
  }

  @Override protected void onStart() {
    super.onStart();

    // The rating prompt starts only when a network is connected or connecting; onStop stops it
    // again.
    if (isInternetConnected(this)) mRatePrompt.start(mModel.getFirstLaunch());
  }

  @Override protected void onStop() {
    mRatePrompt.stop();
    mModel.purgeDeletedPlants();

    super.onStop();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 is the one showEdit uses; result code 2 shows the undo snackbar with the
    // returned intent after 600 ms, posted on the logo view, and other result codes for this
    // request do nothing.
    if (requestCode == 1) {
      switch (resultCode) {
        case 2:
          mLogo.postDelayed(() -> {
            showUndoSnackbar(data);
          }, 600);
          break;
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);
    mSettingsButton = menu.findItem(R.id.settings);
    // Because the menu can be built after setMode, the settings item is hidden here when a picking
    // mode is already active.
    if (mModel.getMode() != 0) mSettingsButton.setVisible(false);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow is only shown in modes 1 and 2, so pressing it leaves picking mode.
      case android.R.id.home:
        setMode(0);
        return true;
      case R.id.settings:
        showSettings();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public void onBackPressed() {
    // Back first leaves a picking mode; only in mode 0 does it close the activity.
    if (mModel.getMode() == 1 ||
        mModel.getMode() == 2) {
      setMode(0);
    } else {
      super.onBackPressed();
    }
  }

  @OnClick(R.id.arc) public void arcClick() {
    // Consumes clicks on the arc
  }

  @OnClick(R.id.add) public void addClick() {
    showEdit(null);
  }

  @OnClick(R.id.water) public void waterClick() {
    // The first press enters watering mode. A press in another mode returns to mode 0 and, 500 ms
    // later (longer than the 300 ms FAB animation), applies the checked reminders of type 0. Since
    // mode 2 hides this FAB, that second press comes from mode 1.
    if (mModel.getMode() == 0) {
      setMode(1);
    } else {
      setMode(0);
      mFabWater.postDelayed(() -> mModel.executeCheckedReminders(0), 500);

      FirebaseAnalytics.getInstance(this).logEvent("apply_water", null);
    }
  }

  @OnClick(R.id.fertilizer) public void fertilizerClick() {
    // Same as waterClick, with mode 2 and reminder type 1.
    if (mModel.getMode() == 0) {
      setMode(2);
    } else {
      setMode(0);
      mFabFertilizer.postDelayed(() -> mModel.executeCheckedReminders(1), 500);

      FirebaseAnalytics.getInstance(this).logEvent("apply_fertilizer", null);
    }
  }

  private void initToolbar() {
    setSupportActionBar(mToolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) actionBar.setDisplayShowTitleEnabled(false);
  }

  private void initView() {
    mAdapter = new PlantAdapter(this);
    // Tells the RecyclerView that adapter changes do not change its own size.
    mPlants.setHasFixedSize(true);
    mPlants.setAdapter(mAdapter);
    mScrollListener = new ScrollListener(mToolbar,
        getResources().getDimensionPixelSize(R.dimen.list_scroll_top));
    mPlants.addOnScrollListener(mScrollListener);
    initEmptyView();
  }

  private void initEmptyView() {
    final int emptyHeight = getResources().getDimensionPixelSize(R.dimen.empty_height);

    // Centres the empty view on the display, in coordinates below the status bar. From Lollipop
    // the full real height is used; earlier, the navigation bar height (real minus available
    // height) is subtracted first. E.g. 1920 px real, 1776 px available, a 72 px status bar and a
    // 400 px view give 888 - 72 - 200 = 616.
    float top;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      top = (float)getScreenSize(this).y / 2 - getStatusBarHeight(this) - (float)emptyHeight / 2;
    } else {
      int screenHeight = getScreenSize(this).y;
      int availHeight = getAvailableSize(this).y;
      int navBarHeight = screenHeight - availHeight;
      top = (float)(screenHeight - navBarHeight) / 2 - getStatusBarHeight(this) -
          (float)emptyHeight / 2;
    }
    mEmpty.setY(top);
  }

  private void updateView(List<PlantWithReminders> plants) {
    mAdapter.setPlantList(plants);
    // Each new list jumps back to the top, so the scroll listener's running total must be reset
    // with it or the toolbar would keep a state based on stale scrolling.
    mPlants.scrollToPosition(0);
    mScrollListener.reset();

    // A null or empty list hides the water and fertilizer FABs and shows the empty illustration
    // with its arrow.
    if (plants == null || plants.size() == 0) {
      mFabWater.setVisibility(View.GONE);
      mFabFertilizer.setVisibility(View.GONE);
      showEmptyView(true);
    } else {
      mFabWater.setVisibility(View.VISIBLE);
      mFabFertilizer.setVisibility(View.VISIBLE);

      // Each FAB gets its bright tint only when the view model has ready reminders of its type (0
      // water, 1 fertilizer); otherwise it gets primary_dark.
      if (mModel.hasReadyReminders(0)) {
        activateWaterFab(true);
      } else {
        activateWaterFab(false);
      }

      if (mModel.hasReadyReminders(1)) {
        activateFertilizerFab(true);
      } else {
        activateFertilizerFab(false);
      }

      showEmptyView(false);
    }
  }

  private void activateWaterFab(boolean activate) {
    if (activate) {
      mFabWater.setBackgroundTintList(
          ColorStateList.valueOf(ContextCompat.getColor(this, R.color.primary)));
    } else {
      mFabWater.setBackgroundTintList(
          ColorStateList.valueOf(ContextCompat.getColor(this, R.color.primary_dark)));
    }
  }

  private void activateFertilizerFab(boolean activate) {
    if (activate) {
      mFabFertilizer.setBackgroundTintList(
          ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fertilizer)));
    } else {
      mFabFertilizer.setBackgroundTintList(
          ColorStateList.valueOf(ContextCompat.getColor(this, R.color.primary_dark)));
    }
  }

  private void showEmptyView(boolean show) {
    // Changing the visibility also starts or resets EmptyView's image animation.
    mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
    if (show) {
      mArrow.show();
    } else {
      mArrow.hide();
    }
  }

  /**
   * Both branches compare with the mode held before the call, so reapplying the current mode (as
   * onCreate does) neither repeats checkReadyReminders nor runs a return animation; toggleOverlay
   * and toggleOtherFabs run in every case.
   */
  private void setMode(int mode) {
    int previousMode = mModel.getMode();
    if (mode != previousMode) mModel.setMode(mode);

    if (mode == 0) {
      // Turn off checking for plants
      mAdapter.enableChecking(false);

      // Return back the FAB we were modifying
      if (mode != previousMode) animateFab(previousMode, false);
    } else {
      // Check the ready reminders of the type that matches the new mode
      if (mode != previousMode) {
        // Mode 2 checks reminder type 1; mode 1 checks type 0.
        mModel.checkReadyReminders(mode == 2 ? 1 : 0);
      }

      // Turn on checking for plants
      mAdapter.enableChecking(true);

      // Activate a given FAB
      animateFab(mode, true);
    }

    toggleOverlay(mode);
    toggleOtherFabs(mode);
  }

  /**
   * Animates the mode's FAB with scale and translation toward its active or default size and
   * place. At the end it commits the same change to the layout params and clears the transforms,
   * so the final state is kept in the layout rather than in view properties.
   */
  private void animateFab(int mode, boolean active) {
    Resources r = getResources();

    // Which FAB
    final View fab = mode == 2 ? mFabFertilizer : mFabWater;

    // Retrieve some margins and sizes
    final int margin = r.getDimensionPixelSize(R.dimen.fab_active_margin);
    final float sizeDefault = r.getDimension(R.dimen.fab_default_size);
    final float size = r.getDimension(R.dimen.fab_active_size);

    // Scale and translation
    final float scale = active ? size / sizeDefault : sizeDefault / size;
    // Half the margin, truncated by the int cast, moves the water FAB right and the fertilizer FAB
    // left when activating, and the opposite way when returning; e.g. a 33 px margin gives 16.
    final float tx = (int)((float)margin / 2 *
        (mode == 2 ? -1 : 1) *
        (active ? 1 : -1));
    final float ty = r.getDimension(R.dimen.fab_bottom_margin);
    final float ty2 = r.getDimension(R.dimen.fab_active_margin_bottom);

    ViewCompat.animate(fab)
        .setDuration(300)
        .setInterpolator(new AccelerateDecelerateInterpolator())
        .translationX(tx)
        // Up by the bottom margin's change and half the size's, as the new layout will place it.
        .translationY((active ? -1 : 1) * (ty2 - ty + (size - sizeDefault) / 2))
        .scaleX(scale)
        .scaleY(scale)
        .withEndAction(() -> {
          resetFabLayoutParams(mode, active, fab, margin, sizeDefault, size, ty, ty2);
          resetFabTransformations(fab);
        });
  }

  private void resetFabLayoutParams(int mode, boolean active, View fab, int margin,
                                    float sizeDefault, float size, float ty, float ty2) {
    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)fab.getLayoutParams();
    // Width and height switch between the two sizes, truncated to whole pixels.
    lp.width = lp.height = (int)(active ? size : sizeDefault);

    // The active FAB has no side margins. A returning FAB gets the margin on one side, mirrored in
    // RTL: in left-to-right layouts the fertilizer FAB gets a left margin and the water FAB a
    // right margin.
    if (active) {
      // Reset margins for a single FAB
      lp.leftMargin = 0;
      lp.rightMargin = 0;
    } else {
      if (ViewCompat.getLayoutDirection(fab) == ViewCompat.LAYOUT_DIRECTION_RTL) {
        if (mode == 2) {
          lp.rightMargin = margin;
        } else {
          lp.leftMargin = margin;
        }
      } else {
        if (mode == 2) {
          lp.leftMargin = margin;
        } else {
          lp.rightMargin = margin;
        }
      }
    }

    // The bottom margin switches between the active and default values, matching the translationY
    // that was animated.
    lp.bottomMargin = (int)(active ? ty2 : ty);
    fab.requestLayout();
  }

  private void resetFabTransformations(View fab) {
    fab.setScaleX(1);
    fab.setScaleY(1);
    fab.setTranslationX(0);
    fab.setTranslationY(0);
  }

  private void toggleOtherFabs(int mode) {
    // In a picking mode only that mode's FAB stays; mode 0 shows all three.
    if (mode == 1) {
      mFabAdd.hide();
      mFabFertilizer.hide();
    } else if (mode == 2) {
      mFabAdd.hide();
      mFabWater.hide();
    } else {
      mFabAdd.show();
      mFabWater.show();
      mFabFertilizer.show();
    }
  }

  private void toggleOverlay(int mode) {
    // Both picking modes share one overlay: no settings item, a faded logo and an up arrow.
    if (mode == 1 || mode == 2) {
      // Hide settings button
      if (mSettingsButton != null) mSettingsButton.setVisible(false);

      // Hide the logo
      mLogo.animate().alpha(0).setDuration(150);

      // Show a back button
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_up);
      }
    } else {
      // Show settings button
      if (mSettingsButton != null) mSettingsButton.setVisible(true);

      // Show the logo
      mLogo.animate().alpha(1).setDuration(200);

      // Hide the back button
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(false);
    }
  }

  private void showSettings() {
    startActivity(new Intent(this, SettingsActivity.class));

    FirebaseAnalytics.getInstance(this).logEvent("show_settings", null);
  }

  @Override public void onPlantSelect(Plant plant) {
    showEdit(plant.id);
  }

  private void showEdit(String plantId) {
    Intent intent = new Intent(this, EditActivity.class);
    intent.putExtra("plant_id", plantId);

    // A new plant opens the editor as a tutorial while the adapter holds fewer than two items,
    // e.g. with zero or one plant.
    if (plantId == null && mAdapter.getItemCount() < 2) {
      intent.putExtra("is_tutorial", true);
    }
    // Request code 1 routes the editor's result to onActivityResult.
    startActivityForResult(intent, 1);

    FirebaseAnalytics.getInstance(this).logEvent("show_edit", null);
  }

  private void showUndoSnackbar(Intent data) {
    Snackbar snackbar = Snackbar
        .make(findViewById(R.id.coordinator), R.string.snackbar_deleted, Snackbar.LENGTH_LONG)
        .setAction(R.string.snackbar_undo, v -> {
          // The plant to restore is named by the deleted_id extra of the editor's result intent.
          mModel.restorePlant(data.getStringExtra("deleted_id"));

          FirebaseAnalytics.getInstance(ListActivity.this).logEvent("restore_plant", null);
        })
        .setActionTextColor(ContextCompat.getColor(this, R.color.accent));
    snackbar.show();
  }

  private void initRatePrompt() {
    RatePrompt.Config config = new RatePrompt.Config()
        .setAppIcon(R.mipmap.ic_launcher)
        .setAppName(R.string.app_name);
    mRatePrompt = new RatePrompt(this, PreferenceManager.getDefaultSharedPreferences(this),
        config);
    mRatePrompt.setListener(this);
  }

  private static boolean isInternetConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager)context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing connectivity service counts as offline.
    if (cm == null) return false;

    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

    // A network that is still connecting already counts as connected.
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
  }

  private static int getStatusBarHeight(Context context) {
    Resources r = context.getResources();
    // Looks up the platform dimen status_bar_height by name; when it is not found the id is 0 and
    // the height is taken as 0 px.
    int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");

    return resourceId > 0 ? r.getDimensionPixelSize(resourceId) : 0;
  }

  /**
   * Returns the full display size, system bars included, where the platform allows: getRealSize
   * from API 17, the raw width and height methods by reflection on API 14 to 16, and display
   * metrics before that. If reflection fails, the point stays (0, 0).
   */
  private static Point getScreenSize(Context context) {
    Point size = new Point();
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        Display.class.getMethod("getRealSize", Point.class).invoke(display, size);
      } catch (Exception e) {
        // Ignored, the size stays unset
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
               Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        int width = (Integer)Display.class.getMethod("getRawWidth").invoke(display);
        int height = (Integer)Display.class.getMethod("getRawHeight").invoke(display);
        size.set(width, height);
      } catch (Exception e) {
        // Ignored, the size stays unset
      }
    } else {
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      size.set(metrics.widthPixels, metrics.heightPixels);
    }

    return size;
  }

  /**
   * Display metrics leave out system decorations such as the navigation bar, which is why
   * initEmptyView subtracts this height from the real height.
   */
  private static Point getAvailableSize(Context context) {
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);

    return new Point(metrics.widthPixels, metrics.heightPixels);
  }

  @Override public Context getContext() {
    return this;
  }

  @Override public void onRateYes() {
    FirebaseAnalytics.getInstance(this).logEvent("rate", null);
  }

  @Override public void onRateNo() {
    // Do nothing
  }

  @Override public void onRateNever() {
    FirebaseAnalytics.getInstance(this).logEvent("rate_never", null);
  }

  @Override public void onLikeAppYes() {
    FirebaseAnalytics.getInstance(this).logEvent("rate_like_yes", null);
  }

  @Override public void onLikeAppNo() {
    FirebaseAnalytics.getInstance(this).logEvent("rate_like_no", null);
  }

  /**
   * Selects the toolbar once the summed vertical scroll passes offset and deselects it at or below
   * it; e.g. with an offset of 100, scrolls of 60 and 50 make 110 and select it. The sum is only
   * right while counted from the top, hence reset() whenever the list jumps to position 0.
   */
  private static class ScrollListener extends RecyclerView.OnScrollListener {
    private final Toolbar toolbar;
    private final int offset;
    private int scrollY = 0;

    public ScrollListener(Toolbar toolbar, int offset) {
      this.toolbar = toolbar;
      this.offset = offset;
    }

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      scrollY += dy;

      // The isSelected checks keep each scroll event from calling setSelected again when the state
      // has not changed.
      if (scrollY > offset) {
        if (!toolbar.isSelected()) toolbar.setSelected(true);
      } else {
        if (toolbar.isSelected()) toolbar.setSelected(false);
      }
    }

    public void reset() {
      scrollY = 0;
      toolbar.setSelected(false);
    }
  }
}
