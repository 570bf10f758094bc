/*
 * Hooks that SettingActivity calls while it saves an account: default preferences, default
 * filters, and whether to restart.
 */
package com.zenvetix.wizards;

import com.zenvetix.api.SipProfile;
import com.zenvetix.models.Filter;
import com.zenvetix.utils.PreferencesWrapper;

import java.util.List;

/**
 * What an account wizard adds to an account that SettingActivity saves.
 */
public interface WizardIface {
	void setDefaultParams(PreferencesWrapper prefs);

	/**
	 * May return null, as ExpertWizard does.
	 */
	List<Filter> getDefaultFilters(SipProfile acc);

	/** Whether the SIP stack must restart for a new account. */
	boolean needRestart();
}
