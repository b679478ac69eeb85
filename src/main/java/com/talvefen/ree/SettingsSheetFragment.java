/*
 * Shows the app's preferences in a bottom-sheet dialog. The dialog fragment inflates a container
 * layout. Only on first creation, with no saved state, does it add a nested PreferenceFragment
 * there through the child fragment manager; after recreation the manager restores that child
 * itself, so it is not added twice. The nested fragment loads preferences from XML, then replaces
 * their titles and summaries with EncryptedStrings values and sets switch states from the default
 * SharedPreferences.
 */
package com.talvefen.ree;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsSheetFragment extends AppCompatDialogFragment {

	@Nullable
	@Override
	public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
		return inflater.inflate(R.layout.havendayreceivescontrolfact, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if ( savedInstanceState == null ) {
			// Arguments given to this dialog are passed on to the nested preference fragment.
			Fragment fragment = Fragment.instantiate(getActivity(), PreferenceFragment.class.getName(), getArguments());
			getChildFragmentManager().beginTransaction().add(R.id.difficultchurchrangestaylordynasty, fragment ).commit();
		}
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A BottomSheetDialog subclass, so that the sheet's window width can come from a dimension
		// resource.
		return new CustomWidthBottomSheetDialog(getActivity(), getTheme());
	}
	
	static class CustomWidthBottomSheetDialog extends BottomSheetDialog {

		public CustomWidthBottomSheetDialog( @NonNull Context context, @StyleRes int theme) {
			super(context, theme);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			int width = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_sheet_width);
			// A positive bottom_sheet_width sets the window width; 0 or less falls back to
			// MATCH_PARENT, so a value of 0 gives a full-width sheet. Height always matches the
			// parent.
			getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
	
	public static class PreferenceFragment extends PreferenceFragmentCompat {
		@Override
		public void onCreatePreferences(Bundle bundle, String s) {
			addPreferencesFromResource(R.xml.parksanyernetworkrarest);
		}

		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			// onCreatePreferences has inflated the XML before onViewCreated runs, so set and
			// setCategory can find the preferences by key here.
			super.onViewCreated(view, savedInstanceState);

			set( R.string.GeographiaJawaindonesianPayHarbourPart, EncryptedStrings.get(getContext(), R.string.EquivalentHighestelevationWritten ), EncryptedStrings.get(getContext(), R.string.TheyAgeEtymologyedit ), false);
			set( R.string.SometimesDeclineFormingBromo, EncryptedStrings.get(getContext(), R.string.ProfileeditLocationBiodiversityDefending ), EncryptedStrings.get(getContext(), R.string.CompositionEncompassesLarger ), false);
			set( R.string.PostCoedesStruggle, EncryptedStrings.get(getContext(), R.string.RegionDeclineTopography ), EncryptedStrings.get(getContext(), R.string.MappingCatholicJapaneseBut ), false);
			set( R.string.RiauThatJawawutSouthcentralTamils, EncryptedStrings.get(getContext(), R.string.AgainstLocalsEncouragedSight ), EncryptedStrings.get(getContext(), R.string.PopulatedSingaporeArok ), true);
			// Categories only get a title; no stored value is read for them.
			setCategory( R.string.AlleviateBeenMataram, EncryptedStrings.get(getContext(), R.string.DividedBrownEstimasiAlliances ) );
			setCategory( R.string.BroadAveragePhysiologicalExistThose, EncryptedStrings.get(getContext(), R.string.AdditionLongdistanceBnfCiaOne ) );
			setCategory( R.string.ErectusColonialWarty, EncryptedStrings.get(getContext(), R.string.PanarukanStoriesDemakPrimarilyStebbing ) );
		}

		/**
		 * Preferences missing from the inflated XML are skipped silently. For two-state
		 * preferences, the stored boolean is read under the key that
		 * EncryptedStrings gives for res. That is a different lookup from the one
		 * findPreference uses, so the two must resolve to the same key for the shown state to
		 * match storage.
		 */
		private void set( int res, String title, String summary, boolean checkedDefaultValue) {
			Preference preference = findPreference(getString(res));
			
			if( preference != null ) {
				preference.setTitle(title);
				preference.setSummary(summary);
				
				// Only two-state preferences get a checked state. The default, used when nothing
				// is stored, is true only in the fourth set call above.
				if(preference instanceof TwoStatePreference)
					((TwoStatePreference) preference).setChecked(
							PreferenceManager.getDefaultSharedPreferences(getContext())
									.getBoolean( EncryptedStrings.get(getContext(), res ), checkedDefaultValue));
			}
		}

		private void setCategory(int res, String title) {
			// A missing category is skipped, as in set.
			Preference preference = findPreference(getString(res));
			
			if( preference != null )
				preference.setTitle(title);
		}
	}

}
