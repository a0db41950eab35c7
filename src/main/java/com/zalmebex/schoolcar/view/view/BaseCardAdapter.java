/*
 * Empty abstract BaseAdapter subtype, so subclasses must implement every adapter method
 * themselves.
 */
package com.zalmebex.schoolcar.view.view;

import android.widget.BaseAdapter;

public abstract class BaseCardAdapter extends BaseAdapter {

}
