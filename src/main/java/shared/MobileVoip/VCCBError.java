package shared.MobileVoip;

import java.util.ArrayList;

/**
 * The results the VoIP base answered to a request, one per number of the request.
 */
public class VCCBError
{
	/**
	 * Final, so callers fill this list and never replace it.
	 */
	public final ArrayList<Integer> Results = new ArrayList<Integer>();
}
