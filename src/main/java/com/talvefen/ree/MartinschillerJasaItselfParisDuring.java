/*
 * Sets up ACRA crash reporting while the application attaches its base context, before onCreate.
 * Reports are silent JSON sent by HTTP PUT to a form URI with basic-auth credentials, all read
 * through EncryptedStrings.
 */
package com.talvefen.ree;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

public class MartinschillerJasaItselfParisDuring extends Application {
	
	@Override
	protected void attachBaseContext( Context base ) {
		super.attachBaseContext( base );
		
		try {
			
			final ACRAConfiguration config = new ConfigurationBuilder(this)
				.setHttpMethod(HttpSender.Method.PUT)
				.setReportType(HttpSender.Type.JSON)
				.setFormUri( EncryptedStrings.get(this, R.string.RecentWhereKyaisLanguageAgus ))
				.setFormUriBasicAuthLogin( EncryptedStrings.get(this, R.string.RemainsBanksAsceticsEcosystemsRusa))
				.setFormUriBasicAuthPassword( EncryptedStrings.get(this, R.string.SpeakingStatesReign ))
				.setReportingInteractionMode(ReportingInteractionMode.SILENT)
				.build();
			
			ACRA.init(this, config);

			// ACRA is still initialised, but this call turns its error reporter off.
			ACRA.getErrorReporter().setEnabled(false);
			
		} catch (ACRAConfigurationException e) {
			// A configuration error is only printed; the application goes on starting without
			// ACRA.
			e.printStackTrace();
		}
	}
}
