/*
 * Plain holder for one promoted app: package id, link, icon and localized texts.
 */
package net.dorbetix.utils.moreapps;

import android.graphics.Bitmap;

public class Referral {
    public String id;
    public String url;
    public Bitmap icon;
    public String title;
    public String description;
}
