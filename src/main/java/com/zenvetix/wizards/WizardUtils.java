/*
 * Maps wizard ids to wizard classes and icons; only the expert wizard is known.
 */
package com.zenvetix.wizards;

import com.zenvetix.R;

public class WizardUtils {
	private static final String EXPERT_WIZARD_TAG = "EXPERT";

	public static class WizardInfo {
		public final Class<?> classObject;

		public WizardInfo(Class<?> classObject) {
			this.classObject = classObject;
		}
	}

	/**
	 * The wizard with this id, or null for an unknown or null id.
	 */
	public static WizardInfo getWizardClass(String wizardId) {
		// Calling equals on the constant makes a null id return null instead of throwing.
		if (EXPERT_WIZARD_TAG.equals(wizardId)) {
			return new WizardInfo(ExpertWizard.class);
		}
		return null;
	}

	public static int getWizardIconRes(String wizardId) {
		// Returns the same icon for every id, null included.
		return R.drawable.ic_wizard_expert;
	}
}
