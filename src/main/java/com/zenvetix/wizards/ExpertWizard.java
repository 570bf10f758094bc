/*
 * The WizardIface for expert setup: it sets no preference defaults and no default filters, and
 * asks for a stack restart after a new account is saved.
 */
package com.zenvetix.wizards;

import com.zenvetix.api.SipProfile;
import com.zenvetix.models.Filter;
import com.zenvetix.utils.PreferencesWrapper;

import java.util.List;

/**
 * The account as typed: no default settings or filters; a new account restarts the SIP stack so that it is registered.
 */
public class ExpertWizard implements WizardIface {
	@Override
	public void setDefaultParams(PreferencesWrapper prefs) {
	}

	@Override
	public List<Filter> getDefaultFilters(SipProfile acc) {
		// Returns null rather than an empty list, so callers must check before they iterate.
		return null;
	}

	@Override
	public boolean needRestart() {
		return true;
	}
}
