/*
 * Derives a lowercase ID from the segment after the last dot of a name.
 */
package pt.bratevex.utils;

public class CodeGenUtils {
	
	private static final char FQN_SEPARATOR = '.';
	
	public static String generateID(String fullyQualifiedName) {
		// Without a dot, lastIndexOf returns -1, so the whole name is kept; "a.b.Foo" becomes
		// "foo".
		String id = fullyQualifiedName.substring(fullyQualifiedName.lastIndexOf(FQN_SEPARATOR) + 1);
		return id.toLowerCase();
	}
	
}
