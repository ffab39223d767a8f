package lib.app.core;

import tordazo.app.base.R;

/**
 * Dimension resources of the base library that its utilities read.
 */
public class DimenRes {
    public static final int public_status_bar_height = R.dimen.public_status_bar_height;
}
