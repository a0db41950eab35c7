/*
 * Gives each guide page fragment a common contract for starting and stopping its animation.
 */
package com.zalmebex.schoolcar.frag;

import android.support.v4.app.Fragment;

/**
 * 基类
 */
public abstract class LauncherBaseFragment extends Fragment{
	public abstract void stopAnimation();
	public abstract void startAnimation();

}
