/*
 * Shows plants as RecyclerView rows, each with an icon, a name, a water progress bar and the time
 * left until the next watering and fertilizing. setPlantList swaps in a whole new list and diffs
 * it against the previous one by plant id, so only changed rows rebind. When checking is enabled,
 * each row shows a checkbox whose state is written back to the plant's isChecked field. In that
 * mode a tap toggles the checkbox instead of reporting the plant to the Listener.
 */
package net.dorbetix.watering.ui.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ObjectsCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import java.io.FileNotFoundException;
import java.util.List;

import net.dorbetix.watering.R;
import net.dorbetix.watering.Utils;
import net.dorbetix.watering.model.Plant;
import net.dorbetix.watering.model.PlantWithReminders;

public class PlantAdapter extends RecyclerView.Adapter<PlantAdapter.ViewHolder> {

    private List<PlantWithReminders> mList;
    /**
     * When true, rows show a checkbox and taps toggle it. enableChecking rebinds every row so the
     * change shows at once.
     */
    private boolean mCheckingEnabled = false;
    private Listener mListener;

    public PlantAdapter(final Listener listener) {
        this.mListener = listener;
    }

    public void enableChecking(final boolean enabled) {
        this.mCheckingEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setPlantList(final List<PlantWithReminders> list) {
        // The first list is inserted whole, with no diff. Each later list is diffed synchronously
        // on the calling thread.
        if (mList == null) {
            mList = list;
            notifyItemRangeInserted(0, list.size());
        } else {
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return mList.size();
                }

                @Override
                public int getNewListSize() {
                    return list.size();
                }

                @Override
                public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
                    // Rows are matched by id, so a plant that changes position counts as a move,
                    // not a removal plus an insertion. Example: old [A, B] and new [B, C] give one
                    // removal of A and one insertion of C, and B is kept.
                    return ObjectsCompat.equals(mList.get(oldItemPosition).id, list.get(newItemPosition).id);
                }

                @Override
                public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
                    PlantWithReminders oldItem = mList.get(oldItemPosition);
                    PlantWithReminders newItem = list.get(newItemPosition);
                    // isChecked is not compared, so a change to the check flag alone does not
                    // rebind a row.
                    return ObjectsCompat.equals(oldItem.id, newItem.id) &&
                            (oldItem.icon == newItem.icon) &&
                            ObjectsCompat.equals(oldItem.name, newItem.name) &&
                            ObjectsCompat.equals(oldItem.notes, newItem.notes) &&
                            (oldItem.waterNext == newItem.waterNext) &&
                            (oldItem.waterTotal == newItem.waterTotal) &&
                            (oldItem.fertilizerNext == newItem.fertilizerNext) &&
                            (oldItem.fertilizerTotal == newItem.fertilizerTotal);
                }
            });
            // mList is replaced before dispatching, so getItemCount and the bindings read the new
            // list when the notifications arrive.
            mList = list;
            result.dispatchUpdatesTo(this);
        }
    }

    @Override
    public PlantAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plant_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlantAdapter.ViewHolder holder, final int position) {
        final PlantWithReminders item = getItem(position);
        if (item != null) {
            // The click listener captures this bind's item, so a recycled row always reports the
            // plant it now shows.
            holder.itemView.setOnClickListener(view -> {
                if (mCheckingEnabled)
                    holder.check.toggle();
                else
                    if (mListener != null)
                        mListener.onPlantSelect(item);
            });
            if (mCheckingEnabled){
                holder.check.setVisibility(View.VISIBLE);
                // Set on every bind, before the check, so a recycled checkbox writes to the item
                // now shown, not the one bound before.
                holder.check.setOnCheckedChangeListener((buttonView, isChecked) -> item.isChecked = isChecked);
                holder.check.setChecked(item.isChecked);
            } else {
                // The listener is dropped so a hidden checkbox holds no reference to an earlier
                // item.
                holder.check.setOnCheckedChangeListener(null);
                holder.check.setVisibility(View.GONE);
            }
            bindIcon(holder, item);
            holder.name.setVisibility(TextUtils.isEmpty(item.name) ? View.GONE : View.VISIBLE);
            holder.name.setText(item.name);
            bindProgresses(holder, item);
            // The placeholder image appears only for a plant with no water interval, no fertilizer
            // time and no name.
            if (item.waterTotal <= 0 && item.fertilizerNext <= 0 && TextUtils.isEmpty(item.name))
                holder.dummy.setVisibility(View.VISIBLE);
            else
                holder.dummy.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Returns null only when no list is set, and then getItemCount is 0. A bad position throws
     * instead of returning null.
     */
    private PlantWithReminders getItem(final int position) {
        if (mList != null) {
            if (position < 0 || position >= mList.size())
                throw new IllegalArgumentException("Position is out of bounds: " + position);
            return mList.get(position);
        }
        return null;
    }

    private void bindIcon(final ViewHolder holder, final PlantWithReminders item) {
        // Icon codes 2 to 4 pick built-in drawables. Any other value, including 0, uses the
        // default.
        switch (item.icon) {
            case 1:
                // photo taken by the user, falls back to the default icon
                try {
                    Bitmap bmp = item.getPhotoBitmap(holder.icon.getContext().getFilesDir());
                    holder.icon.setImageBitmap(bmp);
                } catch (FileNotFoundException e) {
                    // A missing photo file is reported to Crashlytics, and the row still shows,
                    // using the default image.
                    Crashlytics.logException(e);
                    holder.icon.setImageResource(R.drawable.plant_default);
                }
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.plant_leaf);
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.plant_cactus);
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.plant_bloom);
                break;
            default:
                holder.icon.setImageResource(R.drawable.plant_default);
        }
    }

    private void bindProgresses(final ViewHolder holder, final PlantWithReminders item) {
        // One timestamp is read for both the water and the fertilizer display, so they agree
        // within a bind.
        long now = Utils.now();

        // Without a water interval, the bar is drawn empty in its disabled color and the remaining
        // text is hidden.
        if (item.waterTotal <= 0) {
            holder.waterRemaining.setVisibility(View.GONE);
            holder.water.setEnabled(false);
            holder.water.setProgress(0f);
        } else {
            holder.waterRemaining.setVisibility(View.VISIBLE);
            holder.water.setEnabled(true);
            if (item.waterNext > now) {
                // The bar shows the share of the interval still left. Example: a waterTotal of 24
                // hours with waterNext 6 hours ahead gives 0.25. ProgressView clamps any value
                // outside 0 to 1.
                float fraction = (float) (item.waterNext - now) / item.waterTotal;
                holder.water.setProgress(fraction);
                holder.waterRemaining.setText(DateUtils.getRelativeTimeSpanString(item.waterNext, now, DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE));
            } else {
                holder.water.setProgress(0f);
                // When watering is due or overdue, the bar is empty and the text shows
                // remaining_now.
                holder.waterRemaining.setText(R.string.remaining_now);
            }
        }

        // A fertilizerNext of zero or less means no fertilizer schedule and hides the text. The
        // fertilizer time left is shown to the hour, while the water time is shown to the minute
        // with a date.
        if (item.fertilizerNext > 0) {
            if (item.fertilizerNext > now)
                holder.fertilizerRemaining.setText(DateUtils.getRelativeTimeSpanString(item.fertilizerNext, now, DateUtils.HOUR_IN_MILLIS));
            else
                holder.fertilizerRemaining.setText(R.string.remaining_now);
            holder.fertilizerRemaining.setVisibility(View.VISIBLE);
        } else {
            holder.fertilizerRemaining.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.check)
        CheckBox check;
        @BindView(R.id.icon)
        ImageView icon;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.fertilizerRemaining)
        TextView fertilizerRemaining;
        @BindView(R.id.water)
        ProgressView water;
        @BindView(R.id.waterRemaining)
        TextView waterRemaining;
        @BindView(R.id.dummy)
        ImageView dummy;

        /**
         * Views are bound first, so the fields are set before the drawables are attached. Relative
         * drawables go on the start side, which flips in right-to-left layouts.
         */
        public ViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
            Drawable drawableWaterIcon = AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_water_small);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(waterRemaining, drawableWaterIcon, null, null, null);

            Drawable drawableName = AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_name);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(name, drawableName, null, null, null);

            Drawable drawableFertIcon = AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_fertilizer_small);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(fertilizerRemaining, drawableFertIcon, null, null, null);
        }
    }

    public interface Listener {
        /**
         * Receives the tapped plant when checking mode is off.
         */
        void onPlantSelect(final Plant item);
    }
}
