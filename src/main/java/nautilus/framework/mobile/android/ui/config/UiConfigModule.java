/*
 * Guice module whose configure method adds no bindings.
 */
package nautilus.framework.mobile.android.ui.config;

import com.google.inject.AbstractModule;

public class UiConfigModule extends AbstractModule {

	@Override
	protected void configure() {
	}

}
