/*
 * Small string helpers that do repeated substring replacement, copy a Vector into a String array
 * and parse a boolean.
 */
import java.util.Vector;

public final class StringUtil
{
	public static String replaceAll(String subject, String search, String replace)
	{
		if(replace == null)
			replace = "";
		int i;
		// Each pass searches the rebuilt string from its start, so inserted text is searched
		// again.
		for(; (i = subject.indexOf(search)) != -1; subject = (new StringBuffer()).append(subject.substring(0, i)).append(replace)
				.append(subject.substring(i + search.length())).toString())
			;
		return subject;
	}

	public static String[] vectorToArray(Vector vector)
	{
		String array[] = new String[vector.size()];
		vector.copyInto(array);
		return array;
	}

	public static boolean parseBoolean(String s)
	{
		// Only exactly "true" or "1" give true.
		return "true".equals(s) || "1".equals(s);
	}
}
