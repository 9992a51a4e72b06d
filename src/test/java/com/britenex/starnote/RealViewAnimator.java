package com.britenex.starnote;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in: Robolectric's own ViewAnimator shadow switches views without their slide
 * animations and keeps its own child index, which getNextView does not see. This shadow lets
 * ViewAnimator's real code run, as on a device.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
