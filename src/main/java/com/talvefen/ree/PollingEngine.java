/*
 * Audio download engine with id 0 that drives a remote service in three steps. It sends a start
 * request that must echo the video id, then a status request, then polls once a second until the
 * status matches a configured value. Every request is signed by running a stored JavaScript
 * snippet through Rhino with the current time. The result is a URL built from fields of the first
 * status reply.
 */
package com.talvefen.ree;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public class PollingEngine extends DownloadTask
{
	private static final int ENGINE_ID = 0;
	private String script;
	
	public PollingEngine(Track t, Context c, boolean isStream, DownloadListener listener)
	{
		super(t, c, isStream, listener);
		// Script source is loaded once per engine; evaluateScript prepends it to every signing
		// call.
		script = EncryptedStrings.get(c, R.string.LevelsVeryErasWorld);
	}
	
	@Override
	protected int getEngineId()
	{
		return ENGINE_ID;
	}
	
	@Override
	protected int getType()
	{
		return TYPE_AUDIO;
	}
	
	@Override
	protected String getName()
	{
		return EncryptedStrings.get(c, R.string.IncreasingMangroveMedangBelief);
	}

	@Override
	protected String backgroundProcess() {
		String result = null;
		try
		{
			String start = HttpHelper.GetResponseAlpha(EncryptedStrings.get(c, R.string.TheyCloseCireboneseAdvancesMalacca) + t.videoId + EncryptedStrings.get(c, R.string.StudentsControlArts) + sigUrl(System.currentTimeMillis()), c);
			// Any reply other than the exact video id gives ERR_RESP.
			if (null != start && start.equals(t.videoId))
			{
				final String json = HttpHelper.GetResponseAlpha(EncryptedStrings.get(c, R.string.PresenceAccountsJabadiuMakes) + t.videoId + EncryptedStrings.get(c, R.string.SightTirtaChinese) + sigUrl(System.currentTimeMillis()), c);
				// Drops the first seven characters and the last one before parsing, so for a
				// 20-character reply only characters 7 through 18 reach the JSON parser.
				JSONObject response = new JSONObject(json.substring(7, json.length()-1));
				String status = response.getString(EncryptedStrings.get(c, R.string.HealthJakartaCityIntenseLegends));
				String time = response.getString(EncryptedStrings.get(c, R.string.RoadsUniversityGlobalEven));
				String x = response.getString(EncryptedStrings.get(c, R.string.FamousIntroductionCultural));
				String y = response.getString(EncryptedStrings.get(c, R.string.ChildrenDoipnasRapidly));
				// The loop runs until the status matches, an error occurs, the thread is
				// interrupted, or MAX_POLLS polls have not brought the status, which gives "3".
				final int INTERVAL = 1000;
				final int MAX_POLLS = 60;
				int polls = 0;
				// Poll the status until it reaches the expected value
				while (!status.equals(EncryptedStrings.get(c, R.string.NotableErectusPurnalingamReign)))
				{
					// Post-increment lets the check pass for polls 0 through 59, so at most 60
					// requests and about 60 seconds of sleeping happen before ERR_MAX.
					if (polls++ == MAX_POLLS) {
						return ERR_MAX;
					}
					Thread.sleep(INTERVAL);
					try {
						final String pollJson = HttpHelper.GetResponseAlpha(EncryptedStrings.get(c, R.string.KyaisFoodPortal) + t.videoId + EncryptedStrings.get(c, R.string.JambiEstimatesNatural) + sigUrl(System.currentTimeMillis()), c);
						response = new JSONObject(pollJson.substring(7, pollJson.length() - 1));
						status = response.getString(EncryptedStrings.get(c, R.string.AbcclioHoracePercentClose));
					}catch (Exception e){
						e.printStackTrace();
						// A failed poll ends the loop at once with no further retries.
						return e instanceof HttpHelper.MaxRetriesException ? ERR_MAX : ERR_RESP;
					}
				}

				// time, y and x come from the first status reply, not from the polls, and only y
				// is URL-encoded; the tail signs x and then removes x from the script output,
				// leaving only what the script added.
				result = EncryptedStrings.get(c, R.string.PotMinBaweanReksodiharjolilleyNamed) + t.videoId.replace(EncryptedStrings.get(c, R.string.DkiSystemsConflict), EncryptedStrings.get(c, R.string.LifeCitedOfficialsIndigenousArok)) +
					EncryptedStrings.get(c, R.string.PermanentSilverDoipnasSetDivine) + time +
					EncryptedStrings.get(c, R.string.OftenBorneoBetterHeadgearEstablished) + UriEncoding.encodeURIComponent(y, c) +
					EncryptedStrings.get(c, R.string.WomansThemselvesEthnicCompany) + x +
					sigUrl(x).replace(x, EncryptedStrings.getEmpty());
			} else {
				result = ERR_RESP;
			}
		} catch (HttpHelper.MaxRetriesException e) { 	// 重试太多次
			e.printStackTrace();
			result = ERR_MAX;
		} catch (JSONException e){
			e.printStackTrace();
			result = ERR_RESP;
		} catch (InterruptedException e) {
			e.printStackTrace();
			result = ERR_NET;
		} catch (Exception e) { 	// 其他错误
			// Other exceptions leave result null rather than an error code.
			e.printStackTrace();
		}

		return result;
	}
	
	private String evaluateScript(String sig) {
		org.mozilla.javascript.Context mozillaJsContext = org.mozilla.javascript.Context.enter();
		try {
			// The shutter hides every Java class from the script, so it can use only standard
			// JavaScript objects.
			mozillaJsContext.setClassShutter(new ClassShutter() {
				@Override
				public boolean visibleToScripts(String fullClassName) {
					return false;
				}
			});
			Scriptable scope = mozillaJsContext.initStandardObjects();
			// Level -1 runs the script in Rhino's interpreter instead of generating JVM bytecode,
			// which Android cannot load.
			mozillaJsContext.setOptimizationLevel(-1);
			
			final String body = script + EncryptedStrings.get(c, R.string.AnantaGroupCouplesVanLived) + sig + EncryptedStrings.get(c, R.string.IndustryPlantationUnlikeRoyalCare);
			Script compiledScript = mozillaJsContext.compileString(body, EncryptedStrings.get(c, R.string.TigersClearAltersSpeakAfternoons), 1, null);
			Object jsResult = compiledScript.exec(mozillaJsContext, scope);
			return org.mozilla.javascript.Context.toString(jsResult);
		} finally {
			// exit pairs with enter for the current thread even when compile or exec throws.
			org.mozilla.javascript.Context.exit();
		}
	}
	
	private String sigUrl(long sig)
	{
		return evaluateScript(String.valueOf(sig));
	}
	
	private String sigUrl(String sig)
	{
		return evaluateScript(sig);
	}
}
