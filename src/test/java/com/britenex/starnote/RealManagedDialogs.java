package com.britenex.starnote;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in: Robolectric's Activity shadow keeps its own managed dialogs and calls
 * onPrepareDialog only when it first creates one. This shadow lets Activity's real showDialog,
 * dismissDialog and removeDialog run, so each showDialog prepares the dialog again, as on a device.
 */
@Implements(Activity.class)
public class RealManagedDialogs extends ShadowActivity {
	@RealObject
	private Activity mActivity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ManagedDialogs.class, mActivity).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void showDialog(int id) {
		reflector(ManagedDialogs.class, mActivity).showDialog(id);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		reflector(ManagedDialogs.class, mActivity).dismissDialog(id);
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		reflector(ManagedDialogs.class, mActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void showDialog(int id);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
