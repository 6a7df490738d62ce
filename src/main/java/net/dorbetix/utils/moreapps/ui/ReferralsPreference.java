/*
 * Settings row that shows three promoted apps. onCreateView inflates the row and binds its cards,
 * loading view and error view; onBindView then shows one state: loading while no list is set,
 * error when the list has fewer than three items, otherwise the first three cards. setReferrals
 * stores the list and requests a rebind. A card click launches the app if it is installed, or
 * opens its link and tells the listener.
 */
package net.dorbetix.utils.moreapps.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import net.dorbetix.utils.moreapps.Referral;

public class ReferralsPreference extends Preference {

    public interface Listener {
        void onReferralClick(Referral referral);
    }

    @BindView(R.id.referral0)
    ReferralView mReferral0;

    @BindView(R.id.referral1)
    ReferralView mReferral1;

    @BindView(R.id.referral2)
    ReferralView mReferral2;

    @BindView(R.id.loading)
    View mLoading;

    @BindView(R.id.error)
    View mError;

    private Listener mListener = null;
    private List<Referral> mReferrals = null;

    public ReferralsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReferrals(List<Referral> referrals) {
        mReferrals = referrals;
        notifyChanged();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is discarded; only the inflated layout is returned, and its views
        // are bound to this preference's fields.
        super.onCreateView(parent);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_referrals, parent, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Every state view is hidden first so a rebind after setReferrals never leaves a stale
        // loading or error view showing.
        mLoading.setVisibility(View.GONE);
        mError.setVisibility(View.GONE);
        mReferral0.setVisibility(View.GONE);
        mReferral1.setVisibility(View.GONE);
        mReferral2.setVisibility(View.GONE);
        if (mReferrals != null) {
            if (mReferrals.size() >= 3) {
                mReferral0.initAndShow(mReferrals.get(0));
                mReferral1.initAndShow(mReferrals.get(1));
                mReferral2.initAndShow(mReferrals.get(2));
            } else  {
                mError.setVisibility(View.VISIBLE);
            }
        } else {
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The click handlers index the list directly; the cards are only visible when it holds at
     * least three items.
     */
    @OnClick(R.id.referral0)
    public void referral0Click() {
        handleClick(mReferrals.get(0));
    }

    @OnClick(R.id.referral1)
    public void referral1Click() {
        handleClick(mReferrals.get(1));
    }

    @OnClick(R.id.referral2)
    public void referral2Click() {
        handleClick(mReferrals.get(2));
    }

    /**
     * The listener hears only about clicks that send the user to the link, not launches of
     * installed apps.
     */
    private void handleClick(Referral referral) {
        Context context = getContext();
        if (PackageUtils.isPackageInstalled(context, referral.id)) {
            PackageUtils.startApp(context, referral.id);
        } else {
            PackageUtils.startUrl(context, referral.url);
            if (mListener != null) mListener.onReferralClick(referral);
        }
    }
}
