package shared.MobileVoip;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The application's feature settings: the names of the allowed permissions.
 */
public class PermissionControl
{
	public enum Permission
	{
		show_customdialog
	}

	private final HashSet<String> mAllowed;

	public PermissionControl(String[] allowedPermissions)
	{
		mAllowed = new HashSet<String>(Arrays.asList(allowedPermissions));
	}

	public boolean isAllowed(Permission ePermission)
	{
		// Matches the constant's exact name, so renaming a constant needs the same change in the
		// allowed_permissions resource.
		return mAllowed.contains(ePermission.name());
	}
}
