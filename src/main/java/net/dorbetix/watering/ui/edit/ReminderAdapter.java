/*
 * Shows a plant's reminders as rows, each with a type icon, the interval in days and the hour.
 * setReminderList takes the whole list: the first call inserts every row, and later calls diff old
 * against new and dispatch only the changes. Taps on a row's days, hour or remove button pass that
 * row's Reminder to the Listener. The adapter itself never changes the list; editing and removal
 * are left to the listener.
 */
package net.dorbetix.watering.ui.edit;

import android.graphics.drawable.Drawable;
import android.support.v4.util.ObjectsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import net.dorbetix.watering.R;
import net.dorbetix.watering.Utils;
import net.dorbetix.watering.model.Reminder;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ViewHolder> {

    private Listener mListener;
    private List<Reminder> mList;

    public ReminderAdapter(Listener listener) {
        mListener = listener;
    }

    /**
     * newList must be non-null on the first call, since its size is read directly.
     */
    public void setReminderList(final List<Reminder> newList) {
        if (mList == null) {
            mList = newList;
            notifyItemRangeInserted(0, newList.size());
        } else {
            // Rows count as the same item when their ids are equal, and they are redrawn only when
            // Reminder.equals reports a difference.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return mList.size();
                }

                @Override
                public int getNewListSize() {
                    return newList.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    return ObjectsCompat.equals(mList.get(oldItemPosition).id, newList.get(newItemPosition).id);
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    return ObjectsCompat.equals(mList.get(oldItemPosition), newList.get(newItemPosition));
                }
            });
            // mList is replaced only after calculateDiff, because the callback reads mList as the
            // old list. Dispatching afterwards lets getItemCount report the new size.
            mList = newList;
            result.dispatchUpdatesTo(this);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // item is final, so the click lambdas below capture the Reminder that was shown when the
        // row was bound.
        final Reminder item = getItem(position);
        if (item != null) {
            Drawable d;
            // Type 1 is fertilizing
            if (item.type == 1) {
                d = AppCompatResources.getDrawable(holder.days.getContext(), R.drawable.ic_fertilizer);
            } else {
                d = AppCompatResources.getDrawable(holder.days.getContext(), R.drawable.ic_water);
            }
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(holder.days, d, null, null, null);
            // item.days both picks the plural form and fills in the number, so the text matches
            // the count's grammar.
            holder.days.setText(
                    holder.days.getContext().getResources().
                    getQuantityString(R.plurals.days, item.days, item.days));
            // Listeners are reset on every bind, so a recycled holder reports its current item;
            // taps are ignored while mListener is null.
            holder.days.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onDaysSelect(item);
                }
            });
            holder.hour.setText(Utils.formatHour(holder.hour.getContext(), item.hour));
            holder.hour.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onHourSelect(item);
                }
            });
            holder.remove.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onReminderDelete(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts zero rows while no list has been set.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Returns null only while no list is set; once a list exists, a position outside 0 to size
     * minus 1 throws.
     */
    private Reminder getItem(int position) {
        if (mList != null) {
            if (position >= 0 && position < mList.size()) {
                return mList.get(position);
            }
            throw new IllegalArgumentException("Position is out of bounds: " + position);
        }
        return null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.days)
        TextView days;

        @BindView(R.id.hour)
        TextView hour;

        @BindView(R.id.remove)
        ImageButton remove;

        public ViewHolder(View itemView) {
            super(itemView);
            // The fields are bound first, because the hour view supplies the context for loading
            // the clock drawable.
            ButterKnife.bind(this, itemView);
            Drawable d = AppCompatResources.getDrawable(
                    hour.getContext(), R.drawable.ic_clock);
            // The clock goes on the right in right-to-left layouts and on the left otherwise,
            // decided once per holder when it is created.
            if (ViewCompat.getLayoutDirection(hour) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                hour.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            } else {
                hour.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }
        }
    }

    public interface Listener {
        void onDaysSelect(Reminder r);

        void onHourSelect(Reminder r);

        void onReminderDelete(Reminder r);
    }
}
