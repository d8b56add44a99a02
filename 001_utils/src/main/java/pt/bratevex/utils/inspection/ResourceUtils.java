package pt.bratevex.utils.inspection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds classes on the class path.
 */
public class ResourceUtils {

	private static final String CLASS_ENDING = ".class";

	/**
	 * Returns the fully qualified names of the classes in the given package and all its
	 * sub-packages, found in the folders and jars of the class path. Nested classes are listed
	 * under their binary names ("a.B$C").
	 */
	public static List<String> getClassesInDeepPackage(String basePackage) throws IOException {
		String packagePath = basePackage.replace('.', '/') + "/";
		// A class found in several class path entries is listed once, in the order first found.
		Set<String> classes = new LinkedHashSet<String>();

		for (String fileName : ClasspathUtils.getClasspathFileNamesWithExtension(CLASS_ENDING)) {
			if (fileName.startsWith(packagePath)) {
				classes.add(fileName.substring(0, fileName.length() - CLASS_ENDING.length()).replace('/', '.'));
			}
		}

		return new ArrayList<String>(classes);
	}
}
