package za.velretro.com.Util;

//This class is used to parse numeric strings to numbers
public final class NumberParser {

	private static String tag = "OM.NumberUtil";
	
	/**
	 * Returns 0 when the text is not a number.
	 */
	public static float getFloat(String intString)
	{
		//This function parses float from the given string
		float value = 0;
		try{
		value = Float.parseFloat(intString);
		}
		catch(final NumberFormatException ex)
		{
			AppLogger.e(tag, "NumberFormatException: ", ex
					.getMessage());
		}
		return value;
	}

	/**
	 * Returns 0 when the text is not a number, so 0 cannot be told apart from a parse failure.
	 */
	public static int getInteger(String intString)
	{
		//This function parses integer from the given string
		int value = 0;
		try{
		value = Integer.parseInt(intString);
		}
		catch(final NumberFormatException ex)
		{
			AppLogger.e(tag, "NumberFormatException: ", ex
					.getMessage());
		}
		return value;
	}
}
