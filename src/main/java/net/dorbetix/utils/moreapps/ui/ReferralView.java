/*
 * Card that shows one Referral: its icon, its title and an action label that uses the open string
 * when the app's package is installed and the install string otherwise. The constructor inflates
 * the card layout into itself and binds the three child views, so init works only after
 * construction.
 */
package net.dorbetix.utils.moreapps.ui;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.dorbetix.utils.moreapps.Referral;

public class ReferralView extends CardView {

    @BindView(R.id.icon)
    ImageView mIcon;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.action)
    TextView mAction;

    public ReferralView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_referral, this);
        ButterKnife.bind(this);
    }

    public void init(Referral referral) {
        mIcon.setImageBitmap(referral.icon);
        mTitle.setText(referral.title);
        mAction.setText(PackageUtils.isPackageInstalled(getContext(), referral.id) ?
                R.string.moreapps_open : R.string.moreapps_install);
    }

    public void initAndShow(Referral referral) {
        init(referral);
        setVisibility(VISIBLE);
    }
}
