package shared.MobileVoip;

/**
 * Data of the phone screens: the current search query.
 */
public class PhoneDataControl
{
	/**
	 * null until a query is set.
	 */
	private String mSearchQuery = null;

	public void SetSearchQuery(String sQuery)
	{
		mSearchQuery = sQuery;
	}

	public String GetSearchQuery()
	{
		return mSearchQuery;
	}
}
