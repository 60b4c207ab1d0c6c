package com.velvania.goatcore;

public class UE3JavaBuildSettings
{
	/** store the game is packaged for **/
	public static final PackageType PACKAGING = PackageType.GOOGLE;
	
	public static final String GameName = "Heist";
	
	/** should the game check for a license or not? **/
	public static final boolean WantLicenseCheck = true;
	
	/** Internal/non-shippable build flag **/
	public static final boolean IsUndergroundBuild = false;
	
	/**
	 * Stores a build can be packaged for; PACKAGING picks one of these.
	 */
	public static enum PackageType
	{
		AMAZON,
		GOOGLE,
		DEVELOPMENT,
		STANDALONE
	}
}
