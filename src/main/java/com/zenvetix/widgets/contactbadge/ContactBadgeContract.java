/*
 * Base for contact badge implementations: subclasses expose the ImageView that shows the photo and
 * accept a contact Uri, while the constructor ignores its arguments.
 */
package com.zenvetix.widgets.contactbadge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class ContactBadgeContract {

    public ContactBadgeContract(Context context, AttributeSet attrs, int defStyle, QuickContactBadge topBadge) {
        // Do nothing
    }

    public abstract ImageView getImageView();
    public abstract void assignContactUri(Uri photoUri);
}
