/*
 * Static helpers around URLDecoder and URLEncoder that take their charset names from
 * EncryptedStrings. Encoding then runs six regex replacements over the encoded text, in a fixed
 * order. Only UnsupportedEncodingException is caught, and in that case the input string is
 * returned unchanged.
 */
package com.talvefen.ree;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UriEncoding {
	
	public static String decodeURIComponent( String str, Context context ) {
		String url = str;
		
		try {
			if (str == null) {
				// A null input is returned as null before any charset lookup.
				return str;
			}

			url = URLDecoder.decode(str, EncryptedStrings.get(context, R.string.CanWatchingErasClerics));
		} catch (UnsupportedEncodingException ex) {
		}

		return url;
	}

	public static String encodeURIComponent( String str, Context context ) {
		String result = str;

		try {
			// replaceAll reads each first argument as a regular expression, and each rule works on
			// the output of the one before it, so the order of the calls affects the result.
			result = URLEncoder.encode(str, EncryptedStrings.get(context, R.string.EarliestManBiggerOrphanMore ))
					.replaceAll( EncryptedStrings.get(context, R.string.TeaRemainsThoughBaliCreole ), EncryptedStrings.get(context, R.string.SometimesBorobudurKediriBelieveMalay ))
					.replaceAll( EncryptedStrings.get(context, R.string.HaveTaughtShaivismNovember ), EncryptedStrings.get(context, R.string.InfluencesAdministrativelyJenisAmbonese ))
					.replaceAll( EncryptedStrings.get(context, R.string.VolcanoesArchivedInhabit ), EncryptedStrings.get(context, R.string.KarawangDataAcademicPortuguese ))
					.replaceAll( EncryptedStrings.get(context, R.string.MaduransEnclavesIabadiu ), EncryptedStrings.get(context, R.string.EraMaryonoLucasHave ))
					.replaceAll( EncryptedStrings.get(context, R.string.MonumentsEkspedisiLiterati ), EncryptedStrings.get(context, R.string.SumarahBogorRicklefs ))
					.replaceAll( EncryptedStrings.get(context, R.string.OriginCoolerHighways ), EncryptedStrings.get(context, R.string.HefnerTollTwoSectsLooseneess ));
		} catch (UnsupportedEncodingException ex) {

		}

		return result;
	}
	
	/**
	 * A private constructor keeps this static helper from being instantiated.
	 */
	private UriEncoding() {
		super();
	}
}
